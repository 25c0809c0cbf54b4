/*
 * Contract for a PDF page viewer: loading and closing a document, paging, stepwise and fit-to-size
 * zooming, converting selections between document units and zoomed pixels, and registering repack
 * and view-state listeners.
 */
package hu.briletix.pdfterminator.snippeteditor.pdf;

import hu.briletix.pdfterminator.common.Area;
import hu.briletix.pdfterminator.snippeteditor.PdfViewStateChangedListener;

public interface IPdfViewer {

	int getPageNumbers();

	int getActualPageIndex();

	void setPage(int ipageIndex, boolean setPanelSize);

	void loadDocument(String filePath);

	void closeDocument();

	void zoomIn();

	void zoomOut();

	void zoomReset();

	void zoomToWidth(int widthInPixel);

	void zoomToHeight(int heightInPixel);

	void addForceRepackListener(ForceRepackListener panel);

	ZoomedAreaSelection getActualizedSelectionBasedOnZoom(Area selectionArea);

	Area getRealSelection(ZoomedAreaSelection zoomedelectionArea);

	void addPdfViewStateChangedListener(PdfViewStateChangedListener listener);

	int maxX();

	int maxY();
}
