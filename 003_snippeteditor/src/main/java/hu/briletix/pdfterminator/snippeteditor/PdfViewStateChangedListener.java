/*
 * Callbacks for PDF view changes: page size, page count and current page, and zoom level.
 */
package hu.briletix.pdfterminator.snippeteditor;

import java.awt.Dimension;

public interface PdfViewStateChangedListener {
	void pageSizeChanged(Dimension dim);
	void pageNumberChanges(int total,int actual);
	void zoomValueChanged(int zoom);
}
