/*
 * Builds and runs the snippet editor's main window: a toolbar of load, page, zoom and color
 * controls above a scroll pane that stacks a page-drawing panel under a selection panel.
 * runSnippetEditor creates one SnippetService and the panels, then setPanels gives the panels to
 * the frame, and afterPropertiesSet registers listeners and layers the panels. Button handlers
 * pass navigation to both panels and zoom to the page-drawing panel. That panel reports size, page
 * and zoom changes back through pageSizeChanged, pageNumberChanges and zoomValueChanged. PDFs load
 * on a SwingWorker while the buttons are disabled, and frame bounds and the last chosen file are
 * kept in user preferences.
 */
package hu.briletix.pdfterminator.snippeteditor;

import hu.briletix.pdfterminator.common.PreferencesUtil;
import hu.briletix.pdfterminator.snippeteditor.pdf.ForceRepackListener;
import hu.briletix.pdfterminator.snippeteditor.pdf.ImageDrawerBasedPanel;
import hu.briletix.pdfterminator.snippeteditor.snippet.SnippetPropertiesFrame;
import hu.briletix.pdfterminator.snippeteditor.snippet.SnippetService;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.ResourceBundle;
import java.util.prefs.Preferences;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLayeredPane;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.UIManager;

import org.apache.log4j.Logger;
import org.apache.log4j.xml.DOMConfigurator;

/**
 * A Snippet Editor főoablka kerete
 * 
 * 
 */
public class SnippetEditorFrame
	extends JFrame
	implements ForceRepackListener, PdfViewStateChangedListener {

    private static final Logger logger = Logger.getLogger(SnippetEditorFrame.class);

    /**
     * Public and static, so other classes can share these strings; the load error path and
     * zoomValueChanged read it.
     */
    public static final ResourceBundle bundle = ResourceBundle.getBundle("hu/briletix/pdfterminator/snippeteditor/bundle");

    /**
     * Static because formWindowClosing reads it; runSnippetEditor must assign it before any frame
     * is closed.
     */
    private static SnippetPropertiesFrame propFrame;

    /**
     * Builds the snippet editor and its panels and shows the main frame
     * 
     * @param closeOperation
     *            the default close operation of the main frame
     */
    public static void runSnippetEditor(int closeOperation)
	throws IOException {
	// Registered before any component is built, so Swing's localized lookups can already find
	// these keys.
	UIManager.getDefaults().addResourceBundle("hu/briletix/utils/swing/localization/bundle");
	SnippetService snippetService = new SnippetService();

	// Nimbus
	try {
	    // The look and feel is set before any frame exists so every component picks it up; if
	    // Nimbus is not installed the default stays, and any failure is only logged.
	    for (javax.swing.UIManager.LookAndFeelInfo info : javax.swing.UIManager.getInstalledLookAndFeels()) {
		if ("Nimbus".equals(info.getName())) {
		    javax.swing.UIManager.setLookAndFeel(info.getClassName());
		    break;
		}
	    }
	} catch (Exception ex) {
	    logger.error(ex, ex);
	}

	// The same SnippetService instance goes to the properties frame and the selection panel, and
	// the same page-drawing panel goes to the properties frame and the selection panel, so all of
	// them work on one document view.
	propFrame = new SnippetPropertiesFrame();
	propFrame.setSnippetService(snippetService);
	ImageDrawerBasedPanel pageDrawerPanel = new ImageDrawerBasedPanel();
	propFrame.setPageDrawerPanel(pageDrawerPanel);
	OnlySelectionCapablePanel selectionPanel = new OnlySelectionCapablePanel(pageDrawerPanel);
	selectionPanel.setSnippetService(snippetService);
	// setPanels runs before setVisible because afterPropertiesSet fills the scroll pane and packs
	// the frame to its final size.
	SnippetEditorFrame snippetEditorFrame = new SnippetEditorFrame();
	// Set after construction, so it replaces the EXIT_ON_CLOSE that initComponents sets.
	snippetEditorFrame.setDefaultCloseOperation(closeOperation);
	snippetEditorFrame.setPanels(selectionPanel, pageDrawerPanel);
	snippetEditorFrame.setVisible(true);
    }

    /**
     * Preferences node for this class's package; it holds the frame bounds and the last PDF path.
     */
    private PreferencesUtil preferencesUtil = new PreferencesUtil(Preferences.userNodeForPackage(getClass()));
    private String LAST_PDF_FILE = "lastPdfFile";

    /**
     * Creates new form SnippetEditorFrame
     */
    public SnippetEditorFrame() {
	// Components must exist before the frame is shown; the window icon is then read from the
	// classpath.
	initComponents();
	URL resource = getClass().getResource("/hu/briletix/pdfterminator/gui/images/icon.jpg");
	ImageIcon icon = new ImageIcon(resource);
	setIconImage(icon.getImage());
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

	pButtons = new javax.swing.JPanel();
	btnLoadPdf = new javax.swing.JButton();
	btnFirstPage = new javax.swing.JButton();
	btnPreviousPage = new javax.swing.JButton();
	pageNumberLabel = new javax.swing.JLabel();
	btnNextPage = new javax.swing.JButton();
	btnLastPage = new javax.swing.JButton();
	zoomValue = new javax.swing.JLabel();
	btnZoomIn = new javax.swing.JButton();
	btnZoomOut = new javax.swing.JButton();
	btnClearZoom = new javax.swing.JButton();
	btnFullWidth = new javax.swing.JButton();
	btnFullHeight = new javax.swing.JButton();
	colorSelectPanel = new java.awt.Panel();
	button1 = new java.awt.Button();
	jScrollPane1 = new javax.swing.JScrollPane();

	setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
	// This local variable hides the static bundle field, but it loads the same base name.
	ResourceBundle bundle = ResourceBundle.getBundle("hu/briletix/pdfterminator/snippeteditor/bundle");
	setTitle(bundle.getString("window.snippetEditorMain.title"));
	setBackground(new java.awt.Color(255, 255, 255));
	setName("frameMain"); // NOI18N
	// Routes window events to the form methods: opening restores bounds, closing saves them, and
	// closed releases the document.
	addWindowListener(new java.awt.event.WindowAdapter() {
	    @Override
	    public void windowActivated(java.awt.event.WindowEvent evt) {
		formWindowActivated(evt);
	    }

	    @Override
	    public void windowClosed(java.awt.event.WindowEvent evt) {
		formWindowClosed(evt);
	    }

	    @Override
	    public void windowClosing(java.awt.event.WindowEvent evt) {
		formWindowClosing(evt);
	    }

	    @Override
	    public void windowDeactivated(java.awt.event.WindowEvent evt) {
		formWindowDeactivated(evt);
	    }

	    @Override
	    public void windowOpened(java.awt.event.WindowEvent evt) {
		formWindowOpened(evt);
	    }
	});

	// Left-aligned flow layout, so when the window is narrow the buttons wrap to new rows instead
	// of being clipped.
	java.awt.FlowLayout flowLayout1 = new java.awt.FlowLayout(java.awt.FlowLayout.LEFT);
	flowLayout1.setAlignOnBaseline(true);
	pButtons.setLayout(flowLayout1);

	btnLoadPdf.setText(bundle.getString("btn.openPdf"));
	btnLoadPdf.addActionListener(new java.awt.event.ActionListener() {
	    @Override
	    public void actionPerformed(java.awt.event.ActionEvent evt) {
		btnLoadPdfActionPerformed(evt);
	    }
	});
	pButtons.add(btnLoadPdf);

	btnFirstPage.setText(bundle.getString("btn.first"));
	// Navigation and zoom start disabled; the worker in loadFile enables every JButton in the
	// toolbar once a load finishes.
	btnFirstPage.setEnabled(false);
	btnFirstPage.addActionListener(new java.awt.event.ActionListener() {
	    @Override
	    public void actionPerformed(java.awt.event.ActionEvent evt) {
		btnFirstPageActionPerformed(evt);
	    }
	});
	pButtons.add(btnFirstPage);

	btnPreviousPage.setText(bundle.getString("btn.prev"));
	btnPreviousPage.setEnabled(false);
	btnPreviousPage.addActionListener(new java.awt.event.ActionListener() {
	    @Override
	    public void actionPerformed(java.awt.event.ActionEvent evt) {
		btnPreviousPageActionPerformed(evt);
	    }
	});
	pButtons.add(btnPreviousPage);

	// Placeholder until pageNumberChanges reports the real actual/total pair.
	pageNumberLabel.setText("0/0");
	pButtons.add(pageNumberLabel);

	btnNextPage.setText(bundle.getString("btn.next"));
	btnNextPage.setEnabled(false);
	btnNextPage.addActionListener(new java.awt.event.ActionListener() {
	    @Override
	    public void actionPerformed(java.awt.event.ActionEvent evt) {
		btnNextPageActionPerformed(evt);
	    }
	});
	pButtons.add(btnNextPage);

	btnLastPage.setText(bundle.getString("btn.last"));
	btnLastPage.setEnabled(false);
	btnLastPage.addActionListener(new java.awt.event.ActionListener() {
	    @Override
	    public void actionPerformed(java.awt.event.ActionEvent evt) {
		btnLastPageActionPerformed(evt);
	    }
	});
	pButtons.add(btnLastPage);

	// Placeholder until zoomValueChanged writes the formatted zoom.
	zoomValue.setText("ZOOM");
	pButtons.add(zoomValue);

	btnZoomIn.setText(bundle.getString("btn.zoom.in"));
	btnZoomIn.setEnabled(false);
	btnZoomIn.addActionListener(new java.awt.event.ActionListener() {
	    @Override
	    public void actionPerformed(java.awt.event.ActionEvent evt) {
		btnZoomInActionPerformed(evt);
	    }
	});
	pButtons.add(btnZoomIn);

	btnZoomOut.setText(bundle.getString("btn.zoom.out"));
	btnZoomOut.setEnabled(false);
	btnZoomOut.addActionListener(new java.awt.event.ActionListener() {
	    @Override
	    public void actionPerformed(java.awt.event.ActionEvent evt) {
		btnZoomOutActionPerformed(evt);
	    }
	});
	pButtons.add(btnZoomOut);

	btnClearZoom.setText(bundle.getString("btn.zoom.clear"));
	btnClearZoom.setEnabled(false);
	btnClearZoom.addActionListener(new java.awt.event.ActionListener() {
	    @Override
	    public void actionPerformed(java.awt.event.ActionEvent evt) {
		btnClearZoomActionPerformed(evt);
	    }
	});
	pButtons.add(btnClearZoom);

	btnFullWidth.setText(bundle.getString("btn.zoom.pageWidth"));
	btnFullWidth.setEnabled(false);
	btnFullWidth.addActionListener(new java.awt.event.ActionListener() {
	    @Override
	    public void actionPerformed(java.awt.event.ActionEvent evt) {
		btnFullWidthActionPerformed(evt);
	    }
	});
	pButtons.add(btnFullWidth);

	btnFullHeight.setText(bundle.getString("btn.zoom.fullPage"));
	btnFullHeight.setEnabled(false);
	btnFullHeight.addActionListener(new java.awt.event.ActionListener() {
	    @Override
	    public void actionPerformed(java.awt.event.ActionEvent evt) {
		btnFullHeightActionPerformed(evt);
	    }
	});
	pButtons.add(btnFullHeight);

	// An AWT button inside an AWT panel whose background shows the current selection color;
	// because it is not a JButton, setButtonsEnabled never disables it.
	colorSelectPanel.add(button1);

	button1.setFont(new java.awt.Font("Tahoma", 0, 11)); // NOI18N
	button1.setLabel(bundle.getString("btn.color"));
	button1.addActionListener(new java.awt.event.ActionListener() {
	    @Override
	    public void actionPerformed(java.awt.event.ActionEvent evt) {
		button1ActionPerformed(evt);
	    }
	});

	pButtons.add(colorSelectPanel);

	// Toolbar goes north and the scroll pane fills the center; the scroll pane's viewport is
	// filled later, in afterPropertiesSet.
	getContentPane().add(pButtons, java.awt.BorderLayout.NORTH);

	jScrollPane1.setBackground(new java.awt.Color(255, 255, 255));
	jScrollPane1.setBorder(BorderFactory.createLineBorder(new java.awt.Color(0, 0, 0)));
	jScrollPane1.setForeground(new java.awt.Color(255, 255, 255));
	getContentPane().add(jScrollPane1, java.awt.BorderLayout.CENTER);

	pack();
    }// </editor-fold>//GEN-END:initComponents

    private void formWindowClosed(java.awt.event.WindowEvent evt)	{//GEN-FIRST:event_formWindowClosed
	pdfPanel.closeDocument();
    }//GEN-LAST:event_formWindowClosed

    private void btnLastPageActionPerformed(java.awt.event.ActionEvent evt)	{//GEN-FIRST:event_btnLastPageActionPerformed
	// Page indexes are zero-based: a 10-page document gives index 9.
	setPage(pdfPanel.getPageNumbers() - 1, false);
    }//GEN-LAST:event_btnLastPageActionPerformed

    private void btnFirstPageActionPerformed(java.awt.event.ActionEvent evt)	{//GEN-FIRST:event_btnFirstPageActionPerformed
	setPage(0, false);
    }//GEN-LAST:event_btnFirstPageActionPerformed

    private void btnPreviousPageActionPerformed(java.awt.event.ActionEvent evt)	{//GEN-FIRST:event_btnPreviousPageActionPerformed
	// Moves one step from the current index, for example from 3 to 2; the panels' setPage receives
	// the computed index as it is.
	setPage(pdfPanel.getActualPageIndex() - 1, false);
    }//GEN-LAST:event_btnPreviousPageActionPerformed

    private void btnNextPageActionPerformed(java.awt.event.ActionEvent evt)	{//GEN-FIRST:event_btnNextPageActionPerformed
	setPage(pdfPanel.getActualPageIndex() + 1, false);
    }//GEN-LAST:event_btnNextPageActionPerformed

    private void btnZoomInActionPerformed(java.awt.event.ActionEvent evt)	{//GEN-FIRST:event_btnZoomInActionPerformed
	setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	pdfPanel.zoomIn();
	setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    }//GEN-LAST:event_btnZoomInActionPerformed

    private void btnLoadPdfActionPerformed(java.awt.event.ActionEvent evt)	{//GEN-FIRST:event_btnLoadPdfActionPerformed
	JFileChooser fc = new JFileChooser();
	// The stored path is the last PDF file, not a folder; JFileChooser uses a non-directory's
	// parent folder, so the dialog opens where that file lives, or in the working directory the
	// first time.
	fc.setCurrentDirectory(new File(preferencesUtil.getValue(LAST_PDF_FILE, "./")));
	fc.setFileFilter(new javax.swing.filechooser.FileFilter() {
	    @Override
	    public boolean accept(File f) {
		// Directories are accepted so the user can browse into them; the extension test is
		// case-sensitive, so "a.PDF" is hidden.
		return f.isDirectory() || f.getAbsolutePath().endsWith(".pdf");
	    }

	    @Override
	    public String getDescription() {
		return "Pdf file";
	    }
	});
	int returnVal = fc.showOpenDialog(this);

	// Cancel or a dialog error leaves the current document untouched.
	if (returnVal == JFileChooser.APPROVE_OPTION) {
	    loadFile(fc.getSelectedFile().getAbsolutePath());
	}
    }//GEN-LAST:event_btnLoadPdfActionPerformed

    /**
     * Loads a PDF without blocking the event thread: it saves the path, shows a wait cursor,
     * disables the buttons, starts the worker and sets the title; done() undoes the cursor and
     * button changes.
     */
    protected void loadFile(final String fileName) {
	// The static path is updated before loading starts, so it holds the requested file even if the
	// load then fails.
	SnippetEditorFrame.fileName = fileName;
	SwingWorker<Object, Object> worker = new SwingWorker<Object, Object>() {
	    @Override
	    protected Object doInBackground() throws Exception {
		// Runs on a worker thread, so the window keeps repainting while the document loads.
		pdfPanel.loadDocument(fileName);
		return null;
	    }

	    @Override
	    protected void done() {
		// done() runs on the event thread whether doInBackground succeeded or threw, so the cursor
		// and buttons are always restored. An exception from loadDocument is shown to the user.
		setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		setButtonsEnabled(true);
		try {
		    get();
		} catch (Exception ex) {
		    setTitle(bundle.getString("window.snippetEditorMain.title"));
		    // get() wraps the loadDocument exception in an ExecutionException, so its cause holds
		    // the real message; the title is put back to the default because the file name was
		    // already shown.
		    JOptionPane.showMessageDialog(SnippetEditorFrame.this, ex.getCause().getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
	    }
	};
	// Stored before the load result is known, so a file that fails to open still sets the next
	// starting folder.
	preferencesUtil.putValue(LAST_PDF_FILE, fileName);
	setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	// Buttons are disabled before execute so no page or zoom action can reach a half-loaded panel.
	setButtonsEnabled(false);
	worker.execute();
	// This runs before done() on the event thread, so on failure done() overwrites this file-name
	// title with the default one.
	setTitle(new File(fileName).getName());
    }

    /**
     * Path of the most recently requested file, shared statically with any class that reads it.
     */
    public static String fileName;

    private void btnZoomOutActionPerformed(java.awt.event.ActionEvent evt)	{//GEN-FIRST:event_btnZoomOutActionPerformed
	setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	pdfPanel.zoomOut();
	setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    }//GEN-LAST:event_btnZoomOutActionPerformed

    private void btnFullHeightActionPerformed(java.awt.event.ActionEvent evt)	{//GEN-FIRST:event_btnFullHeightActionPerformed
	setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	// Leaves a 20-pixel margin inside the scroll pane: a pane 820 pixels high asks for a page
	// height of 800.
	pdfPanel.zoomToHeight((int) jScrollPane1.getSize().getHeight() - 20);
	setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    }//GEN-LAST:event_btnFullHeightActionPerformed

    private void btnClearZoomActionPerformed(java.awt.event.ActionEvent evt)	{//GEN-FIRST:event_btnClearZoomActionPerformed
	setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	pdfPanel.zoomReset();
	setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    }//GEN-LAST:event_btnClearZoomActionPerformed

    private void btnFullWidthActionPerformed(java.awt.event.ActionEvent evt)	{//GEN-FIRST:event_btnFullWidthActionPerformed
	setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	// Same 20-pixel margin in width: a pane 1000 pixels wide asks for a page width of 980.
	pdfPanel.zoomToWidth((int) jScrollPane1.getSize().getWidth() - 20);
	setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    }//GEN-LAST:event_btnFullWidthActionPerformed

    private void formWindowActivated(java.awt.event.WindowEvent evt)	{//GEN-FIRST:event_formWindowActivated
	logger.debug("Frame activated");
	SwingUtilities.invokeLater(new Runnable() {
	    @Override
	    public void run() {
	    }
	});
    }//GEN-LAST:event_formWindowActivated

    private void formWindowDeactivated(java.awt.event.WindowEvent evt)	{//GEN-FIRST:event_formWindowDeactivated
	logger.debug("Frame deactivated");
    }//GEN-LAST:event_formWindowDeactivated

    private void formWindowClosing(java.awt.event.WindowEvent evt)	{//GEN-FIRST:event_formWindowClosing
	// The properties frame's bounds are saved together with this frame's, then it is hidden,
	// because it belongs to this window.
	preferencesUtil.saveFrame(this);
	propFrame.preferencesUtil.saveFrame(propFrame);
	propFrame.setVisible(false);
    }//GEN-LAST:event_formWindowClosing

    private void formWindowOpened(java.awt.event.WindowEvent evt)	{//GEN-FIRST:event_formWindowOpened
	// Restores the bounds saved by formWindowClosing, overriding the size from pack().
	preferencesUtil.loadFrame(this);
    }//GEN-LAST:event_formWindowOpened

    private void button1ActionPerformed(java.awt.event.ActionEvent evt)	{//GEN-FIRST:event_button1ActionPerformed
	// showDialog returns null on cancel, and then neither the selection color nor the swatch
	// changes.
	Color newColor = JColorChooser.showDialog(this, "Select color", selectionPanel.getSelectedColor());
	if (newColor != null) {
	    selectionPanel.setSelectedColor(newColor);
	    colorSelectPanel.setBackground(newColor);
	}
    }//GEN-LAST:event_button1ActionPerformed

    /**
     * @param args
     *            the command line arguments
     */
    public static void main(String args[]) {
	try {
	    // Logging is configured from a file in the working directory before anything logs; any
	    // startup exception is logged instead of propagating.
	    DOMConfigurator.configure("log4j.xml");
	    runSnippetEditor(JFrame.EXIT_ON_CLOSE);
	} catch (Exception e) {
	    logger.error(bundle.getString("Messages.6"), e);
	}
    }

    @Override
    public void forceRepack() {
	// Called by the page-drawing panel when its content size changes, so the frame shrinks or
	// grows to the new preferred sizes.
	pack();
    }

    private ImageDrawerBasedPanel pdfPanel;
    private OnlySelectionCapablePanel selectionPanel;
    /**
     * Holds both panels in one viewport; created in afterPropertiesSet, so pageSizeChanged needs
     * that method to have run first.
     */
    private JLayeredPane layeredPane;

    /**
     * Wires the panels that setPanels stored: listener registration, layering inside the scroll
     * pane, the initial swatch color and a final pack.
     */
    public void afterPropertiesSet() {
	try {
	    pdfPanel.addForceRepackListener(this);
	    // The selection panel subscribes to the same view changes as this frame, so its page
	    // geometry follows the drawn page.
	    pdfPanel.addPdfViewStateChangedListener(selectionPanel);
	    pdfPanel.addPdfViewStateChangedListener(this);
	    layeredPane = new JLayeredPane();
	    jScrollPane1.setViewportView(layeredPane);
	    // Layer 0 draws the page and layer 1 the selection panel, which JLayeredPane paints on
	    // top.
	    layeredPane.add(pdfPanel, new Integer(0));
	    layeredPane.add(selectionPanel, new Integer(1));
	    // Makes the swatch match the selection panel's starting color before the user opens the
	    // chooser.
	    colorSelectPanel.setBackground(selectionPanel.getSelectedColor());
	    pack();
	} catch (Exception e) {
	    // Failures are logged and not rethrown, so the frame can still be shown without a wired
	    // viewport.
	    logger.error(bundle.getString("Messages.5"), e);
	}
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton btnClearZoom;
    private javax.swing.JButton btnFirstPage;
    private javax.swing.JButton btnFullHeight;
    private javax.swing.JButton btnFullWidth;
    private javax.swing.JButton btnLastPage;
    private javax.swing.JButton btnLoadPdf;
    private javax.swing.JButton btnNextPage;
    private javax.swing.JButton btnPreviousPage;
    private javax.swing.JButton btnZoomIn;
    private javax.swing.JButton btnZoomOut;
    private java.awt.Button button1;
    private java.awt.Panel colorSelectPanel;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JPanel pButtons;
    private javax.swing.JLabel pageNumberLabel;
    private javax.swing.JLabel zoomValue;
    // End of variables declaration//GEN-END:variables

    public void setPanels(OnlySelectionCapablePanel selectionPanel, ImageDrawerBasedPanel pageDrawerPanel) {
	// Both fields must be set before afterPropertiesSet, which dereferences them.
	this.selectionPanel = selectionPanel;
	this.pdfPanel = pageDrawerPanel;
	afterPropertiesSet();
    }

    private void setButtonsEnabled(boolean value) {
	// Only JButtons are switched: labels and the AWT color button stay as they are.
	for (Component comp : pButtons.getComponents()) {
	    if (comp instanceof JButton) {
		comp.setEnabled(value);
	    }
	}
    }

    /**
     * The selection panel is moved before the page-drawing panel, and the force flag goes to both
     * unchanged; every caller here passes false.
     */
    private void setPage(int pageIndex, boolean force) {
	setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	selectionPanel.setPage(pageIndex, force);
	pdfPanel.setPage(pageIndex, force);
	setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    }

    @Override
    public void pageSizeChanged(Dimension dim) {
	// JLayeredPane has no layout manager, so the size is set directly for the current layout, and
	// the preferred size is set for the scroll pane's viewport and for pack().
	layeredPane.setSize(dim);
	layeredPane.setPreferredSize(dim);
    }

    @Override
    public void pageNumberChanges(int total, int actual) {
	// Shows the values exactly as the page-drawing panel reports them, for example "3/10".
	pageNumberLabel.setText(actual + "/" + total);
    }

    @Override
    public void zoomValueChanged(int zoom) {
	// MessageFormat inserts the zoom into the bundle pattern and uses locale number formatting, so
	// in an English locale 1500 appears as "1,500".
	zoomValue.setText(MessageFormat.format(bundle.getString("Messages.8"), zoom));
    }

}
