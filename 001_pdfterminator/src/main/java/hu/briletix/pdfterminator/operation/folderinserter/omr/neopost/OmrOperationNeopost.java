/*
 * Prints a column of short horizontal marks, plus an optional page caption, on the front pages of
 * each print group just before the group is printed. operate takes the Config from the current
 * criteria, init sizes the mark pattern from its flags, and doOperation walks the pages, opening
 * an append content stream on each. Only front pages reach drawOnPage, which calls generate for
 * that sheet's pattern. State carries across calls: the sequence counter keeps counting across
 * groups until it wraps, and doOperation sets insertMark just before generate consumes and clears
 * it. init must run before generate, because markCount sizes the array.
 */
package hu.briletix.pdfterminator.operation.folderinserter.omr.neopost;

import hu.briletix.pdfterminator.application.RunStage;
import hu.briletix.pdfterminator.common.MetricTransformer;
import hu.briletix.pdfterminator.common.MetricType;
import hu.briletix.pdfterminator.exception.PDFTerminatorException;
import hu.briletix.pdfterminator.operation.Operation;
import hu.briletix.pdfterminator.operation.SetupContext;
import hu.briletix.pdfterminator.pdf.PdfBoxProcessor;
import hu.briletix.pdfterminator.print.PageControl;
import hu.briletix.pdfterminator.print.RunTaskContext;

import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDType1Font;

public class OmrOperationNeopost extends Operation {

	private static final Logger logger = Logger.getLogger(OmrOperationNeopost.class.getName());

	private Config config;
	/**
	 * Static list with one instance shared by every operation object.
	 */
	private static final List<Config> initList = new ArrayList<>();

	@Override
	public List<String> getSelectableValueList() {
		return new ArrayList<String>();
	}

	public OmrOperationNeopost() {
		super("OMR Neopost", "81a7fc6f-f220-4d36-84bf-f26e46d36e81",
				new File("confs/operations/folder_inserter/omr/neopost/omr.config.xml"), Config.class);

		setRunStage(RunStage.BEFORE_PRINT_GROUP);

		font = PDType1Font.HELVETICA_BOLD;
	}

	@Override
	public void operate(RunTaskContext context) throws PDFTerminatorException {
		try {
			// The config is read again on each run, so mark layout follows the current criteria.
			config = (Config) context.currentCriteria.getOperationConfig();

			init();

			doOperation(context);
		} catch (Exception ex) {
			logger.error(ex, ex);
			throw new PDFTerminatorException(ex.getMessage(), ex);
		}
	}

	@Override
	public boolean showConfigDialog(SetupContext setupContext) throws PDFTerminatorException {
		ConfigDialog configDialog = new ConfigDialog(null, true);
		config = (Config) setupContext.getConfig();

		try {
			configDialog.showDialog(config);
		} catch (Exception ex) {
			throw new PDFTerminatorException(ex.getMessage(), ex);
		}

		return configDialog.result;

	}

	public void resetSequenceValue() {
		currentSequenceValue = 0;
	}

	private Boolean[] marks;
	private int markCount;

	/**
	 * Counts the marks: 2 fixed ones (the always-on first mark and the insert mark) plus 1, 2 or 3
	 * for the sequence flags and 1 for each other enabled flag. With the defaults only the 3-bit
	 * sequence is on, giving 5.
	 */
	private void init() throws IOException {
		markCount = 2;
		if (config.getUseDivertMark()) {
			markCount++;
		}
		if (config.getUseStopMark()) {
			markCount++;
		}
		if (config.getUseSelectiveFeedMark()) {
			markCount++;
		}
		if (config.getUseSequence1Mark()) {
			markCount++;
		}
		if (config.getUseSequence2Mark()) {
			markCount += 2;
		}
		if (config.getUseSequence3Mark()) {
			markCount += 3;
		}
		if (config.getUseParityMark()) {
			markCount++;
		}
		if (config.getUseSafetyMark()) {
			markCount++;
		}
	}

	private Boolean insertMark = false;

	/**
	 * Builds one sheet's pattern top to bottom: the fixed first mark, the insert mark, the
	 * optional flag marks, the sequence bits (most significant first), parity, then safety. With
	 * the defaults, sequence value 5 (binary 101) and insertMark true give [true, true, true,
	 * false, true], and the counter moves on to 6.
	 */
	public Boolean[] generate() {

		marks = new Boolean[markCount];

		int markLine = 0;
		marks[markLine++] = true;
		marks[markLine++] = insertMark;

		// Cleared at once, so the insert mark appears only on the sheet doOperation flagged.
		insertMark = false;

		if (config.getUseDivertMark()) {
			marks[markLine++] = divertMark;
		}
		if (config.getUseStopMark()) {
			marks[markLine++] = stopMark;
		}
		if (config.getUseSelectiveFeedMark()) {
			marks[markLine++] = selectivFeedMark;
		}
		if (config.getUseSequence1Mark()) {
			marks[markLine++] = (currentSequenceValue & 0x01) > 0; // 2^0
		} else if (config.getUseSequence2Mark()) {
			marks[markLine++] = (currentSequenceValue & (0x01 << 1)) > 0; // 2^1
			marks[markLine++] = (currentSequenceValue & (0x01 << 0)) > 0; // 2^0
		} else if (config.getUseSequence3Mark()) {
			marks[markLine++] = (currentSequenceValue & (0x01 << 2)) > 0; // 2^2
			marks[markLine++] = (currentSequenceValue & (0x01 << 1)) > 0; // 2^1
			marks[markLine++] = (currentSequenceValue & (0x01 << 0)) > 0; // 2^0
		}

		// The counter wraps to 0 at 2, 4 or 8, the range of the bits printed.
		currentSequenceValue++;

		if ((config.getUseSequence1Mark() && currentSequenceValue == 2) || (config.getUseSequence2Mark() && currentSequenceValue == 4)
				|| (config.getUseSequence3Mark() && currentSequenceValue == 8)) {
			resetSequenceValue();
		}

		// Slots not yet filled are still null and are skipped. A safety mark, set after this
		// point, is counted in advance. The parity mark is set when the count is odd, so the total
		// of set marks becomes even: 3 set marks give parity true and 4 in all.
		if (config.getUseParityMark()) {
			int count = 0;
			for (Boolean m : marks) {
				if (m != null && m)
					count++;
			}
			if (config.getUseSafetyMark())
				count++;

			marks[markLine++] = count % 2 == 1;
		}

		if (config.getUseSafetyMark()) {
			marks[markLine++] = true;
		}

		return marks;
	}

	public static int totalPageCount;
	public static int currentPageNum;
	private Integer currentSequenceValue = 0;
	private Boolean divertMark = false;
	private Boolean stopMark = false;
	private Boolean selectivFeedMark = false;
	private PDFont font;

	public void drawOnPage(PDPageContentStream contentStream, int currentPageNumber, RunTaskContext context) throws IOException {
		currentPageNum = currentPageNumber;
		contentStream.setNonStrokingColor(Color.BLACK);
		contentStream.setStrokingColor(Color.BLACK);
		PDPage page = context.pdfBoxProcessor.getDocument().getPage(currentPageNumber);
		// A page rotated by 180 degrees flips every offset, so the marks run the other way from
		// the mirrored anchor.
		int flow = page.getRotation() == 180 ? -1 : 1;

		if (config.isShowCaption()) {
			contentStream.beginText();

			float fontSize = 8;
			contentStream.setFont(font, fontSize);

			String caption = String.format("%d / %s", currentPageNumber + 1, totalPageCount);
			Float posX = config.getPosX();
			Float posY = config.getPosY();
			// On the right half of a 210 mm wide page the caption is shifted left by its own
			// width, so it ends near the marks' end plus the leading clear zone instead of
			// starting at posX.
			if (posX > 105f) {
				posX = posX + config.getLineWidth() + config.getLeadingClearZone() - context.pdfBoxProcessor.getTextWidth(font, fontSize, caption);
			}

			if (page.getRotation() == 180) {
				posX = 210f - posX - context.pdfBoxProcessor.getTextWidth(font, fontSize, caption);
				posY = 297f - posY;
			}

			contentStream.moveTextPositionByAmount(
					MetricTransformer.convertMetric(MetricType.MM, MetricType.POINT, posX),
					MetricTransformer.convertMetric(MetricType.MM, MetricType.POINT, posY + (flow * 5)));
			contentStream.showText(caption);
			contentStream.endText();
		}

		contentStream.setLineWidth(MetricTransformer.convertMetric(MetricType.MM, MetricType.POINT, config.getMarkWidth()));

		logger.debug(String.format("Sequence value: %d", currentSequenceValue));
		// Each call advances the sequence counter, so it counts front pages only.
		Boolean[] marks = generate();

		float posX = config.getPosX();
		float posY = config.getPosY();
		if (page.getRotation() == 180) {
			posX = 210 - posX;
			posY = 297 - posY;
		}
		float currentX = MetricTransformer.convertMetric(MetricType.MM, MetricType.POINT, posX);
		float currentY = 0f;
		for (int i = 0; i < marks.length; i++) {
			// With the defaults, unrotated, mark 0 sits at 281 - 5 = 276 mm and mark 1 at 271.77
			// mm; a false entry leaves its slot blank but still takes up its spacing.
			currentY = MetricTransformer.convertMetric(MetricType.MM, MetricType.POINT, posY - (flow * config.getFirstMarkFromLabel()) - (flow * config.getLineDistance() * i));
			if (marks[i])
				contentStream.drawLine(currentX, currentY, currentX + (flow * MetricTransformer.convertMetric(MetricType.MM, MetricType.POINT, config.getLineWidth())), currentY);
		}

	}

	private void doOperation(RunTaskContext context) throws IOException {

		logger.debug(String.format("Adding OMR to file: %s", context.ds.getFieldByName(context.dd, "system.field.fileName")));

		// Stored statically so drawOnPage can print the "n / total" caption.
		int nop = context.groupPrintControl.getPageCount();
		totalPageCount = nop;

		PDPageContentStream contentStream;
		for (int pageNumber = 0; pageNumber < nop; pageNumber++) {
			contentStream = new PDPageContentStream(context.pdfBoxProcessor.getDocument(),
					context.pdfBoxProcessor.getDocument().getPage(pageNumber),
					PDPageContentStream.AppendMode.APPEND,
					PdfBoxProcessor.COMPRESS,
					PdfBoxProcessor.REWRITE_CONTEXT);

			PageControl pageCtrl = context.groupPrintControl.getPageControll(pageNumber);
			if (pageCtrl.isFrontPage()) {

				// the last sheet of the group gets the insert mark
				if (pageNumber == nop - 1 || (pageNumber == nop - 2 && !context.groupPrintControl.getPageControll(pageNumber + 1).isFrontPage())) {
					insertMark = true;
				} else {
					insertMark = false;
				}

				drawOnPage(contentStream, pageNumber, context);
			}

			// Every page's stream is closed, even back pages where nothing was drawn.
			contentStream.close();
		}
	}
}
