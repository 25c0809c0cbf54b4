/*
 * Declares an empty generic class with no members or behaviour.
 */
package hu.briletix.pdfterminator.print;

class List<T> {
}
