/*
 * Checked exception thrown when a selection's width or height is under 10.
 */
package hu.briletix.pdfterminator.snippeteditor.selection;

public class AreaTooSmallException extends Exception
{

	public AreaTooSmallException()
	{
		super();
	}

}
