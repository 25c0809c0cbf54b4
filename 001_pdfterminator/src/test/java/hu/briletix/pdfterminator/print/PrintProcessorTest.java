/*
 * Drives the whole path from generated input PDFs to jobs in a CUPS queue. process writes PDFs
 * into the job's input folder and runs JobProcessor, which fills the data XML. printTasks reads
 * the XML's leading documents, starts a PrintProcessor run, runs one group task per document in a
 * thread pool and then finishes the run. The queue helpers read back what the backend wrote. A
 * single static job config is registered before all tests and shared and changed by every test, so
 * each test relies on resetJob restoring its criteria, printer, grouping and sheet limits. Any
 * test that calls queueJobs is skipped, not failed, when the queue is missing.
 */
package hu.briletix.pdfterminator.print;

import hu.briletix.pdfterminator.application.Application;
import hu.briletix.pdfterminator.criteria.Criteria;
import hu.briletix.pdfterminator.datasource.DataSourceXml;
import hu.briletix.pdfterminator.datasource.DocumentData;
import hu.briletix.pdfterminator.exception.PDFTerminatorException;
import hu.briletix.pdfterminator.job.JobProcessor;
import hu.briletix.pdfterminator.job.config.v2.JobConfigManagerV2;
import hu.briletix.pdfterminator.job.config.v2.JobConfigV2;
import hu.briletix.pdfterminator.operation.OperationBaseConfig;
import hu.briletix.pdfterminator.operation.archive.folder.ArchiveFolderOperation;
import hu.briletix.pdfterminator.operation.csekk.asp.AddAspCsekkOperation;
import hu.briletix.pdfterminator.operation.csekk.asp.AspPrintFilterDataModel;
import hu.briletix.pdfterminator.operation.csekk.asp.AspPrintFilterDialog;
import hu.briletix.pdfterminator.operation.csekk.CsekkOperationsTest;
import hu.briletix.pdfterminator.operation.csekk.page.AddPageCsekkOperation;
import hu.briletix.pdfterminator.operation.csekk.page.Config.OnPage;
import hu.briletix.pdfterminator.operation.export.csv.ExportCsvOperation;
import hu.briletix.pdfterminator.operation.folderinserter.omr.neopost.OmrOperationNeopost;
import hu.briletix.pdfterminator.pdf.PdfBoxProcessor;
import hu.briletix.pdfterminator.predicate.AlwaysPredicate;
import hu.briletix.pdfterminator.print.PrintProcessor.PrintGroupTask;
import hu.briletix.pdfterminator.print.RunContext.RunMode;
import hu.briletix.pdfterminator.scheduler.ScheduledJob;

import java.awt.Window;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javax.print.PrintServiceLookup;
import javax.print.attribute.HashPrintServiceAttributeSet;
import javax.print.attribute.standard.PrinterName;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.JSpinner;
import javax.swing.SwingUtilities;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.SerializationUtils;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType0Font;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.quartz.JobBuilder;
import org.quartz.TriggerBuilder;
import org.quartz.impl.JobExecutionContextImpl;
import org.quartz.spi.OperableTrigger;
import org.quartz.spi.TriggerFiredBundle;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

/**
 * Printing and preview of documents processed by the program. A print task runs its buildGroup
 * and printGroup, the code before and after the licence check of PrintGroupTask.run, so the
 * licence check itself is never reached. The printer is the CUPS raw queue "pdft-raw", whose
 * backend writes every job it receives to /var/spool/pdft-raw/(job id).prn.
 */
class PrintProcessorTest {

    static final String QUEUE = "pdft-raw";
    static final File QUEUE_OUTPUT = new File("/var/spool/pdft-raw");

    /**
     * The off option is the None keyword labelled "Off". Each tray label maps to a MediaPosition
     * command, which is how the page setups show which tray was chosen.
     */
    static final String PPD = String.join("\n",
            "*PPD-Adobe: \"4.3\"",
            "*ModelName: \"Test Printer\"",
            "*OpenUI *Duplex/2-Sided Printing: PickOne",
            "*DefaultDuplex: None",
            "*Duplex None/Off: \"<</Duplex false>>setpagedevice\"",
            "*Duplex DuplexNoTumble/Long Edge: \"<</Duplex true/Tumble false>>setpagedevice\"",
            "*CloseUI: *Duplex",
            "*OpenUI *InputSlot/Paper Source: PickOne",
            "*DefaultInputSlot: Tray1",
            "*InputSlot Tray1/Tray 1: \"<</MediaPosition 1>>setpagedevice\"",
            "*InputSlot Tray2/Tray 2: \"<</MediaPosition 2>>setpagedevice\"",
            "*CloseUI: *InputSlot",
            "");

    @TempDir
    static Path tmp;
    static JobConfigV2 job;
    /**
     * Holds the manager's current job from before this class, so removeJob can put it back.
     */
    static JobConfigV2 previousJob;

    /** The csekk's QR generator is loaded from ext/ by the class loader start-up builds. */
    static void initApplication() throws Exception {
        // A null class loader means start-up has not run yet, so Application.init runs at most
        // once across the test classes that call this.
        if (Application.getUcl() == null) {
            // The default locale is saved and restored around init, so the tests keep running in
            // the locale they started with.
            java.util.Locale locale = java.util.Locale.getDefault();
            Application.init();
            java.util.Locale.setDefault(locale);
        }
    }

    @BeforeAll
    static void createJob() throws Exception {
        Application.loadConfig();
        Files.writeString(tmp.resolve("test.ppd"), PPD);
        // Two PAGE snippets: invoice captures the digits after "Invoice ", and cimzes captures the
        // rest of a line after "Címzett: ".
        Files.writeString(tmp.resolve("snippets.xml"), "<snippets><snippet><name>invoice</name><caption>Invoice</caption>"
                + "<dataSourceType>PAGE</dataSourceType><patternString>Invoice (\\d+)</patternString></snippet>"
                + "<snippet><name>cimzes</name><caption>Address</caption>"
                + "<dataSourceType>PAGE</dataSourceType><patternString>Címzett: (.*)</patternString></snippet></snippets>");
        job = new JobConfigV2();
        job.setName("print test " + job.getUuid());
        job.setSnippetXml(tmp.resolve("snippets.xml").toString());
        job.setInputFolder(tmp.resolve("input").toString());
        job.setDataXml(tmp.resolve("work/data.xml").toString());
        // The input PDFs stay where they are, because processPages wipes and rewrites the input
        // folder itself.
        job.setMoveInputPdf(false);
        job.setDeleteInputPdf(false);
        job.setProcessedFileNameFormat("${originalFileName}-${counter}.pdf");
        job.setCriteriaList(new ArrayList<>());
        job.setMergedJobList(new ArrayList<>());
        job.setPpdFile(tmp.resolve("test.ppd").toString());
        job.setPrintDeviceName(QUEUE);
        // Long Edge for every page, Tray 2 for each document's first page and Tray 1 for the rest.
        // These four settings produce the page setups the tests expect.
        job.setFirstPageDuplexMode("Long Edge");
        job.setNextPagesDuplexMode("Long Edge");
        job.setFirstPageMediaControlCommand("Tray 2");
        job.setNextPagesMediaControlCommand("Tray 1");
        // Registered with the manager so that lookups of the documents' job by name can find this
        // config.
        JobConfigManagerV2.getCurrentInstance().getConfigList().add(job);
        previousJob = JobConfigManagerV2.getCurrentInstance().getCurrentJobConfig();
    }

    @AfterAll
    static void removeJob() {
        JobConfigManagerV2.getCurrentInstance().getConfigList().remove(job);
        JobConfigManagerV2.getCurrentInstance().setCurrentJobConfig(previousJob);
    }

    @BeforeEach
    void resetJob() {
        // Made current again each time, because the scheduled-run test swaps in a different
        // current job.
        JobConfigManagerV2.getCurrentInstance().setCurrentJobConfig(job);
        // The criteria list is cleared in place because criteria are added to this same list.
        job.getCriteriaList().clear();
        job.setPrintIntoOneJob(false);
        job.setPrintDeviceName(QUEUE);
        job.setGroupSnippet(null);
        // Sheet limits of 1 to 1000 leave every group printable unless a test narrows them.
        job.getSortAndFilterConfig().setSheetCountMin(1);
        job.getSortAndFilterConfig().setSheetCountMax(1000);
    }

    /**
     * Processes the job over one input PDF per given text, whose characters are the invoice
     * numbers of its pages ("Invoice n" on each page).
     */
    static void process(String... documents) throws Exception {
        // Each character becomes one page. For example, "111" gives one PDF of three pages, each
        // reading "Invoice 1", so the invoice snippet finds the same number on every page.
        processPages(Arrays.stream(documents).map(d -> d.chars().mapToObj(c -> "Invoice " + (char) c).toArray(String[]::new)).toArray(String[][]::new));
    }

    /**
     * Processes the job over one input PDF per given array of page texts (lines split at \n).
     */
    static void processPages(String[]... documents) throws Exception {
        File input = new File(job.getInputFolder());
        // Wiping the folder first keeps PDFs from an earlier test out of this run, since the
        // temporary folder is shared.
        FileUtils.deleteDirectory(input);
        input.mkdirs();
        for (int i = 0; i < documents.length; i++) {
            try (PDDocument doc = new PDDocument()) {
                // A Type0 font loaded from fonts/arial.ttf, relative to the working directory, can
                // show the accented Hungarian text of the notices.
                PDType0Font font = PDType0Font.load(doc, new File("fonts/arial.ttf"));
                for (String text : documents[i]) {
                    PDPage page = new PDPage(PDRectangle.A4);
                    doc.addPage(page);
                    try (PDPageContentStream cs = new PDPageContentStream(doc, page)) {
                        cs.beginText();
                        cs.setFont(font, 14);
                        // With a leading of 18, each newLine moves 18 points down, so every
                        // \n-separated part lands on its own text line.
                        cs.setLeading(18);
                        cs.newLineAtOffset(72, 700);
                        for (String line : text.split("\n")) {
                            cs.showText(line);
                            cs.newLine();
                        }
                        cs.endText();
                    }
                }
                doc.save(new File(input, String.format("in%02d.pdf", i)));
            }
        }
        // Processing writes the documents and their fields to the data XML at the job's dataXml
        // path, which dataXml() reads back.
        JobProcessor.getCurrentInstance().doProcess(job, Application.getBundle());
    }

    static DataSourceXml dataXml() throws Exception {
        return DataSourceXml.load(new File(job.getDataXml()));
    }

    /**
     * Prints every document of the data XML the way PrintProcessor.doProcess does, with its tasks
     * in a pool of the configured size, each task running from behind the licence line.
     */
    static List<PrintGroupTask> print(RunMode runMode) throws Exception {
        List<PrintGroupTask> tasks = printTasks(runMode);
        for (PrintGroupTask task : tasks) {
            // print fails on the first group whose print control holds an error, while printTasks
            // leaves the errors for the caller to check.
            assertNull(task.context.groupPrintControl.getErrorMessage());
        }
        return tasks;
    }

    /** As print, errors left in the tasks' print controls. */
    static List<PrintGroupTask> printTasks(RunMode runMode) throws Exception {
        // Documents that belong to another document's group are left out. For "111", "22", "2"
        // grouped by invoice, only the first two start a task, and the third is printed inside the
        // second's group.
        List<DocumentData> documents = dataXml().getDocumentDataList().stream().filter(dd -> !dd.getMemberOfGroup()).collect(Collectors.toList());
        RunContext runContext = new RunContext(job, documents, runMode);
        PrintProcessor printProcessor = PrintProcessor.getInstance();
        // The main context's data source is where each task's document entry is looked up.
        RunTaskContext ctxMain = printProcessor.startProcess(runContext);
        // The pool is sized from the configured number of PostScript converter threads. Its
        // threads are daemons, so a task that hangs cannot keep the JVM alive.
        ExecutorService pool = Executors.newFixedThreadPool(Application.getConfig().getNumOfPosctScriptConverterThreads(), r -> {
            Thread t = new Thread(r);
            t.setDaemon(true);
            return t;
        });
        List<PrintGroupTask> tasks = new ArrayList<>();
        List<Future<Object>> results = new ArrayList<>();
        for (int index = 0; index < documents.size(); index++) {
            PrintGroupTask task = printProcessor.createPrintGroupTask(runContext, ctxMain.ds.getDocumentDataByDd(documents.get(index)), index);
            tasks.add(task);
            results.add(pool.submit(() -> {
                // The group is built before it is printed, and its PDF document is closed only
                // after printGroup has used it.
                task.buildGroup();
                task.printGroup();
                task.context.pdfBoxProcessor.closeDocument();
                return null;
            }));
        }
        for (Future<Object> result : results) {
            // Waits up to two minutes per task, and a task's exception or a timeout fails the test
            // here.
            result.get(2, TimeUnit.MINUTES);
        }
        pool.shutdown();
        // finishProcess runs only after every task has ended.
        printProcessor.finishProcess(runContext, ctxMain, new Date());
        return tasks;
    }

    static List<File> queueJobs() {
        // The lookup must find exactly one service named pdft-raw, and the backend's folder must
        // exist. Otherwise assumeTrue aborts the test as skipped.
        assumeTrue(PrintServiceLookup.lookupPrintServices(null, new HashPrintServiceAttributeSet(new PrinterName(QUEUE, null))).length == 1
                && QUEUE_OUTPUT.isDirectory(), "the CUPS queue " + QUEUE + " is needed");
        File[] files = QUEUE_OUTPUT.listFiles((dir, name) -> name.endsWith(".prn"));
        // Sorting by the numeric job id puts "10.prn" after "9.prn", which plain name order would
        // not.
        return Arrays.stream(files)
                .sorted(Comparator.comparing((File f) -> Integer.parseInt(f.getName().replace(".prn", ""))))
                .collect(Collectors.toList());
    }

    /**
     * Waits for the given number of new jobs in the queue's output folder and returns their
     * contents in job order.
     */
    static List<String> newQueueJobs(List<File> before, int count) throws Exception {
        List<File> jobs = new ArrayList<>();
        // Polls for up to 300 × 100 ms = 30 s. When count is 0 the loop does not run at all.
        for (int i = 0; i < 300 && jobs.size() < count; i++) {
            Thread.sleep(100);
            jobs = queueJobs();
            jobs.removeAll(before);
        }
        // The extra 500 ms and the second listing catch jobs that arrive after the expected count,
        // so a surplus job, or any job when 0 are expected, shows up in the result.
        Thread.sleep(500);
        jobs = queueJobs();
        jobs.removeAll(before);
        List<String> contents = new ArrayList<>();
        for (File f : jobs) {
            // ISO-8859-1 maps each byte to one char, so binary PostScript data reads back without
            // loss.
            contents.add(Files.readString(f.toPath(), StandardCharsets.ISO_8859_1));
            // Deleting the files keeps later tests' before lists small, and the backend's folder
            // from growing.
            f.delete();
        }
        return contents;
    }

    /**
     * The printer commands between %%BeginPageSetup and %%EndPageSetup of each page.
     */
    static List<String> pageSetups(String postScript) {
        // skip(1) drops the text before the first page. Each page keeps only its setpagedevice
        // lines joined by a space, and a page without any gives "".
        return Arrays.stream(postScript.split("%%BeginPageSetup")).skip(1)
                .map(s -> s.substring(0, s.indexOf("%%EndPageSetup")).lines()
                        .filter(l -> l.contains("setpagedevice")).collect(Collectors.joining(" ")))
                .collect(Collectors.toList());
    }

    @Test
    void printsEachGroupAsAJobWithItsPrinterCommandsAndMarksItPrinted() throws Exception {
        job.setGroupSnippet("invoice");
        // With invoice grouping, "111" forms one group of three pages, while "22" and "2" share
        // invoice 2 and form the second group.
        process("111", "22", "2");
        List<File> before = queueJobs();

        List<PrintGroupTask> tasks = print(RunMode.PRINT);

        // Page 1 alone on tray 2, pages 2-3 on both sides of a sheet from tray 1.
        List<PageControl> pages = tasks.get(0).context.groupPrintControl.getPageControllList();
        assertEquals(Arrays.asList(true, true, false), pages.stream().map(PageControl::isFrontPage).collect(Collectors.toList()));
        assertEquals(2, tasks.get(0).context.groupPrintControl.getSheetCount());
        List<String> jobs = newQueueJobs(before, 2);
        assertEquals(2, jobs.size());
        // In the first group, page 1 is the only page before the switch to Tray 1, so its one-page
        // duplex section ends with Off. Pages 2 and 3 then share a Long Edge sheet.
        assertEquals(Arrays.asList(
                "<</Duplex false>>setpagedevice <</MediaPosition 2>>setpagedevice",
                "<</Duplex true/Tumble false>>setpagedevice <</MediaPosition 1>>setpagedevice",
                ""), pageSetups(jobs.get(0)));
        // The group of the second and third PDF: each of its pages starts a sheet.
        assertEquals(Arrays.asList(
                "<</Duplex false>>setpagedevice <</MediaPosition 2>>setpagedevice",
                "<</MediaPosition 1>>setpagedevice",
                "<</MediaPosition 2>>setpagedevice"), pageSetups(jobs.get(1)));

        DataSourceXml ds = dataXml();
        List<DocumentData> dds = ds.getDocumentDataList();
        // Only the third document is a group member, since it joined the group of "22".
        assertEquals(Arrays.asList(false, false, true), dds.stream().map(DocumentData::getMemberOfGroup).collect(Collectors.toList()));
        for (DocumentData dd : dds) {
            // Members are marked too: every document gets a print date and a print count of 1.
            assertFalse(ds.getFieldByName(dd, DataSourceXml.SYSTEM_FIELD_PRINTDATE).getAsString().isEmpty());
            assertEquals(1, ds.getFieldByName(dd, DataSourceXml.SYSTEM_FIELD_PRINTCOUNT).getAsInteger());
        }
        // The sheet count is stored on each group's leading document: 2 for "111" and 3 for the
        // "22" group.
        assertEquals(2, ds.getFieldByName(dds.get(0), DataSourceXml.SYSTEM_FIELD_SHEETCOUNT).getAsInteger());
        assertEquals(3, ds.getFieldByName(dds.get(1), DataSourceXml.SYSTEM_FIELD_SHEETCOUNT).getAsInteger());
    }

    @Test
    void groupsWhoseSendFailedAreNotMarkedPrinted() throws Exception {
        process("1", "2");
        // Set after processing, so only the send to the printer fails, and printTasks is used to
        // keep the error.
        job.setPrintDeviceName("pdft-no-such-printer");

        for (PrintGroupTask task : printTasks(RunMode.PRINT)) {
            // Each task's error message names the printer that could not be found.
            assertTrue(task.context.groupPrintControl.getErrorMessage().contains("pdft-no-such-printer"));
        }

        DataSourceXml ds = dataXml();
        for (DocumentData dd : ds.getDocumentDataList()) {
            assertEquals("", ds.getFieldByName(dd, DataSourceXml.SYSTEM_FIELD_PRINTDATE).getAsString());
            assertEquals(0, ds.getFieldByName(dd, DataSourceXml.SYSTEM_FIELD_PRINTCOUNT).getAsInteger());
        }
    }

    @Test
    void driverPrintingPrintsThePdfOnceOnTheNamedPrinter() throws Exception {
        File pdf = tmp.resolve("driver.pdf").toFile();
        try (PDDocument doc = new PDDocument()) {
            doc.addPage(new PDPage(PDRectangle.A4));
            doc.save(pdf);
        }
        List<File> before = queueJobs();

        // Printed by name through DriverPrinting rather than by the PostScript path, and exactly
        // one queue job must follow.
        new DriverPrinting(pdf, QUEUE).print();

        assertEquals(1, newQueueJobs(before, 1).size());
    }

    /** Slips put after each page or last: the page walk of a group passes over them. */
    @Test
    void pageCsekkAfterOrLastPutsOneSlipForEachPage() throws Exception {
        // The csekk needs its QR generator, which only the class loader from start-up provides.
        initApplication();
        String page = String.join("\n", "Fizetési értesítő", "Név: Nagy Anna", "Azonosító: 4711", "Fizetendő: 4 200 Ft");
        for (OnPage onPage : List.of(OnPage.AFTER, OnPage.LAST)) {
            hu.briletix.pdfterminator.operation.csekk.page.Config config = CsekkOperationsTest.pageCsekkConfig();
            config.setOnPage(onPage);
            job.getCriteriaList().clear();
            job.getCriteriaList().add(criteria(AddPageCsekkOperation.class.getName(), config));
            // One PDF of two identical notice pages, built again for each OnPage value with that
            // value's criteria.
            processPages(new String[] {page, page});

            // A preview leaves the group PDF behind without sending it, so its pages can be
            // checked.
            try (PDDocument doc = PDDocument.load(print(RunMode.PREVIEW).get(0).context.groupPrintControl.getPdfFile())) {
                List<Boolean> slips = new ArrayList<>();
                for (int i = 1; i <= doc.getNumberOfPages(); i++) {
                    // A slip page is recognised by the payable amount written out in words, which
                    // appears only on the slip.
                    slips.add(CsekkOperationsTest.text(doc, i).contains("*Négyezer-kettőszáz*"));
                }
                // AFTER puts a slip after each page, giving page, slip, page, slip. LAST puts both
                // slips at the end.
                assertEquals(onPage == OnPage.AFTER ? List.of(false, true, false, true) : List.of(false, false, true, true), slips);
            }
        }
    }

    @Test
    void printsAllGroupsIntoOneJob() throws Exception {
        // With no group snippet, each of the eight PDFs forms its own group.
        process("111", "22", "333", "44", "555", "66", "777", "88");
        job.setPrintIntoOneJob(true);
        List<File> before = queueJobs();

        print(RunMode.PRINT);

        List<String> jobs = newQueueJobs(before, 1);
        assertEquals(1, jobs.size());
        // Each group's PostScript starts with its own %!PS-Adobe header, so the single job holds
        // eight of them. The pages add up to 3+2+3+2+3+2+3+2 = 20 page setups.
        assertEquals(8, jobs.get(0).split("%!PS-Adobe").length - 1);
        assertEquals(20, pageSetups(jobs.get(0)).size());
    }

    @Test
    void printsAllGroupsIntoOneJobWhenTheGroupsOwnJobDoesNot() throws Exception {
        process("111", "22");
        // The documents' own job, found by their job name, prints each group as a job of its own.
        JobConfigV2 ownJob = SerializationUtils.clone(job);
        JobConfigManagerV2.getCurrentInstance().getConfigList().add(0, ownJob);
        job.setPrintIntoOneJob(true);
        List<File> before = queueJobs();
        try {
            print(RunMode.PRINT);
        } finally {
            // Removed in finally so that later lookups by name find the shared job again.
            JobConfigManagerV2.getCurrentInstance().getConfigList().remove(ownJob);
        }

        List<String> jobs = newQueueJobs(before, 1);
        assertEquals(1, jobs.size());
        // One job holding both groups shows that the run's job config decides, not the config
        // found for the documents.
        assertEquals(2, jobs.get(0).split("%!PS-Adobe").length - 1);
    }

    @Test
    void skipsGroupsOutsideTheSheetCountLimits() throws Exception {
        process("111", "2");
        // "111" needs 2 sheets and "2" needs 1, so a maximum of 1 drops the first group.
        job.getSortAndFilterConfig().setSheetCountMax(1);
        List<File> before = queueJobs();

        print(RunMode.PRINT);

        List<String> jobs = newQueueJobs(before, 1);
        assertEquals(1, jobs.size());
        assertEquals(1, pageSetups(jobs.get(0)).size());
        DataSourceXml ds = dataXml();
        // The skipped group gets no print date but still records its 2 sheets, and the printed
        // group gets a print count of 1.
        assertEquals("", ds.getFieldByName(ds.getDocumentDataList().get(0), DataSourceXml.SYSTEM_FIELD_PRINTDATE).getAsString());
        assertEquals(2, ds.getFieldByName(ds.getDocumentDataList().get(0), DataSourceXml.SYSTEM_FIELD_SHEETCOUNT).getAsInteger());
        assertEquals(1, ds.getFieldByName(ds.getDocumentDataList().get(1), DataSourceXml.SYSTEM_FIELD_PRINTCOUNT).getAsInteger());
    }

    @Test
    void runsTheOperationsOfThePrintStages() throws Exception {
        process("111", "22");
        List<File> before = queueJobs();
        File archive = tmp.resolve("archive").toFile();
        File export = tmp.resolve("export").toFile();
        export.mkdirs();
        hu.briletix.pdfterminator.operation.archive.folder.Config archiveConfig = new hu.briletix.pdfterminator.operation.archive.folder.Config();
        archiveConfig.setFolder(archive);
        hu.briletix.pdfterminator.operation.export.csv.Config exportConfig = new hu.briletix.pdfterminator.operation.export.csv.Config();
        exportConfig.setFolderName(export.getPath());
        exportConfig.setFieldNameList(Arrays.asList("invoice", DataSourceXml.SYSTEM_FIELD_PRINTCOUNT));
        // Every criteria uses AlwaysPredicate, so the OMR, archive and CSV operations apply to
        // every document.
        job.getCriteriaList().add(criteria(OmrOperationNeopost.class.getName(), new hu.briletix.pdfterminator.operation.folderinserter.omr.neopost.Config()));
        job.getCriteriaList().add(criteria(ArchiveFolderOperation.class.getName(), archiveConfig));
        job.getCriteriaList().add(criteria(ExportCsvOperation.class.getName(), exportConfig));

        print(RunMode.PRINT);
        assertEquals(2, newQueueJobs(before, 2).size());

        // BEFORE_PRINT_GROUP: the OMR caption is on the front pages only, the back page has none.
        File[] archived = archive.listFiles();
        // Sorting by name makes the first archived file the first group's.
        Arrays.sort(archived);
        assertEquals(2, archived.length);
        // The first group has three pages, so its two front pages carry the "n / 3" captions and
        // the back page does not.
        String text = text(archived[0]);
        assertTrue(text.contains("1 / 3") && text.contains("2 / 3") && !text.contains("3 / 3"), text);
        // AFTER_PRINT: the export lists the documents as printed.
        File[] exported = export.listFiles();
        assertEquals(1, exported.length);
        // Both documents are exported with a print count of 1, which shows that the export ran
        // after printing.
        assertEquals(Arrays.asList("1;1;1", "2;2;1"), Files.readAllLines(exported[0].toPath()));
    }

    /**
     * The criteria's name and operation class are the same name. The ID field, the AlwaysPredicate
     * and the empty value make it match every document.
     */
    static Criteria criteria(String operationClassName, OperationBaseConfig config) {
        Criteria criteria = new Criteria();
        criteria.setName(operationClassName);
        criteria.setFieldName(DataSourceXml.SYSTEM_FIELD_ID);
        criteria.setPredicateClassName(AlwaysPredicate.class.getName());
        criteria.setValue("");
        criteria.setOperationClassName(operationClassName);
        criteria.setOperationConfig(config);
        return criteria;
    }

    static String text(File pdf) throws Exception {
        try (PDDocument doc = PDDocument.load(pdf)) {
            return new PDFTextStripper().getText(doc);
        }
    }

    /**
     * An ASP balance notice of the csekk miner config shipped in app/: one slip of the given
     * amount, then the given further pages.
     */
    static String[] aspNotice(String amount, String... morePages) {
        // Only the first page carries the notice text that the shipped miner config reads. The
        // further pages are copied in after it unchanged.
        String[] pages = new String[1 + morePages.length];
        // The amount is given with a space as the thousands separator, as in "6 000".
        pages[0] = String.join("\n", "Címzett: Nagy Anna", "AdozoMutato:1234567",
                "Építményadó (11773009-12345683) egyenlegéről",
                "2024.03.15 napjáig pótlékmentesen fizethető " + amount,
                "Számla befizetőazonosító: 510001234567000");
        System.arraycopy(morePages, 0, pages, 1, morePages.length);
        return pages;
    }

    static void addAspCsekkCriteria() {
        hu.briletix.pdfterminator.operation.csekk.asp.Config config = new hu.briletix.pdfterminator.operation.csekk.asp.Config();
        // These names must match configs shipped in app/, or the operation finds no miner or
        // layout.
        config.setCsekkMinerConfigName("ASP egyenlegközlő (rendezett kigyűjtéssel)");
        config.setCsekkLayoutConfigName("Csekk (QR, MP01)");
        config.setUseA4OneCSekkBottom(true);
        job.getCriteriaList().add(criteria(AddAspCsekkOperation.class.getName(), config));
    }

    /**
     * getDeclaredField looks only at the object's runtime class, so it reads the dialog's own
     * private controls.
     */
    static Object field(Object o, String name) throws Exception {
        java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    @Test
    void aspFilterDialogDropsDocumentsWithoutPrintableCsekkAndGroupsOutsideItsSheetLimits() throws Exception {
        initApplication();
        addAspCsekkCriteria();
        // a slip to print; a slip under the minimum amount; a slip but 3 sheets
        processPages(aspNotice("6 000"), aspNotice("500"), aspNotice("7 000", "Melléklet", "Melléklet"));
        List<File> before = queueJobs();
        // The user sets the filter in the dialog shown before printing and presses OK.
        Thread user = new Thread(() -> {
            try {
                for (int i = 0; i < 600; i++) {
                    for (Window w : Window.getWindows()) {
                        if (w instanceof AspPrintFilterDialog && w.isShowing()) {
                            SwingUtilities.invokeAndWait(() -> {
                                try {
                                    ((JSpinner) field(w, "spMaxPageCount")).setValue(2);
                                    ((JCheckBox) field(w, "chCsekkNelkuliDokumentumokKihagyasa")).setSelected(true);
                                    ((JCheckBox) field(w, "chAdonemSzures")).setSelected(false);
                                    ((JCheckBox) field(w, "chHataridokKihagyasa")).setSelected(true);
                                    ((JList) field(w, "listHataridok")).clearSelection();
                                    ((JButton) field(w, "btnOk")).doClick();
                                } catch (Exception ex) {
                                    throw new RuntimeException(ex);
                                }
                            });
                            // Returns after one OK, since the dialog is handled only once.
                            return;
                        }
                    }
                    Thread.sleep(100);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                // Any filter dialog still around is disposed, so a failed click cannot leave print
                // waiting on it.
                Arrays.stream(Window.getWindows()).filter(w -> w instanceof AspPrintFilterDialog).forEach(w -> SwingUtilities.invokeLater(w::dispose));
            }
        });
        user.start();
        // OK sets the filter on the job and saves it for the scheduled runs
        File saved = new File(Application.getConfigDir() + Application.getConfig().getJobsFolder(), job.getFileName());
        try {
            List<PrintGroupTask> tasks = print(RunMode.PRINT);
            assertEquals(2, tasks.size());
            assertTrue(Files.readString(saved.toPath()).contains("<maxPageCount>2</maxPageCount>"));
        } finally {
            // Joining first ensures the user thread has finished with the dialog before the saved
            // file is removed.
            user.join();
            Files.deleteIfExists(saved.toPath());
        }
        List<String> jobs = newQueueJobs(before, 1);
        assertEquals(1, jobs.size());
        // the notice and its csekk page
        assertEquals(2, pageSetups(jobs.get(0)).size());
        DataSourceXml ds = dataXml();
        List<DocumentData> dds = ds.getDocumentDataList();
        assertFalse(ds.getFieldByName(dds.get(0), DataSourceXml.SYSTEM_FIELD_PRINTDATE).getAsString().isEmpty());
        // Neither the notice under the minimum amount nor the 3-sheet notice is printed, and the
        // latter still stores its sheet count.
        assertEquals("", ds.getFieldByName(dds.get(1), DataSourceXml.SYSTEM_FIELD_PRINTDATE).getAsString());
        assertEquals("", ds.getFieldByName(dds.get(2), DataSourceXml.SYSTEM_FIELD_PRINTDATE).getAsString());
        assertEquals(3, ds.getFieldByName(dds.get(2), DataSourceXml.SYSTEM_FIELD_SHEETCOUNT).getAsInteger());
    }

    @Test
    void scheduledRunUsesTheJobsStoredAspFilterWhateverJobTheWindowShows() throws Exception {
        initApplication();
        addAspCsekkCriteria();
        processPages(aspNotice("6 000"), aspNotice("7 000", "Melléklet", "Melléklet"));
        // as the filter dialog's OK stores it
        AspPrintFilterDataModel filter = new AspPrintFilterDataModel();
        filter.setMaxPageCount(2);
        filter.setAdonemSzures(false);
        filter.setSelectedAdonemek(new ArrayList<>());
        filter.setSelectedHataridok(new ArrayList<>());
        filter.setHataridokKihagyasa(true);
        job.setAspPrintFilterDataModel(filter);
        // as ScheduledJob.execute runs it, while the main window shows another job
        job.jobExecutionContext = new JobExecutionContextImpl(null, new TriggerFiredBundle(JobBuilder.newJob(ScheduledJob.class).build(),
                (OperableTrigger) TriggerBuilder.newTrigger().build(), null, false, new Date(), null, null, null), new ScheduledJob());
        // A blank current job stands in for another job shown in the main window, so only the
        // run's own stored filter can be applied.
        JobConfigManagerV2.getCurrentInstance().setCurrentJobConfig(new JobConfigV2());
        List<File> before = queueJobs();
        try {
            // A null run mode is passed, as for a scheduled run.
            print(null);
        } finally {
            // Cleared in finally, so later tests run this job as an interactive run.
            job.jobExecutionContext = null;
        }

        // Only the first notice is printed, because the stored maximum page count of 2 excludes
        // the 3-page one.
        assertEquals(1, newQueueJobs(before, 1).size());
        DataSourceXml ds = dataXml();
        assertFalse(ds.getFieldByName(ds.getDocumentDataList().get(0), DataSourceXml.SYSTEM_FIELD_PRINTDATE).getAsString().isEmpty());
        assertEquals("", ds.getFieldByName(ds.getDocumentDataList().get(1), DataSourceXml.SYSTEM_FIELD_PRINTDATE).getAsString());
    }

    @Test
    void aCsekkAccountMissingFromTheSettingsStopsTheRunBeforeItsMergedJobOpens() throws Exception {
        initApplication();
        addAspCsekkCriteria();
        // The notice's account is replaced with one that the settings do not contain.
        processPages(Arrays.stream(aspNotice("6 000")).map(p -> p.replace("12345683", "99999999")).toArray(String[]::new));
        job.setPrintIntoOneJob(true);
        // An empty filter model is stored, so nothing but the account check can stop this
        // document.
        job.setAspPrintFilterDataModel(new AspPrintFilterDataModel());
        // a scheduled run, which shows no filter dialog
        job.jobExecutionContext = new JobExecutionContextImpl(null, new TriggerFiredBundle(JobBuilder.newJob(ScheduledJob.class).build(),
                (OperableTrigger) TriggerBuilder.newTrigger().build(), null, false, new Date(), null, null, null), new ScheduledJob());
        try {
            // The run fails with a PDFTerminatorException whose message names the missing account.
            assertTrue(assertThrows(PDFTerminatorException.class, () -> print(RunMode.PRINT)).getMessage().contains("99999999"));
        } finally {
            job.jobExecutionContext = null;
        }

        // No thread named write-print-stream may be left over, which shows that the failure came
        // before the merged job's print stream was started.
        assertFalse(Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().equals("write-print-stream")));
    }

    @Test
    void previewWatermarksTheGroupPdfAndPrintsNothing() throws Exception {
        process("11");
        List<File> before = queueJobs();

        List<PrintGroupTask> tasks = print(RunMode.PREVIEW);
        // as PrintProcessor.previewDocument does after the print process
        File preview = tasks.get(0).context.groupPrintControl.getPdfFile();
        // The watermark is added after the print process, as the preview path does.
        new PdfBoxProcessor().addPreviewWaterMark(preview);

        String text = text(preview);
        assertTrue(text.contains("Invoice 1"), text);
        // Whitespace is stripped because text extraction may split the watermark's letters with
        // spaces or line breaks.
        assertTrue(text.replaceAll("\\s", "").contains("MINTA"), text);
        // With a count of 0 the helper only waits its 500 ms and lists again, so any job that
        // arrived would show up here.
        assertEquals(0, newQueueJobs(before, 0).size());
        DataSourceXml ds = dataXml();
        // A preview does not mark the document as printed.
        assertEquals("", ds.getFieldByName(ds.getDocumentDataList().get(0), DataSourceXml.SYSTEM_FIELD_PRINTDATE).getAsString());
    }
}
