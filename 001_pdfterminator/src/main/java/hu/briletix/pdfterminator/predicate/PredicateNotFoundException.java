package hu.briletix.pdfterminator.predicate;

import hu.briletix.pdfterminator.exception.PDFTerminatorException;

/**
 * {@link Predicate} nem található - any predication element is not found.
 */
public class PredicateNotFoundException extends PDFTerminatorException {

    /**
     * Thrown by the PredicateManager lookups when no predicate matches.
     */
    public PredicateNotFoundException(String message) {
        super(message);
    }

    public PredicateNotFoundException(String message, Throwable cause) {
        super(message, cause);
    }

}
