/*
 * PDFTerminatorException subtype built from a message, or from a message and a cause. Handlers
 * that catch the base type also catch it.
 */
package hu.briletix.pdfterminator.operation;

import hu.briletix.pdfterminator.exception.PDFTerminatorException;

public class WrongConfigNameException extends PDFTerminatorException {
    public WrongConfigNameException(String message) {
        super(message);
    }
    public WrongConfigNameException(String message, Throwable cause) {
        super(message, cause);
    }
}
