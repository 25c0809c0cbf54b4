/*
 * Declares an empty class with no fields or methods.
 */
package hu.briletix.pdfterminator.application;

public class ApplicationContext {
}
