/*
 * Selection of an existing snippet that ignores pointer points and offers five handles instead:
 * the four corners and the centre, each bound to a modification model for resizing or moving.
 */
package hu.briletix.pdfterminator.snippeteditor.selection;

import hu.briletix.pdfterminator.common.Snippet;
import hu.briletix.pdfterminator.snippeteditor.pdf.IPdfViewer;
import hu.briletix.pdfterminator.snippeteditor.pdf.ZoomedAreaSelection;
import hu.briletix.pdfterminator.snippeteditor.selection.modification.BottomLeftModificationModel;
import hu.briletix.pdfterminator.snippeteditor.selection.modification.BottomRightModificationModel;
import hu.briletix.pdfterminator.snippeteditor.selection.modification.MoveModificationModel;
import hu.briletix.pdfterminator.snippeteditor.selection.modification.TopLeftModificationModel;
import hu.briletix.pdfterminator.snippeteditor.selection.modification.TopRightModificationModel;

import java.awt.Point;
import java.util.ArrayList;
import java.util.List;

public class SimpleSelection extends AbstractSelectionPaintModel {

	protected SimpleSelection(final Snippet snippet, final IPdfViewer pdfViewer) {
		super(snippet, pdfViewer);
	}

	@Override
	public boolean isReadOnly()
	{
		return false;
	}

	@Override
	public boolean isNew() {
		return false;
	}

	/**
	 * Points leave area and snippet untouched; this also makes the inherited finalizeWithPoint do
	 * nothing and never throw.
	 */
	@Override
	public void addPoint(final Point point) { }

	/**
	 * Not reached through addPoint, which is overridden here.
	 */
	@Override
	public ZoomedAreaSelection handleNewPoint(final Point point)
	{
		throw new UnsupportedOperationException("Selection can't handle new pont");
	}

	/**
	 * Handles are pixels at the current zoom, computed from area on each call so they follow zoom
	 * changes. The order is top-left, bottom-left, top-right, bottom-right, centre.
	 */
	@Override
	public List<ModificationPointData> getModificationPoints() {
		final List<ModificationPointData> list = new ArrayList<>(4);

		final ZoomedAreaSelection zarea = getPdfViewer().getActualizedSelectionBasedOnZoom(area);
		list.add(new ModificationPointData(zarea.getX().floatValue(), zarea.getY().floatValue(), new TopLeftModificationModel(this)));
		list.add(new ModificationPointData(zarea.getX().floatValue(), zarea.getY().floatValue() + zarea.getHeight().floatValue(), new BottomLeftModificationModel(this)));
		list.add(new ModificationPointData(zarea.getX().floatValue() + zarea.getWidth().floatValue(), zarea.getY().floatValue(), new TopRightModificationModel(this)));
		list.add(new ModificationPointData(zarea.getX().floatValue() + zarea.getWidth().floatValue(), zarea.getY().floatValue() + zarea.getHeight().floatValue(), new BottomRightModificationModel(this)));
		// Centre handle, e.g. x 100, w 40, y 50, h 20 gives (120, 60).
		list.add(new ModificationPointData(zarea.getX().floatValue() + (zarea.getWidth().floatValue() / 2), zarea.getY().floatValue() + (zarea.getHeight().floatValue() / 2), new MoveModificationModel(this)));

		return list;
	}
}
