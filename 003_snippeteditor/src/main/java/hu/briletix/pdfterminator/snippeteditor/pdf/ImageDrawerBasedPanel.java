/*
 * Shows one PDF page at a time as the icon of a Swing label, rendered by PDFBox at a DPI that acts
 * as the zoom level, where 96 DPI is reported as 100%. Loading, paging and every zoom call go
 * through setImage, which renders or reuses the single cached image and sets the icon at once,
 * then queues sizing, current-page bookkeeping and the optional repack on the event thread.
 * View-state listeners hear page count and number, pixel page size and zoom percentage. Selections
 * are converted between their own metric and pixels through points at the current DPI, so a
 * conversion is only right for the zoom the page is shown at.
 */
package hu.briletix.pdfterminator.snippeteditor.pdf;

import hu.briletix.pdfterminator.common.Area;
import hu.briletix.pdfterminator.common.MetricTransformer;
import hu.briletix.pdfterminator.common.MetricType;
import hu.briletix.pdfterminator.snippeteditor.PdfViewStateChangedListener;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.rendering.ImageType;
import org.apache.pdfbox.rendering.PDFRenderer;

public class ImageDrawerBasedPanel extends JLabel implements IPdfViewer {

	private static final Logger logger = Logger.getLogger(ImageDrawerBasedPanel.class);
	/**
	 * Default render DPI; zoomValueChanged reports it as 100% and loading or zoomReset return to
	 * it.
	 */
	private static final int DEF_DPI = 96;
	/**
	 * zoomIn and zoomOut move the DPI by this much, bounded inside those methods to 40..250.
	 */
	private static final int DPI_STEP = 10;

	private PDDocument doc = null;
	/**
	 * Stays -1 until the first page is shown; it is written only in the deferred setAndRenderPage.
	 */
	private int actualPageIndex = -1;
	private int pageNumbers = 0;
	/**
	 * Last rendered page image; null before any page. zoomIn returns early on null, and
	 * zoomToWidth and zoomToHeight divide by its size.
	 */
	private BufferedImage bim;

	/**
	 * Notified only when a render asks for a repack, as loading the first page does.
	 */
	private final List<ForceRepackListener> listeners = new LinkedList<>();
	private PDPage actualPage;
	private Dimension pageDimension = null;
	private ImageIcon img = null;
	/**
	 * Current render DPI, which is the zoom level that all pixel conversions use.
	 */
	private int actualDpi = DEF_DPI;
	/**
	 * Keyed by "page:dpi"; only the last rendered page and zoom pair is kept, so showing it again
	 * reuses it.
	 */
	private final Map<Object, BufferedImage> cache = new HashMap<>();

	/**
	 * Receive page size, page number and zoom percentage events.
	 */
	private final List<PdfViewStateChangedListener> sizeListeners = new LinkedList<>();

	public ImageDrawerBasedPanel() throws IOException {
		setBackground(Color.BLACK);
	}

	public PDDocument getDoc() {
		return doc;
	}

	@Override
	public int getPageNumbers() {
		return this.pageNumbers;
	}

	@Override
	public void setPage(int pageIndex, boolean setPanelSize) {
		setPage(pageIndex, setPanelSize, false);
	}

	/**
	 * Indices outside 0..pageNumbers-1 are ignored silently; any exception is logged, not thrown.
	 */
	public void setPage(int pageIndex, boolean setPanelSize, boolean forceRepack)
	{
		try {
			if (pageIndex < 0) { return; }
			if (pageIndex >= pageNumbers) { return; }
			this.setImage(pageIndex, setPanelSize, forceRepack);
			// Listeners hear the new page before actualPageIndex changes, because that update is
			// queued with invokeLater.
			pageChanged(pageNumbers, pageIndex);
		} catch (Exception ex) {
			logger.error(ex, ex);
		}
	}

	/**
	 * The key joins page and DPI, e.g. page 2 at 106 DPI gives "2:106". The cache is cleared
	 * before each put, so it holds one image and only an exact repeat of the last page and DPI
	 * skips rendering.
	 */
	private BufferedImage getOrCreateBufferedImageFromCache(final int pageIndex, final int dpi) throws IOException {
		final Object key = pageIndex + ":" + dpi;
		BufferedImage bufImage = this.cache.get(key);
		if (bufImage == null) {
			logger.debug("Image converting started");
			final PDFRenderer renderer = new PDFRenderer(doc);
			bufImage = renderer.renderImageWithDPI(pageIndex, dpi, ImageType.RGB);
			logger.debug("Image converting ended");
			this.cache.clear();
			this.cache.put(key, bufImage);
		} else {
			logger.debug("Image from cache");
		}
		return bufImage;
	}

	/**
	 * Needs a loaded document. The icon changes synchronously; panel size, page bookkeeping and
	 * repack run later on the event thread.
	 */
	private void setImage(final int pageIndex, final boolean setPanelSize, final boolean rePack) throws IOException
	{
		bim = getOrCreateBufferedImageFromCache(pageIndex, actualDpi);
		img = new ImageIcon(bim);
		this.setIcon(img);
		SwingUtilities.invokeLater(new Runnable()
		{
			@Override
			public void run()
			{
				setAndRenderPage(pageIndex, setPanelSize, rePack);
			}
		});
	}

	/**
	 * The page size comes from the image in pixels, so it grows with DPI; invalidate and repaint
	 * make layout take the new preferred size before any repack.
	 */
	private void setAndRenderPage(
		final int pageIndex, final boolean setPanelSize, final boolean rePack
	)
	{
		final PDPage page = this.doc.getPage(pageIndex);
		this.pageDimension = new Dimension(bim.getWidth(), bim.getHeight());
		if (setPanelSize)
		{
			this.setPreferredSize(pageDimension);
			this.setSize(pageDimension);
			pageSizeChanged(pageDimension);
		}
		actualPageIndex = pageIndex;
		actualPage = page;
		this.invalidate();
		this.repaint();
		if (rePack)
		{
			forceRepack();
		}
	}

	/**
	 * The cache is cleared first because its keys do not include the document, so a stale image
	 * could match a new file. A document with zero pages shows nothing and sends no zoom event; on
	 * failure state is reset and an IllegalStateException is thrown.
	 */
	@Override
	public void loadDocument(final String fileName)
	{
		try
		{
			cache.clear();
			if (doc != null)
			{
				doc.close();
			}
			actualDpi = DEF_DPI;
			bim = null;
			doc = PDDocument.load(new File(fileName));
			this.pageNumbers = doc.getNumberOfPages();
			if (this.pageNumbers >= 1) {
				this.setPage(0, true, true);
				zoomValueChanged(actualDpi);
			}
		}
		catch (Exception ex) {
			doc = null;
			this.pageNumbers = 0;
			this.setIcon(null);
			logger.error(ex, ex);
			throw new IllegalStateException(ex.getMessage(), ex);
		}
	}

	/**
	 * From 96 DPI, steps reach 246; the next step, 256, is over 250, so zoom stops there.
	 */
	@Override
	public void zoomIn() {
		try		{
			if (bim == null) { return; }
			int next = this.actualDpi + DPI_STEP;
			if (next > 250) { return; }
			this.actualDpi = next;
			setImage(this.actualPageIndex, true, false);
			zoomValueChanged(next);
		} catch (Exception ex) {
			logger.error(ex, ex);
		}
	}

	@Override
	public void zoomOut() {
		// From 96 DPI, steps go down to 46; the next step, 36, is under 40 and is refused.
		try {
			final int next = this.actualDpi - DPI_STEP;
			if (next < 40) { return; }
			this.actualDpi = next;
			setImage(this.actualPageIndex, true, false);
			zoomValueChanged(next);
		}
		catch (Exception ex) {
			logger.error(ex, ex);
		}
	}

	@Override
	public void zoomReset() {
		try {
			this.actualDpi = DEF_DPI;
			setImage(this.actualPageIndex, true, false);
			zoomValueChanged(actualDpi);
		}
		catch (Exception ex) {
			logger.error(ex, ex);
		}
	}

	@Override
	public void closeDocument() {
		try {
			if (doc != null)
			{
				this.doc.close();
			}
		} catch (Exception ex) {
			logger.error(ex, ex);
		}
	}

	@Override
	public int getActualPageIndex() {
		return actualPageIndex;
	}

	private void forceRepack()
	{
		for (final ForceRepackListener panel : listeners)
		{
			panel.forceRepack();
		}
	}

	@Override
	public void addForceRepackListener(final ForceRepackListener panel) {
		listeners.add(panel);
	}

	/**
	 * Added to the selection's x and y; both return zero, so the conversion is pure scaling.
	 */
	private int getXOffset() {
		return 0;
	}
	private int getYOffset() {
		return 0;
	}

	private static final int OFFSET_X = 0;
	private static final int OFFSET_Y = 0;

	/**
	 * Each of x, y, width and height goes from the area's own metric to points, then to pixels at
	 * actualDpi; the source area is kept in the result.
	 */
	@Override
	public ZoomedAreaSelection getActualizedSelectionBasedOnZoom(final Area selectionArea)
	{
		return new ZoomedAreaSelection(
			convertToPixel(selectionArea.getX().floatValue() + getXOffset(), selectionArea.getType()),
			convertToPixel(selectionArea.getY().floatValue() + getYOffset(), selectionArea.getType()),
			convertToPixel(selectionArea.getWidth().floatValue(), selectionArea.getType()),
			convertToPixel(selectionArea.getHeight().floatValue(), selectionArea.getType()),
			selectionArea
		);
	}

	/**
	 * The inverse conversion: pixels to points at the current DPI, then to the metric type a fresh
	 * Area has by default, not the type of the original area.
	 */
	@Override
	public Area getRealSelection(final ZoomedAreaSelection zoomedelectionArea)
	{
		final Area realArea = new Area();
		realArea.setX( convertToPoint(zoomedelectionArea.getX(), realArea.getType()) );
		realArea.setY( convertToPoint(zoomedelectionArea.getY(), realArea.getType()) );
		realArea.setWidth( convertToPoint(zoomedelectionArea.getWidth(), realArea.getType()) );
		realArea.setHeight( convertToPoint(zoomedelectionArea.getHeight(), realArea.getType()) );
		return realArea;
	}

	private float convertToPoint(final float pixel, final MetricType type)
	{
		final float point = MetricTransformer.convertPixelToPoint(pixel, this.actualDpi);
		return MetricTransformer.convertMetric(MetricType.POINT, type, point);
	}

	private float convertToPixel(final float value, final MetricType type)
	{
		final float point = MetricTransformer.convertMetric(type, MetricType.POINT, value);
		return MetricTransformer.convertPointToPixel(point, this.actualDpi);
	}

	@Override
	public void addPdfViewStateChangedListener(final PdfViewStateChangedListener listener)
	{
		this.sizeListeners.add(listener);
	}

	private void pageSizeChanged(final Dimension pageSizeInPixel)
	{
		for (final PdfViewStateChangedListener l : sizeListeners) {
			l.pageSizeChanged(pageSizeInPixel);
		}
	}

	/**
	 * Page numbers sent to listeners are one-based: index 0 is reported as 1.
	 */
	private void pageChanged(final int count, final int actualPageIndex)
	{
		for (PdfViewStateChangedListener l : sizeListeners)
		{
			l.pageNumberChanges(count, actualPageIndex + 1);
		}
	}

	/**
	 * New DPI scales the current DPI by target over image width, e.g. a 1000 px target on an 800
	 * px image at 96 DPI gives 120; the cast truncates. With no page rendered, bim is null and the
	 * exception is only logged.
	 */
	@Override
	public void zoomToWidth(final int widthInPixel)
	{
		try {
			final int next = (int) ((double) widthInPixel / bim.getWidth() * actualDpi);
			this.actualDpi = next;
			setImage(this.actualPageIndex, true, false);
			zoomValueChanged(next);
		}
		catch (Exception ex) {
			logger.error(ex, ex);
		}
	}

	@Override
	public void zoomToHeight(final int heightInPixel)
	{
		try {
			// Same as zoomToWidth with heights, e.g. a 550 px target on a 1100 px image at 96 DPI
			// gives 48.
			int next = (int) ((double) heightInPixel / bim.getHeight() * actualDpi);
			this.actualDpi = next;
			setImage(this.actualPageIndex, true, false);
			zoomValueChanged(next);
		}
		catch (Exception ex) {
			logger.error(ex, ex);
		}
	}

	/**
	 * Percent is dpi/96*100 rounded, e.g. 106 DPI gives 110.4, reported as 110.
	 */
	private void zoomValueChanged(int dpi)
	{
		int percent = Math.round(dpi / (float)DEF_DPI * 100);
		for (PdfViewStateChangedListener l : sizeListeners)
		{
			l.zoomValueChanged(percent);
		}
	}

	/**
	 * Current component size, which follows the rendered page size whenever setPanelSize was set.
	 */
	@Override
	public int maxX()
	{
		return (int)this.getSize().getWidth();
	}

	@Override
	public int maxY()
	{
		return (int)this.getSize().getHeight();
	}
}
