/*
 * Exercises each PDF operation directly through its operate method, against a three-page A4 PDF
 * and a data XML that setUp writes into a per-test temporary folder. The helpers build the context
 * an operation's run stage would supply. documentContext opens the PDF with one page control per
 * page and a criterion that always matches, groupContext adds a group print control over those
 * same page controls, and processContext serves the merge-stage operations. Results are checked by
 * saving and reloading the processor's document, then reading its text with PDFBox strippers,
 * sampling pixels of rendered pages, or decoding barcodes with ZXing.
 */
package hu.briletix.pdfterminator.operation;

import static org.junit.jupiter.api.Assertions.*;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.client.j2se.BufferedImageLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import hu.briletix.pdfterminator.application.Application;
import hu.briletix.pdfterminator.criteria.Criteria;
import hu.briletix.pdfterminator.datasource.DataSourceXml;
import hu.briletix.pdfterminator.datasource.DocumentData;
import hu.briletix.pdfterminator.exception.PDFTerminatorException;
import hu.briletix.pdfterminator.job.JobProcessor;
import hu.briletix.pdfterminator.job.ProcessContext;
import hu.briletix.pdfterminator.job.config.v2.JobConfigManagerV2;
import hu.briletix.pdfterminator.job.config.v2.JobConfigV2;
import hu.briletix.pdfterminator.operation.annex.AddAnnexOperation;
import hu.briletix.pdfterminator.operation.archive.folder.ArchiveFolderOperation;
import hu.briletix.pdfterminator.operation.barcode.AddBarcodeOperation;
import hu.briletix.pdfterminator.operation.barcode.AddRagszamBarcodeOperation;
import hu.briletix.pdfterminator.operation.delete.pages.DeletePagesOperation;
import hu.briletix.pdfterminator.operation.duplex.SelectDuplexOperation;
import hu.briletix.pdfterminator.operation.erase.EraseOperation;
import hu.briletix.pdfterminator.operation.exec.ExecOperation;
import hu.briletix.pdfterminator.operation.export.csv.ExportCsvOperation;
import hu.briletix.pdfterminator.operation.folderinserter.barcode.pitneybowes.BarcodeOperationPitneyBowes;
import hu.briletix.pdfterminator.operation.folderinserter.omr.neopost.OmrOperationNeopost;
import hu.briletix.pdfterminator.operation.folderinserter.omr.pitneybowes.OmrOperationPitneyBowes;
import hu.briletix.pdfterminator.operation.javascript.JavascriptOperation;
import hu.briletix.pdfterminator.operation.mediaControl.MediaControlOperation;
import hu.briletix.pdfterminator.operation.page.delete.DeletePageOperation;
import hu.briletix.pdfterminator.operation.page.rotate.PageRotateOperation;
import hu.briletix.pdfterminator.operation.ragszam.AddRagszamOperation;
import hu.briletix.pdfterminator.operation.ragszam.asp.AddRagszamAspOperation;
import hu.briletix.pdfterminator.operation.text.AddTextOperation;
import hu.briletix.pdfterminator.pdf.PdfBoxProcessor;
import hu.briletix.pdfterminator.predicate.AlwaysPredicate;
import hu.briletix.pdfterminator.print.PageControl;
import hu.briletix.pdfterminator.print.PrintControl;
import hu.briletix.pdfterminator.print.RunContext;
import hu.briletix.pdfterminator.print.RunTaskContext;

import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.pdfbox.text.PDFTextStripperByArea;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Each operation through its operate, with the context its run stage gives it (PrintProcessor's
 * print group task, JobProcessor's AFTER_MERGE), on a PDF and a data XML made here.
 */
class OperationsTest {

    /**
     * JUnit gives each test a fresh folder, so every file a test writes lands here and no test
     * sees another's output: snippets, data XML, PDFs, out.pdf, the CSV export and the archive
     * folder.
     */
    @TempDir
    Path dir;
    /**
     * These four are rebuilt by setUp before every test, so an operation that mutates the
     * document, its fields or the job affects only that test.
     */
    JobConfigV2 job;
    DataSourceXml ds;
    DocumentData dd;
    File pdf;

    /**
     * Runs once for the class, before the first setUp.
     */
    @BeforeAll
    static void loadConfig() {
        Application.loadConfig();
    }

    /** A job with one snippet field, a 3-page A4 PDF and its data XML, loaded as printing does. */
    @BeforeEach
    void setUp() throws Exception {
        // The snippet XML declares a single string field whose name is ugyiratszam and whose
        // caption is the accented label. Tests address this field by either of the two.
        File snippets = dir.resolve("snippets.xml").toFile();
        Files.writeString(snippets.toPath(), "<snippets><snippet><name>ugyiratszam</name><caption>Ügyiratszám</caption>"
                + "<dataType>STRING</dataType></snippet></snippets>");
        job = new JobConfigV2();
        // The nanoTime suffix gives each test its own job name. The tracking-number test writes a
        // job file under the application's jobs folder, named through getFileName, and deletes it
        // afterwards.
        job.setName("operations-test-" + System.nanoTime());
        job.setSnippetXml(snippets.getPath());
        job.setDataXml(dir.resolve("data.xml").toString());
        job.setCriteriaList(new ArrayList<>());
        // The job is made current before the data source is built from it.
        JobProcessor.getCurrentInstance().setCurrentJobConfig(job);
        DataSourceXml built = new DataSourceXml(job);
        // Builds one document record. Its ugyiratszam and file-name fields are filled before
        // saving, and the file name points at the PDF made on the next line.
        DocumentData d = built.createDocumentData();
        pdf = makePdf("doc.pdf", "Page 1", "Page 2", "Page 3");
        built.getFieldByName(d, "ugyiratszam").setAsString("UI-1");
        built.getFieldByName(d, DataSourceXml.SYSTEM_FIELD_FILENAME).setAsString(pdf.getPath());
        built.saveToXml(new File(job.getDataXml()));
        // Loading the saved XML again, instead of keeping the built instance, gives the operations
        // a data source read from disk. Field lookups by name and caption then work on the loaded
        // field definitions.
        ds = DataSourceXml.load(new File(job.getDataXml()));
        dd = ds.getDocumentDataList().get(0);
    }

    /**
     * Writes one A4 page per argument. Each page has its text in 20 pt Helvetica, with the
     * baseline at x 100 pt and y 700 pt from the bottom left. Text checks and dark-pixel counts
     * rely on that position.
     */
    File makePdf(String name, String... pageTexts) throws Exception {
        File f = dir.resolve(name).toFile();
        try (PDDocument doc = new PDDocument()) {
            for (String text : pageTexts) {
                PDPage page = new PDPage(PDRectangle.A4);
                doc.addPage(page);
                try (PDPageContentStream cs = new PDPageContentStream(doc, page)) {
                    cs.beginText();
                    cs.setFont(PDType1Font.HELVETICA, 20);
                    cs.newLineAtOffset(100, 700);
                    cs.showText(text);
                    cs.endText();
                }
            }
            doc.save(f);
        }
        return f;
    }

    /**
     * AlwaysPredicate on the ID system field makes the criterion match any document. The operation
     * class name and its config are the parts the operations read back through currentCriteria.
     */
    Criteria criteria(Operation operation, OperationBaseConfig config) {
        Criteria c = new Criteria();
        c.setFieldName(DataSourceXml.SYSTEM_FIELD_ID);
        c.setPredicateClassName(AlwaysPredicate.class.getName());
        c.setOperationClassName(operation.getClass().getName());
        c.setOperationConfig(config);
        return c;
    }

    /** The context of a document's page stages: the document open, one page control per page. */
    RunTaskContext documentContext(Operation operation, OperationBaseConfig config) throws Exception {
        // NOPRINT run mode over a one-element document list, so operations that look at the run
        // see only this document.
        RunTaskContext c = new RunTaskContext(new RunContext(job, new ArrayList<>(Arrays.asList(dd)), RunContext.RunMode.NOPRINT));
        c.ds = ds;
        c.dd = dd;
        c.jobConfigDocument = job;
        c.jobConfigGroup = job;
        c.printControlList = new ArrayList<>();
        c.pdfBoxProcessor = new PdfBoxProcessor();
        // The source PDF is opened here and stays open until save, or until a test closes it
        // itself, as the failure and archive tests do.
        c.pdfBoxProcessor.openDocument(pdf);
        c.documentPrintControl = new PrintControl();
        // One page control per PDF page keeps page indices and control indices aligned. Deleting
        // and appending operations are expected to change both together.
        for (int i = 0; i < c.pdfBoxProcessor.getDocument().getNumberOfPages(); i++) {
            c.documentPrintControl.addPageControll(new PageControl());
        }
        // The current page is page 0 unless a test sets currentPageIndex and currentPageControl
        // itself.
        c.currentPageControl = c.documentPrintControl.getPageControll(0);
        c.currentCriteria = criteria(operation, config);
        return c;
    }

    /** The context of the print group stages: the group PDF open, its page controls normalized. */
    RunTaskContext groupContext(Operation operation, OperationBaseConfig config) throws Exception {
        RunTaskContext c = documentContext(operation, config);
        c.groupPrintControl = new PrintControl();
        c.groupPrintControl.setPdfFile(pdf);
        // addAll copies references, so the group and the document hold the same PageControl
        // objects. A change made through either one is visible through the other.
        c.groupPrintControl.getPageControllList().addAll(c.documentPrintControl.getPageControllList());
        // normalize runs with the job as configured, which has no duplex default set. The barcode
        // test with default settings depends on that.
        c.groupPrintControl.normalize(job);
        return c;
    }

    /**
     * saveAndCloseDocument ends the processor's document. The returned reload is a separate
     * document that the caller closes through try-with-resources. Every call overwrites out.pdf,
     * so only one reload should be open at a time.
     */
    PDDocument save(RunTaskContext c) throws Exception {
        File out = dir.resolve("out.pdf").toFile();
        c.pdfBoxProcessor.saveAndCloseDocument(out);
        return PDDocument.load(out);
    }

    static String text(PDDocument doc, int page) throws Exception {
        PDFTextStripper stripper = new PDFTextStripper();
        // PDFTextStripper counts pages from 1, so the 0-based index is shifted. For example, page
        // 2 reads stripper page 3 only.
        stripper.setStartPage(page + 1);
        stripper.setEndPage(page + 1);
        return stripper.getText(doc);
    }

    /** The text inside a box given in mm from the page's top left corner. */
    static String textAt(PDDocument doc, int page, float x, float y, float w, float h) throws Exception {
        PDFTextStripperByArea stripper = new PDFTextStripperByArea();
        // PDFTextStripperByArea takes the region in points with a top-left origin, so all four
        // values are converted from mm.
        stripper.addRegion("r", new Rectangle2D.Float(mm(x), mm(y), mm(w), mm(h)));
        stripper.extractRegions(doc.getPage(page));
        return stripper.getTextForRegion("r").trim();
    }

    static float mm(float mm) {
        // 72 points per inch divided by 25.4 mm per inch gives about 2.835 pt per mm. For example,
        // 100 pt is 35.3 mm.
        return mm * 72f / 25.4f;
    }

    /** Whether the page rendered at 144 dpi is dark at x, y mm from the bottom left corner, as PDF measures. */
    static boolean dark(BufferedImage image, float x, float y) {
        // At 144 dpi one point is two pixels, hence the factor 2. The y value is flipped because
        // image rows count down from the top. For example, y 276 mm is about 782 pt, or 1565 px
        // above the bottom.
        int px = Math.round(mm(x) * 2), py = image.getHeight() - Math.round(mm(y) * 2);
        // The pixel above and the one below are probed as well, so a thin line that rounding
        // shifts by one pixel still counts. Only the blue channel is compared with 160.
        for (int dy = -1; dy <= 1; dy++) {
            if ((image.getRGB(px, py + dy) & 0xff) < 160) {
                return true;
            }
        }
        return false;
    }

    static BufferedImage render(PDDocument doc, int page) throws Exception {
        return new PDFRenderer(doc).renderImageWithDPI(page, 144);
    }

    /** Decodes the barcode found in the box of x, y, w, h mm (from the bottom left) and 3 mm around it. */
    static String decode(PDDocument doc, int page, float x, float y, float w, float h) throws Exception {
        BufferedImage image = new PDFRenderer(doc).renderImageWithDPI(page, 300);
        // At 300 dpi there are about 11.811 px per mm. The crop adds a 3 mm margin on every side
        // and flips y. For example, 194, 240, 8, 46 gives left 191 mm, about 2256 px, and top at
        // the image height minus 289 mm, about 3413 px. The crop is 14 by 52 mm, about 165 by 614
        // px.
        float px = 300 / 25.4f;
        image = image.getSubimage(Math.round((x - 3) * px), image.getHeight() - Math.round((y + h + 3) * px), Math.round((w + 6) * px), Math.round((h + 6) * px));
        // TRY_HARDER lets the reader spend more effort on the cropped image. MultiFormatReader
        // throws if no barcode is found, which fails the test.
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new BufferedImageLuminanceSource(image))),
                Map.of(DecodeHintType.TRY_HARDER, Boolean.TRUE)).getText();
    }

    /**
     * The index stays on the deleted slot. Both the PDF and the page control list shrink from
     * three pages to two.
     */
    @Test
    void deletePageRemovesTheCurrentPageAndItsControlAndKeepsTheIndexOnTheNextPage() throws Exception {
        RunTaskContext c = documentContext(new DeletePageOperation(), new hu.briletix.pdfterminator.operation.page.delete.Config());
        c.currentPageIndex = 1;
        new DeletePageOperation().operate(c);
        // the loop of the print group task does not advance after a shrink: index 1 is now page 3
        assertEquals(1, c.currentPageIndex);
        // The control list shrinks along with the PDF, keeping index alignment for the pages that
        // follow.
        assertEquals(2, c.documentPrintControl.getPageCount());
        try (PDDocument doc = save(c)) {
            assertEquals(2, doc.getNumberOfPages());
            assertTrue(text(doc, 1).contains("Page 3"));
        }
    }

    @Test
    void deletePagesRemovesTheListedPages() throws Exception {
        hu.briletix.pdfterminator.operation.delete.pages.Config config = new hu.briletix.pdfterminator.operation.delete.pages.Config();
        // Page numbers are 1-based. "1;3" removes the first and the last page, leaving the page
        // that reads Page 2.
        config.setPageNumbers("1;3");
        RunTaskContext c = documentContext(new DeletePagesOperation(), config);
        new DeletePagesOperation().operate(c);
        assertEquals(1, c.documentPrintControl.getPageCount());
        try (PDDocument doc = save(c)) {
            assertEquals(1, doc.getNumberOfPages());
            assertTrue(text(doc, 0).contains("Page 2"));
        }
        // every page listed: no page and no control left
        config.setPageNumbers("1,2,3");
        RunTaskContext all = documentContext(new DeletePagesOperation(), config);
        new DeletePagesOperation().operate(all);
        assertEquals(0, all.documentPrintControl.getPageCount());
        assertEquals(0, all.pdfBoxProcessor.getDocument().getNumberOfPages());
    }

    @Test
    void filterPageRangeKeepsOnlyThePagesOfTheRange() throws Exception {
        PdfBoxProcessor processor = new PdfBoxProcessor();
        processor.openDocument(pdf);
        // The range is 1-based and inclusive at both ends, so 3 to 3 keeps only the last page.
        processor.filterPageRange(3, 3);
        assertEquals(1, processor.getDocument().getNumberOfPages());
        assertTrue(text(processor.getDocument(), 0).contains("Page 3"));
        processor.closeDocument();
    }

    @Test
    void rotateSetsTheRotationOfThePage() throws Exception {
        hu.briletix.pdfterminator.operation.page.rotate.Config config = new hu.briletix.pdfterminator.operation.page.rotate.Config();
        config.setRotationAngle(90);
        RunTaskContext c = documentContext(new PageRotateOperation(), config);
        // Only the current page is rotated, so page 0 keeps rotation 0.
        c.currentPageIndex = 2;
        new PageRotateOperation().operate(c);
        try (PDDocument doc = save(c)) {
            assertEquals(0, doc.getPage(0).getRotation());
            assertEquals(90, doc.getPage(2).getRotation());
        }
    }

    @Test
    void eraseWhitensTheRegion() throws Exception {
        // the page text sits at x 100 pt, y 700 pt (35.3 mm, 246.9 mm from the bottom)
        hu.briletix.pdfterminator.operation.erase.Config config = new hu.briletix.pdfterminator.operation.erase.Config();
        // The erase box is measured from the top. Text at 246.9 mm from the bottom is 50.1 mm from
        // the top of a 297 mm page, inside the 40 to 60 mm band. Its x of 35.3 mm falls inside the
        // 30 to 90 mm band.
        config.setPosX(30f);
        config.setPosY(40f);
        config.setWidth(60f);
        config.setHeight(20f);
        RunTaskContext c = documentContext(new EraseOperation(), config);
        try (PDDocument before = PDDocument.load(pdf)) {
            assertTrue(countDark(render(before, 0)) > 0);
        }
        new EraseOperation().operate(c);
        try (PDDocument doc = save(c)) {
            // Zero dark pixels means the whole line of text on page 0 lay within the box. Page 1
            // is checked to show that only the current page was touched.
            assertEquals(0, countDark(render(doc, 0)));
            assertTrue(countDark(render(doc, 1)) > 0);
        }
    }

    static int countDark(BufferedImage image) {
        int n = 0;
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                // A pixel counts as dark when its blue channel is below 128, a stricter threshold
                // than the 160 used by dark.
                n += (image.getRGB(x, y) & 0xff) < 128 ? 1 : 0;
            }
        }
        return n;
    }

    @Test
    void selectDuplexSetsTheModeOnThePageAndClearsItAfter() throws Exception {
        hu.briletix.pdfterminator.operation.duplex.Config config = new hu.briletix.pdfterminator.operation.duplex.Config();
        // Only the text after the slash, Long Edge, is stored as the page's mode name.
        config.setDuplexMode("*Duplex DuplexNoTumble/Long Edge");
        RunTaskContext c = documentContext(new SelectDuplexOperation(), config);
        // Giving the following page a mode in advance shows that the operation clears the mode on
        // the page after the one it sets.
        c.documentPrintControl.getPageControll(2).setDuplexModeName("None");
        c.currentPageIndex = 1;
        c.currentPageControl = c.documentPrintControl.getPageControll(1);
        new SelectDuplexOperation().operate(c);
        assertEquals("Long Edge", c.documentPrintControl.getPageControll(1).getDuplexModeName());
        assertNull(c.documentPrintControl.getPageControll(2).getDuplexModeName());
    }

    @Test
    void mediaControlSetsTheCommandAndTheTransformationOfThePage() throws Exception {
        hu.briletix.pdfterminator.operation.mediaControl.Config config = new hu.briletix.pdfterminator.operation.mediaControl.Config();
        config.setMediaControlCommand("Tray2");
        // The transformation is nested in the config and is copied onto the page control together
        // with the command.
        config.getTransformation().setMoveRight(5f);
        RunTaskContext c = documentContext(new MediaControlOperation(), config);
        new MediaControlOperation().operate(c);
        assertEquals("Tray2", c.documentPrintControl.getPageControll(0).getMediaControlCommand());
        assertEquals(5f, c.documentPrintControl.getPageControll(0).getTransformation().getMoveRight());
        // Page 1 stays unset, so the command applies to the current control only.
        assertNull(c.documentPrintControl.getPageControll(1).getMediaControlCommand());
    }

    @Test
    void annexAppendsThePdfAndItsPageControls() throws Exception {
        hu.briletix.pdfterminator.operation.annex.Config config = new hu.briletix.pdfterminator.operation.annex.Config();
        // The annex has two pages, so the document grows from 3 to 5 pages. The first annex page
        // sits at index 3, and its control is flagged as a first page.
        config.setPdfFile(makePdf("annex.pdf", "Annex A", "Annex B"));
        RunTaskContext c = documentContext(new AddAnnexOperation(), config);
        new AddAnnexOperation().operate(c);
        assertEquals(5, c.documentPrintControl.getPageCount());
        assertTrue(c.documentPrintControl.getPageControll(3).isFirstPage());
        try (PDDocument doc = save(c)) {
            assertEquals(5, doc.getNumberOfPages());
            assertTrue(text(doc, 4).contains("Annex B"));
        }
    }

    @Test
    void addTextDrawsTheSubstitutedAndReplacedTextAtItsPosition() throws Exception {
        hu.briletix.pdfterminator.operation.text.Config config = new hu.briletix.pdfterminator.operation.text.Config();
        // ${ugyiratszam} is replaced with UI-1 first, then the regular expression turns Ref into
        // Irat, giving Irat UI-1.
        config.setText("Ref ${ugyiratszam}");
        config.setRegExpMatch("Ref");
        config.setRegExpReplace("Irat");
        config.setPosX(20f);
        config.setPosY(100f);
        RunTaskContext c = documentContext(new AddTextOperation(), config);
        c.currentPageIndex = 1;
        new AddTextOperation().operate(c);
        try (PDDocument doc = save(c)) {
            // posY is the baseline, in mm from the top of the A4 page
            assertEquals("Irat UI-1", textAt(doc, 1, 18, 95, 60, 7));
            assertFalse(text(doc, 0).contains("UI-1"));
        }
    }

    @Test
    void addTextTakesTheFieldGivenByCaptionWhenTheTextIsEmpty() throws Exception {
        hu.briletix.pdfterminator.operation.text.Config config = new hu.briletix.pdfterminator.operation.text.Config();
        // An empty text makes the operation look up the field by this caption, which resolves to
        // the ugyiratszam field. The value is drawn on page 0, the default current page.
        config.setSnippetName("Ügyiratszám");
        config.setPosX(20f);
        config.setPosY(100f);
        RunTaskContext c = documentContext(new AddTextOperation(), config);
        new AddTextOperation().operate(c);
        try (PDDocument doc = save(c)) {
            assertEquals("UI-1", textAt(doc, 0, 18, 95, 60, 7));
        }
    }

    @Test
    void addBarcodeDrawsTheFieldValueInTheNamedBarcode4jConfig() throws Exception {
        hu.briletix.pdfterminator.operation.barcode.Config config = new hu.briletix.pdfterminator.operation.barcode.Config();
        // code128 names a barcode configuration, and the field is given by its caption rather than
        // its name.
        config.setBarcodeConfigName("code128");
        config.setFieldName("Ügyiratszám");
        config.setPosX(20);
        config.setPosY(150);
        config.setWidth(40);
        config.setHeight(15);
        RunTaskContext c = documentContext(new AddBarcodeOperation(), config);
        c.currentPageIndex = 1;
        new AddBarcodeOperation().operate(c);
        try (PDDocument doc = save(c)) {
            // The barcode position is measured from the bottom of the page, unlike the text
            // operation, so decode is given the same 20, 150, 40, 15 box.
            assertEquals("UI-1", decode(doc, 1, 20, 150, 40, 15));
        }
    }

    @Test
    void addBarcodeEncodesPdf417DataInBase64() throws Exception {
        hu.briletix.pdfterminator.operation.barcode.Config config = new hu.briletix.pdfterminator.operation.barcode.Config();
        config.setBarcodeConfigName("pdf417");
        config.setFieldName("Ügyiratszám");
        config.setPosX(20);
        config.setPosY(150);
        config.setWidth(60);
        config.setHeight(20);
        RunTaskContext c = documentContext(new AddBarcodeOperation(), config);
        new AddBarcodeOperation().operate(c);
        try (PDDocument doc = save(c)) {
            assertEquals("VUktMQ==", decode(doc, 0, 20, 150, 60, 20));
        }
    }

    /** BEFORE_PRINT_GROUP: the tracking number is given to the document and the counter saved with the group's job. */
    @Test
    void ragszamAssignsTheNumberWithItsCheckDigitAndSavesTheCounter() throws Exception {
        hu.briletix.pdfterminator.operation.ragszam.Config config = new hu.briletix.pdfterminator.operation.ragszam.Config();
        config.setTipus("RL");
        config.setIrsz("1234");
        config.setSorszam(42);
        RunTaskContext c = groupContext(new AddRagszamOperation(), config);
        // Adding the criterion to the job's list lets the operation save the job with its updated
        // counter. The file read below is that saved job.
        job.getCriteriaList().add(c.currentCriteria);
        File jobFile = new File(Application.getJobsFolder(), job.getFileName());
        try {
            new AddRagszamOperation().operate(c);
            // Luhn digit of 000000042: 2*2 + 4 = 8, 10 - 8 = 2
            assertEquals("RL12340000000422", ds.getFieldByName(dd, AddRagszamOperation.FIELD_RAGSZAM).getAsString());
            // The counter in the shared config object moves from 42 to 43 after the number is
            // issued.
            assertEquals(43, config.getSorszam());
            assertTrue(Files.readString(jobFile.toPath()).contains("<sorszam>43</sorszam>"));
            // a document that has a number keeps it
            new AddRagszamOperation().operate(c);
            assertEquals(43, config.getSorszam());
        } finally {
            jobFile.delete();
        }
    }

    @Test
    void ragszamBarcodeDrawsTheMarkerTheNumberAndItsBarcodeOnTheFirstPage() throws Exception {
        hu.briletix.pdfterminator.operation.barcode.Config config = new hu.briletix.pdfterminator.operation.barcode.Config();
        config.setBarcodeConfigName("code128");
        config.setFieldName(Application.getBundle().getString(AddRagszamOperation.FIELD_RAGSZAM_CAPTION));
        config.setPosX(40);
        config.setPosY(200);
        config.setWidth(70);
        config.setHeight(15);
        RunTaskContext c = groupContext(new AddRagszamBarcodeOperation(), config);
        // The tracking-number field is not among the snippets, so it is added with the caption the
        // barcode config refers to, and then filled with a ready number.
        ds.addFieldDef(new hu.briletix.pdfterminator.datasource.FieldDef(AddRagszamOperation.FIELD_RAGSZAM, config.getFieldName(), 0,
                hu.briletix.pdfterminator.common.Snippet.DataType.STRING, "", ds.getFieldDefList().size()));
        ds.getFieldByName(dd, AddRagszamOperation.FIELD_RAGSZAM).setAsString("RL12340000000422");
        // The current index points at the last page, yet the drawing goes on page 0 and page 2
        // gets nothing.
        c.currentPageIndex = 2;
        new AddRagszamBarcodeOperation().operate(c);
        try (PDDocument doc = save(c)) {
            assertEquals("RL12340000000422", decode(doc, 0, 40, 200, 70, 15));
            // the marker 15 mm left of and 5 mm above the barcode; the number in white under it
            assertEquals("R", textAt(doc, 0, 24, 297 - 215, 12, 12));
            assertTrue(text(doc, 0).contains("RL12340000000422"));
            assertFalse(text(doc, 2).contains("RL"));
        }
    }

    /** Neopost marks of a 3-sheet group: start mark, insert mark on the last sheet, 3-bit sheet sequence, caption. */
    @Test
    void omrNeopostDrawsTheMarksOnTheFrontPages() throws Exception {
        hu.briletix.pdfterminator.operation.folderinserter.omr.neopost.Config config = new hu.briletix.pdfterminator.operation.folderinserter.omr.neopost.Config();
        RunTaskContext c = groupContext(new OmrOperationNeopost(), config);
        new OmrOperationNeopost().operate(c);
        try (PDDocument doc = save(c)) {
            // 5 mm long lines from x 194 mm, the first at 281 - 5 mm, then every 4.23 mm
            boolean[][] expected = {{true, false, false, false, false}, {true, false, false, false, true}, {true, true, false, true, false}};
            for (int page = 0; page < 3; page++) {
                BufferedImage image = render(doc, page);
                for (int mark = 0; mark < 5; mark++) {
                    // x 196 mm lies 2 mm into lines that start at 194 mm. The first slot is probed
                    // at 276 mm, and each following slot 4.23 mm lower.
                    assertEquals(expected[page][mark], dark(image, 196, 276 - mark * 4.23f), "page " + page + " mark " + mark);
                }
            }
            // The caption is written on the last page as sheet number over sheet count.
            assertTrue(text(doc, 2).contains("3 / 3"));
        }
    }

    @Test
    void omrNeopostFailsWhenItCannotDrawTheMarks() throws Exception {
        hu.briletix.pdfterminator.operation.folderinserter.omr.neopost.Config config = new hu.briletix.pdfterminator.operation.folderinserter.omr.neopost.Config();
        // a second sequence width next to the default 3-bit one leaves mark slots unset
        config.setUseSequence1Mark(true);
        RunTaskContext c = groupContext(new OmrOperationNeopost(), config);
        assertThrows(PDFTerminatorException.class, () -> new OmrOperationNeopost().operate(c));
        // The operation threw before anything was saved, so the document the context opened is
        // closed here.
        c.pdfBoxProcessor.closeDocument();
    }

    @Test
    void omrPitneyBowesDrawsTheBasicMarks() throws Exception {
        hu.briletix.pdfterminator.operation.folderinserter.omr.pitneybowes.Config config = new hu.briletix.pdfterminator.operation.folderinserter.omr.pitneybowes.Config();
        // With the address page not last, no reversal happens, so page 0 is the first sheet of the
        // group.
        config.setIsAddressPageLast(false);
        RunTaskContext c = groupContext(new OmrOperationPitneyBowes(), config);
        new OmrOperationPitneyBowes().operate(c);
        try (PDDocument doc = save(c)) {
            // x is probed 1 mm into the line. y is the first mark, measured below the label
            // position, and each following slot is one line distance lower.
            float x = config.getPosX() + 1, y = config.getPosY() - config.getFirstMarkFromLabel(), d = config.getLineDistance();
            BufferedImage first = render(doc, 0);
            // benchmark, safety, no end of content, begin of content (blank), parity, retiming
            assertTrue(dark(first, x, y));
            assertTrue(dark(first, x, y - d));
            assertTrue(dark(first, x, y - 2 * d));
            assertFalse(dark(first, x, y - 3 * d));
            assertTrue(dark(first, x, y - 5 * d));
            BufferedImage last = render(doc, 2);
            // On the last sheet the third and fourth slots swap compared with the first sheet: the
            // third is blank and the fourth is marked.
            assertFalse(dark(last, x, y - 2 * d));
            assertTrue(dark(last, x, y - 3 * d));
        }
    }

    /** The first mark of both OMR operations, at a position given in tenths of a millimetre. */
    @Test
    void omrMarksKeepTheFractionOfTheirPosition() throws Exception {
        hu.briletix.pdfterminator.operation.folderinserter.omr.neopost.Config neopost = new hu.briletix.pdfterminator.operation.folderinserter.omr.neopost.Config();
        neopost.setPosY(281.7f);
        RunTaskContext c = groupContext(new OmrOperationNeopost(), neopost);
        new OmrOperationNeopost().operate(c);
        try (PDDocument doc = save(c)) {
            // The default first mark lies 5 mm below posY, so 281.7 puts it at 276.7 mm. Dropping
            // the 0.7 mm fraction would move the line about 4 px at 144 dpi, outside the ±1 px
            // probe of dark.
            assertTrue(dark(render(doc, 0), 196, 276.7f));
        }
        hu.briletix.pdfterminator.operation.folderinserter.omr.pitneybowes.Config pitneyBowes = new hu.briletix.pdfterminator.operation.folderinserter.omr.pitneybowes.Config();
        pitneyBowes.setIsAddressPageLast(false);
        pitneyBowes.setPosY(240.7f);
        c = groupContext(new OmrOperationPitneyBowes(), pitneyBowes);
        new OmrOperationPitneyBowes().operate(c);
        try (PDDocument doc = save(c)) {
            // 240.7 gives 235.7 mm for this operation as well, and the same ±1 px probe catches a
            // truncated position.
            assertTrue(dark(render(doc, 0), 196, 235.7f));
        }
    }

    /** Default settings: address page last, so the pages are reversed first; no duplex default in the job. */
    @Test
    void barcodePitneyBowesReversesThePagesAndEncodesSheetNumberCountAndSequence() throws Exception {
        RunTaskContext c = groupContext(new BarcodeOperationPitneyBowes(), new hu.briletix.pdfterminator.operation.folderinserter.barcode.pitneybowes.Config());
        new BarcodeOperationPitneyBowes().operate(c);
        try (PDDocument doc = save(c)) {
            // After reversal the last source page, Page 3, is first and Page 1 is last. The
            // barcodes number the sheets in this reversed order.
            assertTrue(text(doc, 0).contains("Page 3"));
            assertTrue(text(doc, 2).contains("Page 1"));
            // 14 zeros, stop/feed 0, sheet number, sheet count, sequence; 8 x 46 mm at 194, 240 mm
            assertEquals("000000000000000130", decode(doc, 0, 194, 240, 8, 46));
            // In the last three digits of each code, page 0 gives sheet 1 of 3 with sequence 0,
            // and page 2 gives sheet 3 of 3 with sequence 2.
            assertEquals("000000000000000332", decode(doc, 2, 194, 240, 8, 46));
        }
    }

    @Test
    void barcodePitneyBowesDrawsADatamatrix() throws Exception {
        hu.briletix.pdfterminator.operation.folderinserter.barcode.pitneybowes.Config config = new hu.briletix.pdfterminator.operation.folderinserter.barcode.pitneybowes.Config();
        config.setIsAddressPageLast(false);
        config.setBarcodeType(hu.briletix.pdfterminator.operation.folderinserter.barcode.pitneybowes.Config.BarcodeType.TWO_D_DATAMATRIX);
        RunTaskContext c = groupContext(new BarcodeOperationPitneyBowes(), config);
        new BarcodeOperationPitneyBowes().operate(c);
        try (PDDocument doc = save(c)) {
            // The matrix is 8 by 8 mm. On page 1 the same digit layout gives sheet 2 of 3 with
            // sequence 1, ending in 231.
            assertEquals("000000000000000231", decode(doc, 1, 194, 240, 8, 8));
        }
    }

    /** AFTER_PRINT_GROUP: the group PDF is copied under the name the field gives. */
    @Test
    void archiveCopiesTheGroupPdfNamedByAField() throws Exception {
        hu.briletix.pdfterminator.operation.archive.folder.Config config = new hu.briletix.pdfterminator.operation.archive.folder.Config();
        config.setFolder(dir.resolve("archive").toFile());
        // FIELD[ugyiratszam] takes the name from the document's field, so the archived file is
        // UI-1.pdf in the new archive folder.
        config.setFileNamePattern("FIELD[ugyiratszam]");
        RunTaskContext c = groupContext(new ArchiveFolderOperation(), config);
        // The context's document is closed before archiving, and the operation copies the group's
        // PDF file. Three pages arriving shows the whole group PDF was copied.
        c.pdfBoxProcessor.closeDocument();
        new ArchiveFolderOperation().operate(c);
        File archived = dir.resolve("archive/UI-1.pdf").toFile();
        try (PDDocument doc = PDDocument.load(archived)) {
            assertEquals(3, doc.getNumberOfPages());
        }
    }

    /** AFTER_PRINT: one line per printed document, running number first. */
    @Test
    void exportCsvWritesTheFieldsOfTheDocuments() throws Exception {
        hu.briletix.pdfterminator.operation.export.csv.Config config = new hu.briletix.pdfterminator.operation.export.csv.Config();
        config.setFolderName(dir.toString());
        config.setFileName("export.csv");
        config.setFieldNameList(Arrays.asList("ugyiratszam", DataSourceXml.SYSTEM_FIELD_FILENAME));
        // The export needs no open PDF, only the run with its document list, the job, the data
        // source and the criterion.
        RunTaskContext c = new RunTaskContext(new RunContext(job, new ArrayList<>(Arrays.asList(dd)), RunContext.RunMode.NOPRINT));
        c.jobConfigDocument = job;
        c.ds = ds;
        c.currentCriteria = criteria(new ExportCsvOperation(), config);
        new ExportCsvOperation().operate(c);
        // The operation adds a 14-digit stamp to the configured base name, so the file is found by
        // pattern rather than by its exact name.
        File[] files = dir.toFile().listFiles((d, n) -> n.matches("export-\\d{14}\\.csv"));
        assertEquals(1, files.length);
        // The running number 1 comes first, then the listed fields in order, separated by
        // semicolons. The file is read in the platform's default charset.
        assertEquals("1;UI-1;" + pdf.getPath(), Files.readString(files[0].toPath(), Charset.defaultCharset()).trim());
    }

    @Test
    void execRunsTheCommandLine() throws Exception {
        File marker = dir.resolve("ran").toFile();
        hu.briletix.pdfterminator.operation.exec.Config config = new hu.briletix.pdfterminator.operation.exec.Config();
        // The command line runs through the operating system, so the test needs touch and false on
        // the path. The marker file shows that the command ran.
        config.setCmdLine("touch " + marker.getPath());
        RunTaskContext c = documentContext(new ExecOperation(), config);
        new ExecOperation().operate(c);
        assertTrue(marker.exists());
        // false exits with a nonzero status, which the operation reports as a
        // PDFTerminatorException.
        config.setCmdLine("false");
        assertThrows(PDFTerminatorException.class, () -> new ExecOperation().operate(c));
    }

    /**
     * Merge-stage operations get a ProcessContext that has only the data source, the job and the
     * criterion, with no PDF or page controls.
     */
    ProcessContext processContext(Operation operation, OperationBaseConfig config) {
        ProcessContext c = new ProcessContext();
        c.ds = ds;
        c.jobConfig = job;
        c.currentCriteria = criteria(operation, config);
        return c;
    }

    /** AFTER_MERGE: the script's operate gets the process context. */
    @Test
    void javascriptRunsTheOperateFunctionOfTheScript() throws Exception {
        File script = dir.resolve("op.js").toFile();
        // The script finds the first document through the data source and writes the job's name
        // into ugyiratszam. That shows both context.ds and context.jobConfig reach the script.
        Files.writeString(script.toPath(), "function operate(context) {\n"
                + "  var dd = context.ds.getDocumentDataList().get(0);\n"
                + "  context.ds.getFieldByName(dd, 'ugyiratszam').setAsString('js:' + context.jobConfig.getName());\n"
                + "}\n");
        hu.briletix.pdfterminator.operation.javascript.Config config = new hu.briletix.pdfterminator.operation.javascript.Config();
        config.setJsFile(script);
        new JavascriptOperation().operate(processContext(new JavascriptOperation(), config));
        assertEquals("js:" + job.getName(), ds.getFieldByName(dd, "ugyiratszam").getAsString());
    }

    /** AFTER_MERGE: the tracking number of the case number, from the CSV files of the folder (a trailing blank line is passed over). */
    @Test
    void ragszamAspTakesTheNumberFromTheCsvFiles() throws Exception {
        Path csvDir = Files.createDirectories(dir.resolve("csv"));
        // The file is encoded in cp1250 with a header row. Only the UI-1 row matches the
        // document's case number. The UI-2 row and the final empty line must not cause a failure.
        Files.write(csvDir.resolve("posta.csv"), "Ügyiratszám;Név;Ragszám\nUI-1;Árvíztűrő;RL 1234-0000/00420\nUI-2;x;RL9\n\n"
                .getBytes(Charset.forName("cp1250")));
        hu.briletix.pdfterminator.operation.ragszam.asp.Config config = new hu.briletix.pdfterminator.operation.ragszam.asp.Config();
        config.setDirName(csvDir.toString());
        config.setUgyiratszamFieldName("ugyiratszam");
        new AddRagszamAspOperation().operate(processContext(new AddRagszamAspOperation(), config));
        // The spaces, the dash and the slash in RL 1234-0000/00420 are dropped, leaving
        // RL1234000000420.
        assertEquals("RL1234000000420", ds.getFieldByName(dd, AddRagszamOperation.FIELD_RAGSZAM).getAsString());
    }
}
