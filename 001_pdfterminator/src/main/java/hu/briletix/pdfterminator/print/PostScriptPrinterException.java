package hu.briletix.pdfterminator.print;

import hu.briletix.pdfterminator.exception.PDFTerminatorException;

/**
 * Raised when the printer is not found or when a page asks for an option name that the parsed PPD
 * lacks.
 */
class PostScriptPrinterException extends PDFTerminatorException {

	/**
	 * <p>
	 * Constuctor of the Printer specific Exception Class.
	 * </p>
	 *
	 * @param message is the description
	 */
	public PostScriptPrinterException(String message) {
		super(message);
	}

	/**
	 * <p>
	 * Constuctor of the Printer specific Exception Class.
	 * </p>
	 *
	 * @param message is the description
	 * @param cause is the subordinate thrower
	 */
	public PostScriptPrinterException(String message, Throwable cause) {
		super(message, cause);
	}

}
