/*
 * Stamps optical mark recognition lines onto the front pages of a print group before it is
 * printed. operate takes the Config from the current criteria, and init sets the mark count and
 * enables the flags of the OMR type. doOperation then walks the group's pages, decides for each
 * front page whether it begins or ends the content, and calls drawOnPage, which gets a mark
 * pattern from generate and draws one line per true entry. The sequence counter persists across
 * pages and groups until it wraps or resetSequenceValue is called. The page-count fields are
 * static, so they are shared by all instances.
 */
package hu.briletix.pdfterminator.operation.folderinserter.omr.pitneybowes;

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

import org.apache.commons.lang3.ArrayUtils;
import org.apache.log4j.Logger;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDType1Font;

public class OmrOperationPitneyBowes extends Operation {

    private static final Logger logger = Logger.getLogger(OmrOperationPitneyBowes.class.getName());
    private Config config;
    private static final List<Config> initList = new ArrayList<Config>();
    private Boolean marks[];
    private int markCount;
    private Boolean isEndOfContent = false;
    private Boolean isBeginOfContent = false;
    private Boolean feed1Mark = false;
    private Boolean feed2Mark = false;
    /**
     * Three-bit page sequence for group 3. It runs 0 to 7 and wraps to 0, and is kept between
     * calls on this instance.
     */
    private Integer currentSequenceValue = 0;
    public static int totalPageCount, currentPageNum;
    private PDFont font;


    @Override
    public List<String> getSelectableValueList() {
        return new ArrayList<String>();
    }


    /**
     * Registers the operation's display name, identifier, config file and config class. It runs
     * before each print group and uses bold Helvetica for captions.
     */
    public OmrOperationPitneyBowes() {
        super("OMR Pitney Bowes", "f0e52da5-b072-4369-ad1f-c9862c6c2d1e",
                new File("confs/operations/folder_inserter/omr/pitney_bowes/omr.config.xml"), Config.class);
        setRunStage(RunStage.BEFORE_PRINT_GROUP);
        this.font = PDType1Font.HELVETICA_BOLD;
    }

    @Override
    public void operate(RunTaskContext context) throws PDFTerminatorException {
        try {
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


    private void init() throws IOException {
        // Each case sets markCount and enables only the flags listed under it, so the BASIC flags
        // are set only when BASIC is chosen. No case sets a flag to false.
        switch (config.getOmrType()) {
            case BASIC:
                markCount = 6;
                config.setIsBenchmarkMark(true);
                config.setIsSafetyMark(true);
                config.setIsEOCMark(true);
                config.setIsBOCMark(true);
                config.setIsParitykMark(true);
                config.setIsRetimingMarkGroup1(true);
                break;
            case ENHANCED_WITH_GROUP_2:
                markCount = 10;
                config.setIsSelectiveFeed1Mark(true);
                config.setIsSelectiveFeed2Mark(true);
                config.setIsAutoBatchMark(true);
                config.setIsRetimingMarkGroup2(true);
                break;
            case ENHANCED_WITH_GROUP_2_AND_3:
                markCount = 14;
                config.setIsWAS3(true);
                config.setIsWAS2(true);
                config.setIsWAS1(true);
                config.setIsRetimingMarkGroup3(true);
                break;
        }
    }

    /**
     * Requires init to have set markCount for the current OmrType, since the writes below fill
     * exactly 6, 10 or 14 slots. Slot 4 is filled last as parity, chosen so the number of true
     * marks, parity included, is even. Example: BASIC on a middle page gives true at slots 0, 1,
     * 2, 3 and 5, which is five, so the loop flips slot 4 five times and it ends true, for six
     * marks.
     */
    public Boolean[] generate() {
        marks = new Boolean[markCount];
        for (int i = 0; i < markCount; i++) {
            marks[i] = false;
        }
        int index = 0;
        marks[index++] = config.getIsBenchmarkMark();
        marks[index++] = config.getIsSafetyMark();
        // The end-of-content mark is drawn on every page except the one flagged as end of content
        // while the EOC flag is on. The non-short-circuit & unboxes both Booleans.
        marks[index++] = !(config.getIsEOCMark() & isEndOfContent);
        marks[index++] = !(config.getIsBOCMark() & isBeginOfContent);
        marks[index++] = false;
        marks[index++] = config.getIsRetimingMarkGroup1();
        if (config.getOmrType() == Config.OmrType.ENHANCED_WITH_GROUP_2 || config.getOmrType() == Config.OmrType.ENHANCED_WITH_GROUP_2_AND_3) {
            marks[index++] = (config.getIsSelectiveFeed1Mark() && feed1Mark);
            marks[index++] = (config.getIsSelectiveFeed1Mark() && feed2Mark);
            marks[index++] = false;
            marks[index++] = config.getIsRetimingMarkGroup2();
        }
        if (config.getOmrType() == Config.OmrType.ENHANCED_WITH_GROUP_2_AND_3) {
            // Writes the counter as three bits, most significant first. For example, 5 is 101,
            // giving true, false, true; the counter then becomes 6. From 7 it reaches 8 and is
            // reset to 0.
            marks[index++] = ((currentSequenceValue & 4) > 0);
            marks[index++] = ((currentSequenceValue & 2) > 0);
            marks[index++] = ((currentSequenceValue & 1) > 0);
            currentSequenceValue++;
            if(currentSequenceValue == 8) {
                this.resetSequenceValue();
            }
            marks[index++] = config.getIsRetimingMarkGroup3();
        }
        //Parity calc
        for(int i=0;i<markCount;i++) {
            if(i!=4 && marks[i]){
                marks[4]=!marks[4];
            }
        }
        return marks;
    }

    public void drawOnPage(PDPageContentStream contentStream, int currentPageNumber, RunTaskContext context) throws IOException {
        this.currentPageNum = currentPageNumber;
        contentStream.setNonStrokingColor(Color.BLACK);
        contentStream.setStrokingColor(Color.BLACK);
        PDPage page = context.pdfBoxProcessor.getDocument().getPage(currentPageNumber);
        // Pages rotated 180 degrees use flow -1, which flips the direction of the caption offset,
        // the mark steps and the line direction.
        int flow = (page.getRotation() == 180) ? -1 : 1;

        if (config.isShowCaption()) {
            //Renders page number
            contentStream.beginText();

            float fontSize = 8;
            contentStream.setFont(this.font, fontSize);

            String caption = String.format("%d / %s", currentPageNumber + 1, totalPageCount);
            Float posX = config.getPosX(), posY = config.getPosY();
            // In the right half of the 210 mm width, the caption is right-aligned to the end of
            // the mark line. For example, 194 + 10 + 0 minus the text width.
            if (config.getPosX() > 105) {
                posX = posX + config.getLineWidth() + config.getLeadingClearZone() - context.pdfBoxProcessor.getTextWidth(this.font, fontSize, caption);
            }
            if (page.getRotation() == 180) {
                // On rotated pages, the position is mirrored in the 210 by 297 frame. The text
                // width is subtracted again so the caption still ends where it would unrotated.
                posX = 210 - posX - context.pdfBoxProcessor.getTextWidth(this.font, fontSize, caption);
                posY = 297 - posY;
            }
            contentStream.moveTextPositionByAmount(
                    MetricTransformer.convertMetric(MetricType.MM, MetricType.POINT, posX),
                    MetricTransformer.convertMetric(MetricType.MM, MetricType.POINT, posY + flow * 5));

            contentStream.drawString(caption);
            contentStream.endText();
        }

        //Renders OMR marks
        float posX = config.getPosX(), posY = config.getPosY();
        if (page.getRotation() == 180) {
            posX = 210 - posX;
            posY = 297 - posY;
        }

        float currentX = MetricTransformer.convertMetric(MetricType.MM, MetricType.POINT, posX);
        float currentY = 0;

        contentStream.setLineWidth(MetricTransformer.convertMetric(MetricType.MM, MetricType.POINT, config.getMarkWidth()));
        logger.debug(String.format("Sequence value: %d", currentSequenceValue));
        Boolean omrMarks[] = generate();
        if (config.getFoldingType() == Config.FoldingType.Z) {
            ArrayUtils.reverse(omrMarks);
        }

        for (int i = 0; i < omrMarks.length; i++) {
            currentY = MetricTransformer.convertMetric(MetricType.MM, MetricType.POINT,
                    posY - flow * config.getFirstMarkFromLabel() - flow * config.getLineDistance() * i);

            if (omrMarks[i]) {
                // Only true entries are drawn. A false entry leaves its slot empty but keeps the
                // spacing of the following marks.
                contentStream.drawLine(
                        currentX,
                        currentY,
                        currentX + flow * MetricTransformer.convertMetric(MetricType.MM, MetricType.POINT, config.getLineWidth()),
                        currentY);
            }
        }
    }

    private void doOperation(RunTaskContext context) throws IOException, Exception {
        logger.debug(String.format("Adding OMR to file: %s", context.ds.getFieldByName(context.dd, "system.field.fileName")));
        int nop = context.groupPrintControl.getPageCount();
        // Stored in the static field so drawOnPage can print "current / total" captions.
        this.totalPageCount = nop;
        for (int pageIndex = 0; pageIndex < nop; pageIndex++) {
            // Opens an appending content stream for every page and closes it in the same
            // iteration, even for pages that get no marks.
            PDPageContentStream pageContentStream = new PDPageContentStream(context.pdfBoxProcessor.getDocument(),
                    context.pdfBoxProcessor.getDocument().getPage(pageIndex),
                    PDPageContentStream.AppendMode.APPEND, PdfBoxProcessor.COMPRESS, PdfBoxProcessor.REWRITE_CONTEXT);
            PageControl pageControl = context.groupPrintControl.getPageControll(pageIndex);

            if (pageControl.isFrontPage()) {
                // With the address page last, the beginning of content is the last page, or the
                // second-to-last when the last page is not a front page. The end of content is
                // page 0. Otherwise the two are swapped. Example with four pages alternating
                // front/back: page 2 is flagged as the beginning and page 0 as the end.
                isBeginOfContent = config.getIsAddressPageLast() ?
                        (pageIndex == nop - 1 || (pageIndex == nop - 2 && !context.groupPrintControl.getPageControll(pageIndex + 1).isFrontPage())) :
                        (pageIndex == 0);
                isEndOfContent = config.getIsAddressPageLast() ? (pageIndex == 0) :
                        (pageIndex == nop - 1 || (pageIndex == nop - 2 && !context.groupPrintControl.getPageControll(pageIndex + 1).isFrontPage()));
                drawOnPage(pageContentStream, pageIndex, context);
            }
            pageContentStream.close();
        }

        // Reordering runs only after all pages have been stamped, so the marks move with their
        // pages into the order returned by reversePages.
        if(config.getFoldingType()== Config.FoldingType.C && config.getIsAddressPageLast()) {
            Integer[] pageNumbers = context.groupPrintControl.reversePages(context.jobConfigGroup);
            context.pdfBoxProcessor.reorderPages(pageNumbers);
        }

    }
}
