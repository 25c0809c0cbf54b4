/*
 * Drags a selection to a new position without changing its size. The first point received becomes
 * the drag origin. Every later point shifts the selection by its offset from that origin, and the
 * result is clamped so the selection stays within the viewer's maximum x and y.
 */
package hu.briletix.pdfterminator.snippeteditor.selection.modification;

import hu.briletix.pdfterminator.snippeteditor.pdf.ZoomedAreaSelection;
import hu.briletix.pdfterminator.snippeteditor.selection.AbstractSelectionPaintModel;

import java.awt.Point;

public class MoveModificationModel extends ModificationModel {
	private Point firstPoint = null;
	/**
	 * The field initializer runs after the superclass constructor, so area and the viewer are
	 * already available here.
	 */
	private ZoomedAreaSelection zarea = getPdfViewer().getActualizedSelectionBasedOnZoom(area);

	public MoveModificationModel(AbstractSelectionPaintModel parentModel) {
		super(parentModel);
	}
	
	@Override
	public ZoomedAreaSelection handleNewPoint(final Point point) {
		// Only the first call sets the origin. All later calls measure their offset from it, so
		// the selection never drifts.
		if (firstPoint == null) {
			firstPoint = point;
		}
		// For example, with zarea.x=100, origin x=50 and point x=70, the new x is 100 - 50 + 70 =
		// 120 before clamping.
		final double x = validation(zarea.getX().floatValue() - firstPoint.getX() + point.getX(),
														zarea.getWidth().floatValue(),
														pdfViewer.maxX());
		final double y = validation(zarea.getY().floatValue() - firstPoint.getY() + point.getY(),
														zarea.getHeight().floatValue(),
														pdfViewer.maxY());
		// Width and height come from zarea unchanged, and originalArea is passed along with them.
		return new ZoomedAreaSelection((int) x,
															(int) y,
															zarea.getWidth().intValue(),
															zarea.getHeight().intValue(),
															originalArea);
	}

	// Keeps the moved selection inside the page bounds
	private double validation(final double pos, final double size, final int max) {
		if (pos < 0)
			return 0;
		// For example, pos=580, size=50 and max=600 yield 550, which keeps the right edge at 600.
		if (pos + size > max)
			return max - size;
		return pos;
	}

}
