/*
 * Base for selection models that edit a snippet's rectangle while the user drags on the PDF
 * viewer. Subclasses turn a pointer position into a pixel rectangle in handleNewPoint; addPoint
 * converts it to document units through the viewer, keeps it, and writes it to the snippet only if
 * both width and height are at least 10. When the last point gives too small a rectangle,
 * finalizeWithPoint restores the area the snippet had at construction.
 */
package hu.briletix.pdfterminator.snippeteditor.selection;

import hu.briletix.pdfterminator.common.Area;
import hu.briletix.pdfterminator.common.Snippet;
import hu.briletix.pdfterminator.snippeteditor.pdf.IPdfViewer;
import hu.briletix.pdfterminator.snippeteditor.pdf.ZoomedAreaSelection;

import java.awt.Point;
import java.util.ArrayList;
import java.util.List;

public abstract class AbstractSelectionPaintModel
{

	protected final Snippet snippet;

	/**
	 * Area at construction time, restored by finalizeWithPoint.
	 */
	protected final Area originalArea;

	protected Area area;

	protected final IPdfViewer pdfViewer;

	protected AbstractSelectionPaintModel(final Snippet snippet, final IPdfViewer pdfViewer) {
		super();
		this.snippet = snippet;
		this.area = snippet.getArea();
		this.pdfViewer = pdfViewer;
		this.originalArea = snippet.getArea();
	}

	public abstract boolean isReadOnly();

	/**
	 * Replaces area with the converted pixel selection at the current zoom; the snippet is not
	 * updated.
	 */
	protected final void initArea(final ZoomedAreaSelection area)
	{
		this.area = getPdfViewer().getRealSelection(area);
	}

	public Snippet getSnippet() {
		return snippet;
	}

	public void addPoint(final Point point) throws AreaTooSmallException
	{
		final Area newArea = getPdfViewer().getRealSelection(handleNewPoint(point));
		// area is set before validation, so isValid and painting see a rejected rectangle while
		// the snippet keeps its last valid one.
		area = newArea;
		validate(newArea);
		snippet.setArea(area);
	}

	public abstract ZoomedAreaSelection handleNewPoint(Point point);

	public abstract boolean isNew();

	public Area getArea() {
		return area;
	}

	private void validate(final Area newArea) throws AreaTooSmallException
	{
		// Limit is in the area's own units, e.g. a width of 9.5 is rejected.
		if (newArea.getWidth() < 10 || newArea.getHeight() < 10)
		{
			throw new AreaTooSmallException();
		}
	}

	public boolean isValid()
	{
		try {
			validate(area);
			return true;
		} catch (final Exception ex)
		{
			return false;
		}
	}

	public void finalizeWithPoint(final Point point) throws AreaTooSmallException
	{
		try
		{
			this.addPoint(point);
		} catch (final AreaTooSmallException ex)
		{
			area = this.originalArea;
			snippet.setArea(area);
			throw new AreaTooSmallException();
		}
	}

	/**
	 * Corner handles in pixels at the current zoom, in order top-left, bottom-left, top-right,
	 * bottom-right, without models.
	 */
	public List<ModificationPointData> getModificationPoints()
	{
		final List<ModificationPointData> list = new ArrayList<>(4);

		final ZoomedAreaSelection zarea = getPdfViewer().getActualizedSelectionBasedOnZoom(area);
		list.add(new ModificationPointData(zarea.getX().floatValue(), zarea.getY().floatValue()));
		list.add(new ModificationPointData(zarea.getX().floatValue(), zarea.getY().floatValue() + zarea.getHeight().floatValue()));
		list.add(new ModificationPointData(zarea.getX().floatValue() + zarea.getWidth().floatValue(), zarea.getY().floatValue()));
		list.add(new ModificationPointData(zarea.getX().floatValue() + zarea.getWidth().floatValue(), zarea.getY().floatValue() + zarea.getHeight().floatValue()));

		return list;
	}

	public IPdfViewer getPdfViewer() {
		return pdfViewer;
	}

	protected ZoomedAreaSelection getSelectionFromPoints(final Point startPoint, final Point endPoint)
	{
		// Normalizes a drag in any direction, e.g. start (50,80) and end (20,100) give x 20, w 30,
		// y 80, h 20.
		int x = startPoint.x, y = startPoint.y, w = endPoint.x - startPoint.x, h = endPoint.y - startPoint.y;
		if (w < 0) {x = endPoint.x; w = startPoint.x - endPoint.x;}
		if (h < 0) {y = endPoint.y; h = startPoint.y - endPoint.y;}
		return new ZoomedAreaSelection(x, y, w, h, this.snippet.getArea());
	}

}
