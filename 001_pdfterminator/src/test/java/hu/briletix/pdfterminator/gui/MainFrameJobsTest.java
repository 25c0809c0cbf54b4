/*
 * Drives MainFrame through its buttons, the job wizard and the dialogs they open, then checks the
 * job XML files, the Quartz job keys, the trash folder and the saved settings those actions leave.
 * A modal dialog is opened through later, which queues the click on the event thread and returns a
 * future. The test thread then polls for the window, changes its components inside edt, closes it,
 * and waits on the future with done. Tests share the static frame, the temporary folder and
 * jobNames, and they run in the order given by @Order. Every job they create is listed in jobNames
 * so that tearDown can remove its list entry, its XML and its trashed copies.
 */
package hu.briletix.pdfterminator.gui;

import static org.junit.jupiter.api.Assertions.*;

import hu.briletix.pdfterminator.application.Application;
import hu.briletix.pdfterminator.criteria.Criteria;
import hu.briletix.pdfterminator.criteria.CriteriaManager;
import hu.briletix.pdfterminator.datasource.DataSourceXml;
import hu.briletix.pdfterminator.datasource.DocumentData;
import hu.briletix.pdfterminator.job.JobProcessor;
import hu.briletix.pdfterminator.job.config.v2.JobConfigManagerV2;
import hu.briletix.pdfterminator.job.config.v2.JobConfigV2;
import hu.briletix.pdfterminator.operation.OperationManager;
import hu.briletix.pdfterminator.operation.page.rotate.PageRotateOperation;
import hu.briletix.pdfterminator.operation.text.AddTextOperation;
import hu.briletix.pdfterminator.predicate.ContainsPredicate;
import hu.briletix.pdfterminator.predicate.PredicateManager;
import hu.briletix.pdfterminator.print.MediaControlCommandType;
import hu.briletix.pdfterminator.print.RunContext;
import hu.briletix.pdfterminator.scheduler.JobScheduler;
import hu.briletix.utils.license4j.LicenseFrame;
import hu.briletix.utils.xstream.XStreamWrapper;

import java.awt.Component;
import java.awt.Container;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.text.JTextComponent;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;
import org.quartz.impl.StdSchedulerFactory;
import org.quartz.impl.matchers.GroupMatcher;

/**
 * The jobs of the main window, driven through its buttons, the wizard and its dialogs on a frame
 * built as MainFrame.main builds it; what runs when the window opens after the licence check (the
 * scheduler) is started, the licence check itself is not run.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
public class MainFrameJobsTest {

    /**
     * Holds the snippet and PPD files written in setUp and the per-job data XML folders. Being
     * static, it lives for the whole class.
     */
    @TempDir
    static Path tmp;
    static MainFrame frame;
    /**
     * The job that was current before the tests ran. tearDown writes it back into the application
     * config.
     */
    static String currentJobName;
    /**
     * Names are added before a job can exist on disk, so cleanup still covers jobs that a failing
     * test created only partly.
     */
    static final List<String> jobNames = new ArrayList<>();
    /**
     * Two snippets, szamlaszam and nev. The field combos list them by their captions, so the tests
     * pick and expect the captions while the saved criteria hold the names.
     */
    static final String SNIPPETS = "<snippets><snippet><name>szamlaszam</name><caption>Számlaszám</caption></snippet>"
            + "<snippet><name>nev</name><caption>Név</caption></snippet></snippets>";
    /**
     * A minimal PPD with two InputSlot and two Duplex options. The text after each slash is what
     * the wizard's media and duplex combos list, so "Tray 2", "Tray 1", "Long edge" and "Off" are
     * the items the first test selects and expects back.
     */
    static final String PPD = "*PPD-Adobe: \"4.3\"\n*ModelName: \"Test\"\n*DefaultInputSlot: Tray1\n"
            + "*InputSlot Tray1/Tray 1: \"<</MediaPosition 0>> setpagedevice\"\n"
            + "*InputSlot Tray2/Tray 2: \"<</MediaPosition 1>> setpagedevice\"\n*DefaultDuplex: None\n"
            + "*Duplex None/Off: \"<</Duplex false>> setpagedevice\"\n"
            + "*Duplex DuplexNoTumble/Long edge: \"<</Duplex true>> setpagedevice\"\n";

    @BeforeAll
    static void setUp() throws Exception {
        // The config must be loaded before reading the current job name, which is kept so the
        // tests can change it freely.
        Application.loadConfig();
        Application.initVariableMap();
        currentJobName = Application.getConfig().getCurrentJobConfigName();
        Files.writeString(tmp.resolve("snippets.xml"), SNIPPETS);
        Files.writeString(tmp.resolve("test.ppd"), PPD);
        // Building the frame through invokeAndWait makes frame non-null before the next line and
        // before any test runs.
        SwingUtilities.invokeAndWait(() -> frame = new MainFrame());
        // started by the window-opened listener
        JobScheduler.init();
    }

    @AfterAll
    static void tearDown() throws Exception {
        // the disposed table stays bound to the job list: without a selection it loads no job
        SwingUtilities.invokeAndWait(() -> {
            frame.tableJobConfigs.clearSelection();
            frame.dispose();
        });
        // Each name is removed from the bound list on the event thread, then its XML is deleted
        // from the jobs folder, along with any trashed copies.
        JobConfigManagerV2 jcm = JobConfigManagerV2.getCurrentInstance();
        for (String name : jobNames) {
            edt(() -> jcm.getConfigList().removeIf(jc -> jc.getName().equals(name)));
            new File(Application.getJobsFolder(), name + ".xml").delete();
            // Trashed files end in "-<name>.xml" after some prefix, so a suffix match finds them.
            // listFiles returns null when the trash cannot be listed, and the loop guards against
            // that.
            File[] trashed = Application.getTrash().listFiles((d, n) -> n.endsWith("-" + name + ".xml"));
            for (int i = 0; trashed != null && i < trashed.length; i++) {
                trashed[i].delete();
            }
        }
        // Nothing is left current, then the remembered job name is written back and the config
        // saved, so the user's setting survives the run.
        jcm.setCurrentJobConfig(null);
        Application.getConfig().setCurrentJobConfigName(currentJobName);
        Application.saveConfig();
    }

    /** Closes what a failed test left open, without dispose (the licence dialog exits on dispose). */
    @AfterEach
    void closeDialogs() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            for (Window w : Window.getWindows()) {
                // The frame is never hidden here, because the later tests still need it.
                if (w != frame && w.isShowing()) {
                    w.setVisible(false);
                }
            }
        });
    }

    // ---- helpers

    interface EdtRunnable {
        void run() throws Exception;
    }

    /**
     * Runs r on the event thread and waits for it. Checked exceptions are wrapped as
     * RuntimeException. invokeAndWait hands anything thrown, assertion errors included, back to
     * the test thread wrapped in InvocationTargetException, so a failure inside the block fails
     * the test. It must not be called from the event thread itself, where invokeAndWait throws.
     */
    static void edt(EdtRunnable r) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            try {
                r.run();
            } catch (Exception ex) {
                throw new RuntimeException(ex);
            }
        });
    }

    /** Shows the job wizard for the job, from outside the event thread. */
    static CompletableFuture<Void> showWizard(JobConfigV2 jc) {
        // showDialog returns only when the dialog closes. Going through later keeps the test
        // thread free to work the wizard, and the returned future completes when it is closed.
        return later(() -> {
            try {
                new JobConfigWizardDialog(jc).showDialog();
            } catch (Exception ex) {
                throw new RuntimeException(ex);
            }
        });
    }

    /**
     * Queues r without waiting, unlike edt. The future completes when r returns, or exceptionally
     * with whatever r threw. This lets r block in a modal dialog while the test thread keeps
     * going.
     */
    static CompletableFuture<Void> later(Runnable r) {
        CompletableFuture<Void> f = new CompletableFuture<>();
        SwingUtilities.invokeLater(() -> {
            try {
                r.run();
                f.complete(null);
            } catch (Throwable t) {
                f.completeExceptionally(t);
            }
        });
        return f;
    }

    static void done(CompletableFuture<Void> f) throws Exception {
        // Waits at most 20 seconds. A dialog still open then gives a TimeoutException, and a
        // failure inside the queued work arrives as an ExecutionException.
        f.get(20, TimeUnit.SECONDS);
    }

    /**
     * Polls every 50 ms, up to 200 times, so about 10 seconds. It returns the first showing window
     * of that type accepted by p. When none appears it throws AssertionError, which fails the test
     * like a failed assert.
     */
    static <T extends Window> T window(Class<T> type, Predicate<T> p) throws Exception {
        for (int i = 0; i < 200; i++) {
            for (Window w : Window.getWindows()) {
                if (type.isInstance(w) && w.isShowing() && p.test(type.cast(w))) {
                    return type.cast(w);
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no window " + type.getName());
    }

    static <T extends Window> T window(Class<T> type) throws Exception {
        return window(type, w -> true);
    }

    /**
     * A depth-first search in component order. Each component is tested before its children, so an
     * outer match wins over an inner one. It returns null when nothing in the tree matches.
     */
    static <T> T find(Container c, Class<T> type, Predicate<Component> p) {
        for (Component k : c.getComponents()) {
            if (type.isInstance(k) && p.test(k)) {
                return type.cast(k);
            }
            if (k instanceof Container) {
                T r = find((Container) k, type, p);
                if (r != null) {
                    return r;
                }
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    static <T extends Component> T named(Container c, String name) {
        // The cast is unchecked. A component of the wrong type only fails at the caller, as a
        // ClassCastException. A missing name fails here, with the name as the assertion message.
        T r = (T) find(c, Component.class, k -> name.equals(k.getName()));
        assertNotNull(r, name);
        return r;
    }

    static AbstractButton button(Container c, String text) {
        // Matches the exact button text and returns null when no button has it, so a changed
        // bundle text surfaces as a NullPointerException on doClick.
        return find(c, AbstractButton.class, k -> text.equals(((AbstractButton) k).getText()));
    }

    /** Answers the message or confirm dialog showing now; returns its message. */
    static String answer(int option) throws Exception {
        // Any showing window that holds a JOptionPane counts. Setting the pane's value closes the
        // dialog that JOptionPane's show methods built, and that call returns this option.
        Window w = window(Window.class, d -> find(d, JOptionPane.class, k -> true) != null);
        JOptionPane pane = find(w, JOptionPane.class, k -> true);
        edt(() -> pane.setValue(option));
        return String.valueOf(pane.getMessage());
    }

    /** Picks the file in the file chooser showing now. */
    static void choose(File file) throws Exception {
        Window w = window(Window.class, d -> find(d, JFileChooser.class, k -> true) != null);
        JFileChooser chooser = find(w, JFileChooser.class, k -> true);
        // approveSelection closes the chooser as if Open or Save had been pressed, so the browse
        // action receives this file.
        edt(() -> {
            chooser.setSelectedFile(file);
            chooser.approveSelection();
        });
    }

    /**
     * Items are matched with equals, so captions must match exactly. A missing item fails the test
     * instead of leaving the old selection in place.
     */
    static void select(JComboBox<?> cb, Object item) {
        for (int i = 0; i < cb.getItemCount(); i++) {
            if (cb.getItemAt(i).equals(item)) {
                cb.setSelectedIndex(i);
                return;
            }
        }
        fail("no item " + item);
    }

    static JobConfigV2 readJob(String name) throws Exception {
        // loads queued by the job table selection save the file again (delete, then write)
        edt(() -> { });
        edt(() -> { });
        // The file is read as it was written. Processing JobConfigManagerV2's annotations sets up
        // the element names, and unknown elements are skipped, so the result is a fresh object and
        // not the one held in the list.
        XStreamWrapper xs = new XStreamWrapper(new File(Application.getJobsFolder(), name + ".xml"), new HashMap<>());
        xs.getXstream().processAnnotations(JobConfigManagerV2.class);
        xs.getXstream().ignoreUnknownElements();
        return (JobConfigV2) xs.load();
    }

    /** A job saved into the jobs folder and listed, as the program loads it at start. */
    static JobConfigV2 job(String name) throws Exception {
        // Recorded first, so tearDown removes the job even if a later step fails.
        jobNames.add(name);
        JobConfigV2 jc = new JobConfigV2();
        jc.setName(name);
        jc.setSnippetXml(tmp.resolve("snippets.xml").toString());
        // Each job gets its own data XML under tmp, so the tests' document data never mixes.
        jc.setDataXml(tmp.resolve(name + "/data.xml").toString());
        // Starts from an empty criteria list, which the tests add to and whose first entry they
        // read back.
        jc.setCriteriaList(new ArrayList<>());
        // the job table is bound to the list: changed on the EDT only
        edt(() -> JobConfigManagerV2.getCurrentInstance().getConfigList().add(jc));
        // Saved only after it is listed, as a job read at start would be both listed and on disk.
        JobConfigManagerV2.getCurrentInstance().saveConfig(jc);
        return jc;
    }

    static void selectJob(String name) throws Exception {
        // Compares column 0 with the name. If several rows match, the last one stays selected. If
        // none matches, the selection is left unchanged without any failure.
        edt(() -> {
            JTable t = frame.tableJobConfigs;
            for (int i = 0; i < t.getRowCount(); i++) {
                if (t.getValueAt(i, 0).equals(name)) {
                    t.setRowSelectionInterval(i, i);
                }
            }
        });
        // the selection listener loads the job in a later event
        edt(() -> { });
    }

    static Set<String> scheduled() throws Exception {
        // Collects job keys of every group in the default Quartz scheduler, by name only, which is
        // how the tests see whether a job's schedule is registered.
        Set<String> names = new java.util.HashSet<>();
        StdSchedulerFactory.getDefaultScheduler().getJobKeys(GroupMatcher.anyGroup()).forEach(k -> names.add(k.getName()));
        return names;
    }

    /** New criterion or Modify in the open wizard: the field, the predicate and the operation with its config. */
    static void criterion(JobConfigWizardDialog wizard, String button, String name, String predicateCaption,
            Class<?> operation, int angle) throws Exception {
        // The button opens DialogStatement modally, so the click goes through later and its future
        // is only awaited once Ok has closed the dialog.
        CompletableFuture<Void> open = later(() -> ((AbstractButton) named(wizard, button)).doClick());
        DialogStatement ds = window(DialogStatement.class);
        // The operation combo lists captions, so the caption is looked up from the operation's
        // class name.
        String opCaption = OperationManager.getCurrentInstance().getOperationByClassName(operation.getName()).getCaption();
        edt(() -> {
            ((JTextField) named(ds, "tfName")).setText(name);
            select(named(ds, "cbFieldName"), "Számlaszám");
            select(named(ds, "cbPredicate"), predicateCaption);
            ((JTextField) named(ds, "tfValue")).setText("12");
            select(named(ds, "cbOperation"), opCaption);
        });
        // Only an angle above zero opens the rotate settings. Passing 0, as for AddTextOperation,
        // keeps whatever configuration the chosen operation starts with.
        if (angle > 0) {
            CompletableFuture<Void> config = later(() -> ((AbstractButton) named(ds, "btnConfig")).doClick());
            hu.briletix.pdfterminator.operation.page.rotate.ConfigDialog cd = window(hu.briletix.pdfterminator.operation.page.rotate.ConfigDialog.class);
            edt(() -> {
                // The dialog's only combo holds the angles. The int is boxed to an Integer, so it
                // matches an item only if the combo holds Integers.
                find(cd, JComboBox.class, k -> true).setSelectedItem(angle);
                button(cd, Application.getBundle().getString("ConfigDialog.btnOk.text")).doClick();
            });
            done(config);
        }
        // Ok closes DialogStatement, which completes open and returns control to the wizard.
        edt(() -> ((AbstractButton) named(ds, "btnOk")).doClick());
        done(open);
    }

    // ---- jobs

    @Test
    @Order(1)
    void newJobWizardWritesTheFieldsOfEveryCardIntoTheJobXml() throws Exception {
        // A second job that exists only so the new one can name it as a merged job.
        JobConfigV2 other = job("mw-other");
        // Recorded before the wizard creates the job, for cleanup.
        jobNames.add("mw-new");
        CompletableFuture<Void> click = later(() -> frame.btnNewJobConfig.doClick());
        JobConfigWizardDialog w = window(JobConfigWizardDialog.class);
        // The first printer's text, or the string "null" when the machine lists no printer. The
        // later null-string check and the saved device name both rely on that form.
        String printer = String.valueOf(((JComboBox<?>) named(w, "cbPrinterDevice")).getItemCount() > 0
                ? ((JComboBox<?>) named(w, "cbPrinterDevice")).getItemAt(0) : null);
        edt(() -> {
            ((JTextComponent) named(w, "tfJobName")).setText("mw-new");
            ((JTextComponent) named(w, "editorDescription")).setText("desc");
            ((JTextComponent) named(w, "tfInputPDF")).setText("in.pdf");
            // a folder clears the PDF field
            ((AbstractButton) named(w, "rbInputFolder")).doClick();
            ((JTextComponent) named(w, "tfInputFolder")).setText(tmp.resolve("in").toString());
            ((AbstractButton) named(w, "rbDeleteInputFile")).doClick();
            ((JTextComponent) named(w, "tfExportXML")).setText(tmp.resolve("new/data.xml").toString());
            ((JTextComponent) named(w, "tfProcessedFileNameFormat")).setText("${counter}.pdf");
            ((AbstractButton) named(w, "cbSchedulerEnabled")).setSelected(true);
            ((JTextComponent) named(w, "tfCronString")).setText("0 0 3 * * ?");
        });
        // Each browse button opens a modal file chooser. choose answers it, and done waits for the
        // button's action to finish before the lists filled from the chosen file are used.
        CompletableFuture<Void> browse = later(() -> ((AbstractButton) named(w, "btnSelectSnippetXML")).doClick());
        choose(tmp.resolve("snippets.xml").toFile());
        done(browse);
        browse = later(() -> ((AbstractButton) named(w, "btnSelectPPDFile")).doClick());
        choose(tmp.resolve("test.ppd").toFile());
        done(browse);
        // These lists only hold the snippet names once the snippet XML has been chosen above.
        edt(() -> {
            ((JList<?>) named(w, "lbSeparatorSnippet")).setSelectedValue("szamlaszam", false);
            ((JList<?>) named(w, "lbMergeSnippetName")).setSelectedValue("nev", false);
            ((JList<?>) named(w, "lbFieldsToMerge")).setSelectedIndices(new int[] {0, 1});
            if (!printer.equals("null")) {
                ((JComboBox<?>) named(w, "cbPrinterDevice")).setSelectedIndex(0);
            }
            ((AbstractButton) named(w, "cbPrintIntoOneJob")).setSelected(true);
            ((AbstractButton) named(w, "cbForceNewSheetAtFirstPage")).setSelected(false);
            ((AbstractButton) named(w, "cbNoPrintJob")).setSelected(true);
            ((JComboBox<?>) named(w, "cbMediaCommandTypes")).setSelectedIndex(2);
            select(named(w, "cbFirstPageMediaCommand"), "Tray 2");
            select(named(w, "cbNextPagesMediaCommand"), "Tray 1");
            select(named(w, "cbFirstPageDuplex"), "Long edge");
            select(named(w, "cbOtherPageDuplex"), "Off");
            ((AbstractButton) named(w, "chUseDefaultMediaControl")).setSelected(false);
            ((AbstractButton) named(w, "chUseDefaultDuplexControl")).setSelected(false);
            ((AbstractButton) named(w, "chForceDuplex")).setSelected(true);
        });
        // Predicates, like operations, appear by caption, so the caption of ContainsPredicate is
        // looked up from its class name.
        String contains = PredicateManager.getCurrentInstance().getPredicateByClassName(ContainsPredicate.class.getName()).getCaption();
        criterion(w, "btnNewStatement", "rotate", contains, PageRotateOperation.class, 90);
        edt(() -> {
            // The criteria table row shows the field caption and the predicate caption, not the
            // stored names. Column 5 shows the operation settings, where the angle 90 must appear.
            JTable t = named(w, "tableStatements");
            assertEquals("rotate", t.getValueAt(0, 0));
            assertEquals("Számlaszám", t.getValueAt(0, 1));
            assertEquals(contains, t.getValueAt(0, 2));
            assertEquals("12", t.getValueAt(0, 3));
            assertTrue(t.getValueAt(0, 5).toString().contains("90"));
            ((JList<?>) named(w, "lbMergeFieldName")).setSelectedValue("szamlaszam", false);
            // The merge target is picked by name, but the saved job refers to it by UUID.
            select(named(w, "cbSelectMergedJob"), "mw-other");
            ((AbstractButton) named(w, "btnAddMergedJob")).doClick();
            ((AbstractButton) named(w, "cbHideUnmatchedMergedDocuments")).setSelected(false);
            ((AbstractButton) named(w, "btnFinish")).doClick();
        });
        // Finish closes the wizard, so the click future started at the beginning completes.
        done(click);

        JobConfigV2 jc = readJob("mw-new");
        assertEquals("desc", jc.getDescription());
        assertEquals("", jc.getInputPdf());
        assertEquals(tmp.resolve("in").toString(), jc.getInputFolder());
        // Exactly one input-file action is set: choosing delete leaves move and keep false.
        assertEquals(List.of(false, true, false), List.of(jc.getMoveInputPdf(), jc.getDeleteInputPdf(), jc.getKeepInputPdf()));
        assertEquals(tmp.resolve("new/data.xml").toString(), jc.getDataXml());
        assertEquals("${counter}.pdf", jc.getProcessedFileNameFormat());
        assertTrue(jc.getSchedulerConfig().getEnabled());
        assertEquals("0 0 3 * * ?", jc.getSchedulerConfig().getCronExpression());
        assertEquals(tmp.resolve("snippets.xml").toString(), jc.getSnippetXml());
        assertEquals("szamlaszam", jc.getSeparatorSnippet());
        assertEquals("nev", jc.getGroupSnippet());
        // Both selected indices come back in list order as snippet names.
        assertEquals(List.of("szamlaszam", "nev"), jc.getFieldsToMerge());
        assertEquals(tmp.resolve("test.ppd").toString(), jc.getPpdFile());
        assertEquals(printer, jc.getPrintDeviceName());
        assertEquals(List.of(true, false), List.of(jc.getPrintIntoOneJob(), jc.getForceNewSheetAtDocFirstPage()));
        // Checking the no-print box is stored as run mode NOPRINT.
        assertEquals(RunContext.RunMode.NOPRINT, jc.getRunMode());
        assertEquals(MediaControlCommandType.TRAY, jc.getMediaControlCommandType());
        assertEquals(List.of("Tray 2", "Tray 1", "Long edge", "Off"), List.of(jc.getFirstPageMediaControlCommand(),
                jc.getNextPagesMediaControlCommand(), jc.getFirstPageDuplexMode(), jc.getNextPagesDuplexMode()));
        assertEquals(List.of(false, false, true), List.of(jc.getUseMediaDefaults(), jc.getUseDuplexDefaults(), jc.getForceDuplex()));
        assertEquals("szamlaszam", jc.getMergeFieldName());
        assertEquals(other.getUuid(), jc.getMergedJobList().get(0).getJobUuid());
        assertFalse(jc.getHideUnmatchedMergedDocuments());
        Criteria c = jc.getCriteriaList().get(0);
        // The saved criterion holds the snippet name and the class names, where the wizard table
        // showed captions.
        assertEquals(List.of("rotate", "szamlaszam", ContainsPredicate.class.getName(), "12", PageRotateOperation.class.getName()),
                List.of(c.getName(), c.getFieldName(), c.getPredicateClassName(), c.getValue(), c.getOperationClassName()));
        assertEquals(90, ((hu.briletix.pdfterminator.operation.page.rotate.Config) c.getOperationConfig()).getRotationAngle());

        // listed, current, and its schedule registered
        assertEquals("mw-new", JobConfigManagerV2.getCurrentInstance().getCurrentJobConfig().getName());
        // Finishing with scheduling on registers a Quartz job under the job's name.
        assertTrue(scheduled().contains("mw-new"));
        assertEquals("mw-new", frame.tableJobConfigs.getValueAt(frame.tableJobConfigs.getSelectedRow(), 0));
    }

    @Test
    @Order(2)
    void editingAJobRewritesItsCriterionAndMovesItsScheduleWithItsName() throws Exception {
        // The job gets one rotate criterion at 90 degrees and an enabled schedule. It is saved
        // again and registered in the scheduler, as if it had been saved before the program
        // started.
        JobConfigV2 jc = job("mw-edit");
        Criteria c = new Criteria();
        c.setName("rotate");
        c.setFieldName("nev");
        c.setPredicateClassName(ContainsPredicate.class.getName());
        c.setOperationClassName(PageRotateOperation.class.getName());
        hu.briletix.pdfterminator.operation.page.rotate.Config rc = new hu.briletix.pdfterminator.operation.page.rotate.Config();
        rc.setRotationAngle(90);
        c.setOperationConfig(rc);
        jc.getCriteriaList().add(c);
        jc.getSchedulerConfig().setEnabled(true);
        jc.getSchedulerConfig().setCronExpression("0 0 4 * * ?");
        JobConfigManagerV2.getCurrentInstance().saveConfig(jc);
        JobScheduler.getCurrentInstance().addJob("mw-edit", "0 0 4 * * ?");
        selectJob("mw-edit");
        // The exact file text is kept, so Cancel can be shown to leave the file untouched.
        String saved = FileUtils.readFileToString(new File(Application.getJobsFolder(), "mw-edit.xml"), "UTF-8");

        // a double-click opens the wizard; Cancel leaves the job as it was
        CompletableFuture<Void> click = later(() -> frame.tableJobConfigs.dispatchEvent(
                new MouseEvent(frame.tableJobConfigs, MouseEvent.MOUSE_PRESSED, 0, 0, 1, 1, 2, false)));
        // The MouseEvent above is a press with click count 2, which the table treats as a
        // double-click on the selected job.
        JobConfigWizardDialog w = window(JobConfigWizardDialog.class);
        edt(() -> ((AbstractButton) named(w, "btnCancel")).doClick());
        done(click);
        assertEquals(saved, FileUtils.readFileToString(new File(Application.getJobsFolder(), "mw-edit.xml"), "UTF-8"));

        jobNames.add("mw-edited");
        // This button opens the wizard on the current job, which selectJob made mw-edit.
        click = later(() -> frame.btnJobConfigWizard.doClick());
        JobConfigWizardDialog w2 = window(JobConfigWizardDialog.class);
        // Modify works on the selected row, so the only criterion is selected first.
        edt(() -> ((JTable) named(w2, "tableStatements")).setRowSelectionInterval(0, 0));
        // Modify shows the criterion; its Config opens the rotate settings with the saved angle
        CompletableFuture<Void> modify = later(() -> ((AbstractButton) named(w2, "btnModifyStatement")).doClick());
        DialogStatement ds = window(DialogStatement.class);
        assertEquals("rotate", ((JTextField) named(ds, "tfName")).getText());
        // The field shows the caption of the saved snippet name nev.
        assertEquals("Név", ((JComboBox<?>) named(ds, "cbFieldName")).getSelectedItem());
        CompletableFuture<Void> config = later(() -> ((AbstractButton) named(ds, "btnConfig")).doClick());
        hu.briletix.pdfterminator.operation.page.rotate.ConfigDialog cd = window(hu.briletix.pdfterminator.operation.page.rotate.ConfigDialog.class);
        // The settings dialog starts from the stored angle, 90.
        assertEquals(90, find(cd, JComboBox.class, k -> true).getSelectedItem());
        edt(() -> {
            find(cd, JComboBox.class, k -> true).setSelectedItem(270);
            button(cd, Application.getBundle().getString("ConfigDialog.btnOk.text")).doClick();
        });
        done(config);
        edt(() -> ((AbstractButton) named(ds, "btnOk")).doClick());
        done(modify);
        edt(() -> {
            ((JTextComponent) named(w2, "tfJobName")).setText("mw-edited");
            ((AbstractButton) named(w2, "btnFinish")).doClick();
        });
        // Finishing an existing job shows the saved message. answer closes it and returns its
        // text, which must equal the bundle entry.
        assertEquals(Application.getBundle().getString("jobConfig.saved"), answer(JOptionPane.OK_OPTION));
        done(click);

        // Renaming moves the old file into the trash rather than leaving it, and exactly one
        // trashed copy carries the old name.
        assertFalse(new File(Application.getJobsFolder(), "mw-edit.xml").exists());
        assertEquals(1, Application.getTrash().listFiles((d, n) -> n.endsWith("-mw-edit.xml")).length);
        Criteria read = readJob("mw-edited").getCriteriaList().get(0);
        assertEquals("nev", read.getFieldName());
        assertEquals(270, ((hu.briletix.pdfterminator.operation.page.rotate.Config) read.getOperationConfig()).getRotationAngle());
        // The Quartz job follows the new name, and the old key is removed.
        assertTrue(scheduled().contains("mw-edited"));
        assertFalse(scheduled().contains("mw-edit"));

        // scheduling switched off: the trigger goes
        click = later(() -> frame.btnJobConfigWizard.doClick());
        JobConfigWizardDialog w3 = window(JobConfigWizardDialog.class);
        edt(() -> {
            ((AbstractButton) named(w3, "cbSchedulerEnabled")).setSelected(false);
            ((AbstractButton) named(w3, "btnFinish")).doClick();
        });
        // The saved message appears again and must be closed before the click can finish.
        answer(JOptionPane.OK_OPTION);
        done(click);
        assertFalse(readJob("mw-edited").getSchedulerConfig().getEnabled());
        assertFalse(scheduled().contains("mw-edited"));
    }

    @Test
    @Order(3)
    void copyAndDeleteWorkOnTheSelectedJob() throws Exception {
        // Saved again with an enabled schedule, so the copy can be shown to get a schedule too.
        JobConfigV2 jc = job("mw-copy");
        jc.getSchedulerConfig().setEnabled(true);
        jc.getSchedulerConfig().setCronExpression("0 0 5 * * ?");
        JobConfigManagerV2.getCurrentInstance().saveConfig(jc);
        // The copy's name is the original name plus a suffix from the bundle.
        String copy = "mw-copy" + Application.getBundle().getString("JobConfigWizardDialog.duplicatedJobNameSuffix");
        jobNames.add(copy);
        selectJob("mw-copy");
        // Copy opens no dialog, so the click can run with edt and be waited for directly.
        edt(() -> frame.btnCopyJob.doClick());

        JobConfigV2 read = readJob(copy);
        // The copy gets a new UUID but keeps the same data XML path.
        assertNotEquals(jc.getUuid(), read.getUuid());
        assertEquals(jc.getDataXml(), read.getDataXml());
        assertEquals(copy, JobConfigManagerV2.getCurrentInstance().getCurrentJobConfig().getName());
        assertTrue(scheduled().contains(copy));

        // Delete asks first; No keeps the job
        CompletableFuture<Void> click = later(() -> frame.btnDeleteJobConfig.doClick());
        // The confirm question names the selected job. Answering No must leave its file in place.
        assertTrue(answer(JOptionPane.NO_OPTION).contains(copy));
        done(click);
        assertTrue(new File(Application.getJobsFolder(), copy + ".xml").exists());

        click = later(() -> frame.btnDeleteJobConfig.doClick());
        answer(JOptionPane.YES_OPTION);
        done(click);
        assertFalse(new File(Application.getJobsFolder(), copy + ".xml").exists());
        // Yes moves the file into the trash, takes the job out of the list and removes its Quartz
        // job.
        assertEquals(1, Application.getTrash().listFiles((d, n) -> n.endsWith("-" + copy + ".xml")).length);
        assertNull(JobConfigManagerV2.getCurrentInstance().getConfigByName(copy));
        assertFalse(scheduled().contains(copy));
        // the first job of the list is current then
        assertSame(JobConfigManagerV2.getCurrentInstance().getConfigList().get(0), JobConfigManagerV2.getCurrentInstance().getCurrentJobConfig());
    }

    @Test
    @Order(4)
    void selectingAJobShowsItsSettingsAndDocumentsAndRemembersIt() throws Exception {
        JobConfigV2 jc = job("mw-select");
        job("mw-select2");
        // a data XML of one document, as processing writes it
        JobProcessor.getCurrentInstance().setCurrentJobConfig(jc);
        // A data XML with one document, holding a nev value and a sheet count of 1. The documents
        // table should show one row for it.
        DataSourceXml ds = new DataSourceXml(jc);
        DocumentData dd = ds.createDocumentData();
        ds.getFieldByName(dd, "nev").setAsString("Alice");
        ds.getFieldByName(dd, DataSourceXml.SYSTEM_FIELD_SHEETCOUNT).setAsInteger(1);
        // Written to the job's data XML path, where selecting the job reads it.
        ds.saveToXml(new File(jc.getDataXml()));
        // Another job is selected first, so selecting mw-select is a real change and its load
        // runs.
        selectJob("mw-select2");
        selectJob("mw-select");

        assertSame(jc, JobConfigManagerV2.getCurrentInstance().getCurrentJobConfig());
        // The title shows the current job name in angle brackets.
        assertTrue(frame.getTitle().contains("<mw-select>"));
        assertEquals(1, frame.tableDocuments.getRowCount());
        // Selecting a job writes its name into the application config file straight away.
        assertTrue(FileUtils.readFileToString(new File(Application.getConfigDir(), "pdfterminator.config.xml"), "UTF-8")
                .contains("<currentJobConfigName>mw-select</currentJobConfigName>"));
    }

    @Test
    @Order(5)
    void criterionDialogKeepsOnlyTheConfigOfTheChosenOperation() throws Exception {
        JobConfigV2 jc = job("mw-criteria");
        // The wizard is opened directly on the job, not through the frame, so the changes land on
        // jc itself.
        CompletableFuture<Void> show = showWizard(jc);
        JobConfigWizardDialog w = window(JobConfigWizardDialog.class);
        String contains = PredicateManager.getCurrentInstance().getPredicateByClassName(ContainsPredicate.class.getName()).getCaption();
        criterion(w, "btnNewStatement", "r", contains, PageRotateOperation.class, 180);
        // the rotate settings are left when another operation is chosen: it gets its own defaults
        edt(() -> ((JTable) named(w, "tableStatements")).setRowSelectionInterval(0, 0));
        // The same row is modified to AddTextOperation. The old rotate settings must not stay
        // attached to the new operation.
        criterion(w, "btnModifyStatement", "t", contains, AddTextOperation.class, 0);
        Criteria c = jc.getCriteriaList().get(0);
        assertEquals(AddTextOperation.class.getName(), c.getOperationClassName());
        // The configuration is replaced by the text operation's own Config type.
        assertInstanceOf(hu.briletix.pdfterminator.operation.text.Config.class, c.getOperationConfig());

        // Cancel changes nothing
        CompletableFuture<Void> modify = later(() -> ((AbstractButton) named(w, "btnModifyStatement")).doClick());
        DialogStatement ds = window(DialogStatement.class);
        edt(() -> {
            ((JTextField) named(ds, "tfName")).setText("changed");
            ((AbstractButton) named(ds, "btnCancel")).doClick();
        });
        done(modify);
        // Cancel drops the edited name, so the criterion keeps "t".
        assertEquals("t", c.getName());

        // Delete asks first
        CompletableFuture<Void> delete = later(() -> ((AbstractButton) named(w, "btnDeleteStatement")).doClick());
        // Deleting a criterion asks first. Yes removes it from the job's list and from the
        // statement table model.
        answer(JOptionPane.YES_OPTION);
        done(delete);
        assertTrue(jc.getCriteriaList().isEmpty());
        assertEquals(0, CriteriaManager.getCurrentInstance().getStatementTableModel().getRowCount());
        // The wizard is cancelled, so it closes and the show future completes.
        edt(() -> ((AbstractButton) named(w, "btnCancel")).doClick());
        done(show);
    }

    /**
     * Shares order 5 with the test above, so JUnit decides which of the two runs first. They use
     * separate jobs.
     */
    @Test
    @Order(5)
    void choosingAPpdKeepsTheChosenMediaCommandType() throws Exception {
        JobConfigV2 jc = job("mw-ppd");
        CompletableFuture<Void> show = showWizard(jc);
        JobConfigWizardDialog w = window(JobConfigWizardDialog.class);
        // The media command type is chosen before the PPD is loaded. Afterwards both the job and
        // the combo must still show it.
        edt(() -> ((JComboBox<?>) named(w, "cbMediaCommandTypes")).setSelectedIndex(2));
        CompletableFuture<Void> browse = later(() -> ((AbstractButton) named(w, "btnSelectPPDFile")).doClick());
        choose(tmp.resolve("test.ppd").toFile());
        done(browse);
        assertEquals(MediaControlCommandType.TRAY, jc.getMediaControlCommandType());
        assertEquals(2, ((JComboBox<?>) named(w, "cbMediaCommandTypes")).getSelectedIndex());
        edt(() -> ((AbstractButton) named(w, "btnCancel")).doClick());
        done(show);
    }

    @Test
    @Order(6)
    void infoAndLicenceDialogsOpenFromTheMenu() throws Exception {
        // setUp skips the licence check, so the licence manager may not exist yet and is created
        // here.
        if (Application.getLicenceManager() == null) {
            Application.initLicenseManager();
        }
        // The info dialog is modal and is closed through its Close button.
        CompletableFuture<Void> click = later(() -> frame.menuInfo.doClick());
        InfoDialog info = window(InfoDialog.class);
        edt(() -> ((AbstractButton) named(info, "btnClose")).doClick());
        done(click);

        click = later(() -> frame.menuLicense.doClick());
        LicenseFrame lf = window(LicenseFrame.class);
        // the status is filled when the dialog has opened
        edt(() -> { });
        // The licence window's texts come from this bundle, so the status, the button labels and
        // the messages are looked up from it.
        java.util.ResourceBundle lb = java.util.ResourceBundle.getBundle("hu/briletix/utils/license4j/bundle");
        // Without a licence, one of the window's text fields shows the bundle's no-licence text.
        assertNotNull(find(lf, JTextField.class, k -> lb.getString("NO LICENSE AVAILABLE").equals(((JTextField) k).getText())));
        // Copy puts the hardware id on the system clipboard and shows a message, which must be
        // closed before the click completes.
        CompletableFuture<Void> copy = later(() -> button(lf, lb.getString("Copy")).doClick());
        answer(JOptionPane.OK_OPTION);
        done(copy);
        assertEquals(Application.getLicenceManager().getHardwareId(),
                Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));

        // a licence file that does not validate is refused and not stored
        File bad = tmp.resolve("bad.l4j").toFile();
        // Content that cannot be a valid licence.
        FileUtils.writeStringToFile(bad, "not a licence", "UTF-8");
        CompletableFuture<Void> change = later(() -> button(lf, lb.getString("CHANGE PRODUCT LICENSE")).doClick());
        choose(bad);
        // The refusal message contains LICENSE_INVALID. After it, the manager stays invalid and no
        // licence file is written to the configured path.
        assertTrue(answer(JOptionPane.OK_OPTION).contains("LICENSE_INVALID"));
        done(change);
        assertFalse(Application.getLicenceManager().isValid());
        assertFalse(new File(Application.getConfig().getLicenceFile()).exists());
        // hidden, not closed: closing it without a valid licence ends the program
        edt(() -> lf.setVisible(false));
        done(click);
    }

    @Test
    @Order(7)
    void exitSavesTheWindowTheCurrentJobAndTheConfig() throws Exception {
        // A job is selected so the exit step has a current job whose filter it saves.
        job("mw-exit");
        selectJob("mw-exit");
        edt(() -> {
            // The filter text applied here is expected in the job's saved sort-and-filter config
            // after exit.
            frame.tfSearch.setText("needle");
            frame.btnApplyFilters.doClick();
            // The width 1111 should be stored in the frame's Preferences under mainFrame.w.
            frame.setSize(1111, 666);
            // the test JVM must not exit with the window
            frame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        });
        // The config file afterwards holds this name and not mw-exit, so exit saves the in-memory
        // config as it stands.
        Application.getConfig().setCurrentJobConfigName("something else");
        CompletableFuture<Void> click = later(() -> frame.menuExit.doClick());
        // Exit asks for confirmation. Yes disposes the frame, so the click future completes.
        answer(JOptionPane.YES_OPTION);
        done(click);
        try {
            assertFalse(frame.isDisplayable());
            assertEquals(1111, Preferences.userNodeForPackage(MainFrame.class).getInt("mainFrame.w", 0));
            assertEquals("needle", readJob("mw-exit").getSortAndFilterConfig().getFilterString());
            assertTrue(FileUtils.readFileToString(new File(Application.getConfigDir(), "pdfterminator.config.xml"), "UTF-8")
                    .contains("<currentJobConfigName>something else</currentJobConfigName>"));
        } finally {
            // the window stopped the scheduler: a later JobScheduler.init starts a new one
            java.lang.reflect.Field instance = JobScheduler.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }
}
