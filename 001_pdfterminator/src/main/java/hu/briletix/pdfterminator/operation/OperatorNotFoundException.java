package hu.briletix.pdfterminator.operation;

import hu.briletix.pdfterminator.exception.PDFTerminatorException;

/**
 * No {@link Operation} matches the looked up class name or UUID.
 */
public class OperatorNotFoundException extends PDFTerminatorException {

    /**
     * Checked, so every lookup of an operation must handle a miss.
     */
    public OperatorNotFoundException(String message) {
        super(message);
    }

}
