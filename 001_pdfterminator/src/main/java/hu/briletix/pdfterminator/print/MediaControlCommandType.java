package hu.briletix.pdfterminator.print;

/**
 * <p>
 * The type of the feeding command.
 * </p>
 */
public enum MediaControlCommandType {
	/**
	 * Selects the tray command map in PostScriptPrinter.setMediaControlCommands.
	 */
	TRAY,
	MEDIA_TYPE, 
	MEDIA_COLOR
}
