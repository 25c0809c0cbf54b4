/*
 * Selection model for drawing a new snippet: the first point stays fixed and each later point
 * spans a rectangle from it.
 */
package hu.briletix.pdfterminator.snippeteditor.selection;

import hu.briletix.pdfterminator.common.Snippet;
import hu.briletix.pdfterminator.snippeteditor.pdf.IPdfViewer;
import hu.briletix.pdfterminator.snippeteditor.pdf.ZoomedAreaSelection;

import java.awt.Point;

class NewSnippetSelection extends AbstractSelectionPaintModel
{
	private final Point startPoint;

	protected NewSnippetSelection(final Snippet snippet, final Point point, final IPdfViewer pdfViewer) {
		super(snippet, pdfViewer);
		startPoint = point;
		// The first point gives a zero-size rectangle, which always fails the size check, so the
		// exception is swallowed; area is still set by addPoint.
		try {
			addPoint(point);
		}
		catch (Exception ex) {}
	}

	@Override
	public boolean isReadOnly()
	{
		return false;
	}

	@Override
	public boolean isNew() {
		return true;
	}

	@Override
	public ZoomedAreaSelection handleNewPoint(final Point point)
	{
		return getSelectionFromPoints(startPoint, point);
	}
}
