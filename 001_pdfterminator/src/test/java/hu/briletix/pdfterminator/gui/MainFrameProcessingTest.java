/*
 * Drives the main window end to end on jobs built with ProcessingTest's helpers. One MainFrame is
 * built on the event dispatch thread before all tests and is shared by them. Each test registers
 * its own job through processedJob, which loads that job into the frame. Swing components are read
 * and clicked only inside invokeAndWait or invokeLater, and the test thread polls for work the
 * window finishes later. The filter test compares the window with the same SortAndFilterConfig
 * steps the command line takes, and tearDown restores and saves the job that was current before
 * the run.
 */
package hu.briletix.pdfterminator.gui;

import static org.junit.jupiter.api.Assertions.*;

import hu.briletix.pdfterminator.application.Application;
import hu.briletix.pdfterminator.cli.Cli;
import hu.briletix.pdfterminator.datasource.DataSourceXml;
import hu.briletix.pdfterminator.datasource.DocumentData;
import hu.briletix.pdfterminator.gui.datamodel.DocumentTableModel;
import hu.briletix.pdfterminator.job.JobProcessor;
import hu.briletix.pdfterminator.job.ProcessingTest;
import hu.briletix.pdfterminator.job.config.v2.JobConfigV2;
import hu.briletix.pdfterminator.print.SortAndFilterConfig;

import java.awt.Window;
import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.LookAndFeel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.TableModelListener;

import org.apache.log4j.Logger;
import org.apache.log4j.xml.DOMConfigurator;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The main window's process, Apply filters and Export buttons, on a frame built as MainFrame.main
 * builds it after Application.init (the licence check runs when the window opens; it is not shown).
 */
public class MainFrameProcessingTest {

    /**
     * Static because setUp and processedJob are static; each job works in its own subfolder, named
     * after the job, under this one folder.
     */
    @TempDir
    static Path tmp;

    static MainFrame frame;
    static String currentJobName;

    @BeforeAll
    static void setUp() throws Exception {
        ProcessingTest.setUp();
        // Kept so tearDown can restore it after the test jobs have been selected and saved.
        currentJobName = Application.getConfig().getCurrentJobConfigName();
        // MainFrame is a Swing component, so it is built on the event dispatch thread;
        // invokeAndWait makes sure it exists before any test runs.
        SwingUtilities.invokeAndWait(() -> frame = new MainFrame());
    }

    @AfterAll
    static void tearDown() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            // no job is selected while the test jobs leave the list
            frame.tableJobConfigs.clearSelection();
            frame.dispose();
        });
        // Runs only after the frame is disposed; the saved configuration then gets the earlier
        // current job name back.
        ProcessingTest.tearDown();
        Application.getConfig().setCurrentJobConfigName(currentJobName);
        Application.saveConfig();
    }

    /** A processed job of five documents, selected in the window. */
    static JobConfigV2 processedJob(String name) throws Exception {
        // The work folder is <tmp>/<name>/work, so each test's data XML and split files stay apart
        // from the others'.
        File work = tmp.resolve(name + "/work").toFile();
        JobConfigV2 jc = ProcessingTest.job(name, work);
        // Five one-page documents; C3 shares group G1 with C1, so once the group snippet is set it
        // becomes a member of C1's group.
        jc.setInputPdf(ProcessingTest.pdf(tmp.resolve(name + "/in.pdf").toFile(),
                "C1,Alice,100,G1", "C2,Bob,20,G2", "C3,Carol,30,G1", "C4,Dora,40,G4", "C5,Carl,50,G5").getPath());
        jc.setGroupSnippet("group");
        // The job is loaded into the window only after the group snippet is set, so the frame
        // reads the finished settings.
        SwingUtilities.invokeAndWait(() -> frame.loadJobConfig(name));
        return jc;
    }

    /**
     * Returns the view index of the first column with this header, or -1 when no column has it;
     * the headers are the upper-cased snippet names from ProcessingTest.snippet.
     */
    static int column(String caption) {
        for (int col = 0; col < frame.tableDocuments.getColumnCount(); col++) {
            if (frame.tableDocuments.getColumnName(col).equals(caption)) {
                return col;
            }
        }
        return -1;
    }

    /**
     * Read on the event dispatch thread; a missing column gives an empty list instead of an
     * exception, which the processing test's wait loop relies on while the table is still empty.
     */
    static List<String> tableColumn(String caption) throws Exception {
        List<String> list = new ArrayList<>();
        SwingUtilities.invokeAndWait(() -> {
            int col = column(caption);
            for (int row = 0; col >= 0 && row < frame.tableDocuments.getRowCount(); row++) {
                // String.valueOf turns a null cell into the text "null" instead of failing.
                list.add(String.valueOf(frame.tableDocuments.getValueAt(row, col)));
            }
        });
        return list;
    }

    @Test
    void processButtonProcessesTheSelectedJobAndListsItsDocuments() throws Exception {
        processedJob("gui-process");
        // Listener calls may come from any thread, so a copy-on-write list collects their thread
        // flags.
        List<Boolean> onEventThread = new CopyOnWriteArrayList<>();
        TableModelListener listener = e -> onEventThread.add(SwingUtilities.isEventDispatchThread());
        DocumentTableModel.getCurrentInstance().addTableModelListener(listener);
        // The click returns before the documents are listed, so the loop below polls every 100 ms,
        // for up to 10 s, until the CUSTOMER column fills.
        SwingUtilities.invokeAndWait(() -> frame.btnStartProcessing.doClick());
        for (int i = 0; i < 100 && tableColumn("CUSTOMER").isEmpty(); i++) {
            Thread.sleep(100);
        }
        // Removed so that later tests' table updates are not recorded.
        DocumentTableModel.getCurrentInstance().removeTableModelListener(listener);
        // the document table is changed on the event dispatch thread only
        assertFalse(onEventThread.isEmpty());
        assertFalse(onEventThread.contains(false));
        // C3 belongs to the group of C1 and is not listed
        assertEquals(List.of("C1", "C2", "C4", "C5"), tableColumn("CUSTOMER"));
        assertEquals(List.of("Alice", "Bob", "Dora", "Carl"), tableColumn("NAME"));
        // After processing the window has switched to the tab at index 1.
        assertEquals(1, frame.tabPanel.getSelectedIndex());
    }

    @Test
    void applyFiltersListsWhatTheCommandLineFilterGives() throws Exception {
        JobConfigV2 jc = processedJob("gui-filter");
        // The data XML exists only after this run, so it can be edited below.
        JobProcessor.getCurrentInstance().doProcess(jc, Application.getBundle());
        // Dora is printed already, Carl needs 7 sheets
        DataSourceXml ds = DataSourceXml.load(new File(jc.getDataXml()));
        for (DocumentData dd : ds.getDocumentDataList()) {
            String name = ds.getFieldByName(dd, "name").getAsString();
            // Worked: C4 gets a print time and C5 gets a sheet count of 7, so the NOT_PRINTED
            // state and the 1–5 sheet range drop both documents, in the window and in the filter
            // path alike.
            ds.getFieldByName(dd, DataSourceXml.SYSTEM_FIELD_PRINTDATE).setAsString(name.equals("Dora") ? "2024-01-01T10:00:00" : "");
            ds.getFieldByName(dd, DataSourceXml.SYSTEM_FIELD_SHEETCOUNT).setAsInteger(name.equals("Carl") ? 7 : 1);
        }
        ds.save();
        Cli cli = new Cli();
        // The field is private, so reflection reads the value a fresh Cli holds when no -fiText is
        // given; that value becomes the second search text.
        java.lang.reflect.Field cliFilterText = Cli.class.getDeclaredField("cliFilterText");
        cliFilterText.setAccessible(true);
        // a search text, then none (the command line without -fiText)
        for (String fiText : new String[] {"\\|(Alice|Dora|Carl)\\|", (String) cliFilterText.get(cli)}) {
            SwingUtilities.invokeAndWait(() -> {
                // Reloading the job each round resets the window to the saved job before the
                // filter controls are set.
                frame.loadJobConfig("gui-filter");
                frame.spSheetCountMin.setValue(1);
                frame.spSheetCountMax.setValue(5);
                frame.cbPrintState.setSelectedIndex(SortAndFilterConfig.PrintState.NOT_PRINTED.ordinal());
                frame.tfSearch.setText(fiText);
                // two clicks on the AMOUNT header (a number field): descending
                int col = column("AMOUNT");
                // The first toggle sorts ascending and the second descending, as two clicks on the
                // header would.
                frame.tableDocuments.getRowSorter().toggleSortOrder(col);
                frame.tableDocuments.getRowSorter().toggleSortOrder(col);
                frame.btnApplyFilters.doClick();
            });
            List<String> guiNames = tableColumn("NAME");

            // Cli.main after its licence check, for: -jn gui-filter -print -fi -fiStatus NOTPRINTED
            // -fiMinSc 1 -fiMaxSc 5 [-fiText TEXT] -soField AMOUNT -soDir DESC
            DataSourceXml dataXml = JobProcessor.getCurrentInstance().loadDocuments(dataXml(jc));
            SortAndFilterConfig sortAndFilterConfig = jc.getSortAndFilterConfig();
            sortAndFilterConfig.setSheetCountMin(1);
            sortAndFilterConfig.setSheetCountMax(5);
            sortAndFilterConfig.setPrintState(SortAndFilterConfig.PrintState.NOT_PRINTED);
            sortAndFilterConfig.setFilterString(fiText);
            sortAndFilterConfig.setOrderBySnippetCaption("AMOUNT");
            // The command line compares the -soDir value with "ASC"; DESC gives false, which means
            // a descending sort.
            sortAndFilterConfig.setAscending("DESC".equals("ASC"));
            List<DocumentData> filtered = dataXml.applyFilter(sortAndFilterConfig);

            // The window's row order must equal the filter's document order, name by name.
            assertEquals(guiNames, filtered.stream().map(dd -> dataXml.getFieldByName(dd, "name").getAsString()).collect(Collectors.toList()));
            // Worked: only C1 (amount 100) and C2 (20) are unprinted, within 1–5 sheets and not
            // group members; descending amount puts C1 first, and the search text leaves C1 alone.
            assertEquals(fiText.isEmpty() ? List.of("Alice", "Bob") : List.of("Alice"), guiNames);
        }
    }

    /**
     * The configured path may name %...% properties, which expandEnvVarsAndVMProps replaces before
     * the file is opened.
     */
    static String dataXml(JobConfigV2 jc) {
        return Application.expandEnvVarsAndVMProps(jc.getDataXml());
    }

    @Test
    void exportWritesTheDocumentListBesideTheDataXml() throws Exception {
        JobConfigV2 jc = processedJob("gui-export");
        // The VM property lets the data XML path below reach the temp folder through
        // %pdftguitest%, as job settings may.
        System.setProperty("pdftguitest", tmp.toString());
        jc.setDataXml("%pdftguitest%/gui-export/work/data.xml");
        JobProcessor.getCurrentInstance().doProcess(jc, Application.getBundle());
        // invokeLater, not invokeAndWait: the click shows a modal message, and invokeAndWait would
        // not return until that message was closed, which this thread has to do.
        SwingUtilities.invokeLater(() -> frame.btnExport.doClick());
        String message = null;
        // Polls every 100 ms, for up to 10 s, for a showing dialog; it takes the message of the
        // dialog's option pane and closes the dialog.
        for (int i = 0; i < 100 && message == null; i++) {
            Thread.sleep(100);
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing()) {
                    // Relies on the option pane being the first component of the dialog's content
                    // pane, as a JOptionPane dialog holds it.
                    message = String.valueOf(((JOptionPane) ((JDialog) w).getContentPane().getComponent(0)).getMessage());
                    SwingUtilities.invokeAndWait(w::dispose);
                }
            }
        }
        File csv = tmp.resolve("gui-export/work/export.csv").toFile();
        // The message ends with the export file's path: export.csv in the data XML's folder.
        assertTrue(message.endsWith(csv.getAbsolutePath()), message);
        List<String> lines = Files.readAllLines(csv.toPath(), Charset.forName("ISO-8859-2"));
        // The fixed columns come first, then one column per snippet caption in snippet order.
        assertEquals("#;First page;Last page;Pages;Sheets;Documents in set;Printed at;Print count;File name;Job name;Input file name;CUSTOMER;NAME;AMOUNT;GROUP;SRC",
                lines.get(0));
        // every document, group members too
        assertEquals(6, lines.size());
        // C1's row: 1, 1, 2, 0, then a set of 2 documents because C3 is in its group, no print
        // time, print count 0, the split file in the data XML's folder, the job name, the input
        // path, and then the snippet values; SRC is the input file's base name.
        assertTrue(lines.get(1).endsWith(";1;1;2;0;2;;0;" + new File(dataXml(jc)).getParent() + File.separator
                + "in-splitted-00000001.pdf;gui-export;" + jc.getInputPdf() + ";C1;Alice;100;G1;in"), lines.get(1));
    }

    /** What the program logs while the main window is open also appears in its Log tab, as the log file writes it. */
    @Test
    void logTabShowsWhatIsLogged() throws Exception {
        // log4j as Application.init configures it; then the window starts as MainFrame.main starts it
        DOMConfigurator.configure(Application.getConfigDir() + "log4j.xml");
        // Kept so the finally block can put it back once the window has started its own way.
        LookAndFeel lookAndFeel = UIManager.getLookAndFeel();
        MainFrame.runSwing(false);
        try {
            // An empty task run with invokeAndWait returns only after every task queued before it,
            // so the window is built before anything is logged.
            SwingUtilities.invokeAndWait(() -> { });
            Logger.getLogger(JobProcessor.class).info("Log tab line");
            // Flushes the queue again, so the log line has been appended to the text area before
            // it is read.
            SwingUtilities.invokeAndWait(() -> { });
            String log = MainFrame.instance.taLog.getText();
            // Expects a line of date, comma-separated time, thread in brackets, padded level,
            // logger name and message, possibly after earlier lines and followed by a line break.
            assertTrue(log.matches("(?s)(.*\\R)?\\d{4}-\\d\\d-\\d\\d [\\d:,]+ \\[.+\\] INFO  hu.briletix.pdfterminator.job.JobProcessor  - Log tab line\\R.*"), log);
        } finally {
            SwingUtilities.invokeAndWait(() -> {
                MainFrame.instance.tableJobConfigs.clearSelection();
                MainFrame.instance.dispose();
                // Cleared so that nothing later reaches the disposed window through the static
                // field.
                MainFrame.instance = null;
            });
            UIManager.setLookAndFeel(lookAndFeel);
        }
    }
}
