/*
 * Loads one PDF into PDFBox and uses it for a document-processing job. It pulls text per page and
 * per rectangular area, matches it against snippet regular expressions, and fills DocumentData
 * records, starting a new record whenever a separator snippet's value changes. It can then write
 * each record's page range to its own file, and it edits pages: adding text and images, erasing
 * regions, drawing watermarks, reordering pages and swapping duplex pairs. Nearly every method
 * works on the shared open document, so openDocument must run first. openDocument also loads
 * fontList into that document. Callers give sizes in millimetres, and the code converts them to
 * PDF points before drawing.
 */
package hu.briletix.pdfterminator.pdf;

import hu.briletix.pdfterminator.application.Application;
import hu.briletix.pdfterminator.common.MetricTransformer;
import hu.briletix.pdfterminator.common.MetricType;
import hu.briletix.pdfterminator.common.RegExpEvaluator;
import hu.briletix.pdfterminator.common.Snippet;
import hu.briletix.pdfterminator.common.Snippet.DataSourceType;
import hu.briletix.pdfterminator.datasource.DataSourceXml;
import hu.briletix.pdfterminator.datasource.DocumentData;
import hu.briletix.pdfterminator.datasource.Field;
import hu.briletix.pdfterminator.exception.PDFTerminatorException;
import hu.briletix.pdfterminator.job.JobProcessor;
import hu.briletix.pdfterminator.job.config.v2.JobConfigV2;
import hu.briletix.pdfterminator.operation.OperatorNotFoundException;
import hu.briletix.pdfterminator.operation.csekk.layout.Font;
import hu.briletix.pdfterminator.operation.csekk.layout.Rect;
import hu.briletix.pdfterminator.operation.text.Config;
import hu.briletix.pdfterminator.print.PageControl;
import hu.briletix.pdfterminator.print.PrintControl;
import hu.briletix.pdfterminator.snippet.SnippetResult;

import java.awt.Color;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.text.StrSubstitutor;
import org.apache.log4j.Logger;
import org.apache.pdfbox.io.MemoryUsageSetting;
import org.apache.pdfbox.multipdf.Overlay;
import org.apache.pdfbox.multipdf.PDFMergerUtility;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDType0Font;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.pdfbox.text.PDFTextStripperByArea;

public class PdfBoxProcessor {

	private final static Logger logger = Logger.getLogger(PdfBoxProcessor.class.getName());

	/**
	 * Passed as the resetContext argument of each PDPageContentStream created here. When true,
	 * PDFBox wraps the existing page content in a save/restore pair, so appended drawing starts
	 * from the default graphics state.
	 */
	public static boolean REWRITE_CONTEXT;
	/**
	 * Passed as the compress argument of each appended content stream, so the new drawing
	 * operators are stored compressed.
	 */
	public static boolean COMPRESS;

	static {
		REWRITE_CONTEXT = true;
		COMPRESS = true;
	}

	/**
	 * Fires "processPercentage" events from setProcessStatus to any registered listeners. It is
	 * transient, so listeners are left out if the object is serialized.
	 */
	private final transient PropertyChangeSupport pcs = new PropertyChangeSupport(this);

	/**
	 * The last progress percentage given to setProcessStatus, from 0 to 100.
	 */
	private Integer processStatus;

	/**
	 * The PDF currently open. openDocument sets it and closeDocument sets it back to null, and
	 * almost every other method reads it directly.
	 */
	private PDDocument document;

	/**
	 * The path the current document was loaded from. It names the source file in DocumentData
	 * records and in split, and dummyReload points it at the temporary file.
	 */
	private File pdfFile;

	/**
	 * Holds the object created by the last getInstance call.
	 */
	private static PdfBoxProcessor instance;

	/**
	 * Name-to-font pairs: thirteen standard Type 1 fonts plus seven TrueType fonts. The TrueType
	 * ones are loaded into a specific PDDocument, so they belong to the document that was passed
	 * to initFonts.
	 */
	private ArrayList<PDFFont> fontList;

	/**
	 * Byte-array copies of the TrueType files, shared by every instance. They are marked at
	 * position 0 and reset before each load, so the same bytes can be parsed again for a new
	 * document without reading the disk.
	 */
	private static InputStream ttfResUbuntu;
	private static InputStream ttfResCalibri;
	private static InputStream ttfResOCRb;
	private static InputStream ttfResOCRb_m;
	private static InputStream ttfResOCRb_vastag;
	private static InputStream ttfResArial;
	private static InputStream ttfResArialB;

	public static final String FONT_UBUNTU = "ubuntu-c";
	public static final String FONT_CALIBRI = "calibri";
	public static final String FONT_OCR_B = "ocrb";
	public static final String FONT_OCR_B_M = "ocrb_m";
	public static final String FONT_OCR_B_VASTAG = "ocrb_vastag";
	public static final String ARIAL = "arial";
	public static final String ARIAL_B = "arialb";

	public static Color COLOR_INVISIBLE = Color.WHITE;
	public static Color COLOR_VISIBLE = Color.BLACK;

	private static final String FONT_PATH = "fonts/";

	/**
	 * An A4 page, 210 × 297 mm, with its origin at 0, converted to points.
	 */
	public static Rectangle2D RECTANGLE_A4 = new Rectangle2D.Float(
			MetricTransformer.convertMetric(MetricType.MM, MetricType.POINT, 0f),
			MetricTransformer.convertMetric(MetricType.MM, MetricType.POINT, 0f),
			MetricTransformer.convertMetric(MetricType.MM, MetricType.POINT, 210f),
			MetricTransformer.convertMetric(MetricType.MM, MetricType.POINT, 297f)
	);


	/**
	 * True while the open document was loaded from a temporary file made by dummyReload;
	 * closeDocument then deletes that file.
	 */
	private boolean dummyFileAssigned;

	/**
	 * Creates a new processor on every call and records it in instance, so callers never share
	 * state through this method.
	 */
	public static PdfBoxProcessor getInstance() throws IOException {
		instance = new PdfBoxProcessor();
		return instance;
	}

	public PdfBoxProcessor() {
	}

	/**
	 * Only initFonts2 reads this flag, so it loads its fonts at most once per object.
	 */
	private boolean initFontsCalled = false;

	/**
	 * Loads the fonts into a new empty PDDocument only to read their names. fontList is replaced
	 * as a side effect, so afterwards its TrueType fonts belong to that empty document and not to
	 * the open one.
	 */
	public List<String> getFontNames() throws IOException {
		List<String> nameList = new ArrayList<>();
		initFonts(new PDDocument());
		for (PDFFont pdfFont : fontList) {
			nameList.add(pdfFont.getName());
		}
		return nameList;
	}

	/**
	 * Closing the stream objects does not clear the static fields, and closing a
	 * ByteArrayInputStream has no effect, so initFonts1 can still reset and reuse them later.
	 */
	public void closeFontStreams() throws IOException {
		if (ttfResArial != null) {
			ttfResArial.close();
		}
		if (ttfResArialB != null) {
			ttfResArialB.close();
		}
		if (ttfResCalibri != null) {
			ttfResCalibri.close();
		}
		if (ttfResOCRb != null) {
			ttfResOCRb.close();
		}
		if (ttfResOCRb_m != null) {
			ttfResOCRb_m.close();
		}
		if (ttfResOCRb_vastag != null) {
			ttfResOCRb_vastag.close();
		}
		if (ttfResUbuntu != null) {
			ttfResUbuntu.close();
		}
	}

	/**
	 * Holding the class lock makes the one-time file read, and the reset-then-load sequence on the
	 * shared static streams, happen in one thread at a time. Two threads therefore cannot
	 * interleave reads from the same stream.
	 */
	public void initFonts1(PDDocument document) throws IOException {
		synchronized (PdfBoxProcessor.class) {
			// The files are read only the first time; later calls go straight to the reset below.
			if (ttfResUbuntu == null) {
				logger.debug(String.format("Loading font %s", FONT_UBUNTU + ".ttf"));
				ttfResUbuntu = new ByteArrayInputStream(IOUtils.toByteArray(new FileInputStream(FONT_PATH + "Ubuntu-C.ttf")));

				logger.debug(String.format("Loading font %s", FONT_CALIBRI + ".ttf"));
				ttfResCalibri = new ByteArrayInputStream(IOUtils.toByteArray(new FileInputStream(FONT_PATH + "calibri.ttf")));
				logger.debug(String.format("Loading font %s", FONT_OCR_B + "10.ttf"));
				ttfResOCRb = new ByteArrayInputStream(IOUtils.toByteArray(new FileInputStream(FONT_PATH + "ocrb10.ttf")));
				logger.debug(String.format("Loading font %s", FONT_OCR_B + "10_m.ttf"));
				ttfResOCRb_m = new ByteArrayInputStream(IOUtils.toByteArray(new FileInputStream(FONT_PATH + "ocrb10_m.ttf")));
				logger.debug(String.format("Loading font %s", FONT_OCR_B + "10_vastag.ttf"));
				ttfResOCRb_vastag = new ByteArrayInputStream(IOUtils.toByteArray(new FileInputStream(FONT_PATH + "ocrb10_vastag.ttf")));
				logger.debug(String.format("Loading font %s", ARIAL + ".ttf"));
				ttfResArial = new ByteArrayInputStream(IOUtils.toByteArray(new FileInputStream(FONT_PATH + "arial.ttf")));
				logger.debug(String.format("Loading font %s", ARIAL_B + ".ttf"));
				ttfResArialB = new ByteArrayInputStream(IOUtils.toByteArray(new FileInputStream(FONT_PATH + "arialb.ttf")));

				// The mark at position 0 is what the later reset() calls return to.
				// ByteArrayInputStream ignores the read limit, so -1 works here.
				ttfResUbuntu.mark(-1);
				ttfResCalibri.mark(-1);
				ttfResOCRb.mark(-1);
				ttfResOCRb_m.mark(-1);
				ttfResOCRb_vastag.mark(-1);
				ttfResArial.mark(-1);
				ttfResArialB.mark(-1);
			}

			// Each load below reads its stream to the end, so every stream must be rewound to the
			// mark before the fonts are loaded again for a new document.
			ttfResUbuntu.reset();
			ttfResCalibri.reset();
			ttfResOCRb.reset();
			ttfResOCRb_m.reset();
			ttfResOCRb_vastag.reset();
			ttfResArial.reset();
			ttfResArialB.reset();

			fontList = new ArrayList<>();
			fontList.add((new PDFFont(PDType1Font.TIMES_ROMAN, "Times regular")));
			fontList.add((new PDFFont(PDType1Font.TIMES_BOLD, "Times bold")));
			fontList.add((new PDFFont(PDType1Font.TIMES_ITALIC, "Times italic")));
			fontList.add((new PDFFont(PDType1Font.TIMES_BOLD_ITALIC, "Times bold italic")));
			fontList.add((new PDFFont(PDType1Font.HELVETICA, "Helvetica regular")));
			fontList.add((new PDFFont(PDType1Font.HELVETICA_BOLD, "Helvetica bold")));
			fontList.add((new PDFFont(PDType1Font.HELVETICA_OBLIQUE, "Helvetica italic")));
			fontList.add((new PDFFont(PDType1Font.HELVETICA_BOLD_OBLIQUE, "Helvetica bold italic")));
			fontList.add((new PDFFont(PDType1Font.COURIER, "Courier")));
			fontList.add((new PDFFont(PDType1Font.COURIER_BOLD, "Courier bold")));
			fontList.add((new PDFFont(PDType1Font.COURIER_OBLIQUE, "Courier italic")));
			fontList.add((new PDFFont(PDType1Font.COURIER_BOLD_OBLIQUE, "Courier bold italic")));
			fontList.add((new PDFFont(PDType1Font.SYMBOL, "Symbol Set")));

			// The true argument embeds only a subset of each TrueType font: the glyphs actually
			// used in that document.
			fontList.add((new PDFFont(PDType0Font.load(document, ttfResUbuntu, true), FONT_UBUNTU)));
			fontList.add((new PDFFont(PDType0Font.load(document, ttfResCalibri, true), FONT_CALIBRI)));
			fontList.add((new PDFFont(PDType0Font.load(document, ttfResOCRb, true), FONT_OCR_B)));
			fontList.add((new PDFFont(PDType0Font.load(document, ttfResOCRb_m, true), FONT_OCR_B_M)));
			fontList.add((new PDFFont(PDType0Font.load(document, ttfResOCRb_vastag, true), FONT_OCR_B_VASTAG)));
			fontList.add((new PDFFont(PDType0Font.load(document, ttfResArial, true), ARIAL)));
			fontList.add((new PDFFont(PDType0Font.load(document, ttfResArialB, true), ARIAL_B)));
		}
	}

	/**
	 * A second way to build the same font list. It reads each file again, loads it once per object
	 * (guarded by initFontsCalled), and then calls closeFontStreams.
	 */
	public void initFonts2(PDDocument document) throws IOException {
		if (initFontsCalled) {
			return;
		}
		initFontsCalled = true;

		fontList = new ArrayList<>();
		fontList.add((new PDFFont(PDType1Font.TIMES_ROMAN, "Times regular")));
		fontList.add((new PDFFont(PDType1Font.TIMES_BOLD, "Times bold")));
		fontList.add((new PDFFont(PDType1Font.TIMES_ITALIC, "Times italic")));
		fontList.add((new PDFFont(PDType1Font.TIMES_BOLD_ITALIC, "Times bold italic")));
		fontList.add((new PDFFont(PDType1Font.HELVETICA, "Helvetica regular")));
		fontList.add((new PDFFont(PDType1Font.HELVETICA_BOLD, "Helvetica bold")));
		fontList.add((new PDFFont(PDType1Font.HELVETICA_OBLIQUE, "Helvetica italic")));
		fontList.add((new PDFFont(PDType1Font.HELVETICA_BOLD_OBLIQUE, "Helvetica bold italic")));
		fontList.add((new PDFFont(PDType1Font.COURIER, "Courier")));
		fontList.add((new PDFFont(PDType1Font.COURIER_BOLD, "Courier bold")));
		fontList.add((new PDFFont(PDType1Font.COURIER_OBLIQUE, "Courier italic")));
		fontList.add((new PDFFont(PDType1Font.COURIER_BOLD_OBLIQUE, "Courier bold italic")));
		fontList.add((new PDFFont(PDType1Font.SYMBOL, "Symbol Set")));

		boolean embedSubSet = true;
		ttfResUbuntu = new ByteArrayInputStream(IOUtils.toByteArray(new FileInputStream(FONT_PATH + "Ubuntu-C.ttf")));
		fontList.add((new PDFFont(PDType0Font.load(document, ttfResUbuntu, embedSubSet), FONT_UBUNTU)));

		ttfResCalibri = new ByteArrayInputStream(IOUtils.toByteArray(new FileInputStream(FONT_PATH + "calibri.ttf")));
		fontList.add((new PDFFont(PDType0Font.load(document, ttfResCalibri, embedSubSet), FONT_CALIBRI)));

		ttfResOCRb = new ByteArrayInputStream(IOUtils.toByteArray(new FileInputStream(FONT_PATH + "ocrb10.ttf")));
		fontList.add((new PDFFont(PDType0Font.load(document, ttfResOCRb, embedSubSet), FONT_OCR_B)));

		ttfResOCRb_m = new ByteArrayInputStream(IOUtils.toByteArray(new FileInputStream(FONT_PATH + "ocrb10_m.ttf")));
		fontList.add((new PDFFont(PDType0Font.load(document, ttfResOCRb_m, embedSubSet), FONT_OCR_B_M)));

		ttfResOCRb_vastag = new ByteArrayInputStream(IOUtils.toByteArray(new FileInputStream(FONT_PATH + "ocrb10_vastag.ttf")));
		fontList.add((new PDFFont(PDType0Font.load(document, ttfResOCRb_vastag, embedSubSet), FONT_OCR_B_VASTAG)));

		ttfResArial = new ByteArrayInputStream(IOUtils.toByteArray(new FileInputStream(FONT_PATH + "arial.ttf")));
		fontList.add((new PDFFont(PDType0Font.load(document, ttfResArial, embedSubSet), ARIAL)));

		ttfResArialB = new ByteArrayInputStream(IOUtils.toByteArray(new FileInputStream(FONT_PATH + "arialb.ttf")));
		fontList.add((new PDFFont(PDType0Font.load(document, ttfResArialB, embedSubSet), ARIAL_B)));

		closeFontStreams();
	}

	/**
	 * The single entry point used by openDocument, getFont and getFontNames. It delegates to the
	 * cached, synchronized loader.
	 */
	public void initFonts(PDDocument document) throws IOException {
		initFonts1(document);
	}

	public PDDocument getDocument() {
		return document;
	}

	/**
	 * Returns the live list, not a copy; it may be null before any initFonts call.
	 */
	public ArrayList<PDFFont> getFontList() throws IOException {
		return fontList;
	}

	public void setFontList(ArrayList<PDFFont> fontList) {
		this.fontList = fontList;
	}

	public File getPdfFile() {
		return pdfFile;
	}

	public Integer getProcessStatus() {
		return processStatus;
	}

	/**
	 * PropertyChangeSupport does not fire when the old and new values are equal. The old value is
	 * always 0, so setting status 0 sends no event, while 50 sends an event from 0 to 50.
	 */
	public void setProcessStatus(Integer processStatus) {
		this.processStatus = processStatus;
		pcs.firePropertyChange("processPercentage", 0, processStatus.intValue());
	}

	public void addPropertyChangeListener(
			PropertyChangeListener listener) {
		pcs.addPropertyChangeListener(listener);
	}

	public void removePropertyChangeListener(
			PropertyChangeListener listener) {
		pcs.removePropertyChangeListener(listener);
	}

	/**
	 * Merges the files in list order into outFile, keeping all data in main memory during the
	 * merge.
	 */
	public void merge(List<File> fileList, File outFile) throws IOException {
		PDFMergerUtility merger = new PDFMergerUtility();
		for (File file : fileList) {
			merger.addSource(file);
		}
		merger.setDestinationFileName(outFile.toString());
		merger.mergeDocuments(MemoryUsageSetting.setupMainMemoryOnly());
	}

	/**
	 * Reads the text inside one rectangle on each page; the rectangle is used as given, with no
	 * millimetre conversion. The returned list has one entry per page, with index 0 for the first
	 * page.
	 */
	public List<String> extractByRegion(Rectangle2D region) throws IOException {
		String regionName = "region";
		PDFTextStripperByArea stripper = new PDFTextStripperByArea();
		stripper.addRegion(regionName, region);

		List<String> textList = new ArrayList<>();
		for (int i = 0; i < document.getNumberOfPages(); i++) {
			PDPage page = document.getDocumentCatalog().getPages().get(i);
			stripper.extractRegions(page);
			// The region name must match the one registered above; only one region is ever added
			// to this stripper.
			String textForRegion = stripper.getTextForRegion("region");
			textList.add(textForRegion);
		}

		return textList;
	}

	/**
	 * PDFTextStripper counts pages from 1, so the loop runs from 1 to the page count. After each
	 * page it reports progress: for 4 pages the status goes 25, 50, 75, 100.
	 */
	public List<String> extractPageContents() throws IOException {
		PDFTextStripper stripper = new PDFTextStripper();
		List<String> textList = new ArrayList<>();

		for (int i = 1; i <= document.getNumberOfPages(); i++) {
			stripper.setStartPage(i);
			stripper.setEndPage(i);
			textList.add(stripper.getText(document));
			this.setProcessStatus(100 * i / document.getNumberOfPages());
		}

		return textList;
	}

	public String extractPageContent(Integer pageIndex) throws IOException, PDFTerminatorException {
		return this.extractPageContent(pageIndex, false);
	}

	/**
	 * pageIndex counts from 1, because it sets the stripper's start and end page. When sorted is
	 * true, text is ordered by position on the page instead of by content-stream order. A page
	 * with no text, or only whitespace, raises an exception instead of returning an empty string.
	 */
	public String extractPageContent(Integer pageIndex, Boolean sorted) throws IOException, PDFTerminatorException {
		PDFTextStripper stripper = new PDFTextStripper();
		stripper.setSortByPosition(sorted);
		stripper.setStartPage(pageIndex);
		stripper.setEndPage(pageIndex);
		String text = stripper.getText(document);
		if (text == null || text.trim().isEmpty()) {
			String msg = String.format("Page %d. does not contain any text!", pageIndex);
			logger.error(msg);
			throw new PDFTerminatorException(msg);
		}
		return text;
	}

	/**
	 * Strips a single trailing CRLF, which area extraction leaves at the end of the region text.
	 * An earlier CRLF, or a lone LF, is kept.
	 */
	private String removeCrLfFromEnd(String text) {
		if (text.endsWith("\r\n")) {
			return text.substring(0, text.length() - 2);
		}
		return text;
	}

	/**
	 * Walks the pages, stepping by the job's every-Nth-page setting, and fills DocumentData
	 * records from snippet matches. A new record starts on a page where the separator snippet
	 * yields a non-empty value that differs from the last one. The first match of a field within a
	 * record wins; "not match" placeholders can be overwritten by later pages. Only the record
	 * open at the end is returned, with its lastPage set to the document's page count.
	 */
	public DocumentData extractBySnippets(List<Snippet> snippetList, Snippet separatorSnippet, DataSourceXml ds) throws IOException, OperatorNotFoundException, PDFTerminatorException, IllegalAccessException, InvocationTargetException {
		logger.info(String.format("Processing input PDF: %s", pdfFile));

		// Two area strippers are needed because sort order is set per stripper. AREA snippets use
		// this one, which keeps content-stream order; AREA_ORDERED snippets use the
		// position-sorted one. Duplicate overlapping text is kept in both, so regions see every
		// glyph.
		PDFTextStripperByArea areaStripper = new PDFTextStripperByArea();
		areaStripper.setSuppressDuplicateOverlappingText(false);

		PDFTextStripperByArea sortedAreaStripper = new PDFTextStripperByArea();
		sortedAreaStripper.setSuppressDuplicateOverlappingText(false);
		sortedAreaStripper.setSortByPosition(true);

		PDFTextStripper pageStripper = new PDFTextStripper();

		// Registers each area snippet's rectangle under the snippet's name, converted from
		// millimetres to points. Regions must be registered before extractRegions is called on a
		// page.
		snippetList.stream()
				.filter(snippet -> snippet.getDataSourceType().equals(DataSourceType.AREA) || snippet.getDataSourceType().equals(DataSourceType.AREA_ORDERED))
				.forEach(snippet -> {
					PDFTextStripperByArea wStripper = snippet.getDataSourceType().equals(DataSourceType.AREA) ? areaStripper : sortedAreaStripper;
					wStripper.addRegion(snippet.getName(), new Rectangle2D.Float(
							MetricTransformer.convertMetric(MetricType.MM, MetricType.POINT, (snippet.getArea().getX().floatValue())),
							MetricTransformer.convertMetric(MetricType.MM, MetricType.POINT, (snippet.getArea().getY().floatValue())),
							MetricTransformer.convertMetric(MetricType.MM, MetricType.POINT, (snippet.getArea().getWidth().floatValue())),
							MetricTransformer.convertMetric(MetricType.MM, MetricType.POINT, (snippet.getArea().getHeight().floatValue()))
					));
				});

		StringWriter stringWriter = new StringWriter();

		String regionText = null;
		String lastSeparatorData = null;

		logger.info(String.format("Page count is: %d", document.getNumberOfPages()));
		DocumentData dd = ds.createDocumentData();
		// The first record always starts at page 1 and carries the source file path, which
		// FILENAME snippets later match against.
		ds.getFieldByName(dd, "system.field.startPage").setAsInteger(1);
		ds.getFieldByName(dd, "system.field.fileName").setAsString(pdfFile.toString());

		boolean separatorFound = false;
		// Never set false, so the record split below depends only on the page not being the first
		// one.
		boolean firstPageSeparator = true;

		// Holds this page's results keyed by snippet name. It is merged into the current record
		// after the separator check, so a separator page's values go into the new record, and it
		// is cleared before the next page.
		LinkedHashMap<String, SnippetResult> pageSnippetResultsList = new LinkedHashMap<>();

		// FILENAME snippets do not read page text. They are kept apart and run against the
		// record's fileName field by evalNotContentBasedSnippets.
		List<Snippet> contentBasedSnippetList = snippetList.stream()
				.filter(snippet -> !snippet.getDataSourceType().equals(DataSourceType.FILENAME)).collect(Collectors.toList());

		List<Snippet> notContentBasedSnippetList = new ArrayList<>(snippetList);
		notContentBasedSnippetList.removeAll(contentBasedSnippetList);

		// the job being processed (a merged or scheduled job may differ from the one selected in the window)
		JobConfigV2 jc = JobProcessor.getCurrentInstance().getCurrentJobConfig();
		int incrementBy = jc.getPdfBoxProcessorConfig().getEveryNthPage();

		logger.info(String.format("Process will extract snippets on every %d pages.", incrementBy));

		// With a step of 2, only pages 1, 3, 5 and so on are read. The page ranges below still use
		// these indexes, so skipped pages fall inside the range of the record before them.
		for (int i = 0; i < document.getNumberOfPages(); i += incrementBy) {

			logger.info(String.format("Processing page: %d", i + 1));

			// Progress is reported only when a separator snippet is given. For 10 pages, page
			// index 4 reports (4+1)*100/10 = 50.
			if (separatorSnippet != null) {
				setProcessStatus((i + 1) * 100 / document.getNumberOfPages());
			}

			PDPage page = document.getPage(i);

			String pageText;
			String pageTextSorted;

			// When page text extraction is skipped, PAGE and PAGE_ORDERED snippets match against
			// an empty string, and the documentContent fields get empty {pageText} blocks.
			if (jc.getPdfBoxProcessorConfig().getSkipExtractPageContent()) {
				pageText = "";
				pageTextSorted = "";
			} else {
				pageStripper.setStartPage(i + 1);
				pageStripper.setEndPage(i + 1);
				pageStripper.setSortByPosition(false);
				// The buffer of the shared writer is emptied before each pass, so the page text
				// does not carry over earlier pages.
				stringWriter.getBuffer().setLength(0);
				logger.trace("extractPage.start");
				pageStripper.writeText(document, stringWriter);
				logger.trace("extractPage.end");
				pageText = stringWriter.toString();

				pageStripper.setStartPage(i + 1);
				pageStripper.setEndPage(i + 1);
				pageStripper.setSortByPosition(true);
				stringWriter.getBuffer().setLength(0);
				logger.trace("extractPageSorted.start");
				pageStripper.writeText(document, stringWriter);
				logger.trace("extractPageSorted.end");
				pageTextSorted = stringWriter.toString();
			}

			logger.debug(String.format("Page text:\n%s", pageText));

			logger.trace("extractRegions.start");
			// Both area strippers are filled for this page before the snippet loop reads their
			// regions by name.
			areaStripper.extractRegions(page);
			sortedAreaStripper.extractRegions(page);
			logger.trace("extractRegions.end");

			for (Snippet snippet : contentBasedSnippetList) {

				logger.debug(String.format("Processing snippet: %s", snippet.toString()));

				// Any source type not listed keeps regionText from the previous snippet, or from
				// an earlier page.
				switch (snippet.getDataSourceType()) {
					case PAGE:
						regionText = pageText;
						break;

					case PAGE_ORDERED:
						regionText = pageTextSorted;
						break;

					case AREA:
					case AREA_ORDERED:
						PDFTextStripperByArea currentStripper = snippet.getDataSourceType().equals(DataSourceType.AREA) ? areaStripper : sortedAreaStripper;
						regionText = currentStripper.getTextForRegion(snippet.getName());
						regionText = removeCrLfFromEnd(regionText);
						break;

					default:
						break;
				}

				// The replacement string is unescaped as Java text first, so a configured "\n"
				// becomes a real newline in the replacement.
				String found = RegExpEvaluator.findAndReplace(snippet.getPatternString(), regionText, snippet.getRegExpFind(), StringEscapeUtils.unescapeJava(snippet.getRegExpReplace()));
				logger.debug(String.format("pattern: %s | text: %s | result: %s", snippet.getPatternString(), regionText, found));

				if (found != null) {
					String data = found.trim();
					// The separator counts only when its value is non-empty and differs from the
					// last one. A value repeated on following pages, such as an account number
					// printed on every page of one statement, keeps those pages in the same
					// record.
					if (separatorSnippet != null && snippet.equals(separatorSnippet) &&
							StringUtils.isNoneEmpty(data) && !data.equals(lastSeparatorData)) {
						logger.debug(String.format("Separator snippet found!"));
						separatorFound = true;
						lastSeparatorData = data;
					}

					pageSnippetResultsList.put(snippet.getName(), new SnippetResult(snippet, data, i + 1, true));
				} else {
					// A failed match is stored as text starting with "not match:", and the merge
					// step below treats that prefix as a value it may replace.
					pageSnippetResultsList.put(snippet.getName(), new SnippetResult(snippet, ("not match: \"" + regionText + "\""), i + 1, false));
				}
				logger.debug(String.format("Snippet data: %s", pageSnippetResultsList.get(snippet.getName()).getData()));
			}

			if (separatorFound) {
				// No record is closed on page index 0, because the first record already starts
				// there. Example: a separator found at i = 3 (page 4) closes the record with
				// lastPage 3 and pageCount 3 + 1 − 1 = 3, then opens a new record starting at page
				// 4.
				if (firstPageSeparator && i != 0) {
					ds.getFieldByName(dd, "system.field.lastPage").setAsInteger(i);
					ds.getFieldByName(dd, "system.field.pageCount")
							.setAsInteger(ds.getFieldByName(dd, "system.field.lastPage").getAsInteger() + 1
									- ds.getFieldByName(dd, "system.field.startPage").getAsInteger());

					dd = ds.createDocumentData();

					ds.getFieldByName(dd, "system.field.startPage").setAsInteger(i + 1);
					ds.getFieldByName(dd, "system.field.fileName").setAsString(pdfFile.toString());
				}

				separatorFound = false;

				// Each new record needs its own FILENAME snippet values; they are computed from
				// the fileName just set.
				evalNotContentBasedSnippets(ds, dd, notContentBasedSnippetList);
			}

			// Until a separator value has been seen, the FILENAME snippets are evaluated again on
			// every page.
			if (lastSeparatorData == null) {
				evalNotContentBasedSnippets(ds, dd, notContentBasedSnippetList);
			}

			for (Map.Entry<String, SnippetResult> entry : pageSnippetResultsList.entrySet()) {
				String key = entry.getKey();
				SnippetResult snippetResult = entry.getValue();
				Field field = ds.getFieldByName(dd, key);
				// A field already holding a real value keeps it, so the first matching page of a
				// record wins. A placeholder from an earlier miss is replaced, even if this page's
				// result is also a miss.
				Boolean alreadyAdded = !field.isNull();
				if (alreadyAdded && !field.getAsString().startsWith("not match:")) {
					continue;
				}

				ds.getFieldByName(dd, key).setAsString(snippetResult.getData());
			}
			pageSnippetResultsList.clear();

			Field f = ds.getFieldByName(dd, "system.field.documentContent");
			// The text of every page is appended to the record, wrapped in {pageText}…{/pageText}
			// markers so pages can be told apart later.
			f.setAsString((f.isNull() ? "" : f.getAsString()) + "{pageText}" + pageText + "{/pageText}");

			f = ds.getFieldByName(dd, "system.field.documentContentSorted");
			f.setAsString((f.isNull() ? "" : f.getAsString()) + "{pageText}" + pageTextSorted + "{/pageText}");

		}

		// Closes the last record at the document's final page. With 10 pages and startPage 4,
		// lastPage is 10 and pageCount is 10 + 1 − 4 = 7.
		if (dd != null) {
			ds.getFieldByName(dd, "system.field.lastPage").setAsInteger(document.getNumberOfPages());
			ds.getFieldByName(dd, "system.field.pageCount").setAsInteger(
					ds.getFieldByName(dd, "system.field.lastPage").getAsInteger() + 1
							- ds.getFieldByName(dd, "system.field.startPage").getAsInteger());
		}

		return dd;
	}

	/**
	 * PDFont widths are in thousandths of the font size. A raw width of 500 at size 12 gives
	 * 500/1000 × 12 = 6 points, which is then converted to millimetres.
	 */
	public Float getTextWidth(PDFont font, Float fontSize, String text) throws IOException {
		return MetricTransformer.convertMetric(MetricType.POINT, MetricType.MM, ((font.getStringWidth(text) / 1000) * fontSize));
	}

	/**
	 * Writes one file per DocumentData record whose fileName equals the open PDF. Each file holds
	 * the pages from that record's startPage to its lastPage, counting from 1. The record's
	 * fileName field is then overwritten with the path of the new file.
	 */
	public void split(DataSourceXml ds, File directory) throws IOException {
		logger.info(String.format("Splitting PDF to directory: %s", directory.toString()));
		directory.mkdirs();

		// the job being processed (a merged or scheduled job may differ from the one selected in the window)
		JobConfigV2 jc = JobProcessor.getCurrentInstance().getCurrentJobConfig();

		PDDocument newPdf = null;

		this.setProcessStatus(0);
		int idx = 0;
		List<DocumentData> ddList = ds.getDocumentDataList().stream()
				.filter(dd -> ds.getFieldByName(dd, "system.field.fileName").getAsString().equals(pdfFile.toString()))
				.collect(Collectors.toList());
		int counter = 1;
		final String origName = FilenameUtils.getBaseName(pdfFile.toString());

		for (DocumentData dd : ddList) {
			idx++;
			// Progress is reported per record: for 4 records, 25, 50, 75, 100.
			this.setProcessStatus(idx * 100 / ddList.size());

			newPdf = new PDDocument();

			int startIndex = ds.getFieldByName(dd, "system.field.startPage").getAsInteger();
			int endIndex = ds.getFieldByName(dd, "system.field.lastPage").getAsInteger();

			// startPage and lastPage count from 1, so startPage 4 and lastPage 6 copy page indexes
			// 3, 4 and 5.
			for (int i = startIndex - 1; i < endIndex; i++) {
				newPdf.addPage(document.getPage(i));
			}

			String workFileName = getWorkFileName(ds.getFieldValueMap(dd), counter++, origName, jc, directory);
			ds.getFieldByName(dd, "system.field.fileName").setValue(workFileName);
			logger.info(String.format("Saving PDF split part: %s", workFileName));
			newPdf.save(new File(workFileName));
			newPdf.close();
		}
	}

	/**
	 * Builds the output path from the job's file-name format. ${...} placeholders are filled from
	 * the application variables, then the record's fields, then "counter" zero-padded to eight
	 * digits (3 becomes "00000003") and "originalFileName" (the source base name). Fields override
	 * application variables of the same name. The result is prefixed with the directory and the
	 * platform separator.
	 */
	public static String getWorkFileName(final HashMap<String, String> fieldMap, int counter,
										 final String origName, JobConfigV2 jc, File directory) {
		Map<String, String> map = Application.getVariableMap();
		if (fieldMap != null) {
			map.putAll(fieldMap);
		}
		map.put("counter", String.format("%08d", counter++));
		map.put("originalFileName", origName);

		String fileName = StrSubstitutor.replace(jc.getProcessedFileNameFormat(), map);

		fileName = String.format("%s" + File.separatorChar + fileName, directory.toString());
		return fileName;
	}

	/**
	 * Fonts are loaded into each newly opened document, because the TrueType fonts in fontList
	 * must belong to the document they are drawn into.
	 */
	public void openDocument(File pdfFile) throws IOException {
		logger.debug(String.format("Opening PDF document: \"%s\"", pdfFile.getPath()));
		this.pdfFile = pdfFile;
		document = PDDocument.load(pdfFile);
		initFonts(document);
	}

	/**
	 * Calling this with no document open does nothing. The temporary file from dummyReload is
	 * deleted only after the document has been closed.
	 */
	public void closeDocument() throws IOException {
		if (document != null) {
			logger.debug(String.format("Closing current PDF document."));
			document.close();
			document = null;

			if (dummyFileAssigned) {
				Files.delete(getPdfFile().toPath());
				logger.debug(String.format("Dummy file deleted: \"%s\"", pdfFile.getPath()));
				dummyFileAssigned = false;
			}
		}
	}

	public void saveAndCloseDocument(File modPdf) throws IOException {
		logger.debug(String.format("Saving current PDF document to: \"%s\"", modPdf.getPath()));
		document.save(modPdf);
		closeDocument();
	}

	/**
	 * Appends every page of addOn to the end of the open document and returns how many pages addOn
	 * has.
	 */
	public Integer append(File addOn) throws IOException {
		logger.debug(String.format("Appending addOn PDF: %s", addOn));
		PDFMergerUtility pdfMergerUtility = new PDFMergerUtility();
		PDDocument addOnDocument = PDDocument.load(addOn);

		pdfMergerUtility.appendDocument(document, addOnDocument);

		addOnDocument.close();
		return addOnDocument.getNumberOfPages();
	}

	public static Rectangle2D.Float createRegion(float x, float y, float width, float height) {
		return new Rectangle2D.Float(x, y, width, height);
	}

	/**
	 * first and last count from 1; if either is 0 the document is left as is. Example with 5
	 * pages, first 2, last 3: the bounds become 1 and 2 from 0. Page 0 is removed, the scan
	 * restarts with both bounds shifted to 0 and 1, and pages past index 1 are removed. Original
	 * pages 2 and 3 remain.
	 */
	public void filterPageRange(int first, int last) {
		if (first == 0 || last == 0) {
			return;
		}
		first--;
		last--;
		for (int i = 0; i < document.getNumberOfPages(); i++) {
			if (i < first) {
				document.removePage(i);
				// Removing a page at the front moves every later page down one index. The scan
				// therefore restarts from 0, and both bounds move down with the pages.
				i = -1;
				first--;
				last--;
			}
			if (i > last) {
				document.removePage(i);
				// Steps back so the page that just moved into index i is checked on the next pass.
				i--;
			}
		}
	}

	/**
	 * X and Y are in points and give the start of the first line. A line is broken at the last
	 * word boundary before the text from the line start gets wider than the paragraph width. Each
	 * new line moves down by the font bounding box height, scaled to the font size.
	 */
	public void wrapText(float X, float Y, float paragrafphWidth, String text, PDPageContentStream pageContentStream, PDFont font, float fontSize) throws IOException {
		text = text.replaceAll("\r\n", " ");

		// your text in list of words, delimiter in regex after words (not before)
		String[] split = text.split("(?<=\\W)");

		// the possible wrap points as index in the text
		int[] possibleWrapPoints = new int[split.length];
		// Each entry is the end index of a piece. Pieces "ab " and "cd." give 3 and 6, and these
		// end indexes are the only places a line may break.
		possibleWrapPoints[0] = split[0].length(); // first = len first word
		for (int i = 1; i < split.length; i++) {
			possibleWrapPoints[i] = possibleWrapPoints[i - 1] + split[i].length(); // next = previous + len next word
		}

		pageContentStream.beginText();
		pageContentStream.setFont(font, fontSize);
		pageContentStream.setNonStrokingColor(Color.BLACK); // or whatever color you want
		pageContentStream.moveTextPositionByAmount(X, Y);

		int start = 0;
		int end = 0;
		float deltaY = 0;
		for (int i : possibleWrapPoints) {
			float width = ((font.getStringWidth(text.substring(start, i)) / 1000) * fontSize);
			// start < end keeps a single piece that is too wide for the paragraph from producing
			// an empty line; that piece is drawn on its own line instead.
			if (start < end && width > paragrafphWidth) {
				pageContentStream.drawString(text.substring(start, end));
				deltaY = (font.getFontDescriptor().getFontBoundingBox().getHeight() / 1000) * fontSize;
				pageContentStream.moveTextPositionByAmount(0, -deltaY);
				start = end;
			}
			end = i;
		}
		// Whatever remains after the last break is drawn as the final line, even if it is wider
		// than the paragraph.
		pageContentStream.drawString(text.substring(start));
		pageContentStream.endText();
	}

	/**
	 * Adds 36-point light grey text to every page, 36 points from the left and bottom edges. Each
	 * page gets its own appended content stream, which is closed before the next page.
	 */
	public void addDemoWaterMark() throws IOException {
		PDType1Font font = PDType1Font.HELVETICA_BOLD;

		for (int i = 0; i < document.getNumberOfPages(); i++) {
			PDPageContentStream pageContentStream = new PDPageContentStream(document, document.getPage(i),
					PDPageContentStream.AppendMode.APPEND, COMPRESS, REWRITE_CONTEXT);
			pageContentStream.beginText();
			pageContentStream.setFont(font, 36);
			pageContentStream.setNonStrokingColor(Color.LIGHT_GRAY); // or whatever color you want
			pageContentStream.moveTextPositionByAmount(36, 36); //adjust Values here to get a suitable position!
			pageContentStream.drawString("PDF Terminator - DEMO");
			pageContentStream.endText();
			pageContentStream.close();
		}
	}

	/**
	 * Opens the file, builds a second document with one blank default-size page for each page, and
	 * draws large rotated semi-transparent text on each. That document is laid behind the original
	 * pages, and the result is saved back over the same file. The document is closed at the end,
	 * so nothing stays open afterwards.
	 */
	public void addPreviewWaterMark(File previewFile) throws IOException {
		this.openDocument(previewFile);

		// Loading then create a duplicated watermark document
		PDDocument previewDocument = new PDDocument();
		PDType1Font font = PDType1Font.HELVETICA_BOLD;
		for (PDPage page : document.getPages()) {
			PDPage pg = new PDPage();
			previewDocument.addPage(pg);
			try (PDPageContentStream pageContentStream = new PDPageContentStream(previewDocument, pg,
					PDPageContentStream.AppendMode.APPEND, COMPRESS, REWRITE_CONTEXT)) {
				pageContentStream.beginText();
				pageContentStream.setFont(font, 120);
				// Alpha 25 out of 255 makes the watermark text faint.
				pageContentStream.setNonStrokingColor(new Color(219, 221, 224, 25)); // or whatever color you want
				pageContentStream.moveTextPositionByAmount(120, 70); //adjust Values here to get a suitable position!
				pageContentStream.setTextRotation(45, 72, 72);
				pageContentStream.drawString("   M  I  N  T  A   ");
				pageContentStream.endText();
			}
		}

		// prepare overlay object
		Overlay overlay = new Overlay();
		overlay.setOverlayPosition(Overlay.Position.BACKGROUND);
		overlay.setInputPDF(document);
		overlay.setAllPagesOverlayPDF(previewDocument);

		// The map is left empty, so the all-pages overlay document supplies every background page.
		Map<Integer, String> ovmap = new HashMap<>();

		try (PDDocument overlaidDocument = overlay.overlay(ovmap)) {
			overlaidDocument.save(previewFile);
		}

		this.closeDocument();
	}

	/**
	 * pageNumber counts from 1. The caller owns the stream and must close it before the document
	 * is saved.
	 */
	public PDPageContentStream createPageContentStream(int pageNumber) throws IOException {
		return new PDPageContentStream(document, document.getPage(pageNumber - 1),
				PDPageContentStream.AppendMode.APPEND, COMPRESS, REWRITE_CONTEXT);
	}

	public PDFont getFont(String name) throws IOException {
		if (fontList == null) {
			this.initFonts(document);
		}

		// An unknown name makes the empty Optional's get() throw NoSuchElementException.
		return fontList.stream().filter(f -> f.getName().equals(name)).findFirst().get().getFont();
	}

	public void addFormattedText(
			Integer pageIndex, String text, String fontName, Float fontSize,
			Float left, Float top, Float width, Float height,
			Config.TextAlign alignment
	) throws IOException {
		logger.debug(String.format("Adding text %s to file: %s", text, pdfFile));

		PDFont font = getFont(fontName);

		PDPage page = document.getPage(pageIndex);

		PDPageContentStream cs = new PDPageContentStream(document, page,
				PDPageContentStream.AppendMode.APPEND, COMPRESS, REWRITE_CONTEXT);

		// The paragraph is drawn at size 10 with the text shown here; the text, fontSize, height
		// and alignment arguments are not used.
		wrapText(
				MetricTransformer.convertMetric(MetricType.MM, MetricType.POINT, left),
				MetricTransformer.convertMetric(MetricType.MM, MetricType.POINT, top),
				MetricTransformer.convertMetric(MetricType.MM, MetricType.POINT, width),
				"According to this answer it's not possible to insert line breaks into some text and have PDF display it correctly (whether using PDFBox or something else), so I believe auto-wrapping some text to fit in some width may also be something it can't do automatically. (besides, there are many ways to wrap a text - whole words only, break them in smaller parts, etc) This answer to another question (about centering a string) gives some pointers on how to do this yourself. Assuming you wrote a function possibleWrapPoints(String):int[] to list all points in the text a word wrap can happen (excluding \"zero\", including \"text length\"), onepossible solution could be"
				,
				cs, font, 10f);

		cs.close();
	}

	/**
	 * Draws one line of text cut to fit the rectangle's width. Line breaks are removed, and
	 * characters are dropped from the end until the remaining prefix fits. The rectangle is in
	 * millimetres, while the font size is used as given.
	 */
	public void clipText(PDPageContentStream cs, Rect rect, Font font, String text) throws IOException {
		PDFont pdFont = getFont(font.name);

		text = text.replaceAll("[\n\r]", "");
		int i = text.length();

		float x = MetricTransformer.convertMetric(MetricType.MM, MetricType.POINT, rect.x);
		float y = MetricTransformer.convertMetric(MetricType.MM, MetricType.POINT, rect.y);
		float width = MetricTransformer.convertMetric(MetricType.MM, MetricType.POINT, rect.width);

		// shorten the text until it fits into the width
		while (width < (pdFont.getStringWidth(text.substring(0, i--)) / 1000) * font.size) {
		}

		cs.setStrokingColor(COLOR_VISIBLE);
		cs.beginText();
		cs.setFont(pdFont, font.size);
		cs.moveTextPositionByAmount(x, y);
		cs.showText(text.substring(0, i + 1));
		cs.endText();
	}

	/**
	 * pageIndex counts from 0. top is the distance in millimetres from the top edge, turned into
	 * PDF's bottom-up y by 297 − top, which assumes an A4 page height. top 20 puts the baseline
	 * 277 mm above the bottom.
	 */
	public void addText(
			Integer pageIndex, String text, String fontName, Float fontSize,
			Float left, Float top, Float width, Float height,
			Config.TextAlign alignment
	) throws IOException {
		// showText cannot draw line break characters, so each CR or LF becomes a space and the
		// text stays on one line.
		text = text.replaceAll("[\\r\\n]", " ");
		logger.debug(String.format("Adding text \"%s\" to file: %s", text, pdfFile));
		PDFont font = getFont(fontName);

		PDPage page = document.getPage(pageIndex);

		PDPageContentStream cs = new PDPageContentStream(document, page,
				PDPageContentStream.AppendMode.APPEND, COMPRESS, REWRITE_CONTEXT);

		cs.beginText();
		cs.setFont(font, fontSize);
		cs.setNonStrokingColor(Color.BLACK); // or whatever color you want
		cs.moveTextPositionByAmount(
				MetricTransformer.convertMetric(MetricType.MM, MetricType.POINT, left),
				MetricTransformer.convertMetric(MetricType.MM, MetricType.POINT, 297.0F - top));
		cs.showText(text);
		cs.endText();

		cs.close();
	}

	public void addPage(PDPage page) {
		document.addPage(page);
	}

	/**
	 * pageIndex counts from 0. The rectangle is in millimetres, with PDF's bottom-left origin, and
	 * is converted to points. The image is stored losslessly.
	 */
	public void addImage(int pageIndex, BufferedImage image, Rectangle2D rect) throws IOException {
		PDPage page = document.getPage(pageIndex);
		PDPageContentStream cs = new PDPageContentStream(document, page,
				PDPageContentStream.AppendMode.APPEND, COMPRESS, REWRITE_CONTEXT);

		PDImageXObject ximage = LosslessFactory.createFromImage(document, image);
		cs.drawImage(ximage,
				MetricTransformer.convertMetric(MetricType.MM, MetricType.POINT, (float) rect.getX()),
				MetricTransformer.convertMetric(MetricType.MM, MetricType.POINT, (float) rect.getY()),
				MetricTransformer.convertMetric(MetricType.MM, MetricType.POINT, (float) rect.getWidth()),
				MetricTransformer.convertMetric(MetricType.MM, MetricType.POINT, (float) rect.getHeight())
		);

		cs.close();
	}

	/**
	 * Removes every page from the front into an array, then adds them back from last to first, so
	 * page objects are moved and not copied.
	 */
	public void reversePageOrder() {
		PDPage[] pages = new PDPage[document.getNumberOfPages()];

		int nop = document.getNumberOfPages();
		for (int i = 0; i < nop; i++) {
			PDPage page = document.getPage(0);
			pages[i] = page;
			document.removePage(0);
		}

		for (int i = pages.length - 1; i >= 0; i--) {
			document.addPage(pages[i]);
		}
	}

	/**
	 * The rectangle is in points. fill paints its inside with the non-stroking colour; otherwise
	 * only its outline is stroked.
	 */
	void drawRect(PDPageContentStream content, Color color, Rectangle2D.Float rect, boolean fill) throws IOException {
		content.addRect(rect.x, rect.y, rect.width, rect.height);
		if (fill) {
			content.setNonStrokingColor(color);
			content.fill();
		} else {
			content.setStrokingColor(color);
			content.stroke();
		}
	}

	/**
	 * Paints a white rectangle over a region to hide it. posY is measured from the top in
	 * millimetres, so the bottom edge is 297 − posY − height. For posY 10 and height 20 that is
	 * 267 mm above the bottom.
	 */
	public void eraseRegion(int pageIndex, Float posX, Float posY, Float width, Float height) throws IOException {
		PDPage page = document.getPage(pageIndex);

		PDPageContentStream cs = new PDPageContentStream(document, page,
				PDPageContentStream.AppendMode.APPEND, COMPRESS, REWRITE_CONTEXT);

		drawRect(cs, Color.WHITE, PdfBoxProcessor.createRegion(
				MetricTransformer.convertMetric(MetricType.MM, MetricType.POINT, posX),
				MetricTransformer.convertMetric(MetricType.MM, MetricType.POINT, 297.0F - posY - height),
				MetricTransformer.convertMetric(MetricType.MM, MetricType.POINT, width),
				MetricTransformer.convertMetric(MetricType.MM, MetricType.POINT, height)),
				true);

		cs.close();
	}

	/**
	 * Same arguments as wrapTextInPointNL, with positions, width and line height in points.
	 */
	public void wrapTextInPoint(PDPageContentStream cs, float X, float Y, float paragrafphWidth, String origText, PDFont font, float fontSize,
								Float lineHeight, int maxLineCount) throws IOException {
		wrapTextInPointNL(cs, X, Y, paragrafphWidth, origText, font, fontSize, lineHeight, maxLineCount);
	}

	public void wrapTextInPointNL(PDPageContentStream cs, float X, float Y, float paragrafphWidth, String origText, PDFont font, float fontSize,
								  Float lineHeight, int maxLineCount) throws IOException {
		/*
		 * A szöveget sortöréseknél sorokra bontjuk, majd minden sort
		 * a "- .,/" határoló karaktereknél tördelünk a megadott szélességre.
		 * Ha egy darab magában sem fér el, akkor betűnként tördeljük.
		 * */
		String[] origLines = origText.split("\\r?\\n");
		// Every wrapped line goes into one text object that starts at (X, Y). Each later line
		// moves down by lineHeight from the previous one.
		cs.setStrokingColor(COLOR_VISIBLE);
		cs.beginText();
		cs.setFont(font, fontSize);
		cs.newLineAtOffset(X, Y);

		ArrayList<String> wrapedLines = new ArrayList<>();

		for (String origLine : origLines) {
			if (origLine.equals("")) {
				wrapedLines.add("");
			} else {
				// The delimiter is part of the piece it ends. In "a-b c", the pieces are "a-", "b
				// " and "c".
				Matcher m = Pattern.compile("[- \\.,/]").matcher(origLine);
				String line = "";
				float width;
				int start = 0;

				while (start < origLine.length()) {
					if (m.find(start)) {
						// The candidate is trimmed before it is measured, so a trailing space or
						// delimiter does not count against the width.
						width = ((font.getStringWidth(line + origLine.substring(start, m.end()).trim()) / 1000) * fontSize);
						if (width <= paragrafphWidth) {
							line = line + origLine.substring(start, m.end());
							start = m.end();
						} else {
							// Előző sorok miatt nem fér el a sor.
							if (line.equals("")) {
								// Magában sem fér el, ezért
								// muszáj betűnként haladni
								line = wrapTextAnyPoint(paragrafphWidth, origLine.substring(start, m.end()), font, fontSize);

								wrapedLines.add(line);
								// wrapTextAnyPoint always returns at least one character of
								// non-empty text, so start always moves forward and the loop
								// cannot get stuck on a piece that will never fit.
								start = start + line.length();
							} else {
								// A sor már nem fér bele, ezért kivesszük
								wrapedLines.add(line);
							}

							// Az új sor a következőnek, üres.
							line = "";
						}
					} else {
						width = ((font.getStringWidth(
								line + origLine.substring(start))
								/ 1000) * fontSize);
						if (width <= paragrafphWidth) {
							// the last piece fits: the line is added after the loop
							line = line + origLine.substring(start);
							start = origLine.length();
						} else {
							// Előző sorok miatt nem fér el a sor.
							if (line.equals("")) {
								// Magában sem fér el, ezért
								// muszáj betűnként haladni
								line = wrapTextAnyPoint(paragrafphWidth, origLine.substring(start), font, fontSize);

								wrapedLines.add(line);
								start = start + line.length();
							} else {
								// A sor már nem fér bele, ezért kivesszük
								wrapedLines.add(line);
							}
							line = "";
						}
					}
				}

				// The last part that fit is still held in line and has to be flushed here.
				if (!line.equals("")) {
					wrapedLines.add(line);
					start = start + line.length();
				}
			}

		}

		// Lines beyond maxLineCount are dropped without being drawn; a maxLineCount of 0 draws
		// nothing.
		int lineCount = 0;
		while (lineCount < maxLineCount && !wrapedLines.isEmpty()) {
			cs.showText(wrapedLines.remove(0));
			cs.newLineAtOffset(0, -lineHeight);
			lineCount++;
		}

		cs.endText();
	}

	/**
	 * The rectangle's position, width and line height are in millimetres and are converted to
	 * points; the font size is used as given. The font comes straight from fontList, without
	 * loading fonts first. Any failure, including an unknown font name, is logged and not thrown
	 * to the caller.
	 */
	public void wrapText(PDPageContentStream cs, Rect rect, Font font, String text) throws IOException {
		try {
			PDFont pdFont = fontList.stream().filter(f -> f.getName().equals(font.name)).findFirst().get().getFont();
			wrapTextInPoint(cs, MetricTransformer.convertMetric(MetricType.MM, MetricType.POINT, rect.x),
					MetricTransformer.convertMetric(MetricType.MM, MetricType.POINT, rect.y),
					MetricTransformer.convertMetric(MetricType.MM, MetricType.POINT, rect.width),
					text, pdFont, font.size,
					MetricTransformer.convertMetric(MetricType.MM, MetricType.POINT, rect.lineHeight),
					rect.lineCount);
		} catch (Exception ex) {
			logger.error(ex, ex);
		}
	}


	/**
	 * fromPage and toPage are 0-based inclusive indexes into the document and the page-control
	 * list. Pages 2–6 become 3, 2, 5, 4, 6: each pair is swapped and the odd last page stays in
	 * place. The page controls are swapped the same way so they still follow their pages.
	 */
	private void exchangeDuplexPairPages(Integer fromPage, Integer toPage, PrintControl printControl) throws Exception {
		/*
		 * A from - to tartományban az egymást követő oldalpárokat
		 * (és a hozzájuk tartozó PageControl-okat) felcseréljük.
		 * */
		logger.debug(String.format("exchangeDuplexPairPages: from %d to %d index.", fromPage, toPage));
		// Page pairs are swapped in steps of two from fromPage. If the range has an odd length,
		// the last page control stays at toPage, like its page.
		for (int i = fromPage; i < toPage; i += 2) {
			PageControl pc = printControl.getPageControll(i);
			printControl.getPageControllList().set(i, printControl.getPageControll(i + 1));
			printControl.getPageControllList().set(i + 1, pc);
		}

		ArrayList<PDPage> pages = new ArrayList<>();
		for (int i = 0; i < document.getNumberOfPages(); i++) {
			if (i >= fromPage && i <= toPage) {
				// A page at an odd offset from fromPage is added before the page in front of it,
				// and that adds both pages of the pair.
				if ((i - fromPage) % 2 == 1) {
					pages.add(document.getPage(i));
					pages.add(document.getPage(i - 1));
				} else {
					if (i == toPage) {
						pages.add(document.getPage(i));
					}
				}
			} else {
				pages.add(document.getPage(i));
			}
		}

		// The reordered list is built first, and only then is the document emptied and filled
		// again. Removing pages while reading them would shift the indexes the list depends on.
		while (document.getNumberOfPages() > 0) {
			document.removePage(0);
		}

		for (PDPage page : pages) {
			document.addPage(page);
		}
	}

	/**
	 * Scans the page controls for duplex ranges and swaps page pairs in each. A duplex-on command
	 * opens a range at that index and a duplex-off command closes it at the page before. A media
	 * command inside a range closes it at the page before and opens a new one at that page. A
	 * range still open at the last page closes there.
	 */
	public void exchangeDuplexPairPages(PrintControl printControl) throws Exception {
		/*
		 * Megkeressük mely részekbe kell az oldalpároknak megfordulnia.
		 */
		Integer duplexStart = null;
		Integer duplexEnd = null;
		for (int i = 0; i < printControl.getPageControllList().size(); i++) {
			PageControl pc = printControl.getPageControllList().get(i);
			if (pc.isDuplexModeCommand()) {
				if (pc.isDuplex()) {
					// Duplex tartomány kezdete.
					duplexStart = i;
				} else {
					if (duplexStart != null) {
						duplexEnd = i - 1;
						// Ha duplex nincs és éppen gyüjtögetés alatt vagy,
						// akkor ez a tartomány vége. Végezd el a páratlan oldalak mentén oldalcserét.
						this.exchangeDuplexPairPages(duplexStart, duplexEnd, printControl);
						duplexStart = null;
						duplexEnd = null;
					}
				}
			} else {
				if (pc.getMediaControlCommand() != null) {
					if (duplexStart != null) {
						// Elindult oldalpárt cserélés.
						duplexEnd = i - 1;
						this.exchangeDuplexPairPages(duplexStart, duplexEnd, printControl);
						duplexStart = i;
						duplexEnd = null;
					} // Ha nincs ciklus, akkor nem kell sehonnan cserélgetni oldalakat.
				} else {
					if (i == printControl.getPageControllList().size() - 1 && duplexStart != null) {
						// Ha vége a dokumentumnak, de még nem fejeződött be a cikus
						// fejeződjön is be.
						this.exchangeDuplexPairPages(duplexStart, i, printControl);
					}
				}
			}
		}
	}

	/**
	 * Runs each FILENAME snippet's pattern against the record's fileName field and stores the
	 * trimmed result. When nothing matches, it stores an error message instead, so the field is
	 * never left empty.
	 */
	private void evalNotContentBasedSnippets(DataSourceXml ds, DocumentData dd, List<Snippet> notContentBasedSnippetList) {
		notContentBasedSnippetList.stream().filter(snippet -> snippet.getDataSourceType().equals(DataSourceType.FILENAME))
				.forEach(snippet -> {
					Field field = ds.getFieldByName(dd, snippet.getName());
					String fileName = ds.getFieldByName(dd, "system.field.fileName").getAsString();
					String value = RegExpEvaluator.findAndReplace(snippet.getPatternString(),
							fileName, snippet.getRegExpFind(), StringEscapeUtils.unescapeJava(snippet.getRegExpReplace()));
					field.setAsString(value != null ? value.trim()
							: String.format("Field (%s) regexp does not found: %s", snippet.getName(), snippet.getPatternString()));
				});
	}

	/**
	 * Saves the open document to a temporary file, in a subfolder of dir named after this class,
	 * and loads it again from there. Fonts are loaded again into the reloaded document. The file
	 * is marked for deletion when the JVM exits, and it is deleted earlier by closeDocument.
	 */
	public void dummyReload(File dir) throws IOException {
		logger.debug("dummyReload start");

		File dummyDir = new File(dir, getClass().getName());
		dummyDir.mkdirs();

		File dummyFile = File.createTempFile("/pdf-dummy-", ".pdf", dummyDir);
		dummyFile.deleteOnExit();
		this.saveAndCloseDocument(dummyFile);
		this.openDocument(dummyFile);
		dummyFileAssigned = true;

		logger.debug("dummyReload end");
	}

	/**
	 * The numbers count from 1 and give the new order. Pages not listed are dropped, and a number
	 * listed twice adds the same page object twice.
	 */
	public void reorderPages(Integer[] pageNumbers) {
		ArrayList<PDPage> pages = new ArrayList<>();
		for (int i = 0; i < pageNumbers.length; i++) {
			pages.add(document.getPage(pageNumbers[i] - 1));
		}

		// All pages are collected before anything is removed, because removing pages would shift
		// the indexes that getPage uses.
		while (document.getNumberOfPages() > 0) {
			document.removePage(0);
		}

		for (PDPage page : pages) {
			document.addPage(page);
		}
	}

	/**
	 * Returns the shortest prefix, of length 1 or more, whose width exceeds the limit; if no
	 * shorter prefix exceeds it, the whole text is returned. With a limit that "AB" fits and "ABC"
	 * exceeds, "ABCDE" gives "ABC". A one-character text is returned unchanged.
	 */
	private String wrapTextAnyPoint(float paragrafphWidth, String text, PDFont font, float fontSize) throws IOException {
		String res = "";
		for (int i = 1; i < text.length(); i++) {
			float width = ((font.getStringWidth(
					text.substring(0, i))
					/ 1000) * fontSize);
			if (width > paragrafphWidth) {
				res = text.substring(0, i);
				break;
			}
		}

		if (res.equals("")) {
			res = text;
		}

		return res;
	}
}
