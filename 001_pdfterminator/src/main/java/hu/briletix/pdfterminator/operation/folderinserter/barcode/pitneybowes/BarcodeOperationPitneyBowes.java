/*
 * Stamps a control barcode for a Pitney Bowes folder-inserter onto the front pages of a print
 * group before the group prints. operate stores the current Config in the config field, then calls
 * init and doOperation. doOperation may reorder the pages so the address page comes last, then
 * calls drawOnPage for each front page. drawOnPage encodes the sheet number, the sheet count and a
 * rolling sequence digit, renders the code with barcode4j at 600 dpi, and adds the image at the
 * configured position. The config field and the sequence counter persist on the instance between
 * calls, so drawOnPage depends on operate having set config first.
 */
package hu.briletix.pdfterminator.operation.folderinserter.barcode.pitneybowes;

import hu.briletix.pdfterminator.application.RunStage;
import hu.briletix.pdfterminator.exception.PDFTerminatorException;
import hu.briletix.pdfterminator.operation.Operation;
import hu.briletix.pdfterminator.operation.SetupContext;
import hu.briletix.pdfterminator.operation.barcode.ConfigBarcode4J;
import hu.briletix.pdfterminator.print.PageControl;
import hu.briletix.pdfterminator.print.RunTaskContext;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.xpath.XPathExpressionException;

import org.apache.avalon.framework.configuration.Configuration;
import org.apache.avalon.framework.configuration.ConfigurationException;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.krysalis.barcode4j.BarcodeException;
import org.krysalis.barcode4j.BarcodeGenerator;
import org.krysalis.barcode4j.BarcodeUtil;
import org.krysalis.barcode4j.output.bitmap.BitmapCanvasProvider;
import org.krysalis.barcode4j.tools.ConfigurationUtil;
import org.w3c.dom.Node;

public class BarcodeOperationPitneyBowes extends Operation {

    private static final org.apache.log4j.Logger logger = org.apache.log4j.Logger.getLogger(BarcodeOperationPitneyBowes.class.getName());
    /**
     * Set by operate and by showConfigDialog; drawOnPage and doOperation read it, so it holds
     * whichever Config was set most recently.
     */
    private Config config;
    private static final List<Config> initList = new ArrayList<>();
    /**
     * Rolling sequence value; it survives across pages and groups on the same instance until it
     * wraps or resetSequenceValue is called.
     */
    private Integer currentSequenceValue = 0;
    public static int totalPageCount;
    public static int currentPageNum;
    private PDFont font;

    @Override
    public List<String> getSelectableValueList() {
        // This operation offers no choosable values.
        return new ArrayList<>();
    }

    public BarcodeOperationPitneyBowes() {
        super("1D/2D Barcode Pitney Bowes", "27844f0a-709b-4508-a3fc-6d49065aa000", new java.io.File("confs/operations/pbbarcode/barcode.config.xml"), Config.class);
        // Runs once before each print group, not once per page.
        this.setRunStage(RunStage.BEFORE_PRINT_GROUP);
        font = PDType1Font.HELVETICA_BOLD;
    }

    @Override
    public void operate(RunTaskContext context) throws PDFTerminatorException {
        try {
            // The config must be stored before doOperation, because drawOnPage reads the field
            // rather than a parameter.
            config = (Config) context.currentCriteria.getOperationConfig();
            init();
            doOperation(context);
        } catch (Exception ex) {
            // The error is logged with its stack trace before being wrapped, so it also appears in
            // the log if a caller swallows the exception.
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

    /**
     * Restarts the sequence at 0 so the next stamped page gets digit '0'.
     */
    public void resetSequenceValue() {
        currentSequenceValue = 0;
    }

    private void init() throws IOException {
    }

    /**
     * Builds the 18-character code for one page, picks the barcode4j configuration for the
     * selected barcode type, renders the code to a grayscale bitmap and adds it to that page of
     * the PDF. currentPageNumber indexes both the group's page controls and the document's pages.
     */
    public void drawOnPage(int currentPageNumber, RunTaskContext context) throws IOException, XPathExpressionException, ConfigurationException, BarcodeException {
        Integer sheetCount = context.groupPrintControl.getSheetCount();
        Integer sheetNumber = context.groupPrintControl.getPageControllList().get(currentPageNumber).getSheetNumber();
        // A format string with no placeholders simply returns the 14 zeros.
        String codeValue = String.format("00000000000000");
        char stopAndselectFeedDigit = '0';
        // Only the first character is used, so sheet 12 contributes '1'; the same applies to the
        // sheet count.
        char sheetNumberDigit = sheetNumber.toString().charAt(0);
        char sheetCountDigit = sheetCount.toString().charAt(0);
        // sorszám 0-tól 7-ig körbeforog
        char sequenceDigit = Integer.toString(currentSequenceValue++).charAt(0);
        if (currentSequenceValue == 8) {
            this.resetSequenceValue();
        }
        // For example, sheet 1 of 3 with sequence 0 gives "00000000000000" + "0130" =
        // "000000000000000130".
        codeValue = codeValue + stopAndselectFeedDigit + sheetNumberDigit + sheetCountDigit + sequenceDigit;

        PDPage page = context.pdfBoxProcessor.getDocument().getPage(currentPageNumber);

        // hozzáférés a barcode konfigurációjához
        String barcode4jConfigName = null;
        if (config.getBarcodeType() == Config.BarcodeType.ONE_D_CODE_128) {
            barcode4jConfigName = "Pitney Bowes Relay Code128";
        }
        if (config.getBarcodeType() == Config.BarcodeType.TWO_D_DATAMATRIX) {
            barcode4jConfigName = "Pitney Bowes Relay Datamatrix";
        }

        // Looks up the barcode element under the config element whose name attribute matches the
        // chosen name, inside the shared barcode4j XML document.
        Node barcodeConfigNode = ConfigBarcode4J.getNodeByPath(
                ConfigBarcode4J.xmlConfigDocument,
                String.format("//config[@name=\"%s\"]/barcode", barcode4jConfigName));
        // If the selected configuration has no code128 human-readable placement element, the
        // caption setting is not applied.
        Node placementNode = ConfigBarcode4J.getNodeByPath(barcodeConfigNode, "code128/human-readable/placement");
        if (placementNode != null) {
            if (config.getPrintCaption()) {
                // setTextContent changes the shared DOM in place, so the new placement stays in
                // xmlConfigDocument for later calls.
                placementNode.setTextContent("bottom");
            } else {
                placementNode.setTextContent("none");
            }
        }

        Configuration cfg = ConfigurationUtil.buildConfiguration(barcodeConfigNode);
        BarcodeGenerator gen = BarcodeUtil.getInstance().createBarcodeGenerator(cfg);
        int dpi = 600;
        // The arguments are: grayscale image, anti-aliasing on, and an orientation of the page
        // rotation plus 90. An unrotated page gives 90 and a page rotated 180 gives 270.
        final BitmapCanvasProvider provider = new BitmapCanvasProvider(dpi, BufferedImage.TYPE_BYTE_GRAY, true, page.getRotation() + 90);
        logger.debug(String.format("Barcode value: %s", codeValue));
        gen.generateBarcode(provider, codeValue);
        // finish must be called before getBufferedImage to complete the bitmap.
        provider.finish();
        BufferedImage barcodeImage = provider.getBufferedImage();

        // Width and height come from pdfterminator elements found relative to the barcode node's
        // parent. Text that is not an integer throws NumberFormatException.
        int width = Integer.parseInt(ConfigBarcode4J.getNodeByPath(barcodeConfigNode, "..//pdfterminator/width").getTextContent());
        int height = Integer.parseInt(ConfigBarcode4J.getNodeByPath(barcodeConfigNode, "..//pdfterminator/height").getTextContent());
        if (config.getBarcodeType() == Config.BarcodeType.TWO_D_DATAMATRIX) {
        }
        // intValue truncates, so 194.7 becomes 194.
        int posX = config.getPosX().intValue();
        int posY = config.getPosY().intValue();
        // 180 fokkal elforgatott oldalon a pozíció tükrözése az A4-es (210x297) méretre
        if (page.getRotation() == 180) {
            // For example, posX 194, posY 240, width 10 and height 40 become posX 210 − 194 − 10 =
            // 6 and posY 297 − 240 − 40 = 17.
            posX = 210 - posX - width;
            posY = 297 - posY - height;
        }

        Rectangle rect = new Rectangle(posX, posY, width, height);

        context.pdfBoxProcessor.addImage(currentPageNumber, barcodeImage, rect);
    }

    private void doOperation(RunTaskContext context) throws IOException, Exception {
        // Logs the document's file name, read from the "system.field.fileName" field.
        logger.debug(String.format("Adding Pitney Bowes Barcode to file: %s", context.ds.getFieldByName(context.dd, "system.field.fileName")));
        if (config.getIsAddressPageLast()) {
            // The pages are reordered before any barcode is drawn, so the drawing loop below works
            // on the reordered document.
            Integer[] pageNumbers = context.groupPrintControl.reversePages(context.jobConfigGroup);
            context.pdfBoxProcessor.reorderPages(pageNumbers);
        }
        // The page count comes from the group's print control, not from the PDF document.
        int nop = context.groupPrintControl.getPageCount();

        for (int pageIndex = 0; pageIndex < nop; pageIndex++) {
            PageControl pageControl = context.groupPrintControl.getPageControll(pageIndex);
            // Only front pages get a barcode, so the sequence digit advances once per front page.
            if (pageControl.isFrontPage()) {
                this.drawOnPage(pageIndex, context);
            }
        }
    }
}
