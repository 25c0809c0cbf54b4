/*
 * Stamps a ragszam value from the data source onto the first page before a print group. It then
 * draws the barcode on that page through the inherited rendering. Nothing happens when the field
 * is empty. A large black letter chosen from the value's prefix is placed beside a small white
 * copy of the value, and both are positioned in millimetres from the config's coordinates.
 */
package hu.briletix.pdfterminator.operation.barcode;

import hu.briletix.pdfterminator.application.RunStage;
import hu.briletix.pdfterminator.common.MetricTransformer;
import hu.briletix.pdfterminator.common.MetricType;
import hu.briletix.pdfterminator.exception.PDFTerminatorException;
import hu.briletix.pdfterminator.operation.SetupContext;
import hu.briletix.pdfterminator.operation.ragszam.AddRagszamOperation;
import hu.briletix.pdfterminator.pdf.PdfBoxProcessor;
import hu.briletix.pdfterminator.print.RunTaskContext;

import java.awt.Color;
import java.io.File;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;

public class AddRagszamBarcodeOperation extends AddBarcodeOperation {

	private static final Logger logger = Logger.getLogger(AddRagszamBarcodeOperation.class.getName());

	public AddRagszamBarcodeOperation() {
		super("ragszám vonalkód hozzáadása", "4a67d202-79a9-45fc-a83d-b5134488b621", new File("confs/operations/barcode/ragszam_barcode.config.xml"), Config.class);
		setRunStage(RunStage.BEFORE_PRINT_GROUP);
	}

	@Override
	public void operate(RunTaskContext context) throws PDFTerminatorException {

		try {
			String data = context.ds.getFieldByName(context.dd, AddRagszamOperation.FIELD_RAGSZAM).getAsString();

			if (StringUtils.isEmpty(data)) {
				return;
			}

			Config config = (Config) context.currentCriteria.getOperationConfig();
			PDDocument document = context.pdfBoxProcessor.getDocument();
			PDPage page = document.getPage(0);
			// The stream appends to the existing page content instead of replacing it, so the
			// page's current drawing stays under the added text.
			PDPageContentStream cs = new PDPageContentStream(document, page, PDPageContentStream.AppendMode.APPEND, PdfBoxProcessor.COMPRESS, PdfBoxProcessor.REWRITE_CONTEXT);
			PDType1Font font = PDType1Font.TIMES_ROMAN;
			cs.beginText();
			cs.setFont(font, 32);
			cs.setNonStrokingColor(Color.BLACK);
			// The letter sits 15 mm left of the config position and 5 mm higher, since PDF y grows
			// upward. With posX 40 and posY 20 it lands at 25 mm by 25 mm before conversion to
			// points.
			cs.moveTextPositionByAmount(MetricTransformer.convertMetric(MetricType.MM, MetricType.POINT, config.getPosX() - 15), MetricTransformer.convertMetric(MetricType.MM, MetricType.POINT, config.getPosY() + 5));
			// An RL prefix gives R and KA gives A; any other value draws an empty string.
			cs.drawString(data.startsWith("RL") ? "R" : (data.startsWith("KA") ? "A" : ""));
			cs.endText();
			cs.beginText();
			cs.setFont(font, 12);
			cs.setNonStrokingColor(Color.WHITE); 
			cs.moveTextPositionByAmount(MetricTransformer.convertMetric(MetricType.MM, MetricType.POINT, config.getPosX()), MetricTransformer.convertMetric(MetricType.MM, MetricType.POINT, config.getPosY()));
			cs.drawString(data);
			cs.endText();
			cs.close();

			// The barcode always goes on page 0, and the shared context keeps this index at 0
			// after the call returns.
			context.currentPageIndex = 0;
			super.operate(context);

		} catch (Exception ex) {
			logger.error(ex, ex);
			throw new PDFTerminatorException("", ex);
		}
	}

	@Override
	public boolean showConfigDialog(SetupContext setupContext) throws PDFTerminatorException {
		ConfigDialog configDialog = new ConfigDialog(null, true);
		Config config = (Config) setupContext.getConfig();
		try {
			configDialog.showDialog(config);
		} catch (Exception ex) {
			throw new PDFTerminatorException(ex.getMessage(), ex);
		}
		return configDialog.result;
	}

}
