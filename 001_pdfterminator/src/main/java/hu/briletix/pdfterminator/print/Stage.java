/*
 * Stages a PrintControl records; each new control starts at CREATED.
 */
package hu.briletix.pdfterminator.print;

public enum Stage {

    CREATED,
    READY_FOR_SEQUENTAL,
    PDF2PS_STARTED,
    PDF2PS_READY,
    SENDING_STARTED,
    SENDING_READY
}
