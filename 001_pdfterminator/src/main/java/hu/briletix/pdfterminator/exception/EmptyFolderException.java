package hu.briletix.pdfterminator.exception;

/**
 * The input folder of a job cannot be listed (it is missing or not readable).
 */
public class EmptyFolderException extends PDFTerminatorException {

    /**
     * Checked, and catchable as PDFTerminatorException.
     */
    public EmptyFolderException(String message) {
        super(message);
    }

}
