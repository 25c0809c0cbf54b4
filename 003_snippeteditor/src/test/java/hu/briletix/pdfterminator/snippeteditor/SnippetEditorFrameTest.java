/*
 * Tests the snippet editor end to end by driving its real Swing components. A three-page PDF is
 * built once for the whole class, and each test opens a fresh editor and properties frame. Private
 * components and the SnippetService are reached by reflection. Every action runs on the event
 * thread through onEdt, and flush then lets queued follow-up events finish. Confirmation and error
 * dialogs are answered from a separate thread because they block. Uncaught exceptions are
 * collected by a replaced default handler and checked after each test.
 */
package hu.briletix.pdfterminator.snippeteditor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hu.briletix.pdfterminator.common.Area;
import hu.briletix.pdfterminator.common.Snippet;
import hu.briletix.pdfterminator.snippeteditor.pdf.ImageDrawerBasedPanel;
import hu.briletix.pdfterminator.snippeteditor.selection.SelectionService;
import hu.briletix.pdfterminator.snippeteditor.snippet.SnippetPropertiesFrame;
import hu.briletix.pdfterminator.snippeteditor.snippet.SnippetService;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The snippet editor as SnippetEditorFrame.main starts it, driven through its buttons and mouse
 * events on a 3-page A4 PDF: "Invoice 12345 page N" at 100 pt from the left and top, "Total: 99.50
 * EUR" lower down. At 100% zoom (96 DPI) one pixel is 25.4 / 96 mm.
 */
class SnippetEditorFrameTest {

    /**
     * Pixel-to-millimetre factor at 96 DPI, about 0.2646. For example, 120 px gives 31.75 mm and
     * 300 px gives 79.375 mm.
     */
    private static final float MM_PER_PX = 25.4f / 96;
    /**
     * Static, so it is shared by every test. close fails the current test if the list holds
     * anything.
     */
    private static final List<Throwable> edtErrors = new ArrayList<>();
    /**
     * Kept so restoreHandler can put the JVM-wide handler back after the last test.
     */
    private static Thread.UncaughtExceptionHandler oldHandler;

    /**
     * Static, so the directory and the PDF in it exist once for the whole class.
     */
    @TempDir
    static Path dir;
    static File pdf;

    private SnippetEditorFrame editor;
    private SnippetPropertiesFrame props;
    private ImageDrawerBasedPanel page;
    private OnlySelectionCapablePanel overlay;
    private SnippetService service;

    @BeforeAll
    static void makePdf() throws Exception {
        oldHandler = Thread.getDefaultUncaughtExceptionHandler();
        // Exceptions thrown by listeners on the event thread reach the default handler. Recording
        // them here makes them fail the test.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> edtErrors.add(e));
        pdf = dir.resolve("test.pdf").toFile();
        try (PDDocument doc = new PDDocument()) {
            for (int p = 1; p <= 3; p++) {
                PDPage pg = new PDPage(PDRectangle.A4);
                doc.addPage(pg);
                try (PDPageContentStream cs = new PDPageContentStream(doc, pg)) {
                    // PDF coordinates start at the bottom-left, so top - 100 puts the baseline 100
                    // pt below the top edge. At 96/72 px per pt that is about 133 px from the top
                    // and from the left.
                    float top = pg.getMediaBox().getHeight();
                    cs.setFont(PDType1Font.HELVETICA, 14);
                    cs.beginText(); cs.newLineAtOffset(100, top - 100); cs.showText("Invoice 12345 page " + p); cs.endText();
                    // At (300, 400) pt, which is about (400, 533) px. This lies outside the
                    // 120..420 × 110..150 px areas the tests draw, so only the PAGE data source
                    // sees it.
                    cs.beginText(); cs.newLineAtOffset(300, top - 400); cs.showText("Total: 99.50 EUR"); cs.endText();
                }
            }
            doc.save(pdf);
        }
    }

    @AfterAll
    static void restoreHandler() {
        Thread.setDefaultUncaughtExceptionHandler(oldHandler);
    }

    @BeforeEach
    void open() throws Exception {
        openEditor();
    }

    @AfterEach
    void close() throws Exception {
        // Disposes every window, including dialogs and the frames of a second editor, on the event
        // thread.
        onEdt(() -> {
            for (Window w : Window.getWindows()) {
                w.dispose();
            }
            return null;
        });
        // Checked after the dispose, so exceptions raised while closing also fail the test.
        assertTrue(edtErrors.isEmpty(), () -> "exception on the event thread: " + edtErrors);
    }

    /** Starts the editor the way main does and loads the PDF through the frame's own loader. */
    private void openEditor() throws Exception {
        SnippetEditorFrame.runSnippetEditor(JFrame.DISPOSE_ON_CLOSE);
        // Skips the frames already held, so a second call picks the newly opened pair while the
        // earlier ones are still displayable.
        for (Frame f : Frame.getFrames()) {
            if (f.isDisplayable() && f instanceof SnippetEditorFrame && f != editor) {
                editor = (SnippetEditorFrame) f;
            } else if (f.isDisplayable() && f instanceof SnippetPropertiesFrame && f != props) {
                props = (SnippetPropertiesFrame) f;
            }
        }
        page = find(editor, ImageDrawerBasedPanel.class);
        overlay = find(editor, OnlySelectionCapablePanel.class);
        // The same service instance the properties frame edits, so the assertions see exactly what
        // the UI changed.
        service = field(props, "snippetService");
        onEdt(() -> { editor.loadFile(pdf.getPath()); return null; });
        // Polls for up to 200 × 50 ms = 10 s until the first page is shown and "next" is enabled,
        // flushing events each round. A timeout does not fail here; the test's own assertions do.
        for (int i = 0; i < 200 && !(page.getActualPageIndex() == 0 && button(editor, "btn.next").isEnabled()); i++) {
            Thread.sleep(50);
            flush();
        }
        flush();
    }

    @Test
    void loadedPdfPagesAndZoom() throws Exception {
        JLabel pageLabel = field(editor, "pageNumberLabel");
        assertEquals(3, page.getPageNumbers());
        assertEquals("1/3", pageLabel.getText());
        // Pressing next on the last page keeps index 2, as the following assertion requires.
        click(editor, "btn.last");
        click(editor, "btn.next");
        assertEquals(2, page.getActualPageIndex());
        assertEquals("3/3", pageLabel.getText());
        click(editor, "btn.prev");
        assertEquals(1, page.getActualPageIndex());
        click(editor, "btn.first");
        assertEquals(0, page.getActualPageIndex());

        int width = page.getWidth();
        click(editor, "btn.zoom.in");
        assertEquals("110%", this.<JLabel>field(editor, "zoomValue").getText());
        // One zoom step shows 110% but scales by 106/96 ≈ 1.104. A page about 794 px wide becomes
        // about 877 px. The 2 px tolerance absorbs rounding.
        assertEquals(width * 106f / 96, page.getWidth(), 2);
        // the overlay follows the page size, so areas can be drawn on the whole page
        assertEquals(page.getSize(), overlay.getSize());
        click(editor, "btn.zoom.clear");
        assertEquals(width, page.getWidth());
        // only the page shown is kept rendered
        assertEquals(1, this.<java.util.Map<?, ?>>field(page, "cache").size());
    }

    @Test
    void unreadableFileIsReportedAndLeavesNoStalePage() throws Exception {
        File bad = dir.resolve("bad.pdf").toFile();
        java.nio.file.Files.writeString(bad.toPath(), "not a PDF");
        onEdt(() -> { editor.loadFile(bad.getPath()); return null; });
        // Waits for the error dialog and presses OK. A null result would mean no dialog appeared
        // within 10 s.
        assertNotNull(answerDialog(JOptionPane.OK_OPTION));
        flush();
        assertEquals(0, page.getPageNumbers());
        assertNull(page.getIcon());
        // The title falls back to the plain bundle title, with no file name in it.
        assertEquals(SnippetEditorFrame.bundle.getString("window.snippetEditorMain.title"), editor.getTitle());
    }

    @Test
    void drawnAreaBecomesSnippetInMmAndItsHandlesResizeAndMoveIt() throws Exception {
        // A 6 × 5 px drag must not create a snippet.
        drag(600, 700, 606, 705);                        // too small: dropped
        assertFalse(service.getAllSnippet().iterator().hasNext());
        drag(120, 110, 420, 150);
        Snippet s = only();
        // 300 × 40 px at 120, 110 becomes about 79.4 × 10.6 mm at 31.75, 29.1 mm, the values
        // SnippetServiceTest saves.
        assertArea(s.getArea(), 120, 110, 300, 40);
        assertEquals(Snippet.DataSourceType.AREA, s.getDataSourceType());
        assertEquals(s, this.<javax.swing.JList<?>>field(props, "snippetListComp").getSelectedValue());
        assertFalse(SelectionService.getInstance(page).getSelection().isNew());

        // Pressing on the bottom-right corner (420, 150) and dragging by (50, 20) grows the area
        // to 350 × 60 px while the origin stays put.
        drag(420, 150, 470, 170);                        // bottom-right handle
        assertArea(s.getArea(), 120, 110, 350, 60);
        // (295, 140) is the centre of 120..470 × 110..170. Dragging it by (40, 60) moves the
        // origin to (160, 170) and keeps the size.
        drag(295, 140, 335, 200);                        // centre handle moves it
        assertArea(s.getArea(), 160, 170, 350, 60);
        // The properties spinner shows millimetres: 160 px ≈ 42.33 mm.
        assertEquals(160 * MM_PER_PX, (Float) this.<JSpinner>field(props, "xField").getValue(), 0.01);

        // Dragging the bottom-right corner at (510, 230) onto the top-left corner would give a 0 ×
        // 0 area. It is rejected and the previous area stays.
        drag(510, 230, 160, 170);                        // bottom-right onto the top-left: too small
        assertArea(s.getArea(), 160, 170, 350, 60);
    }

    @Test
    void editApplyCancelDelete() throws Exception {
        drag(120, 110, 420, 150);
        Snippet s = only();
        // These writes only change the form; the snippet changes only when Apply is pressed.
        onEdt(() -> {
            this.<JTextField>field(props, "nameTextField").setText("InvoiceNo");
            this.<JTextField>field(props, "captionTextField").setText("Invoice number");
            this.<JComboBox<?>>field(props, "cbDataSource").setSelectedIndex(Snippet.DataSourceType.AREA_ORDERED.ordinal());
            this.<JTextField>field(props, "patternTextField").setText("Invoice (\\d+)");
            this.<JTextField>field(props, "tfRegexpFind").setText("2");
            this.<JTextField>field(props, "tfRegexpReplace").setText("X");
            this.<JSpinner>field(props, "xField").setValue(30f);
            this.<JSpinner>field(props, "heightField").setValue(12f);
            this.<JComboBox<?>>field(props, "cbDataType").setSelectedItem("INTEGER");
            this.<JComboBox<?>>field(props, "cbDataFormat").setSelectedItem("0000");
            this.<JSpinner>field(props, "spPreferredSize").setValue(60);
            return null;
        });
        click(props, "btn.apply");
        assertEquals("InvoiceNo", s.getName());
        assertEquals("Invoice number", s.getCaption());
        assertEquals(Snippet.DataSourceType.AREA_ORDERED, s.getDataSourceType());
        assertEquals("Invoice (\\d+)", s.getPatternString());
        assertEquals("2", s.getRegExpFind());
        assertEquals("X", s.getRegExpReplace());
        assertEquals(60, s.getPreferredSize());
        assertEquals(30f, s.getArea().getX());
        assertEquals(12f, s.getArea().getHeight());
        assertEquals(Snippet.DataType.INTEGER, s.getDataType());
        assertEquals("0000", s.getDataFormat());
        // After Apply the metric choice is no longer editable.
        assertFalse(this.<JComboBox<?>>field(props, "metricCombobox").isEnabled());

        onEdt(() -> {
            this.<JTextField>field(props, "nameTextField").setText("changed");
            this.<JSpinner>field(props, "xField").setValue(50f);
            return null;
        });
        // Cancel asks for confirmation; after Yes the form is reloaded from the applied snippet
        // and the snippet stays unchanged.
        clickAndAnswerYes("btn.cancel");
        assertEquals("InvoiceNo", this.<JTextField>field(props, "nameTextField").getText());
        assertEquals(30f, this.<JSpinner>field(props, "xField").getValue());
        assertEquals(30f, s.getArea().getX());

        clickAndAnswerYes("btn.delete");
        assertFalse(service.getAllSnippet().iterator().hasNext());
        // Delete removes both the snippet and the selection drawn on the page.
        assertFalse(SelectionService.getInstance(page).hasSelection());
    }

    @Test
    void applyAfterDeletingTheSelectedSnippetLeavesTheOtherOne() throws Exception {
        drag(120, 110, 420, 150);
        drag(120, 400, 420, 440);
        // A drag of zero length at a point inside the first area selects that area instead of
        // drawing a new one.
        drag(200, 130, 200, 130);                        // selects the first again
        clickAndAnswerYes("btn.delete");
        Snippet second = only();
        String name = second.getName();
        // Apply after the selected snippet was deleted must leave the remaining snippet's name and
        // area as they were.
        click(props, "btn.apply");
        assertEquals(name, second.getName());
        assertArea(second.getArea(), 120, 400, 300, 40);
    }

    @Test
    void testButtonShowsTheTextOfTheArea() throws Exception {
        drag(120, 110, 420, 150);
        // The AREA source reads only the text inside the drawn area, which is the invoice line at
        // about 133 px from the top.
        assertEquals("Invoice 12345 page 1", runTest());
        onEdt(() -> {
            this.<JTextField>field(props, "patternTextField").setText("Total: (.*)");
            return null;
        });
        // The area does not contain "Total", so the test reports that the pattern does not match
        // instead of returning a value.
        assertTrue(runTest().startsWith("The pattern Total: (.*) does not match"));
        onEdt(() -> {
            this.<JComboBox<?>>field(props, "cbDataSource").setSelectedIndex(Snippet.DataSourceType.PAGE.ordinal());
            return null;
        });
        // With the whole page as the source the pattern matches, and the result is the first
        // capture group.
        assertEquals("99.50 EUR", runTest());
        onEdt(() -> {
            this.<JComboBox<?>>field(props, "cbDataSource").setSelectedIndex(Snippet.DataSourceType.FILENAME.ordinal());
            this.<JTextField>field(props, "patternTextField").setText("(\\w+)\\.pdf$");
            return null;
        });
        // The FILENAME source applies the pattern to the file name, so "test.pdf" gives "test".
        assertEquals("test", runTest());
    }

    @Test
    void editorOpenedAgainConvertsWithItsOwnZoom() throws Exception {
        // Opens a second editor while the first is still open; editor, props, page, overlay and
        // service now refer to the new frames.
        openEditor();
        click(editor, "btn.zoom.in");
        // After one zoom step (106 DPI), 106 px is one inch. So x = 25.4 mm, 212 px width = 50.8
        // mm and 106 px height = 25.4 mm, which shows the new editor converts with its own zoom.
        drag(106, 106, 318, 212);
        Area a = only().getArea();
        assertEquals(25.4f, a.getX(), 0.01);
        assertEquals(50.8f, a.getWidth(), 0.01);
        assertEquals(25.4f, a.getHeight(), 0.01);
    }

    private String runTest() throws Exception {
        JTextArea result = field(props, "taTestResult");
        // Cleared first so the poll below can tell a new result from the old text.
        onEdt(() -> { result.setText(""); return null; });
        click(props, "btn.test");
        // The result arrives asynchronously, so the text is polled on the event thread for up to
        // 10 s. An empty string is returned on timeout.
        for (int i = 0; i < 200 && onEdt(result::getText).isEmpty(); i++) {
            Thread.sleep(50);
        }
        return onEdt(result::getText);
    }

    private Snippet only() {
        List<Snippet> list = new ArrayList<>();
        service.getAllSnippet().forEach(list::add);
        // Fails unless exactly one snippet exists.
        assertEquals(1, list.size());
        return list.get(0);
    }

    private static void assertArea(Area a, float x, float y, float w, float h) {
        // Expected values are given in pixels at 100% zoom and converted to millimetres with a
        // 0.01 mm tolerance.
        assertEquals(x * MM_PER_PX, a.getX(), 0.01);
        assertEquals(y * MM_PER_PX, a.getY(), 0.01);
        assertEquals(w * MM_PER_PX, a.getWidth(), 0.01);
        assertEquals(h * MM_PER_PX, a.getHeight(), 0.01);
    }

    /** Press, one drag step and release on the overlay, letting queued events run between them. */
    private void drag(int x1, int y1, int x2, int y2) throws Exception {
        mouse(MouseEvent.MOUSE_PRESSED, x1, y1);
        mouse(MouseEvent.MOUSE_DRAGGED, x2, y2);
        mouse(MouseEvent.MOUSE_RELEASED, x2, y2);
    }

    private void mouse(int id, int x, int y) throws Exception {
        onEdt(() -> {
            // Sent straight to the overlay with button 1 held and a click count of 1, so no real
            // mouse or screen position is involved.
            overlay.dispatchEvent(new MouseEvent(overlay, id, System.currentTimeMillis(), InputEvent.BUTTON1_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON1));
            return null;
        });
        flush();
    }

    private void click(Container c, String key) throws Exception {
        AbstractButton b = button(c, key);
        // doClick runs the action listeners synchronously on the event thread; flush then runs
        // what they queued.
        onEdt(() -> { b.doClick(); return null; });
        flush();
    }

    /** Clicks a button of the properties frame and answers Yes to the confirmation it opens. */
    private void clickAndAnswerYes(String key) throws Exception {
        // Started before the click because a modal confirmation blocks the click's invokeAndWait
        // until the dialog closes, so only another thread can answer it.
        Thread answer = new Thread(() -> {
            try { answerDialog(JOptionPane.YES_OPTION); } catch (InterruptedException e) { }
        });
        answer.start();
        click(props, key);
        // Waits until the answer has been given before the test goes on.
        answer.join();
    }

    /** Waits for an option dialog, answers it with the option and returns its message; null if none showed. */
    private static Object answerDialog(int option) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            for (Window w : Window.getWindows()) {
                // Only a showing JDialog that contains a JOptionPane counts, so the editor frames
                // themselves are ignored.
                JOptionPane pane = w instanceof JDialog && w.isShowing() ? find(w, JOptionPane.class) : null;
                if (pane != null) {
                    // Setting the pane's value closes a dialog made by JOptionPane and makes the
                    // chosen option its result.
                    SwingUtilities.invokeLater(() -> pane.setValue(option));
                    return pane.getMessage();
                }
            }
            Thread.sleep(50);
        }
        return null;
    }

    private static AbstractButton button(Container c, String key) {
        // Buttons are found by their localized caption from the bundle, searched depth-first, and
        // the first match wins. null means no button has that caption.
        String text = SnippetEditorFrame.bundle.getString(key);
        for (Component comp : c.getComponents()) {
            if (comp instanceof AbstractButton && text.equals(((AbstractButton) comp).getText())) {
                return (AbstractButton) comp;
            }
            AbstractButton b = comp instanceof Container ? button((Container) comp, key) : null;
            if (b != null) {
                return b;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static <T> T find(Container c, Class<T> type) {
        for (Component comp : c.getComponents()) {
            if (type.isInstance(comp)) {
                return (T) comp;
            }
            T t = comp instanceof Container ? find((Container) comp, type) : null;
            if (t != null) {
                return t;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private <T> T field(Object o, String name) throws Exception {
        // getDeclaredField looks only at the runtime class, so a field declared in a superclass
        // throws NoSuchFieldException.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(o);
    }

    private static <T> T onEdt(Callable<T> c) throws Exception {
        // The list carries the result out of the lambda, which cannot assign a local variable.
        List<T> r = new ArrayList<>();
        SwingUtilities.invokeAndWait(() -> {
            try {
                r.add(c.call());
            } catch (Exception e) {
                // Wraps checked exceptions so they can leave the Runnable. invokeAndWait then
                // rethrows them as InvocationTargetException.
                throw new RuntimeException(e);
            }
        });
        return r.get(0);
    }

    /** Runs what the listeners queued with invokeLater (they queue further events in turn). */
    private static void flush() throws Exception {
        // Each empty invokeAndWait waits for everything queued before it. Three rounds also run
        // events that listeners queue from queued events, down to about three levels.
        for (int i = 0; i < 3; i++) {
            SwingUtilities.invokeAndWait(() -> { });
        }
    }
}
