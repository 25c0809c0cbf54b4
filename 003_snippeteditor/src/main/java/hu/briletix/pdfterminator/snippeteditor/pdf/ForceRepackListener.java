/*
 * Callback that the PDF panel calls after a page render asks for a repack.
 */
package hu.briletix.pdfterminator.snippeteditor.pdf;

public interface ForceRepackListener {
	void forceRepack();
}
