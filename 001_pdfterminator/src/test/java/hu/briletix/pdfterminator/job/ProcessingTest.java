/*
 * Builds small PDFs and job settings on disk, runs JobProcessor on them, and reads back the data
 * XML and split files it writes. The jobs are run the way the command line runs them, as merged
 * jobs, and from the scheduler. pdf writes one page per customer record at fixed positions. job
 * writes a snippets file matching those positions, registers the job with JobConfigManagerV2 and
 * records it in jobs, so that tearDown can remove it again. The helpers are public and static
 * because MainFrameProcessingTest builds its jobs with them. The last two tests check that a job's
 * equality and hash survive a default stored by a getter and a Quartz context set on it.
 */
package hu.briletix.pdfterminator.job;

import static org.junit.jupiter.api.Assertions.*;

import hu.briletix.pdfterminator.application.Application;
import hu.briletix.pdfterminator.criteria.Criteria;
import hu.briletix.pdfterminator.datasource.DataSourceXml;
import hu.briletix.pdfterminator.datasource.DocumentData;
import hu.briletix.pdfterminator.exception.EmptyFolderException;
import hu.briletix.pdfterminator.job.config.v2.JobConfigManagerV2;
import hu.briletix.pdfterminator.job.config.v2.JobConfigV2;
import hu.briletix.pdfterminator.operation.javascript.JavascriptOperation;
import hu.briletix.pdfterminator.predicate.AlwaysPredicate;
import hu.briletix.pdfterminator.scheduler.JobScheduler;
import hu.briletix.pdfterminator.scheduler.ScheduledJob;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.SerializationUtils;
import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.quartz.JobBuilder;
import org.quartz.impl.JobExecutionContextImpl;
import org.quartz.impl.triggers.CronTriggerImpl;
import org.quartz.spi.TriggerFiredBundle;

/**
 * Processing a job on PDFs made here: as the command line runs it after its licence check, with
 * merged jobs, and from a cron trigger. The main window's side is in MainFrameProcessingTest.
 */
public class ProcessingTest {

    @TempDir
    static Path tmp;

    /**
     * Every job made by job, in any test class; tearDown removes exactly these from the manager
     * and from the jobs folder.
     */
    public static final List<JobConfigV2> jobs = new ArrayList<>();

    @BeforeAll
    public static void setUp() {
        // The application configuration is loaded before the variable map is built, and both
        // before any job is processed.
        Application.loadConfig();
        Application.initVariableMap();
    }

    @AfterAll
    public static void tearDown() {
        // jobs selected through loadCurrentJobConfig were saved into the run folder
        for (JobConfigV2 jc : jobs) {
            // Removes by identity, not by equals, so a job with the same settings that was not
            // made here stays in the list.
            JobConfigManagerV2.getCurrentInstance().getConfigList().removeIf(c -> c == jc);
            // The file name comes from the job itself; for a job that was never saved, delete just
            // returns false.
            new File(Application.getJobsFolder(), jc.getFileName()).delete();
        }
        // Leaves no current job that points at a removed one.
        JobConfigManagerV2.getCurrentInstance().setCurrentJobConfig(null);
    }

    /** One page per entry "customer,name,amount,group", each value on its own line at a fixed place. */
    public static File pdf(File f, String... pages) throws Exception {
        f.getParentFile().mkdirs();
        try (PDDocument doc = new PDDocument()) {
            for (String p : pages) {
                // Each entry must hold four comma-separated values; with fewer, building the text
                // array throws ArrayIndexOutOfBoundsException.
                String[] v = p.split(",");
                PDPage page = new PDPage();
                doc.addPage(page);
                float top = page.getMediaBox().getHeight();
                String[] text = {"Customer: " + v[0], "Name: " + v[1], "Amount: " + v[2], "Group: " + v[3]};
                // Pairs of x and distance from the page top, in points; Amount is on Name's line
                // but starts at x 300.
                float[][] at = {{50, 50}, {50, 100}, {300, 100}, {50, 150}};
                try (PDPageContentStream cs = new PDPageContentStream(doc, page)) {
                    for (int i = 0; i < text.length; i++) {
                        cs.beginText();
                        cs.setFont(PDType1Font.HELVETICA, 12);
                        // PDF coordinates grow upward from the bottom, so each distance from the
                        // top is subtracted from the page height (792 pt on PDFBox's default
                        // letter page).
                        cs.newLineAtOffset(at[i][0], top - at[i][1]);
                        cs.showText(text[i]);
                        cs.endText();
                    }
                }
            }
            doc.save(f);
        }
        return f;
    }

    /**
     * Values are pasted into the XML unescaped, so a pattern must avoid characters such as < and
     * &; the caption is the name upper-cased, which gives the table headers CUSTOMER, NAME and so
     * on.
     */
    static String snippet(String name, String type, String pattern, String more) {
        return "<snippet><name>" + name + "</name><caption>" + name.toUpperCase() + "</caption><dataSourceType>" + type
                + "</dataSourceType><patternString>" + pattern + "</patternString><preferredSize>80</preferredSize>" + more + "</snippet>";
    }

    /** A job reading every kind of snippet, split at "customer", working in folder work. */
    public static JobConfigV2 job(String name, File work) throws Exception {
        // The snippets file sits beside the work folder, not in it; processing empties the work
        // folder, as the stale file in the command-line test shows.
        File f = new File(work.getParentFile(), "snippets.xml");
        f.getParentFile().mkdirs();
        String xml = "<snippets>"
                + snippet("customer", "PAGE", "Customer: (\\w+)", "")
                + snippet("name", "AREA", "Name: (\\w+)", "<area><x>10</x><y>30</y><width>80</width><height>8</height><type>MM</type></area>")
                + snippet("amount", "PAGE_ORDERED", "Amount: (\\d+)", "<dataType>INTEGER</dataType>")
                + snippet("group", "AREA_ORDERED", "Group: (\\w+)", "<area><x>10</x><y>50</y><width>80</width><height>8</height><type>MM</type></area>")
                + snippet("src", "FILENAME", "(\\w+)\\.pdf$", "")
                + "</snippets>";
        Files.write(f.toPath(), xml.getBytes(StandardCharsets.UTF_8));
        JobConfigV2 jc = new JobConfigV2();
        jc.setName(name);
        jc.setSnippetXml(f.getPath());
        jc.setDataXml(new File(work, "data.xml").getPath());
        // A new document starts on each page whose customer value changes, so the two C1 pages of
        // a.pdf make one two-page document.
        jc.setSeparatorSnippet("customer");
        // Added to the manager's list so that lookups by name, such as loadCurrentJobConfig, find
        // it.
        JobConfigManagerV2.getCurrentInstance().getConfigList().add(jc);
        jobs.add(jc);
        return jc;
    }

    /**
     * One value per document, in data XML order, read as a string even for INTEGER fields.
     */
    public static List<String> values(DataSourceXml ds, String field) {
        return ds.getDocumentDataList().stream().map(dd -> ds.getFieldByName(dd, field).getAsString()).collect(Collectors.toList());
    }

    static int pages(String pdf) throws Exception {
        try (PDDocument d = PDDocument.load(new File(pdf))) {
            return d.getNumberOfPages();
        }
    }

    @Test
    void cliProcessSplitsInputFolderIntoDocumentsAndDataXml() throws Exception {
        File in = tmp.resolve("in").toFile();
        pdf(new File(in, "a.pdf"), "C1,Alice,100,G1", "C1,Alice,100,G1", "C2,Bob,20,G2");
        pdf(new File(in, "b.pdf"), "C3,Carol,300,G3");
        File work = tmp.resolve("cli/work").toFile();
        // A file left in the work folder before the run; its removal shows the folder is emptied
        // before splitting.
        File stale = new File(work, "old-00000009.pdf");
        stale.getParentFile().mkdirs();
        stale.createNewFile();
        // the data XML path names a VM property, as paths in job settings may
        System.setProperty("pdftclitest", tmp.resolve("cli").toString());
        JobConfigV2 jc = job("cli-process", work);
        jc.setDataXml("%pdftclitest%/work/data.xml");
        jc.setInputFolder(in.getPath());
        // ${fileCounter} counts input files and ${counter} restarts for each of them: a.pdf gives
        // C1 00000001-00000001 and C2 00000001-00000002, and b.pdf gives C3 00000002-00000001.
        jc.setProcessedFileNameFormat("${customer}-${fileCounter}-${counter}.pdf");
        jc.setMoveInputPdf(true);
        List<LoggingEvent> errors = new ArrayList<>();
        // Attached to the root logger, so it collects events of level ERROR and above from every
        // logger.
        AppenderSkeleton errorAppender = new AppenderSkeleton() {
            protected void append(LoggingEvent le) { if (le.getLevel().isGreaterOrEqual(Level.ERROR)) errors.add(le); }
            public boolean requiresLayout() { return false; }
            public void close() { }
        };
        Logger.getRootLogger().addAppender(errorAppender);
        DataSourceXml ds;
        try {
            // Cli.main after its licence check, for: -jn cli-process -process
            JobProcessor jobProcessor = JobProcessor.getCurrentInstance();
            JobConfigManagerV2.getCurrentInstance().loadCurrentJobConfig("cli-process");
            // Processes the job the manager now holds as current, found by name, not the jc
            // reference directly.
            jobProcessor.doProcess(jobProcessor.getJobConfigManager().getCurrentJobConfig(), Application.getBundle());
            ds = jobProcessor.loadDocuments(Application.expandEnvVarsAndVMProps(jobProcessor.getJobConfigManager().getCurrentJobConfig().getDataXml()));
        } finally {
            // Removed even when processing throws, so later tests' errors are not collected here.
            Logger.getRootLogger().removeAppender(errorAppender);
        }
        // an error logged would make the command line exit with -1
        assertEquals(List.of(), errors.stream().map(LoggingEvent::getRenderedMessage).collect(Collectors.toList()));

        assertEquals(List.of("C1", "C2", "C3"), values(ds, "customer"));
        assertEquals(List.of("Alice", "Bob", "Carol"), values(ds, "name"));
        assertEquals(List.of("100", "20", "300"), values(ds, "amount"));
        assertEquals(List.of("G1", "G2", "G3"), values(ds, "group"));
        assertEquals(List.of("a", "a", "b"), values(ds, "src"));
        assertEquals(List.of("2", "1", "1"), values(ds, "system.field.pageCount"));
        assertEquals(List.of(new File(work, "C1-00000001-00000001.pdf").getPath(), new File(work, "C2-00000001-00000002.pdf").getPath(),
                new File(work, "C3-00000002-00000001.pdf").getPath()), values(ds, "system.field.fileName"));
        assertEquals(2, pages(new File(work, "C1-00000001-00000001.pdf").getPath()));
        assertEquals(1, pages(new File(work, "C3-00000002-00000001.pdf").getPath()));
        // the work folder was emptied first, the inputs were moved beside the documents
        assertFalse(stale.exists());
        assertFalse(new File(in, "a.pdf").exists());
        assertTrue(new File(work, "processed/a.pdf").exists() && new File(work, "processed/b.pdf").exists());
    }

    @Test
    void missingInputFolderThrowsEmptyFolderException() throws Exception {
        // The input folder is set but never created.
        JobConfigV2 jc = job("no-input", tmp.resolve("none/work").toFile());
        jc.setInputFolder(tmp.resolve("none/in").toString());
        assertThrows(EmptyFolderException.class, () -> JobProcessor.getCurrentInstance().doProcess(jc, Application.getBundle()));
    }

    @Test
    void groupsMergesJobsAndRunsAfterMergeCriteria() throws Exception {
        File work = tmp.resolve("merge/work").toFile();
        JobConfigV2 parent = job("merge-parent", work);
        // C3 shares group G1 with C1, so it joins C1's group.
        File input = pdf(tmp.resolve("merge/p.pdf").toFile(), "C1,Alice,1,G1", "C2,Bob,2,G2", "C3,Carol,3,G1");
        parent.setInputPdf(input.getPath());
        parent.setProcessedFileNameFormat("P-${customer}.pdf");
        parent.setGroupSnippet("group");
        // In a group, the member's name values are joined into the head's, comma-separated.
        parent.setFieldsToMerge(new ArrayList<>(List.of("name")));
        parent.setDeleteInputPdf(true);
        JobConfigV2 child = job("merge-child", tmp.resolve("merge/work-child").toFile());
        // The child's C2 matches the parent's C2 on customer and joins its group; C9 matches no
        // parent document.
        child.setInputPdf(pdf(tmp.resolve("merge/k.pdf").toFile(), "C2,Dan,4,X", "C9,Eve,5,Y").getPath());
        parent.setMergeFieldName("customer");
        parent.setMergedJobList(new ArrayList<>(List.of(new MergedJob("customer", child.getUuid()))));
        parent.setHideUnmatchedMergedDocuments(true);
        // an AFTER_MERGE operation: a script writing the document count into every document
        File js = tmp.resolve("merge/count.js").toFile();
        // The script writes "n" followed by the number of documents in its data source into each
        // document's amount.
        Files.write(js.toPath(), ("function operate(c) { var l = c.ds.getDocumentDataList();"
                + " for (var i = 0; i < l.size(); i++) c.ds.getFieldByName(l.get(i), 'amount').setAsString('n' + l.size()); }").getBytes());
        hu.briletix.pdfterminator.operation.javascript.Config config = new hu.briletix.pdfterminator.operation.javascript.Config();
        config.setJsFile(js);
        Criteria criteria = new Criteria();
        criteria.setFieldName("system.field.id");
        // With AlwaysPredicate, every document meets the criterion.
        criteria.setPredicateClassName(AlwaysPredicate.class.getName());
        criteria.setOperationClassName(JavascriptOperation.class.getName());
        criteria.setOperationConfig(config);
        parent.setCriteriaList(new ArrayList<>(List.of(criteria)));
        // the job selected in the window is another one, as when the scheduler runs the parent
        JobConfigManagerV2.getCurrentInstance().setCurrentJobConfig(child);

        // The parent is passed directly, although the manager's current job is the child.
        JobProcessor.getCurrentInstance().doProcess(parent, Application.getBundle());

        DataSourceXml ds = DataSourceXml.load(new File(work, "data.xml"));
        // C9 of the child matched no parent document and is hidden
        assertEquals(List.of("C1", "C2", "C3", "C2"), values(ds, "customer"));
        assertEquals(List.of("merge-parent", "merge-parent", "merge-parent", "merge-child"), values(ds, "system.field.jobName"));
        List<DocumentData> dds = ds.getDocumentDataList();
        assertEquals(Arrays.asList(false, false, true, true), dds.stream().map(DocumentData::getMemberOfGroup).collect(Collectors.toList()));
        // Group links: C3 points at C1's id, and the child's C2 points at the parent's C2.
        assertEquals(dds.get(0).getId(), dds.get(2).getGroupUuid());
        assertEquals(dds.get(1).getId(), dds.get(3).getGroupUuid());
        assertEquals(List.of("Alice, Carol", "Bob, Dan", "Carol", "Dan"), values(ds, "name"));
        // Each group head counts its own page plus its member's: 1 + 1 = 2.
        assertEquals(List.of("2", "2", "1", "1"), values(ds, "system.field.pageCount"));
        assertEquals(List.of("2", "2", "1", "1"), values(ds, "system.field.setDocCount"));
        // The script saw five documents, the hidden C9 included, and wrote n5 into all four listed
        // ones.
        assertEquals(List.of("n5", "n5", "n5", "n5"), values(ds, "amount"));
        // each job splits under its own file-name pattern
        assertEquals(new File(work, "P-C1.pdf").getPath(), values(ds, "system.field.fileName").get(0));
        // The child sets no file-name format, so its files are named <input>-splitted-<8
        // digits>.pdf.
        assertTrue(values(ds, "system.field.fileName").get(3).endsWith("work-child" + File.separator + "k-splitted-00000001.pdf"));
        // setDeleteInputPdf made the run remove the parent's input file.
        assertFalse(input.exists());
    }

    @Test
    void cronTriggerProcessesTheScheduledJob() throws Exception {
        File work = tmp.resolve("cron/work").toFile();
        JobConfigV2 jc = job("cron-job", work);
        jc.setInputPdf(pdf(tmp.resolve("cron/c.pdf").toFile(), "C7,Gus,7,G7").getPath());
        jc.setProcessedFileNameFormat("cron-${customer}.pdf");
        jc.getSchedulerConfig().setEnabled(true);
        // Two seconds ahead leaves time to register the trigger before it fires.
        LocalTime t = LocalTime.now().plusSeconds(2);
        // Quartz fields are second, minute, hour, day of month, month and day of week; "?" leaves
        // the weekday open, so the job fires once a day at that time.
        jc.getSchedulerConfig().setCronExpression(String.format("%d %d %d * * ?", t.getSecond(), t.getMinute(), t.getHour()));
        // Another job is current, so the run has to pick the scheduled job by its name.
        JobConfigManagerV2.getCurrentInstance().setCurrentJobConfig(job("cron-other", tmp.resolve("cron/other").toFile()));

        JobScheduler scheduler = JobScheduler.init();
        scheduler.addJob(jc.getName(), jc.getSchedulerConfig().getCronExpression());
        File dataXml = new File(work, "data.xml");
        try {
            // the run ends when the data XML is written and the running flag is free again
            for (int i = 0; i < 150 && !(dataXml.exists() && Application.setIsJobRunning()); i++) {
                Thread.sleep(100);
            }
            Application.clearIsJobRunning();
        } finally {
            // Removed even on failure, so the trigger does not fire during later tests.
            scheduler.removeJob(jc.getName());
        }
        DataSourceXml ds = DataSourceXml.load(dataXml);
        assertEquals(List.of("Gus"), values(ds, "name"));
        assertEquals(List.of(new File(work, "cron-C7.pdf").getPath()), values(ds, "system.field.fileName"));
    }

    /** A job read twice is the same job, and stays findable in a hash set, also after a getter stored a default in it. */
    @Test
    void aJobStaysEqualAndFindableWhenAGetterStoresADefault() {
        JobConfigV2 jc = new JobConfigV2();
        // The serialized copy is taken before the getter runs, so it holds the state of a freshly
        // read job.
        JobConfigV2 copy = SerializationUtils.clone(jc);
        Set<JobConfigV2> jobs = new HashSet<>(List.of(jc));
        // The getter stores a default in the job; the set must still find the job by its hash, and
        // the copy must still equal it.
        jc.getKeepInputPdf();
        assertTrue(jobs.contains(jc));
        assertEquals(copy, jc);
    }

    /** During a scheduled run the job table still reads the job: the run's Quartz context is no part of the job's hash. */
    @Test
    void scheduledRunsContextIsLeftOutOfTheJobsHash() throws Exception {
        JobConfigV2 jc = new JobConfigV2();
        int hash = jc.hashCode();
        // A fired bundle needs a job detail and a trigger; the cron expression only has to parse.
        TriggerFiredBundle fired = new TriggerFiredBundle(JobBuilder.newJob(ScheduledJob.class).build(),
                new CronTriggerImpl("t", null, "0 0 12 * * ?"), null, false, new Date(), null, null, null);
        // The context is set on the field directly, and the hash taken before must not change.
        jc.jobExecutionContext = new JobExecutionContextImpl(null, fired, new ScheduledJob());
        assertEquals(hash, jc.hashCode());
    }
}
