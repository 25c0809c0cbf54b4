package hu.briletix.pdfterminator.exception;

/**
 * The application's own checked exception; its subclasses tell what went wrong.
 */
public class PDFTerminatorException extends Exception {

    public PDFTerminatorException(String message) {
        super(message);
    }

    /**
     * The underlying exception stays reachable through getCause().
     */
    public PDFTerminatorException(String message, Throwable cause) {
        super(message, cause);
    }

}
