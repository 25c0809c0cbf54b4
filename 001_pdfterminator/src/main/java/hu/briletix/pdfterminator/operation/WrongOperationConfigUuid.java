/*
 * PDFTerminatorException thrown by Operation.getConfig, and so by deleteConfig, when a uuid lookup
 * or building a new config fails. It always carries the underlying exception.
 */
package hu.briletix.pdfterminator.operation;

import hu.briletix.pdfterminator.exception.PDFTerminatorException;

public class WrongOperationConfigUuid extends PDFTerminatorException {

	public WrongOperationConfigUuid(String message, Exception ex) {
		super(message, ex);
	}
}
