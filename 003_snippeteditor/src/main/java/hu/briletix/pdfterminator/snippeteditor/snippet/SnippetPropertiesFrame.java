/*
 * Edits the snippets held by a SnippetService in a Swing window. The window has a list of
 * snippets, a form for the selected one (name, caption, pattern, regular-expression find and
 * replace, area, data type and format, preferred size, data source) and a test tab that runs the
 * snippet against the PDF document of the page drawer panel. Selecting in the list copies the
 * snippet into the form and reports the selection to the service, while Apply copies the form back
 * into the snippet and saves it through the service. As a SnippetListener the frame follows
 * selections and list changes made elsewhere, and the selectionEvents flag mutes its own list and
 * unit listeners while it changes them itself. Construct it, set the page drawer panel, then call
 * setSnippetService, which shows the window, registers the listener and fills the list; testing
 * runs the extraction on a SwingWorker so the window stays responsive.
 */
package hu.briletix.pdfterminator.snippeteditor.snippet;

import hu.briletix.pdfterminator.common.Area;
import hu.briletix.pdfterminator.common.MetricTransformer;
import hu.briletix.pdfterminator.common.MetricType;
import hu.briletix.pdfterminator.common.PreferencesUtil;
import hu.briletix.pdfterminator.common.RegExpEvaluator;
import hu.briletix.pdfterminator.common.Snippet;
import hu.briletix.pdfterminator.snippeteditor.SnippetEditorFrame;
import hu.briletix.pdfterminator.snippeteditor.pdf.ImageDrawerBasedPanel;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.net.URL;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.prefs.Preferences;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.log4j.Logger;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.pdfbox.text.PDFTextStripperByArea;

/**
 * The frame both sends and receives service events: it passes itself as the source when it reports
 * a selection, and snippetSelectionHappend ignores events whose source equals this frame.
 */
public class SnippetPropertiesFrame extends javax.swing.JFrame implements SnippetListener {

    private static final Logger logger = Logger.getLogger(SnippetPropertiesFrame.class.getName());

    /**
     * Static bundle for messages, data source labels and the no-match text; initComponents loads
     * the same base name again into a local variable for its labels.
     */
    private static final ResourceBundle bundle = ResourceBundle.getBundle("hu/briletix/pdfterminator/snippeteditor/bundle");

    /**
     * Set only by setSnippetService; it holds the snippets and the current unit, and every save,
     * delete, load and selection report goes through it, so the handlers that use it need it set
     * first.
     */
    private SnippetService snippetService;

    /**
     * Model behind the snippet list; refreshList empties and refills it from the service, and the
     * custom renderer shows each entry by its name.
     */
    private DefaultListModel<Snippet> snippetListModel = new DefaultListModel<Snippet>();

    /**
     * Filled by refreshList with every listed snippet, keyed by its area object.
     */
    private Map<Area, Snippet> map;

    /**
     * While false, the unit combobox listener and the list selection listener added in the
     * constructor return at once. listChanged and snippetSelectionHappend turn it off while they
     * set the list selection themselves, so those programmatic changes are not reported back to
     * the service.
     */
    private boolean selectionEvents;

    /**
     * User preferences node for this class's package; it keeps the last load directory and is
     * handed the frame when the window opens and closes.
     */
    public PreferencesUtil preferencesUtil;

    private ImageDrawerBasedPanel pageDrawerPanel;

    /**
     * One chooser serves both load and save, so the save dialog opens in whatever directory the
     * last load or save left it in.
     */
    JFileChooser fc;

    /**
     * Preferences key under which a load stores the chooser's directory, not the chosen file
     * itself.
     */
    private String LAST_SNIPPET_FILE = "lastSnippetFile";

    /**
     * Snippet whose values the test tab evaluates; set from the list selection by selectSnippet
     * and listChanged.
     */
    private Snippet selectedSnippet;

    /**
     * Directory of the last approved load or save dialog.
     */
    private File lastUsedDir;

    private JButton btnApply;
    private JButton btnCancel;
    private JButton btnDelete;
    private JButton btnLoad;
    private JButton btnSave;
    private JButton btnTest;
    private JTextField captionTextField;
    private JComboBox<String> cbDataFormat;
    private JComboBox<String> cbDataSource;
    private JComboBox<String> cbDataType;
    private JSpinner heightField;
    private JLabel jLabel1;
    private JLabel jLabel10;
    private JLabel jLabel11;
    private JLabel jLabel12;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JLabel jLabel4;
    private JLabel jLabel5;
    private JLabel jLabel6;
    private JLabel jLabel7;
    private JLabel jLabel8;
    private JLabel jLabel9;
    private JLabel lPreferredSize;
    private JSpinner spPreferredSize;
    private JPanel jPanel1;
    private JScrollPane jScrollPane1;
    private JScrollPane jScrollPane6;
    private JLabel lAppIcon;
    private JComboBox metricCombobox;
    private JTextField nameTextField;
    private JTextField patternTextField;
    private JList snippetListComp;
    private JTextArea taTestResult;
    private JTabbedPane tabPaneSnippet;
    private JPanel tabSnippetProperties;
    private JPanel tabSnippetTest;
    private JTextField tfRegexpFind;
    private JTextField tfRegexpReplace;
    private JSpinner widthField;
    private JSpinner xField;
    private JSpinner yField;
    /**
     * Copy of the shown snippet's area, retaken each time the form is filled from a snippet;
     * Cancel puts it back into the snippet.
     */
    private Area oldArea;

    /**
     * initComponents must run first because it creates every component the following lines
     * configure; the placeholder models it puts on the data type and data source comboboxes are
     * replaced at the end.
     */
    public SnippetPropertiesFrame() {
        preferencesUtil = new PreferencesUtil(Preferences.userNodeForPackage(this.getClass()));
        fc = new JFileChooser();
        map = new HashMap<Area, Snippet>();
        selectionEvents = true;

        initComponents();
        // XML files are offered by default, and the all-files filter stays available in the
        // chooser.
        fc.setFileFilter(new FileNameExtensionFilter("XML FILES", "xml", "xml"));
        fc.setAcceptAllFileFilterUsed(true);
        URL resource = getClass().getResource("/hu/briletix/pdfterminator/gui/images/icon.jpg");
        ImageIcon icon = new ImageIcon(resource);
        setIconImage(icon.getImage());

        // The insertion order fixes the indices POINT 0, MM 1, INCH 2; setSnippetService relies on
        // index 1 being MM.
        metricCombobox.addItem(MetricType.POINT);
        metricCombobox.addItem(MetricType.MM);
        metricCombobox.addItem(MetricType.INCH);

        // Attached only after the three items are added, so the automatic selection of the first
        // item, which happens while snippetService is still null, never reaches this listener.
        // When it does fire, it switches the service's unit and refills the form for the current
        // list selection.
        metricCombobox.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                if (!selectionEvents) {
                    return;
                }
                snippetService.setMetricType((MetricType) metricCombobox.getSelectedItem());
                selectSnippet();
            }

        });

        // Shows each snippet by its name instead of its toString text; any other value, or a
        // renderer that is not a label, keeps the default text.
        snippetListComp.setCellRenderer(new DefaultListCellRenderer() {

            @Override
            public Component getListCellRendererComponent(final JList list, Object value, final int index, final boolean isSelected,
                    final boolean cellHasFocus) {
                Component renderer = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

                if ((renderer instanceof JLabel) && (value instanceof Snippet)) {
                    ((JLabel) renderer).setText(((Snippet) value).getName());
                }

                return renderer;
            }

        });
        snippetListComp.setModel(snippetListModel);
        // A user selection fills the form from the newly selected snippet and reports it to the
        // service; programmatic selections made while selectionEvents is off skip this.
        snippetListComp.addListSelectionListener(new ListSelectionListener() {

            @Override
            public void valueChanged(ListSelectionEvent e) {
                if (!selectionEvents) {
                    return;
                }
                confirmAplyAndDoIt();
                selectSnippet();
            }

        });
        // Editable, so a data format not in the list can be typed in; updateModelFromView stores
        // whatever the selected item is, typed text included.
        cbDataFormat.setEditable(true);
        // The model holds the enum constant names, so updateModelFromView can turn the selection
        // back into a constant with DataType.valueOf, and updateViewFromModel selects by the
        // constant's toString.
        DefaultComboBoxModel<String> dataTypeModel = new DefaultComboBoxModel<String>();
        for (Snippet.DataType dt : Snippet.DataType.values()) {
            dataTypeModel.addElement(dt.name());
        }
        cbDataType.setModel(dataTypeModel);
        // These five labels are matched to DataSourceType by position: updateViewFromModel selects
        // the constant's ordinal and updateModelFromView indexes values() with the selected index,
        // so this order has to follow the enum's declaration order.
        cbDataSource.setModel(new DefaultComboBoxModel<String>(new String[]{bundle.getString("SNIPPET_DATASOURCE_TYPE_DOCUMENT"), bundle.getString("SNIPPET_DATASOURCE_TYPE_AREA"), bundle.getString("SNIPPET_DATASOURCE_TYPE_FILENAME"), bundle.getString("SNIPPET_DATASOURCE_TYPE_DOCUMENT_ORDERED"), bundle.getString("SNIPPET_DATASOURCE_TYPE_AREA_ORDERED")}));

    }

    public ImageDrawerBasedPanel getPageDrawerPanel() {
        return pageDrawerPanel;
    }

    /**
     * The panel's document is what the test tab extracts text from, so it has to be set before
     * Test is pressed.
     */
    public void setPageDrawerPanel(final ImageDrawerBasedPanel pageDrawerPanel) {
        this.pageDrawerPanel = pageDrawerPanel;
    }

    /**
     * Called from setSnippetService: shows the window, subscribes the frame to service events and
     * fills the list, in that order.
     */
    public void afterPropertiesSet() {
        this.setVisible(true);
        snippetService.addListener(this);
        refreshList();
    }

    /**
     * Rebuilds the list model from the service. Each snippet whose area is not null selects its
     * area's unit in the combobox, so the last such snippet decides the shown unit; while
     * selectionEvents is on, a change of unit also reaches the constructor's combobox listener and
     * thus the service.
     */
    @SuppressWarnings("unchecked")
    private void refreshList() {
        snippetListModel.clear();
        for (Snippet snippet : snippetService.getAllSnippet()) {
            if (snippet.getArea() != null) {
                metricCombobox.setSelectedItem(snippet.getArea().getType());
            }
            snippetListModel.addElement(snippet);
            // Snippets are entered into map as well, including those whose area is null.
            map.put(snippet.getArea(), snippet);
        }
    }

    /**
     * Builds the components, hooks each event to its handler method and lays out the window: the
     * button bar with the unit combobox on top, the snippet list below it, and a tabbed pane with
     * the properties form and the test tab at the bottom.
     */
    private void initComponents() {

        lAppIcon = new javax.swing.JLabel();
        jPanel1 = new javax.swing.JPanel();
        btnLoad = new javax.swing.JButton();
        btnSave = new javax.swing.JButton();
        btnApply = new javax.swing.JButton();
        btnCancel = new javax.swing.JButton();
        btnDelete = new javax.swing.JButton();
        metricCombobox = new javax.swing.JComboBox();
        jScrollPane1 = new javax.swing.JScrollPane();
        snippetListComp = new javax.swing.JList();
        tabPaneSnippet = new JTabbedPane();
        tabSnippetProperties = new JPanel();
        jLabel6 = new javax.swing.JLabel();
        jLabel1 = new javax.swing.JLabel();
        widthField = new javax.swing.JSpinner();
        nameTextField = new javax.swing.JTextField();
        jLabel7 = new javax.swing.JLabel();
        jLabel2 = new javax.swing.JLabel();
        heightField = new javax.swing.JSpinner();
        captionTextField = new javax.swing.JTextField();
        jLabel4 = new javax.swing.JLabel();
        patternTextField = new javax.swing.JTextField();
        jLabel3 = new javax.swing.JLabel();
        xField = new javax.swing.JSpinner();
        jLabel5 = new javax.swing.JLabel();
        yField = new javax.swing.JSpinner();
        jLabel8 = new javax.swing.JLabel();
        jLabel9 = new javax.swing.JLabel();
        lPreferredSize = new javax.swing.JLabel();
        // Integer model starting at 100, ranging from 0 to 2000 in steps of 10;
        // updateModelFromView reads its value back as an Integer.
        spPreferredSize = new javax.swing.JSpinner(new javax.swing.SpinnerNumberModel(100, 0, 2000, 10));
        cbDataType = new javax.swing.JComboBox<String>();
        cbDataFormat = new javax.swing.JComboBox<String>();
        jLabel10 = new javax.swing.JLabel();
        tfRegexpFind = new javax.swing.JTextField();
        jLabel11 = new javax.swing.JLabel();
        tfRegexpReplace = new javax.swing.JTextField();
        jLabel12 = new javax.swing.JLabel();
        cbDataSource = new javax.swing.JComboBox<String>();
        tabSnippetTest = new JPanel();
        btnTest = new javax.swing.JButton();
        jScrollPane6 = new javax.swing.JScrollPane();
        taTestResult = new javax.swing.JTextArea();

        lAppIcon.setIcon(new javax.swing.ImageIcon(getClass().getResource("/hu/briletix/pdfterminator/snippeteditor/pdfprint.jpg"))); // NOI18N
        lAppIcon.setText("jLabel8");

        // Closing from the title bar does nothing by itself; windowClosed, and with it handing the
        // frame to preferencesUtil, happens only once something disposes the frame.
        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        ResourceBundle bundle = ResourceBundle.getBundle("hu/briletix/pdfterminator/snippeteditor/bundle");
        setTitle(bundle.getString("window.snippetProperties.title"));
        setName("frameSnippetPropetities");
        // Losing window focus is routed to formWindowLostFocus; gaining focus does nothing.
        addWindowFocusListener(new java.awt.event.WindowFocusListener() {

            @Override
            public void windowGainedFocus(java.awt.event.WindowEvent evt) {
            }

            @Override
            public void windowLostFocus(java.awt.event.WindowEvent evt) {
                formWindowLostFocus(evt);
            }
        });
        addWindowListener(new java.awt.event.WindowAdapter() {

            @Override
            public void windowClosed(java.awt.event.WindowEvent evt) {
                formWindowClosed(evt);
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

        jPanel1.setMinimumSize(new Dimension(0, 26));
        jPanel1.setPreferredSize(new Dimension(491, 33));

        FlowLayout flowLayout1 = new FlowLayout(FlowLayout.LEFT);
        flowLayout1.setAlignOnBaseline(true);
        jPanel1.setLayout(flowLayout1);

        btnLoad.setText(bundle.getString("btn.file.open"));
        btnLoad.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnLoadActionPerformed(evt);
            }
        });
        jPanel1.add(btnLoad);

        btnSave.setText(bundle.getString("btn.file.save"));
        btnSave.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnSaveActionPerformed(evt);
            }
        });
        jPanel1.add(btnSave);

        btnApply.setText(bundle.getString("btn.apply"));
        btnApply.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnApplyActionPerformed(evt);
            }
        });
        jPanel1.add(btnApply);

        btnCancel.setText(bundle.getString("btn.cancel"));// NOI18N
        btnCancel.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnCancelActionPerformed(evt);
            }
        });
        jPanel1.add(btnCancel);

        btnDelete.setText(bundle.getString("btn.delete"));// NOI18N
        btnDelete.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnDeleteActionPerformed(evt);
            }
        });
        jPanel1.add(btnDelete);

        metricCombobox.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                metricComboboxActionPerformed(evt);
            }
        });
        jPanel1.add(metricCombobox);

        snippetListComp.addMouseListener(new java.awt.event.MouseAdapter() {

            @Override
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                snippetListCompMouseClicked(evt);
            }
        });
        snippetListComp.addKeyListener(new java.awt.event.KeyAdapter() {

            @Override
            public void keyPressed(java.awt.event.KeyEvent evt) {
                snippetListCompKeyPressed(evt);
            }
        });

        jScrollPane1.setViewportView(snippetListComp);

        jLabel6.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabel6.setText(bundle.getString("snippet.width"));// NOI18N

        jLabel1.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabel1.setText(bundle.getString("snippet.name"));// NOI18N

        // Width, height, x and y all use Float models with a minimum of 0, no maximum and a step
        // of 1, which is why updateModelFromView casts their values to Float.
        widthField.setModel(new javax.swing.SpinnerNumberModel(5f, 0f, null, 1f));
        widthField.addFocusListener(new java.awt.event.FocusAdapter() {

            @Override
            public void focusLost(java.awt.event.FocusEvent evt) {
                widthFieldFocusLost(evt);
            }
        });

        nameTextField.addFocusListener(new java.awt.event.FocusAdapter() {

            @Override
            public void focusLost(java.awt.event.FocusEvent evt) {
                nameTextFieldFocusLost(evt);
            }
        });
        nameTextField.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                nameTextFieldActionPerformed(evt);
            }
        });
        nameTextField.addPropertyChangeListener(new java.beans.PropertyChangeListener() {

            @Override
            public void propertyChange(java.beans.PropertyChangeEvent evt) {
                nameTextFieldPropertyChange(evt);
            }
        });

        jLabel7.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabel7.setText(bundle.getString("snippet.height"));// NOI18N

        jLabel2.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabel2.setText(bundle.getString("snippet.caption"));// NOI18N

        heightField.setModel(new javax.swing.SpinnerNumberModel(5f, 0f, null, 1f));
        heightField.addFocusListener(new java.awt.event.FocusAdapter() {

            @Override
            public void focusLost(java.awt.event.FocusEvent evt) {
                heightFieldFocusLost(evt);
            }
        });

        captionTextField.addFocusListener(new java.awt.event.FocusAdapter() {

            @Override
            public void focusLost(java.awt.event.FocusEvent evt) {
                captionTextFieldFocusLost(evt);
            }
        });

        jLabel4.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabel4.setText(bundle.getString("snippet.pattern"));// NOI18N

        patternTextField.addFocusListener(new java.awt.event.FocusAdapter() {

            @Override
            public void focusLost(java.awt.event.FocusEvent evt) {
                patternTextFieldFocusLost(evt);
            }
        });

        jLabel3.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabel3.setText(bundle.getString("snippet.X"));// NOI18N

        xField.setModel(new javax.swing.SpinnerNumberModel(0f, 0f, null, 1f));
        xField.addFocusListener(new java.awt.event.FocusAdapter() {

            @Override
            public void focusLost(java.awt.event.FocusEvent evt) {
                xFieldFocusLost(evt);
            }
        });

        jLabel5.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabel5.setText(bundle.getString("snippet.Y"));// NOI18N
        jLabel5.setPreferredSize(new Dimension(52, 14));

        yField.setModel(new javax.swing.SpinnerNumberModel(0f, 0f, null, 1f));
        yField.addFocusListener(new java.awt.event.FocusAdapter() {

            @Override
            public void focusLost(java.awt.event.FocusEvent evt) {
                yFieldFocusLost(evt);
            }
        });

        jLabel8.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabel8.setText(bundle.getString("snippet.dataType"));// NOI18N

        jLabel9.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabel9.setText(bundle.getString("snippet.dataFormat"));// NOI18N

        lPreferredSize.setHorizontalAlignment(SwingConstants.RIGHT);
        lPreferredSize.setText(bundle.getString("snippet.preferredSize"));// NOI18N

        // Placeholder items; the constructor replaces this model with the data type names once
        // initComponents returns.
        cbDataType.setModel(new DefaultComboBoxModel<String>(new String[]{"Item 1", "Item 2", "Item 3", "Item 4"}));

        jLabel10.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabel10.setText(bundle.getString("snippet.regexp.find"));// NOI18N

        tfRegexpFind.addFocusListener(new java.awt.event.FocusAdapter() {

            @Override
            public void focusLost(java.awt.event.FocusEvent evt) {
                tfRegexpFindFocusLost(evt);
            }
        });

        jLabel11.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabel11.setText(bundle.getString("snippet.regexp.replace"));// NOI18N

        tfRegexpReplace.addFocusListener(new java.awt.event.FocusAdapter() {

            @Override
            public void focusLost(java.awt.event.FocusEvent evt) {
                tfRegexpReplaceFocusLost(evt);
            }
        });

        jLabel12.setText(bundle.getString("snippet.datasource"));// NOI18N

        // Placeholder items; the constructor replaces this model with the five localized data
        // source labels.
        cbDataSource.setModel(new DefaultComboBoxModel<String>(new String[]{"Item 1", "Item 2", "Item 3", "Item 4"}));

        // Properties tab: labels 100 pixels wide on the left of each field, with x and width
        // sharing rows with y and height.
        GroupLayout tabSnippetPropertiesLayout = new GroupLayout(tabSnippetProperties);
        tabSnippetProperties.setLayout(tabSnippetPropertiesLayout);
        tabSnippetPropertiesLayout.setHorizontalGroup(
                tabSnippetPropertiesLayout.createParallelGroup(Alignment.LEADING)
                   .addGroup(tabSnippetPropertiesLayout.createSequentialGroup()
                           .addContainerGap()
                           .addGroup(tabSnippetPropertiesLayout.createParallelGroup(Alignment.LEADING, false)
                    .addGroup(tabSnippetPropertiesLayout.createSequentialGroup()
                           .addGroup(tabSnippetPropertiesLayout.createParallelGroup(Alignment.TRAILING)
                    .addComponent(jLabel1, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel2, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel12))
                           .addPreferredGap(ComponentPlacement.RELATED)
                           .addGroup(tabSnippetPropertiesLayout.createParallelGroup(Alignment.LEADING, false)
                    .addComponent(captionTextField, GroupLayout.DEFAULT_SIZE, 314, Short.MAX_VALUE)
                    .addComponent(nameTextField, GroupLayout.DEFAULT_SIZE, 314, Short.MAX_VALUE)
                    .addComponent(cbDataSource, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
                    .addGroup(tabSnippetPropertiesLayout.createSequentialGroup()
                           .addComponent(jLabel4, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                           .addPreferredGap(ComponentPlacement.RELATED)
                           .addComponent(patternTextField, GroupLayout.PREFERRED_SIZE, 314, GroupLayout.PREFERRED_SIZE))
                   .addGroup(tabSnippetPropertiesLayout.createSequentialGroup()
                           .addGroup(tabSnippetPropertiesLayout.createParallelGroup(Alignment.TRAILING)
                    .addComponent(jLabel10, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel11, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE))
                           .addPreferredGap(ComponentPlacement.RELATED)
                           .addGroup(tabSnippetPropertiesLayout.createParallelGroup(Alignment.LEADING)
                    .addComponent(tfRegexpFind)
                    .addComponent(tfRegexpReplace)))
                    .addGroup(tabSnippetPropertiesLayout.createSequentialGroup()
                           .addGroup(tabSnippetPropertiesLayout.createParallelGroup(Alignment.TRAILING)
                    .addComponent(jLabel3, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel6, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE))
                           .addPreferredGap(ComponentPlacement.RELATED)
                           .addGroup(tabSnippetPropertiesLayout.createParallelGroup(Alignment.TRAILING, false)
                    .addComponent(widthField, Alignment.LEADING)
                    .addComponent(xField, Alignment.LEADING, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE))
                           .addPreferredGap(ComponentPlacement.RELATED)
                           .addGroup(tabSnippetPropertiesLayout.createParallelGroup(Alignment.LEADING, false)
                    .addComponent(jLabel7, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jLabel5, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE))
                           .addPreferredGap(ComponentPlacement.RELATED)
                           .addGroup(tabSnippetPropertiesLayout.createParallelGroup(Alignment.LEADING, false)
                    .addComponent(yField)
                    .addComponent(heightField, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE)))
                   .addGroup(tabSnippetPropertiesLayout.createSequentialGroup()
                           .addComponent(jLabel8, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                           .addPreferredGap(ComponentPlacement.RELATED)
                           .addComponent(cbDataType, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                    .addGroup(tabSnippetPropertiesLayout.createSequentialGroup()
                    .addComponent(jLabel9, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                           .addPreferredGap(ComponentPlacement.RELATED)
                           .addComponent(cbDataFormat, GroupLayout.PREFERRED_SIZE, 268, GroupLayout.PREFERRED_SIZE))
                    .addGroup(tabSnippetPropertiesLayout.createSequentialGroup()
                    .addComponent(lPreferredSize, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                           .addPreferredGap(ComponentPlacement.RELATED)
                           .addComponent(spPreferredSize, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE)))
                   .addContainerGap(46, Short.MAX_VALUE))
        );
        tabSnippetPropertiesLayout.setVerticalGroup(
                tabSnippetPropertiesLayout.createParallelGroup(Alignment.LEADING)
                   .addGroup(tabSnippetPropertiesLayout.createSequentialGroup()
                           .addGap(3, 3, 3)
                           .addGroup(tabSnippetPropertiesLayout.createParallelGroup(Alignment.BASELINE)
                    .addComponent(jLabel1)
                    .addComponent(nameTextField, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                           .addGap(3, 3, 3)
                           .addGroup(tabSnippetPropertiesLayout.createParallelGroup(Alignment.BASELINE)
                    .addComponent(jLabel2)
                    .addComponent(captionTextField, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                           .addPreferredGap(ComponentPlacement.RELATED)
                           .addGroup(tabSnippetPropertiesLayout.createParallelGroup(Alignment.BASELINE)
                    .addComponent(jLabel12)
                    .addComponent(cbDataSource, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                           .addGap(3, 3, 3)
                           .addGroup(tabSnippetPropertiesLayout.createParallelGroup(Alignment.BASELINE)
                    .addComponent(jLabel4)
                    .addComponent(patternTextField, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                           .addPreferredGap(ComponentPlacement.RELATED)
                           .addGroup(tabSnippetPropertiesLayout.createParallelGroup(Alignment.BASELINE)
                    .addComponent(jLabel10)
                    .addComponent(tfRegexpFind, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                           .addGap(3, 3, 3)
                           .addGroup(tabSnippetPropertiesLayout.createParallelGroup(Alignment.BASELINE)
                    .addComponent(jLabel11)
                    .addComponent(tfRegexpReplace, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                           .addPreferredGap(ComponentPlacement.RELATED)
                           .addGroup(tabSnippetPropertiesLayout.createParallelGroup(Alignment.BASELINE)
                    .addComponent(jLabel3)
                    .addComponent(xField, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel5, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                    .addComponent(yField, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                           .addPreferredGap(ComponentPlacement.RELATED)
                           .addGroup(tabSnippetPropertiesLayout.createParallelGroup(Alignment.BASELINE)
                    .addComponent(jLabel6)
                    .addComponent(widthField, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel7)
                    .addComponent(heightField, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                           .addPreferredGap(ComponentPlacement.RELATED)
                           .addGroup(tabSnippetPropertiesLayout.createParallelGroup(Alignment.BASELINE)
                    .addComponent(cbDataType, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel8))
                           .addPreferredGap(ComponentPlacement.RELATED)
                           .addGroup(tabSnippetPropertiesLayout.createParallelGroup(Alignment.BASELINE)
                    .addComponent(jLabel9)
                    .addComponent(cbDataFormat, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                           .addPreferredGap(ComponentPlacement.RELATED)
                           .addGroup(tabSnippetPropertiesLayout.createParallelGroup(Alignment.BASELINE)
                    .addComponent(lPreferredSize)
                    .addComponent(spPreferredSize, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                           .addGap(33, 33, 33))
        );

        tabPaneSnippet.addTab(bundle.getString("tab.snippetProperties"), tabSnippetProperties);// NOI18N

        btnTest.setText(bundle.getString("btn.test"));// NOI18N
        btnTest.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {

                btnTestActionPerformed(evt);
            }
        });

        // Test tab: the result text area in a 383-pixel-wide scroll pane, with the Test button to
        // its right.
        taTestResult.setColumns(20);
        taTestResult.setRows(5);
        taTestResult.setMinimumSize(null);
        jScrollPane6.setViewportView(taTestResult);

        GroupLayout tabSnippetTestLayout = new GroupLayout(tabSnippetTest);
        tabSnippetTest.setLayout(tabSnippetTestLayout);
        tabSnippetTestLayout.setHorizontalGroup(
                tabSnippetTestLayout.createParallelGroup(Alignment.LEADING)
                   .addGroup(Alignment.TRAILING, tabSnippetTestLayout.createSequentialGroup()
                           .addContainerGap()
                           .addComponent(jScrollPane6, GroupLayout.PREFERRED_SIZE, 383, GroupLayout.PREFERRED_SIZE)
                           .addGap(10, 10, 10)
                    .addComponent(btnTest)
                           .addContainerGap())
        );
        tabSnippetTestLayout.setVerticalGroup(
                tabSnippetTestLayout.createParallelGroup(Alignment.LEADING)
                   .addGroup(tabSnippetTestLayout.createSequentialGroup()
                           .addContainerGap()
                           .addGroup(tabSnippetTestLayout.createParallelGroup(Alignment.LEADING)
                    .addComponent(btnTest)
                    .addComponent(jScrollPane6, GroupLayout.DEFAULT_SIZE, 266, Short.MAX_VALUE))
                           .addContainerGap())
        );

        tabPaneSnippet.addTab(bundle.getString("tab.snippetTest"), tabSnippetTest);

        // Content pane: the button bar stretches across the full width, the list takes the spare
        // height (144 pixels preferred) and the tabbed pane sits below it.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(Alignment.LEADING)
                   .addComponent(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                   .addGroup(layout.createSequentialGroup()
                           .addContainerGap()
                           .addGroup(layout.createParallelGroup(Alignment.LEADING)
                    .addComponent(tabPaneSnippet, Alignment.TRAILING)
                    .addComponent(jScrollPane1))
                           .addContainerGap())
        );
        layout.setVerticalGroup(
                layout.createParallelGroup(Alignment.LEADING)
                   .addGroup(layout.createSequentialGroup()
                           .addComponent(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                           .addPreferredGap(ComponentPlacement.RELATED)
                           .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 144, Short.MAX_VALUE)
                           .addPreferredGap(ComponentPlacement.RELATED)
                           .addComponent(tabPaneSnippet))
        );

        pack();
    }

    /**
     * Deletes the selected snippet after a yes/no question naming it, by asking the service to
     * remove it with this frame as the source; the list here changes only when listChanged is
     * called.
     */
    private void btnDeleteActionPerformed(java.awt.event.ActionEvent evt) {// GEN-FIRST:event_btnDeleteActionPerformed
        Snippet snippet = (Snippet) snippetListComp.getSelectedValue();
        if (snippet != null) {
            int n = JOptionPane.showConfirmDialog(
                    this,
                    MessageFormat.format(bundle.getString("Messages.4"), snippet.getName()),
                    bundle.getString("Messages.3"),// NOI18N
                    JOptionPane.YES_NO_OPTION);
            if (n == JOptionPane.YES_OPTION) {
                snippetService.removeSnippetWhenExist(snippet, this);
            }
        }
    }// GEN-LAST:event_btnDeleteActionPerformed

    /**
     * Cancel reverts only the area: the name, caption and other fields keep the values already
     * applied to the snippet, and the reverted snippet is not passed to the service's save.
     */
    private void btnCancelActionPerformed(java.awt.event.ActionEvent evt) {// GEN-FIRST:event_btnCancelActionPerformed
        Snippet snippet = (Snippet) snippetListComp.getSelectedValue();
        if (snippet != null) {
            // On YES the area is restored to the copy taken when the snippet was shown, and the
            // fields are refreshed from it; on NO nothing changes.
            int n = JOptionPane.showConfirmDialog(
                    this, MessageFormat.format(bundle.getString("Messages.1"), snippet.getName()),// NOI18N
                    bundle.getString("MEGERŐSÍTÉS"),// NOI18N
                    JOptionPane.YES_NO_OPTION);
            if (n == JOptionPane.YES_OPTION) {
                // updateViewFromModel then clones the restored area again, so the snippet's area
                // and oldArea stay separate objects.
                snippet.setArea(oldArea);
                updateViewFromModel(snippet);
            }
        }
    }// GEN-LAST:event_btnCancelActionPerformed

    private void save(Snippet snippet, boolean modifySelection) {
        if (snippet == null) {
            snippet = (Snippet) snippetListComp.getSelectedValue();
        }
        if (snippet != null) {
            updateModelFromView(snippet, modifySelection);
            snippetService.save(snippet, this);
            if (modifySelection) {
                snippetService.selectedSnippet(snippet, "", snippetService.getMetricType());
                updateViewFromModel(snippet);
            }
        }
    }

    /**
     * Apply writes the form into the list's selected snippet, saves it and reports the selection
     * with the empty string as source, so snippetSelectionHappend in this frame does not skip it.
     * Because the form is refilled, oldArea is retaken from the applied values, and a later Cancel
     * goes back only to them.
     */
    private void btnApplyActionPerformed(java.awt.event.ActionEvent evt) {// GEN-FIRST:event_btnApplyActionPerformed
        updateModelFromView(null, true);
    }// GEN-LAST:event_btnApplyActionPerformed

    /**
     * Opens the chooser in the directory stored under LAST_SNIPPET_FILE, or "./" when none is
     * stored. After approval it stores the new directory, has the service load the file, shows the
     * file name as title and refills the form from the list selection.
     */
    private void btnLoadActionPerformed(java.awt.event.ActionEvent evt) {// GEN-FIRST:event_btnLoadActionPerformed
        try {
            fc.setCurrentDirectory(new File(preferencesUtil.getValue(LAST_SNIPPET_FILE, "./")));
            int returnVal = fc.showOpenDialog(this);
            if (returnVal == JFileChooser.APPROVE_OPTION) {
                lastUsedDir = fc.getCurrentDirectory();
                // The directory is stored before the load is attempted, so it is kept even if
                // loading the file fails.
                preferencesUtil.putValue(LAST_SNIPPET_FILE, lastUsedDir.toString());
                snippetService.loadSnippetsFromFile(fc.getSelectedFile());
                changeTitle(fc.getSelectedFile());
                selectSnippet();
            }
        } catch (Exception e) {
            // Any failure in the dialog, the load or the form refresh ends in this same message,
            // and the exception itself is not logged.
            JOptionPane.showMessageDialog(this, bundle.getString("Messages.7"));
        }
    }// GEN-LAST:event_btnLoadActionPerformed

    /**
     * Has the service write the snippets to the chosen file; an existing file is only overwritten
     * after a yes answer, and the title becomes the name of the file the service returns. Unlike
     * load, this neither reads nor writes the stored directory.
     */
    private void btnSaveActionPerformed(java.awt.event.ActionEvent evt) {// GEN-FIRST:event_btnSaveActionPerformed
        try {
            int returnVal = fc.showSaveDialog(this);
            if (returnVal == JFileChooser.APPROVE_OPTION) {
                lastUsedDir = fc.getCurrentDirectory();
                if (fc.getSelectedFile().exists()) {
                    int n = JOptionPane.showConfirmDialog(
                            this,
                            MessageFormat.format(bundle.getString("Messages.2"), fc.getSelectedFile().getAbsolutePath()),
                            bundle.getString("Messages.3"),// NOI18N
                            JOptionPane.YES_NO_OPTION);
                    if (n == JOptionPane.YES_OPTION) {
                        changeTitle(snippetService.saveSnippetsToFile(fc.getSelectedFile()));
                    }
                } else {
                    changeTitle(snippetService.saveSnippetsToFile(fc.getSelectedFile()));
                }
            }
        } catch (Exception e) {
            JOptionPane.showMessageDialog(this, bundle.getString("HIBA MERÜLT FEL AZ XML BEOLVASÁSA KÖZBEN!"));// GEN-NOI18N
        }
    }// GEN-LAST:event_btnSaveActionPerformed

    /**
     * The title then shows only the file name, replacing the bundle title set in initComponents.
     */
    private void changeTitle(File file) {
        this.setTitle(file.getName());
    }

    /**
     * The frame is handed to preferencesUtil when the window is first shown, and again after it is
     * disposed in formWindowClosed.
     */
    private void formWindowOpened(java.awt.event.WindowEvent evt) {// GEN-FIRST:event_formWindowOpened
        preferencesUtil.loadFrame(this);
    }// GEN-LAST:event_formWindowOpened

    private void formWindowClosed(java.awt.event.WindowEvent evt) {// GEN-FIRST:event_formWindowClosed
        preferencesUtil.saveFrame(this);
    }// GEN-LAST:event_formWindowClosed

    /**
     * Produces the test value: for FILENAME the pattern and find/replace run on
     * SnippetEditorFrame.fileName, for every other source the text comes from the PDF through
     * extractByRegion, sorted by position only for AREA_ORDERED and PAGE_ORDERED. Unlike
     * extractByRegion, the FILENAME branch passes the replacement as typed, without Java
     * unescaping.
     */
    private String evaluateSnippetValue(PDDocument doc, Snippet snippet) throws IOException {
        String value = null;
        if (!snippet.getDataSourceType().equals(Snippet.DataSourceType.FILENAME)) {
            value = extractByRegion(doc, snippet, snippet.getDataSourceType().equals(Snippet.DataSourceType.AREA_ORDERED) || snippet.getDataSourceType().equals(Snippet.DataSourceType.PAGE_ORDERED));
        } else if (snippet.getDataSourceType() == Snippet.DataSourceType.FILENAME) {
            value = RegExpEvaluator.findAndReplace(snippet.getPatternString(), SnippetEditorFrame.fileName, snippet.getRegExpFind(), snippet.getRegExpReplace());
        }
        return value;
    }

    /**
     * Clicking Apply first makes the test run on the form's current values rather than on the last
     * applied ones.
     */
    private void btnTestActionPerformed(java.awt.event.ActionEvent evt) {
        btnApply.doClick();
        try {
            // The wait cursor and the disabled button keep a second test from starting while one
            // runs; done restores both, also after an error.
            this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            btnTest.setEnabled(false);
            final JFrame frame = this;
            SwingWorker worker = new SwingWorker() {

                private String text;

                public Object doInBackground() {
                    try {
                        // Runs off the event thread; pageDrawerPanel must already be set, and
                        // selectedSnippet is the snippet last chosen in the list.
                        text = evaluateSnippetValue(pageDrawerPanel.getDoc(), selectedSnippet);

                    } catch (final Exception ex) {
                        // The error dialog goes through invokeLater because dialogs belong on the
                        // event dispatch thread; text stays null, so done clears the result area.
                        SwingUtilities.invokeLater(new Runnable() {

                            public void run() {
                                JOptionPane.showMessageDialog(frame, ex.toString(), "Error", JOptionPane.ERROR_MESSAGE, null);
                            }
                        });
                    }
                    return null;
                }

                // done runs on the event thread after doInBackground finishes, so it may update
                // the components directly.
                @Override
                public void done() {
                    taTestResult.setText(text);
                    setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                    btnTest.setEnabled(true);
                }
            };
            worker.execute();

        } catch (Exception ex) {
            // Only errors while setting up or starting the worker land here; errors during
            // extraction are handled inside doInBackground.
            logger.error(ex, ex);
        }

    }

    private void metricComboboxActionPerformed(java.awt.event.ActionEvent evt) {
        // Don't modify Snippet, and don't do anything
        return;
    }

    private void formWindowLostFocus(java.awt.event.WindowEvent evt) {
        if (!inConfirmation) {
            confirmAplyAndDoIt();
        }
    }

    private void snippetListCompKeyPressed(java.awt.event.KeyEvent evt) {
        return;
    }

    private void snippetListCompMouseClicked(java.awt.event.MouseEvent evt) {
        return;
    }

    private void formWindowDeactivated(java.awt.event.WindowEvent evt) {
        return;
    }

    private void tfRegexpReplaceFocusLost(java.awt.event.FocusEvent evt) {
        return;
    }

    private void tfRegexpFindFocusLost(java.awt.event.FocusEvent evt) {
        return;
    }

    private void yFieldFocusLost(java.awt.event.FocusEvent evt) {
        return;
    }

    private void xFieldFocusLost(java.awt.event.FocusEvent evt) {
        return;
    }

    private void patternTextFieldFocusLost(java.awt.event.FocusEvent evt) {
        return;
    }

    private void captionTextFieldFocusLost(java.awt.event.FocusEvent evt) {
        return;
    }

    private void heightFieldFocusLost(java.awt.event.FocusEvent evt) {
        return;
    }

    private void nameTextFieldPropertyChange(java.beans.PropertyChangeEvent evt) {
        return;
    }

    private void nameTextFieldActionPerformed(java.awt.event.ActionEvent evt) {
        return;
    }

    private void nameTextFieldFocusLost(java.awt.event.FocusEvent evt) {
        return;
    }

    private void widthFieldFocusLost(java.awt.event.FocusEvent evt) {
        return;
    }

    /**
     * Reads the list selection into selectedSnippet; for a snippet it fills the form, which also
     * retakes oldArea, and reports the selection with this frame as source so that
     * snippetSelectionHappend here ignores it. With nothing selected the form keeps its contents.
     */
    private void selectSnippet() {
        selectedSnippet = (Snippet) snippetListComp.getSelectedValue();
        if (selectedSnippet != null) {
            updateViewFromModel(selectedSnippet);
            snippetService.selectedSnippet(selectedSnippet, this, snippetService.getMetricType());
        }
    }

    /**
     * Follows selections made elsewhere: a non-null snippet's area first gets the unit the sender
     * passed, then the form and list selection are updated with selectionEvents off, so the list
     * listener does not report the selection back. setSelectedValue also scrolls the list to the
     * snippet.
     */
    @Override
    public void snippetSelectionHappend(Snippet snippet, Object source, MetricType type) {
        if (!source.equals(this)) {
            // A null snippet (the last one was removed) clears the form.
            if (snippet != null) {
                snippet.getArea().setType(type);
            }
            selectionEvents = false;
            updateViewFromModel(snippet);
            snippetListComp.setSelectedValue(snippet, true);
            selectionEvents = true;
        }
    }

    @Override
    public void listChanged(Object source) {
        // The selection is restored by snippet, not by index, after the list is rebuilt, so a
        // removed snippet leaves nothing selected instead of its neighbour.
        // selectionEvents is off throughout, so rebuilding the list does not trigger selection
        // handling.
        selectionEvents = false;
        Object selectedValue = snippetListComp.getSelectedValue();
        refreshList();
        snippetListComp.setSelectedValue(selectedValue, false);
        // Keeps selectedSnippet in step with the restored selection, null when the snippet is
        // gone, so Test evaluates only a snippet that is still listed.
        selectedSnippet = (Snippet) snippetListComp.getSelectedValue();
        selectionEvents = true;

    }

    /**
     * Copies a snippet into the form; area numbers are shown as stored, without conversion, while
     * the unit combobox shows the service's unit rather than the area's.
     */
    private void updateViewFromModel(Snippet snippet) {
        if (snippet != null) {
            captionTextField.setText(snippet.getCaption());
            nameTextField.setText(snippet.getName());
            patternTextField.setText(snippet.getPatternString());
            tfRegexpFind.setText(snippet.getRegExpFind());
            tfRegexpReplace.setText(snippet.getRegExpReplace());
            xField.setValue(snippet.getArea().getX());
            yField.setValue(snippet.getArea().getY());
            widthField.setValue(snippet.getArea().getWidth());
            heightField.setValue(snippet.getArea().getHeight());
            metricCombobox.setSelectedItem(snippetService.getMetricType());
            cbDataType.setSelectedItem(snippet.getDataType().toString());
            cbDataFormat.setSelectedItem(snippet.getDataFormat());
            spPreferredSize.setValue(snippet.getPreferredSize());
            try {
                // A clone, so later edits to the live area do not change the snapshot; if cloning
                // fails the error is logged and the previous snapshot stays in place.
                oldArea = (Area) snippet.getArea().clone();
            } catch (CloneNotSupportedException ex) {
                logger.fatal(ex, ex);
            }
            // Selecting by ordinal depends on the label order set in the constructor.
            cbDataSource.setSelectedIndex(snippet.getDataSourceType().ordinal());
        } else {
            // With no snippet only name, caption, pattern and the four area spinners are reset;
            // the regular-expression fields, data type, format, preferred size, data source and
            // oldArea keep their previous values.
            captionTextField.setText("");
            nameTextField.setText("");
            patternTextField.setText("");
            xField.setValue(0);
            yField.setValue(0);
            widthField.setValue(0);
            heightField.setValue(0);
        }

    }

    /**
     * Copies the form into the given snippet, or into the list's selected snippet when null, and
     * saves it through the service with this frame as source; with nothing selected it does
     * nothing.
     */
    private void updateModelFromView(Snippet snippet, boolean modifySelection) {
        if (snippet == null) {
            snippet = (Snippet) snippetListComp.getSelectedValue();
        }
        if (snippet != null) {

            snippet.setName(nameTextField.getText());
            snippet.setCaption(captionTextField.getText());
            snippet.setPatternString(patternTextField.getText());
            snippet.setRegExpFind(tfRegexpFind.getText());
            snippet.setRegExpReplace(tfRegexpReplace.getText());
            // valueOf works because the data type combobox holds the enum constant names set in
            // the constructor.
            snippet.setDataType(Snippet.DataType.valueOf((String) cbDataType.getSelectedItem()));
            snippet.setDataFormat((String) cbDataFormat.getSelectedItem());
            snippet.setPreferredSize((Integer) spPreferredSize.getValue());
            // Update Area rect
            Area area = snippet.getArea();
            // The area object is changed in place, so every holder of this Area sees the new
            // numbers, which are taken as shown, in the area's own unit.
            area.setX((Float) xField.getValue());
            area.setY((Float) yField.getValue());
            area.setWidth((Float) widthField.getValue());
            area.setHeight((Float) heightField.getValue());
            // Index-to-constant mapping; it relies on the same label order as
            // updateViewFromModel's ordinal selection.
            snippet.setDataSourceType(Snippet.DataSourceType.values()[cbDataSource.getSelectedIndex()]);
            snippetService.save(snippet, this);
            // With modifySelection the selection is reported with the empty string as source, so
            // this frame's own snippetSelectionHappend handles it too, and the form is refilled.
            if (modifySelection) {
                snippetService.selectedSnippet(snippet, "", snippetService.getMetricType());
                updateViewFromModel(snippet);
            }
        }
    }

    /**
     * The final setup step: afterPropertiesSet shows the frame, subscribes it and fills the list,
     * after which the unit is fixed to MM.
     */
    public void setSnippetService(SnippetService snippetService) {
        this.snippetService = snippetService;
        afterPropertiesSet();
        // Index 1 is MM by the order the constructor added the units (POINT, MM, INCH); with
        // selectionEvents on, this selection also reaches the constructor's combobox listener.
        metricCombobox.setSelectedIndex(1);
        snippetService.setMetricType(MetricType.MM);
        // Another unit would only relabel the stored numbers, and processing reads areas in MM.
        metricCombobox.setEnabled(false);

    }

    /**
     * In case of more places bounded to the same region, it won't return this
     * string multiple, only once.
     *
     * @param document
     * @param snippet
     * @return The read string
     * @throws java.io.IOException
     */
    public String extractByRegion(PDDocument document, Snippet snippet, boolean ordered) throws IOException {

        // Two strippers: one bound to the snippet's region, and one for whole pages used when the
        // data source is PAGE or PAGE_ORDERED.
        PDFTextStripperByArea stripper = new PDFTextStripperByArea();
        PDFTextStripper stripperPage = new PDFTextStripper();
        StringWriter stringWriter = new StringWriter();
        String regionText = null;
        String text = null;

        // Position sorting is on only for the ordered sources; otherwise PDFBox returns text in
        // content stream order.
        stripper.setSortByPosition(ordered);
        stripperPage.setSortByPosition(ordered);

        // The region is registered under the snippet's name, with x, y, width and height converted
        // from the area's unit to points, the unit of PDFBox page coordinates.
        stripper.addRegion(snippet.getName(), new Rectangle2D.Float(
                MetricTransformer.convertMetric(snippet.getArea().getType(), MetricType.POINT, snippet.getArea().getX()),
                MetricTransformer.convertMetric(snippet.getArea().getType(), MetricType.POINT, snippet.getArea().getY()),
                MetricTransformer.convertMetric(snippet.getArea().getType(), MetricType.POINT, snippet.getArea().getWidth()),
                MetricTransformer.convertMetric(snippet.getArea().getType(), MetricType.POINT, snippet.getArea().getHeight())));

        // Pages are tried from the first; i is zero-based as getPage expects.
        for (int i = 0; i < document.getNumberOfPages(); i++) {
            PDPage page = document.getPage(i);
            // Region text is extracted on every page, also for page sources that then read the
            // whole page instead.
            stripper.extractRegions(page);

            // Page sources read the full text of the current page; all other sources read only the
            // region.
            if (snippet.getDataSourceType().equals(Snippet.DataSourceType.PAGE) || snippet.getDataSourceType().equals(Snippet.DataSourceType.PAGE_ORDERED)) {
                // The page stripper counts pages from 1, so for i = 0 start and end page are both
                // 1, giving exactly one page.
                stripperPage.setStartPage(i + 1);
                stripperPage.setEndPage(i + 1);
                // The buffer is emptied so each page's text is matched on its own, not appended to
                // the previous page.
                stringWriter.getBuffer().setLength(0);
                stripperPage.writeText(document, stringWriter);
                regionText = stringWriter.toString();
            } else {
                regionText = stripper.getTextForRegion(snippet.getName());
            }
            // Leading and trailing whitespace is removed before the pattern is applied.
            regionText = regionText.trim();

            // unescapeJava turns an escape typed in the replace field, such as backslash n, into
            // the character it names before the replacement is applied.
            text = RegExpEvaluator.findAndReplace(snippet.getPatternString(), regionText, snippet.getRegExpFind(), StringEscapeUtils.unescapeJava(snippet.getRegExpReplace()));

            // A non-null result means this page matched; the first matching page wins and later
            // pages are not read.
            if (text != null) {
                break;
            }
        }
        if (text == null) {

            // When no page matched, the message gets the pattern and the trimmed text of the last
            // page tried.
            text = String.format(bundle.getString("regexp.notMatch"), snippet.getPatternString(), regionText);
        }
        return text;

    }
    boolean inConfirmation = false;

    private void confirmAplyAndDoIt() {
    }
}
