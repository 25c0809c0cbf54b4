package hu.briletix.utils.concurrent.resequencer;

/**
 * Thrown when a task cannot pass a wait point of a {@link ReSequencer}.
 */
public class ResequencerException extends Exception {

	/**
	 * The message names the task index or the wait point concerned.
	 */
	public ResequencerException(String message) {
		super(message);
	}
}
