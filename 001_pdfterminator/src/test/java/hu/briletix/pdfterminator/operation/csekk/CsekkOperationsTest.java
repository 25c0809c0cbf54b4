/*
 * Runs each csekk operation and the slip miner against PDFs and data built in the test itself.
 * Each test makes a job, a data source with fields, a document row and a one-page PDF, then wraps
 * them in a RunTaskContext. It runs one operation or the CsekkMiner, then checks the page count,
 * the extracted page text and the image count. The shared context field must hold every document a
 * test opens, because close() releases only that one after the test. The sheet tests replace the
 * job shown in JobConfigManagerV2 for the duration of the call.
 */
package hu.briletix.pdfterminator.operation.csekk;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hu.briletix.pdfterminator.application.Application;
import hu.briletix.pdfterminator.common.Snippet;
import hu.briletix.pdfterminator.criteria.Criteria;
import hu.briletix.pdfterminator.datasource.DataSourceXml;
import hu.briletix.pdfterminator.datasource.DocumentData;
import hu.briletix.pdfterminator.datasource.Field;
import hu.briletix.pdfterminator.datasource.FieldDef;
import hu.briletix.pdfterminator.exception.PDFTerminatorException;
import hu.briletix.pdfterminator.job.config.v2.JobConfigManagerV2;
import hu.briletix.pdfterminator.job.config.v2.JobConfigV2;
import hu.briletix.pdfterminator.operation.OperationBaseConfig;
import hu.briletix.pdfterminator.operation.csekk.asp.AddAspCsekkOperation;
import hu.briletix.pdfterminator.operation.csekk.asp.AspCsekkAdat;
import hu.briletix.pdfterminator.operation.csekk.asp.AspPrintFilterDataModel;
import hu.briletix.pdfterminator.operation.csekk.asp.CsekkMiner;
import hu.briletix.pdfterminator.operation.csekk.asp.CsekkMinerConfig;
import hu.briletix.pdfterminator.operation.csekk.config.SzamlaszamConfig;
import hu.briletix.pdfterminator.operation.csekk.page.AddPageCsekkOperation;
import hu.briletix.pdfterminator.operation.csekk.sheet.AddSheetCsekkOperation;
import hu.briletix.pdfterminator.pdf.PdfBoxProcessor;
import hu.briletix.pdfterminator.print.PageControl;
import hu.briletix.pdfterminator.print.PrintControl;
import hu.briletix.pdfterminator.print.RunContext;
import hu.briletix.pdfterminator.print.RunTaskContext;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType0Font;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The four csekk operations on PDFs made here, with the layouts, accounts, miner config and QR
 * generator keys shipped in app/ (the tests run in a copy of it) and the QR generator stand-in in ext/.
 */
public class CsekkOperationsTest {

    /**
     * The shipped account configs must hold these numbers. Tests look for them as written in the
     * slip text and, in the OCR line, without the hyphen and followed by eight zeros:
     * "11773009-12345676" becomes "117730091234567600000000".
     */
    static final String ACCOUNT = "11773009-12345676";
    static final String ACCOUNT_EPITMENYADO = "11773009-12345683";
    static final String ACCOUNT_KOMMUNALIS = "11773009-12345690";

    /**
     * JUnit gives each test a fresh directory. The job's snippet and data files, the generated
     * input PDFs and the account file of the repair test all live under it.
     */
    @TempDir
    Path dir;

    /**
     * Left null by tests that open no PDF, so close() skips them.
     */
    RunTaskContext context;

    /**
     * The null check on the class loader keeps Application.init() to one run per JVM, even when
     * another test class has already started the application.
     */
    @BeforeAll
    static void init() throws Exception {
        // the generator classes are loaded from ext/ by the class loader start-up builds; the
        // locale start-up sets is put back for the other tests of this JVM
        if (Application.getUcl() == null) {
            java.util.Locale locale = java.util.Locale.getDefault();
            Application.init();
            java.util.Locale.setDefault(locale);
        }
    }

    /**
     * Releases the PDFBox document of the last context a test built. A test that builds two
     * contexts closes the first one itself.
     */
    @AfterEach
    void close() throws IOException {
        if (context != null) {
            context.pdfBoxProcessor.closeDocument();
        }
    }

    /**
     * PRINT mode with the amount written "13 500". The printed digits drop the space, and the
     * words appear on both halves of the slip.
     */
    @Test
    void addCsekkFillsTheSlipOnTheCurrentPageFromTheDocumentFields() throws Exception {
        Config config = new Config();
        config.setCsekkLayoutConfigName("Csekk (QR, MP01)");
        config.setSzamlaszamConfigName("Minta Önkormányzat");
        context = context(csekkFields("13 500"), config, RunContext.RunMode.PRINT, "Számla 2024/17");

        new AddCsekkOperation().operate(context);

        PDDocument doc = context.pdfBoxProcessor.getDocument();
        // The page count stays at one, because this operation draws on the current page instead of
        // appending a new one.
        assertEquals(1, doc.getNumberOfPages());
        String text = text(doc, 1);
        assertTrue(text.contains("Számla 2024/17"), text);
        assertEquals(2, count(text, "*Tizenháromezer-ötszáz*"), text); // once on the stub, once on the receipt
        assertTrue(text.contains("***13500***"), text);
        assertTrue(text.contains(ACCOUNT) && text.contains("Minta Önkormányzat"), text);
        assertTrue(text.contains("Kiss Péter") && text.contains("Mintaváros") && text.contains("Fő utca 1.") && text.contains("1234"), text);
        assertTrue(text.contains("Vízdíj 2024. május"), text);
        // OCR lines: amount and payer id, then account, TC code, the account's real manufacturer code (printing)
        assertTrue(text.contains("000013500 000000000012345678901234"), text);
        assertTrue(text.contains("117730091234567600000000 51 230 "), text);
        // Printing leaves out the sample marking that the preview test expects.
        assertFalse(text.contains("Minta Dokumentum"), text);
        // The slip adds exactly one image XObject to the page.
        assertEquals(1, images(doc.getPage(0)));
        // the serial number and the QR data are logged
        String serialLog = Files.readString(Path.of(Application.getLogDir(), "sorszam-log-" + CsekkIdGenerator.FILE_DATE + ".csv"));
        assertTrue(serialLog.contains(";51;230;" + ACCOUNT + ";"), serialLog);
        // The QR log is read as windows-1250; another charset would garble the Hungarian text.
        assertTrue(Files.readString(Path.of(QrGen.QR_LOG_FILE_NAME), java.nio.charset.Charset.forName("windows-1250")).contains(";\"MP01\";"));
    }

    /**
     * With an amount of 999, the operation must return without drawing anything: no image and no
     * account number on the page.
     */
    @Test
    void addCsekkSkipsAmountsBelowTheMinimum() throws Exception {
        Config config = new Config();
        config.setCsekkLayoutConfigName("Csekk (QR, MP01)");
        config.setSzamlaszamConfigName("Minta Önkormányzat");
        context = context(csekkFields("999"), config, RunContext.RunMode.PRINT, "Számla");

        new AddCsekkOperation().operate(context);

        assertEquals(0, images(context.pdfBoxProcessor.getDocument().getPage(0)));
        assertFalse(text(context.pdfBoxProcessor.getDocument(), 1).contains(ACCOUNT));
    }

    /**
     * An unknown account config name must fail with a PDFTerminatorException whose message repeats
     * the name.
     */
    @Test
    void addCsekkNamesAnUnknownAccountConfig() throws Exception {
        Config config = new Config();
        config.setCsekkLayoutConfigName("Csekk (QR, MP01)");
        config.setSzamlaszamConfigName("nincs ilyen");
        context = context(csekkFields("13500"), config, RunContext.RunMode.PRINT, "Számla");

        PDFTerminatorException ex = assertThrows(PDFTerminatorException.class, () -> new AddCsekkOperation().operate(context));
        assertTrue(ex.getMessage().contains("nincs ilyen"));
    }

    /**
     * With OnPage.FIRST, a slip page is inserted before the original page. The current index moves
     * to 1, so later steps still work on the original page, and that page keeps its own
     * PageControl object at its new index. The check runs for the document-field operation in
     * PRINT mode and for the page-text operation in PREVIEW mode.
     */
    @Test
    void csekkOnANewFirstPageLeavesEachPageWithItsOwnControl() throws Exception {
        Config config = new Config();
        config.setCsekkLayoutConfigName("Csekk (QR, MP01)");
        config.setSzamlaszamConfigName("Minta Önkormányzat");
        config.setOnPage(Config.OnPage.FIRST);
        context = context(csekkFields("13500"), config, RunContext.RunMode.PRINT, "Számla");
        PageControl original = context.documentPrintControl.getPageControll(0);
        new AddCsekkOperation().operate(context);
        assertEquals(1, context.currentPageIndex);
        assertSame(original, context.documentPrintControl.getPageControll(1));
        // Closed here because the context field is about to be replaced and close() would only
        // reach the second document.
        context.pdfBoxProcessor.closeDocument();

        hu.briletix.pdfterminator.operation.csekk.page.Config pageConfig = pageCsekkConfig();
        pageConfig.setOnPage(hu.briletix.pdfterminator.operation.csekk.page.Config.OnPage.FIRST);
        DataSourceXml ds = ds(job());
        // Adds the document row to ds, so the short context overload finds it at index 0.
        doc(ds);
        context = context(ds, pageConfig, RunContext.RunMode.PREVIEW, "Név: Nagy Anna", "Azonosító: 4711", "Fizetendő: 4 200 Ft");
        original = context.documentPrintControl.getPageControll(0);
        new AddPageCsekkOperation().operate(context);
        assertEquals(1, context.currentPageIndex);
        assertSame(original, context.documentPrintControl.getPageControll(1));
    }

    /**
     * An unset TC code gives null, not zero.
     */
    @Test
    void tcKodIntIsNullWhileTheCodeIsUnset() {
        assertNull(new CsekkData().getTcKodInt());
    }

    /**
     * With OnPage.AFTER, the slip goes on a new second page. The print control gains a matching
     * page control, and the original page gets no image.
     */
    @Test
    void addPageCsekkReadsThePageTextAndPutsTheSlipOnANewPageAfterIt() throws Exception {
        hu.briletix.pdfterminator.operation.csekk.page.Config config = pageCsekkConfig();
        config.setOnPage(hu.briletix.pdfterminator.operation.csekk.page.Config.OnPage.AFTER);
        DataSourceXml ds = ds(job());
        doc(ds);
        context = context(ds, config, RunContext.RunMode.PREVIEW,
                "Fizetési értesítő", "Név: Nagy Anna", "Azonosító: 4711", "Fizetendő: 4 200 Ft");

        new AddPageCsekkOperation().operate(context);

        PDDocument doc = context.pdfBoxProcessor.getDocument();
        assertEquals(2, doc.getNumberOfPages());
        assertEquals(2, context.documentPrintControl.getPageCount());
        assertEquals(0, images(doc.getPage(0)));
        assertEquals(1, images(doc.getPage(1)));
        String text = text(doc, 2);
        assertTrue(text.contains("*Négyezer-kettőszáz*") && text.contains("***4200***"), text);
        assertTrue(text.contains(ACCOUNT_KOMMUNALIS) && text.contains("Mintaváros Önkormányzata") && text.contains("Kommunális adó"), text);
        assertTrue(text.contains("Nagy Anna") && text.contains("Kossuth utca 2.") && text.contains("Szemétszállítás"), text);
        // outside printing the slip is a sample: manufacturer code 1 in the OCR line, "Minta Dokumentum" on it
        assertTrue(text.contains("000004200 000000000000000000004711"), text);
        assertTrue(text.contains("117730091234569000000000 51 001 "), text);
        // Whitespace is removed before the check, because extraction may split or space the
        // marking differently.
        assertTrue(flat(text).contains("MintaDokumentum"), text);
    }

    /**
     * One sheet page is appended per counted sheet, each page holding two blank slips for the
     * configured account.
     */
    @Test
    void addSheetCsekkAppendsBlankSlipsForTheAccount() throws Exception {
        hu.briletix.pdfterminator.operation.csekk.sheet.Config config = new hu.briletix.pdfterminator.operation.csekk.sheet.Config();
        config.setCsekkLayoutConfigName("Csekk ív (összeg nélkül)");
        config.setSzamlaszamConfigName("Minta Önkormányzat építményadó");
        config.setSheetType(1); // two slips a page
        JobConfigV2 job = job();
        // Two sheets plus the one-page letter give the three pages checked below.
        job.getSortAndFilterConfig().setSheetCountMax(2);
        operateSheet(job, config);

        PDDocument doc = context.pdfBoxProcessor.getDocument();
        assertEquals(3, doc.getNumberOfPages());
        assertEquals(3, context.documentPrintControl.getPageCount());
        // Pages 2 and 3 are the appended ones. text() counts pages from 1, while getPage counts
        // from 0, hence p - 1 further down.
        for (int p = 2; p <= 3; p++) {
            String text = text(doc, p);
            assertEquals(4, count(text, ACCOUNT_EPITMENYADO), text); // stub and receipt of both
            assertTrue(text.contains("Építményadó beszedési számla") && text.contains("CSEKK_POSITION_0") && text.contains("CSEKK_POSITION_1"), text);
            // Without an amount, no asterisk-framed figure is printed.
            assertFalse(text.contains("***"), text);
            // no amount, no payer id (TC 54)
            assertTrue(text.contains("117730091234568300000000 54 230 "), text);
            assertEquals(2, images(doc.getPage(p - 1)));
        }
    }

    /** Runs the sheet operation on a document of the job; the slip count comes from the job shown in the main window. */
    private void operateSheet(JobConfigV2 job, hu.briletix.pdfterminator.operation.csekk.sheet.Config config) throws Exception {
        DataSourceXml ds = ds(job);
        context = context(job, ds, doc(ds), config, RunContext.RunMode.PRINT, "Kísérőlevél");
        // The sheet operation reads the slip count from the job currently shown, so the test job
        // is put there. The finally block puts the earlier job back even if the operation throws.
        JobConfigManagerV2 jobs = JobConfigManagerV2.getCurrentInstance();
        JobConfigV2 shown = jobs.getCurrentJobConfig();
        jobs.setCurrentJobConfig(job);
        try {
            new AddSheetCsekkOperation().operate(context);
        } finally {
            jobs.setCurrentJobConfig(shown);
        }
    }

    /**
     * A layout made for printed amounts still gets no amount on a sheet; six asterisks stand in
     * the amount fields instead.
     */
    @Test
    void addSheetCsekkWithALayoutThatPrintsTheAmountLeavesTheAmountBlank() throws Exception {
        hu.briletix.pdfterminator.operation.csekk.sheet.Config config = new hu.briletix.pdfterminator.operation.csekk.sheet.Config();
        config.setCsekkLayoutConfigName("Csekk (QR, MP01)");
        config.setSzamlaszamConfigName("Minta Önkormányzat építményadó");
        JobConfigV2 job = job();
        // One sheet, so the only appended page is page 2.
        job.getSortAndFilterConfig().setSheetCountMax(1);
        operateSheet(job, config);

        String text = text(context.pdfBoxProcessor.getDocument(), 2);
        assertEquals(2, count(text, "******"), text); // stub and receipt
        assertEquals(2, count(text, ACCOUNT_EPITMENYADO), text);
    }

    /**
     * The notice mined by mine() yields three entries, in text order: the balance line and one
     * deadline for the first tax, then one deadline for the second tax.
     */
    @Test
    void minerReadsTheAspSlipsFromTheDocumentText() throws Exception {
        JobConfigV2 job = job();
        DataSourceXml ds = ds(job);
        DocumentData dd = doc(ds);
        List<AspCsekkAdat> list = mine(job, ds, dd, "1234567", "510001234567000");

        assertEquals(3, list.size());
        AspCsekkAdat balance = list.get(0);
        assertEquals("Építményadó", balance.getSzamlaNeve());
        assertEquals(ACCOUNT_EPITMENYADO, balance.getSzamlaszam());
        // A balance line with no date takes the word "Számlaegyenleg" as its deadline.
        assertEquals("Számlaegyenleg", balance.getHatarido());
        // Spaces inside amounts are removed: "12 000" becomes "12000".
        assertEquals("12000", balance.getOsszeg());
        assertEquals("1234567", balance.getAzonosito());
        assertEquals("510001234567000", balance.getBefazon());
        // Each entry records the document's id field, which is field 0 set by doc().
        assertEquals(dd.getFields().get(0).getAsString(), balance.getIdDocument());
        assertEquals("2024.03.15", list.get(1).getHatarido());
        assertEquals("6000", list.get(1).getOsszeg());
        assertEquals("Magánszemélyek kommunális adója", list.get(2).getSzamlaNeve());
        assertEquals(ACCOUNT_KOMMUNALIS, list.get(2).getSzamlaszam());
        assertEquals("2024.03.15", list.get(2).getHatarido());
        assertEquals("17000", list.get(2).getOsszeg());
        // The miner saves its results as csekkek.xml in a folder named after the miner class, next
        // to the job's data.xml.
        assertTrue(new File(job.getDataXml()).getParentFile().toPath()
                .resolve(CsekkMiner.class.getName()).resolve("csekkek.xml").toFile().exists());
    }

    /**
     * The payer id contains 7654321 while the taxpayer number is 1234567. Mining must fail, and
     * the root cause must name the foreign number.
     */
    @Test
    void minerRejectsAPayerIdOfAnotherTaxpayer() throws Exception {
        JobConfigV2 job = job();
        DataSourceXml ds = ds(job);
        PDFTerminatorException ex = assertThrows(PDFTerminatorException.class,
                () -> mine(job, ds, doc(ds), "1234567", "510007654321000"));
        assertTrue(ExceptionUtils.getRootCause(ex).getMessage().contains("7654321"), ExceptionUtils.getStackTrace(ex));
    }

    /**
     * Decimal comma amounts lose their fraction: "6 000,50" becomes "6000". A balance line that
     * carries a date keeps the date in its deadline text.
     */
    @Test
    void minerReadsDecimalCommaAmountsWithTheShippedAndTheBuiltInDeadlinePatterns() throws Exception {
        String text = String.join("\n", "AdozoMutato:1234567", "Építményadó (" + ACCOUNT_EPITMENYADO + ") egyenlegéről",
                "Számlaegyenleg (2024.01.01) 12 000,00", "2024.03.15 napjáig pótlékmentesen fizethető 6 000,50",
                "Számla befizetőazonosító: 510001234567000");
        // The shipped config object is changed in place. The second pass sets an empty pattern
        // list, so it relies on the miner's built-in deadline patterns.
        CsekkMinerConfig config = CsekkMiner.getConfigList().get(0);
        for (List<String> patterns : List.of(config.getHataridoPatterns(), List.<String>of())) {
            config.setHataridoPatterns(patterns);
            assertEquals(List.of("Számlaegyenleg (2024.01.01) 12000", "2024.03.15 6000"), new CsekkMiner()
                    .processEgyenlegkozloCsekkAdatokSorted(config, text).stream().map(cs -> cs.getHatarido() + " " + cs.getOsszeg()).toList());
        }
    }

    /**
     * Runs both line layouts on text with a date-only line. Only the deadline that carries an
     * amount becomes an entry, and it takes the tax name and account from the first header.
     */
    @Test
    void minerLineLayoutsGiveTheFirstHeaderToTheFirstDeadlineWithAnAmount() throws Exception {
        // the date line matches layout 1's deadline pattern without an amount; layout 2 meets no balance line
        String text = String.join("\n", "AdozoMutato:1234567", "Kelt: 2024.02.01",
                "Építményadó (" + ACCOUNT_EPITMENYADO + ") egyenlegéről", "2024.03.15 napjáig pótlékmentesen fizethető 6 000");
        CsekkMinerConfig config = new CsekkMinerConfig();
        config.setTableHeaderPattern("(egyenlegéről)");
        config.setAdonemPattern("^(.*?) \\(");
        config.setSzamlaszamPattern("\\(([\\d-]+)\\)");
        config.setAzonosito("AdozoMutato:(\\d+)");
        // An empty pattern list, so the single deadline pattern set next is the one in use.
        config.setHataridoPatterns(List.of());
        config.setHataridoPattern("(\\d{4}\\.\\d{2}\\.\\d{2})");
        CsekkMiner miner = new CsekkMiner();
        // Layout 2 runs before the amount pattern is set and layout 1 after. Both must give the
        // same single entry.
        List<AspCsekkAdat> two = miner.processEgyenlegkozloCsekkAdatok2(config, text);
        config.setFizetendoPattern("fizethető ([\\d ]+)");
        for (List<AspCsekkAdat> list : List.of(miner.processEgyenlegkozloCsekkAdatok1(config, text), two)) {
            assertEquals(List.of("Építményadó " + ACCOUNT_EPITMENYADO + " 2024.03.15 6000 1234567"), list.stream().map(cs ->
                    cs.getSzamlaNeve() + " " + cs.getSzamlaszam() + " " + cs.getHatarido() + " " + cs.getOsszeg() + " " + cs.getAzonosito()).toList());
        }
    }

    /**
     * Loading the account list repairs entries that lack an address and writes the file back,
     * keeping the entry marked inactive.
     */
    @Test
    void accountConfigRepairKeepsTheInactiveAccountsInTheFile() throws Exception {
        Path file = dir.resolve("operations/csekk/csekk_szamlaszamok.config.xml");
        Files.createDirectories(file.getParent());
        Files.writeString(file, "<szamlak><szamla name=\"Régi\"><szamlaszam>" + ACCOUNT + "</szamlaszam></szamla>"
                + "<szamla name=\"Megszűnt\" active=\"false\"><szamlaszam>" + ACCOUNT_KOMMUNALIS + "</szamlaszam></szamla></szamlak>");
        // a class loader of its own loads the accounts anew, from the folder config.dir names; the old
        // entry has no address, so the loaded list is saved back
        List<URL> urls = new ArrayList<>();
        // Every class path entry becomes a URL, so a fresh loader can define its own copy of
        // SzamlaszamConfig with fresh static state.
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
            urls.add(new File(entry).toURI().toURL());
        }
        // Read when the class is initialised, so it is set before loading. It is cleared in
        // finally so other tests use the default folder.
        System.setProperty("config.dir", dir.toString());
        // With the platform loader as parent, the application classes come from the new loader and
        // not from the copy this JVM has already initialised.
        try (URLClassLoader loader = new URLClassLoader(urls.toArray(new URL[0]), ClassLoader.getPlatformClassLoader())) {
            // Passing true runs the static initialiser, which loads and saves the accounts.
            Class.forName(SzamlaszamConfig.class.getName(), true, loader);
        } finally {
            System.clearProperty("config.dir");
        }
        String saved = Files.readString(file);
        // The repaired file gains an empty address element and still lists the inactive account.
        assertTrue(saved.contains("<cim></cim>") && saved.contains("Megszűnt") && saved.contains(ACCOUNT_KOMMUNALIS), saved);
    }

    /**
     * The mined slips are filtered and appended one per page after the one-page notice, with the
     * address taken from the cimzes field.
     */
    @Test
    void addAspCsekkAppendsPagesWithTheFilteredMinedSlips() throws Exception {
        JobConfigV2 job = job();
        DataSourceXml ds = ds(job, "cimzes");
        DocumentData dd = doc(ds, "cimzes", "Nagy Anna\nMintaváros\nKossuth utca 2.\n1234");
        mine(job, ds, dd, "1234567", "510001234567000");
        AspPrintFilterDataModel filter = new AspPrintFilterDataModel();
        // The tax types are not filtered, so only the deadline filter below applies.
        filter.setAdonemSzures(false);
        filter.setHataridokKihagyasa(true); // the selected deadlines are left out
        // Leaving out "Számlaegyenleg" drops the balance entry. Two slips remain, giving pages 2
        // and 3.
        filter.setSelectedHataridok(List.of("Számlaegyenleg"));
        job.setAspPrintFilterDataModel(filter);
        hu.briletix.pdfterminator.operation.csekk.asp.Config config = new hu.briletix.pdfterminator.operation.csekk.asp.Config();
        config.setCsekkLayoutConfigName("Csekk (QR, MP01)");
        // One slip at the bottom of each appended A4 page, so each page has one image.
        config.setUseA4OneCSekkBottom(true);
        context = context(job, ds, dd, config, RunContext.RunMode.PRINT, "Egyenlegközlő");

        new AddAspCsekkOperation().operate(context);

        PDDocument doc = context.pdfBoxProcessor.getDocument();
        assertEquals(3, doc.getNumberOfPages());
        String first = text(doc, 2), second = text(doc, 3);
        // Checked with whitespace removed, because the label and the date may be spaced apart in
        // the extracted text.
        assertTrue(first.contains("*Hatezer*") && first.contains(ACCOUNT_EPITMENYADO) && flat(first).contains("határidő:2024.03.15"), first);
        assertTrue(second.contains("*Tizenhétezer*") && second.contains(ACCOUNT_KOMMUNALIS), second);
        for (String text : List.of(first, second)) {
            assertTrue(text.contains("Nagy Anna") && text.contains("Kossuth utca 2.") && flat(text).contains("mutató:1234567"), text);
            // The 15-digit payer id, padded with nine leading zeros to 24 digits, appears in the
            // OCR line.
            assertTrue(text.contains(" 000000000510001234567000 "), text);
        }
        assertEquals(1, images(doc.getPage(1)));
        assertEquals(1, images(doc.getPage(2)));
    }

    // --- inputs made here

    JobConfigV2 job() {
        // The data file lies in a work folder under the temp directory; the miner uses that folder
        // for its output.
        JobConfigV2 job = new JobConfigV2();
        job.setName("csekk");
        job.setSnippetXml(dir.resolve("snippets.xml").toString());
        job.setDataXml(dir.resolve("work").resolve("data.xml").toString());
        return job;
    }

    /** A per-page slip whose amount, payer id and name are read from the page text: "Fizetendő: n Ft", "Azonosító: n", "Név: name". */
    public static hu.briletix.pdfterminator.operation.csekk.page.Config pageCsekkConfig() {
        hu.briletix.pdfterminator.operation.csekk.page.Config config = new hu.briletix.pdfterminator.operation.csekk.page.Config();
        config.setCsekkLayoutConfigName("Csekk (QR, P1)");
        config.setSzamlaszamConfigName("Minta Önkormányzat kommunális adó");
        // Each pattern below reads this field, the page text. Its (?s) form matches the whole
        // text, and "$1" keeps only the group. For example, "Fizetendő: 4 200 Ft" gives "4 200".
        String page = "system.field.documentContent";
        config.setFizetendoField(page);
        config.setFizetendoPattern("(?s).*Fizetendő: ([\\d ]+) Ft.*");
        config.setFizetendoReplacement("$1");
        config.setBefazonField(page);
        config.setBefazonPattern("(?s).*Azonosító: (\\d+).*");
        config.setBefazonReplacement("$1");
        config.setBnField(page);
        config.setBnPattern("(?s).*Név: ([^\\r\\n]+).*");
        config.setBnReplacement("$1");
        // Set without a field or pattern, so these values are used as given.
        config.setBtReplacement("Mintaváros");
        config.setBcReplacement("Kossuth utca 2.");
        config.setBiReplacement("1234");
        config.setKozlemenyReplacement("Szemétszállítás");
        // constants (no pattern); they replace the names on this slip only
        config.setSzlatulReplacement("Mintaváros Önkormányzata");
        config.setSzlanevReplacement("Kommunális adó");
        return config;
    }

    /** The job's fields: the system fields and the given ones. */
    static DataSourceXml ds(JobConfigV2 job, String... fieldNames) {
        DataSourceXml ds = new DataSourceXml(job);
        for (String name : fieldNames) {
            // The last argument is the list size before adding: the position the new def takes
            // after the system fields.
            ds.addFieldDef(new FieldDef(name, name, 0, Snippet.DataType.STRING, "", ds.getFieldDefList().size()));
        }
        return ds;
    }

    /** A document of ds with the given field name, value pairs. */
    static DocumentData doc(DataSourceXml ds, String... values) {
        // One empty Field per def, so by-name lookups find a slot for every field, including the
        // system fields.
        DocumentData dd = new DocumentData();
        dd.setFields(new ArrayList<>());
        ds.getFieldDefList().forEach(fd -> dd.getFields().add(new Field("")));
        // A nanoTime-based id keeps rows from different calls distinct.
        ds.getFieldByName(dd, DataSourceXml.SYSTEM_FIELD_ID).setAsString("doc-" + System.nanoTime());
        // Values come in name, value pairs. An odd count fails at values[i + 1].
        for (int i = 0; i < values.length; i += 2) {
            ds.getFieldByName(dd, values[i]).setAsString(values[i + 1]);
        }
        // Registered with ds, so the short context overload and the miner find the row there.
        ds.getDocumentDataList().add(dd);
        return dd;
    }

    DataSourceXml csekkFields(String amount) {
        // The invoice-date field is declared but never given a value, so it stays empty.
        DataSourceXml ds = ds(job(), CsekkData.SNIPPET_NAME_FIZETENDO, CsekkData.SNIPPET_NAME_BEFIZETOAZONOSITO,
                CsekkData.SNIPPET_NAME_AZONOSITO, CsekkData.SNIPPET_NAME_SZAMLAKELTE, CsekkData.SNIPPET_NAME_BEFIZHATIDO,
                CsekkData.SNIPPET_NAME_BEFIZETO_NEVE, CsekkData.SNIPPET_NAME_BEFIZETO_TELEPULES, CsekkData.SNIPPET_NAME_BEFIZETO_CIM,
                CsekkData.SNIPPET_NAME_BEFIZETO_IRSZ, CsekkData.SNIPPET_NAME_KOZLEMENY, CsekkData.SNIPPET_NAME_JOGCIM);
        doc(ds, CsekkData.SNIPPET_NAME_FIZETENDO, amount,
                CsekkData.SNIPPET_NAME_BEFIZETOAZONOSITO, "12345678901234",
                CsekkData.SNIPPET_NAME_AZONOSITO, "2024/17",
                CsekkData.SNIPPET_NAME_BEFIZHATIDO, "2024-06-30",
                CsekkData.SNIPPET_NAME_BEFIZETO_NEVE, "Kiss Péter",
                CsekkData.SNIPPET_NAME_BEFIZETO_TELEPULES, "Mintaváros",
                CsekkData.SNIPPET_NAME_BEFIZETO_CIM, "Fő utca 1.",
                CsekkData.SNIPPET_NAME_BEFIZETO_IRSZ, "1234",
                CsekkData.SNIPPET_NAME_KOZLEMENY, "Vízdíj 2024. május",
                CsekkData.SNIPPET_NAME_JOGCIM, "Vízdíj");
        return ds;
    }

    /** Mines the text of an ASP balance notice of two taxes into dd's job folder. */
    List<AspCsekkAdat> mine(JobConfigV2 job, DataSourceXml ds, DocumentData dd, String mutato, String befazon) throws Exception {
        // The miner reads the sorted content field. Each tax's header line carries its account in
        // brackets, and its lines follow until the next header.
        ds.getFieldByName(dd, DataSourceXml.SYSTEM_FIELD_DOCUMENT_CONTENT_SORTED).setAsString(String.join("\n",
                "Értesítés az adószámla egyenlegéről", "AdozoMutato:" + mutato,
                "Építményadó (" + ACCOUNT_EPITMENYADO + ") egyenlegéről",
                "Számlaegyenleg 12 000", "2024.03.15 napjáig pótlékmentesen fizethető 6 000",
                "Számla befizetőazonosító: " + befazon,
                "Magánszemélyek kommunális adója (" + ACCOUNT_KOMMUNALIS + ") egyenlegéről",
                "2024.03.15 napjáig pótlékmentesen fizethető 17 000",
                "Számla befizetőazonosító: " + befazon));
        CsekkMiner miner = new CsekkMiner();
        // Loads earlier results from the job's data folder, where processDataXml then saves
        // csekkek.xml.
        miner.loadCsekkekXml(new File(job.getDataXml()).getParentFile());
        return miner.processDataXml(ds, "ASP egyenlegközlő (rendezett kigyűjtéssel)");
    }

    RunTaskContext context(DataSourceXml ds, OperationBaseConfig config, RunContext.RunMode mode, String... pageLines) throws IOException {
        // Uses a new job from job(), not the job ds was made with, and the first document of ds.
        return context(job(), ds, ds.getDocumentDataList().get(0), config, mode, pageLines);
    }

    /** A one page document with the given lines, opened as printing opens it, with one page control a page. */
    RunTaskContext context(JobConfigV2 job, DataSourceXml ds, DocumentData dd, OperationBaseConfig config, RunContext.RunMode mode, String... pageLines) throws IOException {
        // A nanoTime name keeps two contexts in one test from writing the same file.
        File pdf = dir.resolve("input-" + System.nanoTime() + ".pdf").toFile();
        try (PDDocument doc = new PDDocument()) {
            PDPage page = new PDPage(PDRectangle.A4);
            doc.addPage(page);
            try (PDPageContentStream cs = new PDPageContentStream(doc, page)) {
                cs.beginText();
                // A Type0 font loaded from the working directory, so the Hungarian characters on
                // the page can be encoded.
                cs.setFont(PDType0Font.load(doc, new File("fonts/arial.ttf")), 12);
                cs.setLeading(16);
                // Lines start near the top left of the A4 page, 16 points apart.
                cs.newLineAtOffset(60, 780);
                for (String line : pageLines) {
                    cs.showText(line);
                    cs.newLine();
                }
                cs.endText();
            }
            doc.save(pdf);
        }
        // The run holds this single document in the given mode. PREVIEW makes sample slips, as the
        // page-text test checks.
        RunTaskContext c = new RunTaskContext(new RunContext(job, List.of(dd), mode));
        c.pdfBoxProcessor = new PdfBoxProcessor();
        c.pdfBoxProcessor.openDocument(pdf);
        c.documentPrintControl = new PrintControl();
        // One control for the one page. The checks on getPageCount show that operations adding
        // pages add their own controls.
        c.documentPrintControl.addPageControll(new PageControl());
        c.currentCriteria = new Criteria();
        c.currentCriteria.setOperationConfig(config);
        c.jobConfigDocument = job;
        c.jobConfigGroup = job;
        c.ds = ds;
        c.dd = dd;
        return c;
    }

    /**
     * Extracts one page, numbered from 1. Runs of spaces and tabs collapse to one space and
     * newlines stay, so phrases can be matched with single spaces.
     */
    public static String text(PDDocument doc, int page) throws IOException {
        PDFTextStripper stripper = new PDFTextStripper();
        stripper.setStartPage(page);
        stripper.setEndPage(page);
        return stripper.getText(doc).replaceAll("[ \\t]+", " ");
    }

    static int count(String text, String part) {
        // A limit of -1 keeps trailing empty parts, so a match at the very end still counts. For
        // example, "a*b*" split on "*" gives three parts, a count of two. Matches do not overlap.
        return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
    }

    static String flat(String text) {
        // Removes every whitespace character, newlines included.
        return text.replaceAll("\\s", "");
    }

    static int images(PDPage page) throws IOException {
        int n = 0;
        // Counts image XObjects in the page resources only, so form XObjects are ignored.
        for (COSName name : page.getResources().getXObjectNames()) {
            if (page.getResources().getXObject(name) instanceof PDImageXObject) {
                n++;
            }
        }
        return n;
    }
}
