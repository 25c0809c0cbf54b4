/*
 * Builds and runs the application's main Swing window, with three tabs. The first tab holds a
 * table bound to the shared job config list. The second shows the records of the current job's
 * data XML and can filter, preview, print and export them. The third receives the program's log
 * through a log4j appender. Selecting a config row calls loadJobConfig, which loads that config,
 * pushes its filter settings into the controls, reloads the documents and stores the name as
 * current in the application config. Processing and printing run in SwingWorker subclasses that
 * claim a global running flag, relay property-change events to progress bars through
 * publish/process, and release the flag in finally. On open, the licence is validated and each
 * enabled job with a cron expression is scheduled; on closing, window state and column widths are
 * saved, the scheduler is shut down and the application is closed.
 */
package hu.briletix.pdfterminator.gui;

import hu.briletix.pdfterminator.application.Application;
import hu.briletix.pdfterminator.common.PreferencesUtil;
import hu.briletix.pdfterminator.datasource.DataSourceXml;
import hu.briletix.pdfterminator.datasource.DocumentData;
import hu.briletix.pdfterminator.datasource.FieldDef;
import hu.briletix.pdfterminator.exception.PDFTerminatorException;
import hu.briletix.pdfterminator.gui.datamodel.DocumentTableModel;
import hu.briletix.pdfterminator.gui.datamodel.JobTableColumnModel;
import hu.briletix.pdfterminator.job.JobProcessor;
import hu.briletix.pdfterminator.job.config.v2.JobConfigManagerV2;
import hu.briletix.pdfterminator.job.config.v2.JobConfigV2;
import hu.briletix.pdfterminator.operation.OperatorNotFoundException;
import hu.briletix.pdfterminator.print.PrintProcessor;
import hu.briletix.pdfterminator.print.RunContext;
import hu.briletix.pdfterminator.print.SortAndFilterConfig;
import hu.briletix.pdfterminator.scheduler.JobScheduler;
import hu.briletix.pdfterminator.snippeteditor.SnippetEditorFrame;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.EventQueue;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.prefs.Preferences;

import javax.swing.ImageIcon;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumnModel;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultCaret;
import javax.swing.text.NumberFormatter;
import javax.swing.text.StyledDocument;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.SerializationUtils;
import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Layout;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.jdesktop.observablecollections.ObservableList;
import org.quartz.SchedulerException;

/**
 * Swing GUI main form class
 */
public class MainFrame extends JFrame {
    private static final Logger logger = Logger.getLogger(MainFrame.class.getName());
    /**
     * Set only by runSwing, on the event thread, once the constructor has returned; until then it
     * is null. The log appender checks it before writing, so a log line whose display runs before
     * the frame exists is dropped rather than failing.
     */
    public static MainFrame instance = null;
    /**
     * Static texts shared with the worker classes and other windows through getBundle.
     * initComponents does not use it: it declares a local variable of the same name, loaded by
     * base name "bundle", that shadows this field for all of its texts.
     */
    private static ResourceBundle bundle = Application.getBundle();
    public static ResourceBundle getBundle(){
        return bundle;
    }
    /**
     * Per-user preferences node keyed by this class's package. It holds what loadFrame/saveFrame
     * store for the window and the config table's column widths under "<table
     * name>.column-<index>" keys.
     */
    private PreferencesUtil preferencesUtil = new PreferencesUtil(Preferences.userNodeForPackage(this.getClass()));
    /**
     * Kept in a field because sortConfigs must remove and re-add this exact listener object around
     * its rebuild of the list; a fresh instance could not be removed.
     */
    private JobConfigSelectionListener jobConfigSelectionListener;

    /**
     * Assigned from the job config manager in the constructor before initComponents runs. This
     * order matters: the table binding created there reads this field through the ${configList}
     * property, so it must already hold the list. Entries added, replaced or removed in the list
     * show up as table rows through the binding.
     */
    private ObservableList<JobConfigV2> configList;

    /**
     * Read by the beans binding through the EL expression ${configList}, which resolves the
     * property by this getter's name. Renaming it breaks the config table's binding.
     */
    public ObservableList<JobConfigV2> getConfigList() {
        return configList;
    }

    /**
     * Only assigns the field and fires no property change, so a table bound earlier keeps showing
     * the list it already had.
     */
    public void setConfigList(ObservableList<JobConfigV2> configList) {
        this.configList = configList;
    }

    /**
     * Store the JobConfig table column widths in Preferences
     * @param table Table
     */
    public void saveTableJobsColumnWidths(JTable table) {
        // Writes one preference per column, e.g. key "tableJobConfigs.column-2" with value "120"
        // for a third column 120 pixels wide. The widths come from tableJobConfigs' column model,
        // and the key prefix from the argument's name. Called from formWindowClosing, before
        // Application.close.
        TableColumnModel tcm = tableJobConfigs.getColumnModel();
        for (int i = 0; i < tcm.getColumnCount(); i++)
            preferencesUtil.putValue(String.format("%s.column-%d", table.getName(), i), Integer.toString(tcm.getColumn(i).getPreferredWidth()));
    }

    /**
     * Load the JobConfig table column widths from Preferences
     * @param table Table
     */
    public void loadTableJobsColumnWidths(JTable table) {
        // Reads the keys saveTableJobsColumnWidths writes, falling back to 75 pixels for any
        // column with no stored value. A stored value that is not an integer makes parseInt throw.
        // formWindowOpened catches that, but then skips its later step of making the table
        // visible.
        TableColumnModel tcm = tableJobConfigs.getColumnModel();
        for (int i = 0; i < tcm.getColumnCount(); i++)
            tcm.getColumn(i).setPreferredWidth(Integer.parseInt(
                    preferencesUtil.getValue(String.format("%s.column-%d",
                            table.getName(),
                            i),
                            "75")));
    }
    /**
     * Create MainFrame instance
     */
    public MainFrame() {
        // Order matters here. The config list must be set before initComponents binds the table to
        // it. init needs the components that initComponents creates. Any exception is logged and
        // shown in an error dialog, and the frame is left only partly set up.
        try {
            // UIManager defaults load from properties also
            UIManager.getDefaults().addResourceBundle("hu/briletix/utils/swing/localization/bundle");

            JobProcessor jp = JobProcessor.getCurrentInstance();

            // Must precede initComponents: the ${configList} binding created there reads this
            // field when it is bound.
            configList = jp.getJobConfigManager().getConfigList();

            logger.trace("Init components.");
            initComponents();
            init();

            // Runs after initComponents has packed and centred the frame, so whatever loadFrame
            // applies from preferences takes precedence over the packed size and centred position.
            preferencesUtil.loadFrame(this);
            setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        } catch (Exception ex) {
            logger.error(ex, ex);
            JOptionPane.showMessageDialog(this, ex.getMessage(), "Hiba", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Initialize MainFrame components manually
     */
    private void init () {
        // The config table stays hidden until formWindowOpened has applied the saved column
        // widths. The last used job config is then loaded by the name kept in the application
        // config. Failures are only logged; the finally block restores the default cursor in every
        // case.
        try {
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            URL imageURL = getClass().getResource("/hu/briletix/pdfterminator/gui/images/icon.jpg");
            ImageIcon icon = new ImageIcon(imageURL);
            setIconImage(icon.getImage());

            tableJobConfigs.setVisible(false);
            // Swaps the column model that initComponents built for the table before the first
            // config load.
            tableJobConfigs.setColumnModel(new JobTableColumnModel());

            logger.trace("loadJobConfig");
            // Runs before initListeners, so the selection listener is not yet attached. When
            // updateViewToCurrentJobConfig selects the current config's row, no extra
            // loadJobConfig is queued, and the config is loaded only once at start-up.
            loadJobConfig(Application.getConfig().getCurrentJobConfigName());

            logger.trace("initActions");
            // initActions has an empty body, so this step changes nothing.
            initActions();

            logger.trace("initListeners");
            initListeners();

            logger.trace("initControls");
            // Installs the scheduler-colour renderer and spinner formatters after the first load.
            // The first paint of the config table therefore already uses the renderer, since the
            // table is still hidden here.
            initControls();

        } catch (Exception ex) {
            logger.error(ex, ex);
        } finally {
            setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        // Holds the config table binding; the group is bound once more at the end of this method,
        // after every component exists.
        bindingGroup = new org.jdesktop.beansbinding.BindingGroup();

        fileChooserDialog = new javax.swing.JFileChooser();
        tabPanel = new javax.swing.JTabbedPane();
        panelJobConfigs = new javax.swing.JPanel();
        btnDeleteJobConfig = new javax.swing.JButton();
        btnNewJobConfig = new javax.swing.JButton();
        jScrollPane2 = new javax.swing.JScrollPane();
        // Anonymous subclass that refuses in-place editing of every cell. Config changes go only
        // through the wizard dialog, opened by its button or by a double click on a row.
        tableJobConfigs = new javax.swing.JTable(){
            @Override
            public boolean isCellEditable(int row, int column)
            {
                return false;
            }
        }
        ;
        btnStartProcessing = new javax.swing.JButton();
        labelProcessName = new javax.swing.JLabel();
        pbProcessing = new javax.swing.JProgressBar();
        lProcessName = new javax.swing.JLabel();
        btnJobConfigWizard = new javax.swing.JButton();
        btnCopyJob = new javax.swing.JButton();
        pbProcessingFile = new javax.swing.JProgressBar();
        panelDocuments = new javax.swing.JPanel();
        jLabel1 = new javax.swing.JLabel();
        jLabel8 = new javax.swing.JLabel();
        cbPrintState = new javax.swing.JComboBox<>();
        btnApplyFilters = new javax.swing.JButton();
        btnStartPrintProcess = new javax.swing.JButton();
        lProcessTatus = new javax.swing.JLabel();
        pbPrintProcess = new javax.swing.JProgressBar();
        lPrintProcessName = new javax.swing.JLabel();
        lSearch = new javax.swing.JLabel();
        tfSearch = new javax.swing.JTextField();
        spSheetCountMin = new javax.swing.JSpinner();
        spSheetCountMax = new javax.swing.JSpinner();
        jLabel2 = new javax.swing.JLabel();
        jScrollPane1 = new javax.swing.JScrollPane();
        tableDocuments = new javax.swing.JTable();
        btnExport = new javax.swing.JButton();
        panelLog = new javax.swing.JPanel();
        jScrollPane4 = new javax.swing.JScrollPane();
        taLog = new javax.swing.JTextPane();
        panelStatus = new javax.swing.JPanel();
        jLabel5 = new javax.swing.JLabel();
        lTotalPerSelected = new javax.swing.JLabel();
        jMenuBar1 = new javax.swing.JMenuBar();
        menuFile = new javax.swing.JMenu();
        menuSnippetEditor = new javax.swing.JMenuItem();
        menuHelp = new javax.swing.JMenuItem();
        menuLicense = new javax.swing.JMenuItem();
        menuInfo = new javax.swing.JMenuItem();
        menuExit = new javax.swing.JMenuItem();

        fileChooserDialog.setBackground(new java.awt.Color(204, 204, 204));
        fileChooserDialog.setCurrentDirectory(new java.io.File("/home/user/."));
        fileChooserDialog.setName("fileChooserDialog"); // NOI18N
        fileChooserDialog.setPreferredSize(new java.awt.Dimension(600, 500));

        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        // Local bundle looked up by base name; it shadows the static field for the rest of this
        // method.
        java.util.ResourceBundle bundle = java.util.ResourceBundle.getBundle("bundle"); // NOI18N
        // The raw pattern is shown first; updateViewToCurrentJobConfig later formats the same key
        // with the job name in angle brackets.
        setTitle(bundle.getString("MainFrame.title")); // NOI18N
        setName("mainFrame"); // NOI18N
        setPreferredSize(new java.awt.Dimension(1024, 600));
        // A second WindowAdapter is added later in initListeners, and Swing calls both on opening
        // and closing. On closing, this one saves preferences and closes the application, while
        // the other shuts the scheduler down.
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosed(java.awt.event.WindowEvent evt) {
                formWindowClosed(evt);
            }
            public void windowClosing(java.awt.event.WindowEvent evt) {
                formWindowClosing(evt);
            }
            public void windowOpened(java.awt.event.WindowEvent evt) {
                formWindowOpened(evt);
            }
        });

        tabPanel.setName("tabPanel"); // NOI18N

        panelJobConfigs.setName("panelJobConfigs"); // NOI18N

        btnDeleteJobConfig.setText(bundle.getString("MainFrame.btnDeleteJobConfig.text")); // NOI18N
        btnDeleteJobConfig.setName("btnDeleteJobConfig"); // NOI18N
        btnDeleteJobConfig.setPreferredSize(new java.awt.Dimension(150, 23));
        btnDeleteJobConfig.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnDeleteJobConfigActionPerformed(evt);
            }
        });

        btnNewJobConfig.setText(bundle.getString("MainFrame.btnNewJobConfig.text")); // NOI18N
        btnNewJobConfig.setName("btnNewJobConfig"); // NOI18N
        btnNewJobConfig.setPreferredSize(new java.awt.Dimension(150, 23));
        btnNewJobConfig.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnNewJobConfigActionPerformed(evt);
            }
        });

        jScrollPane2.setName("jScrollPane2"); // NOI18N

        // With a row sorter, view row numbers can differ from model rows once the user sorts.
        // selectJobRow, getSelectedJobName and the renderer all go through JTable.getValueAt with
        // view rows, so they stay consistent with what is on screen.
        tableJobConfigs.setAutoCreateRowSorter(true);
        tableJobConfigs.setColumnSelectionAllowed(true);
        tableJobConfigs.setName("tableJobConfigs"); // NOI18N

        org.jdesktop.beansbinding.ELProperty eLProperty = org.jdesktop.beansbinding.ELProperty.create("${configList}");
        // READ_WRITE binding from this frame's configList property to the table. Each list element
        // becomes one row, and each column binding below reads one property of JobConfigV2 by
        // name.
        org.jdesktop.swingbinding.JTableBinding jTableBinding = org.jdesktop.swingbinding.SwingBindings.createJTableBinding(org.jdesktop.beansbinding.AutoBinding.UpdateStrategy.READ_WRITE, this, eLProperty, tableJobConfigs);
        // Column 0 is the config name. selectJobRow, getSelectedJobName and the row renderer read
        // that column to find a config, so it must stay first.
        org.jdesktop.swingbinding.JTableBinding.ColumnBinding columnBinding = jTableBinding.addColumnBinding(org.jdesktop.beansbinding.ELProperty.create("${name}"));
        columnBinding.setColumnName("Name");
        columnBinding.setColumnClass(String.class);
        columnBinding = jTableBinding.addColumnBinding(org.jdesktop.beansbinding.ELProperty.create("${description}"));
        columnBinding.setColumnName("Description");
        columnBinding.setColumnClass(String.class);
        columnBinding = jTableBinding.addColumnBinding(org.jdesktop.beansbinding.ELProperty.create("${snippetXml}"));
        columnBinding.setColumnName("Snippet Xml");
        columnBinding.setColumnClass(String.class);
        columnBinding = jTableBinding.addColumnBinding(org.jdesktop.beansbinding.ELProperty.create("${dataXml}"));
        columnBinding.setColumnName("Data Xml");
        columnBinding.setColumnClass(String.class);
        columnBinding = jTableBinding.addColumnBinding(org.jdesktop.beansbinding.ELProperty.create("${inputFolder}"));
        columnBinding.setColumnName("Input Folder");
        columnBinding.setColumnClass(String.class);
        columnBinding = jTableBinding.addColumnBinding(org.jdesktop.beansbinding.ELProperty.create("${inputPdf}"));
        columnBinding.setColumnName("Input Pdf");
        columnBinding.setColumnClass(String.class);
        columnBinding = jTableBinding.addColumnBinding(org.jdesktop.beansbinding.ELProperty.create("${printDeviceName}"));
        columnBinding.setColumnName("Print Device Name");
        columnBinding.setColumnClass(String.class);
        bindingGroup.addBinding(jTableBinding);
        jTableBinding.bind();
        jScrollPane2.setViewportView(tableJobConfigs);
        // Applies to the column selection model (column selection is enabled above), limiting
        // selection to one column at a time; row selection is governed by the table's own
        // selection model.
        tableJobConfigs.getColumnModel().getSelectionModel().setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        // Replaces the seven bound column headers, indexes 0 to 6, with localized titles; the
        // indexes follow the order of the column bindings above.
        if (tableJobConfigs.getColumnModel().getColumnCount() > 0) {
            tableJobConfigs.getColumnModel().getColumn(0).setHeaderValue(bundle.getString("MainFrame.tableJobConfigs.columnModel.title0")); // NOI18N
            tableJobConfigs.getColumnModel().getColumn(1).setHeaderValue(bundle.getString("MainFrame.tableJobConfigs.columnModel.title1")); // NOI18N
            tableJobConfigs.getColumnModel().getColumn(2).setHeaderValue(bundle.getString("MainFrame.tableJobConfigs.columnModel.title2")); // NOI18N
            tableJobConfigs.getColumnModel().getColumn(3).setHeaderValue(bundle.getString("MainFrame.tableJobConfigs.columnModel.title3")); // NOI18N
            tableJobConfigs.getColumnModel().getColumn(4).setHeaderValue(bundle.getString("MainFrame.tableJobConfigs.columnModel.title4")); // NOI18N
            tableJobConfigs.getColumnModel().getColumn(5).setHeaderValue(bundle.getString("MainFrame.tableJobConfigs.columnModel.title5")); // NOI18N
            tableJobConfigs.getColumnModel().getColumn(6).setHeaderValue(bundle.getString("MainFrame.tableJobConfigs.columnModel.title6")); // NOI18N
        }

        btnStartProcessing.setBackground(new java.awt.Color(204, 255, 204));
        btnStartProcessing.setText(bundle.getString("MainFrame.btnStartProcessing.text")); // NOI18N
        btnStartProcessing.setName("btnStartProcessing"); // NOI18N
        btnStartProcessing.setPreferredSize(new java.awt.Dimension(140, 23));
        btnStartProcessing.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnStartProcessingActionPerformed(evt);
            }
        });

        labelProcessName.setText(bundle.getString("MainFrame.labelProcessName.text")); // NOI18N
        labelProcessName.setName("labelProcessName"); // NOI18N

        pbProcessing.setName("pbProcessing"); // NOI18N
        pbProcessing.setStringPainted(true);
        pbProcessing.setVerifyInputWhenFocusTarget(false);

        lProcessName.setText(bundle.getString("MainFrame.lProcessName.text")); // NOI18N
        lProcessName.setName("lProcessName"); // NOI18N

        btnJobConfigWizard.setText(bundle.getString("MainFrame.btnJobConfigWizard.text")); // NOI18N
        btnJobConfigWizard.setMaximumSize(new java.awt.Dimension(109, 23));
        btnJobConfigWizard.setMinimumSize(new java.awt.Dimension(109, 23));
        btnJobConfigWizard.setName("btnJobConfigWizard"); // NOI18N
        btnJobConfigWizard.setPreferredSize(new java.awt.Dimension(150, 23));
        btnJobConfigWizard.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnJobConfigWizardActionPerformed(evt);
            }
        });

        btnCopyJob.setText(bundle.getString("MainFrame.btnCopyJob.text")); // NOI18N
        btnCopyJob.setName("btnCopyJob"); // NOI18N
        btnCopyJob.setPreferredSize(new java.awt.Dimension(150, 23));
        btnCopyJob.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnCopyJobActionPerformed(evt);
            }
        });

        pbProcessingFile.setName("pbProcessingFile"); // NOI18N
        pbProcessingFile.setStringPainted(true);
        pbProcessingFile.setVerifyInputWhenFocusTarget(false);

        javax.swing.GroupLayout panelJobConfigsLayout = new javax.swing.GroupLayout(panelJobConfigs);
        panelJobConfigs.setLayout(panelJobConfigsLayout);
        panelJobConfigsLayout.setHorizontalGroup(
            panelJobConfigsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(panelJobConfigsLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(panelJobConfigsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jScrollPane2)
                    .addGroup(panelJobConfigsLayout.createSequentialGroup()
                        .addComponent(btnStartProcessing, javax.swing.GroupLayout.PREFERRED_SIZE, 154, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(panelJobConfigsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addGroup(panelJobConfigsLayout.createSequentialGroup()
                                .addComponent(labelProcessName)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(lProcessName)
                                .addGap(0, 0, Short.MAX_VALUE))
                            .addComponent(pbProcessingFile, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(pbProcessing, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
                    .addGroup(panelJobConfigsLayout.createSequentialGroup()
                        .addComponent(btnJobConfigWizard, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(btnDeleteJobConfig, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(btnNewJobConfig, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(btnCopyJob, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addGap(0, 656, Short.MAX_VALUE)))
                .addContainerGap())
        );
        panelJobConfigsLayout.setVerticalGroup(
            panelJobConfigsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(panelJobConfigsLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(panelJobConfigsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(labelProcessName)
                    .addComponent(lProcessName))
                .addGap(5, 5, 5)
                .addGroup(panelJobConfigsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(panelJobConfigsLayout.createSequentialGroup()
                        .addComponent(pbProcessing, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addGap(2, 2, 2)
                        .addComponent(pbProcessingFile, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                    .addComponent(btnStartProcessing, javax.swing.GroupLayout.PREFERRED_SIZE, 30, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPane2, javax.swing.GroupLayout.DEFAULT_SIZE, 414, Short.MAX_VALUE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(panelJobConfigsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(btnDeleteJobConfig, javax.swing.GroupLayout.PREFERRED_SIZE, 30, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(btnNewJobConfig, javax.swing.GroupLayout.PREFERRED_SIZE, 30, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(btnJobConfigWizard, javax.swing.GroupLayout.PREFERRED_SIZE, 30, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(btnCopyJob, javax.swing.GroupLayout.PREFERRED_SIZE, 30, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
        );

        tabPanel.addTab(bundle.getString("MainFrame.panelJobConfigs.TabConstraints.tabTitle"), panelJobConfigs); // NOI18N

        panelDocuments.setName("panelDocuments"); // NOI18N

        jLabel1.setText(bundle.getString("MainFrame.sheetCount.text")); // NOI18N
        jLabel1.setName("jLabel1"); // NOI18N

        jLabel8.setText(bundle.getString("MainFrame.jLabel8.text")); // NOI18N
        jLabel8.setName("jLabel8"); // NOI18N

        // The order of these three entries matters. updateViewToCurrentJobConfig selects an entry
        // by the PrintState ordinal, and updateModelFromView maps the selected index back through
        // PrintState.values(). Index 1, for example, must be the state whose ordinal is 1.
        cbPrintState.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] { "Összes", "Nyomtatott", "Nem nyomtatott" }));
        cbPrintState.setName("cbPrintState"); // NOI18N

        btnApplyFilters.setText(bundle.getString("MainFrame.btnApplyFilters.text")); // NOI18N
        btnApplyFilters.setName("btnApplyFilters"); // NOI18N
        btnApplyFilters.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnApplyFiltersActionPerformed(evt);
            }
        });

        btnStartPrintProcess.setBackground(new java.awt.Color(204, 255, 204));
        btnStartPrintProcess.setText(bundle.getString("MainFrame.btnStartPrintProcess.text")); // NOI18N
        btnStartPrintProcess.setName("btnStartPrintProcess"); // NOI18N
        btnStartPrintProcess.setPreferredSize(new java.awt.Dimension(140, 23));
        btnStartPrintProcess.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnStartPrintProcessActionPerformed(evt);
            }
        });

        lProcessTatus.setText(bundle.getString("MainFrame.lProcessTatus.text")); // NOI18N
        lProcessTatus.setName("lProcessTatus"); // NOI18N

        pbPrintProcess.setName("pbPrintProcess"); // NOI18N
        pbPrintProcess.setStringPainted(true);
        pbPrintProcess.setVerifyInputWhenFocusTarget(false);

        lPrintProcessName.setText(bundle.getString("MainFrame.lPrintProcessName.text")); // NOI18N
        lPrintProcessName.setName("lPrintProcessName"); // NOI18N

        lSearch.setText(bundle.getString("MainFrame.lSearch.text")); // NOI18N
        lSearch.setName("lSearch"); // NOI18N

        tfSearch.setText(bundle.getString("MainFrame.tfSearch.text")); // NOI18N
        tfSearch.setName("tfSearch"); // NOI18N

        // Integer model starting at 1 with minimum 1, no upper bound and step 1. The values are
        // Integers, which the (int) casts in the change listeners, updateModelFromView and the
        // print action rely on.
        spSheetCountMin.setModel(new javax.swing.SpinnerNumberModel(1, 1, null, 1));
        spSheetCountMin.setMaximumSize(new java.awt.Dimension(50, 32767));
        spSheetCountMin.setMinimumSize(new java.awt.Dimension(50, 18));
        spSheetCountMin.setName("spSheetCountMin"); // NOI18N

        // Same model as the minimum spinner but starting at 1000. Together the two default to a
        // range of 1 to 1000 sheets until a config supplies its own values.
        spSheetCountMax.setModel(new javax.swing.SpinnerNumberModel(1000, 1, null, 1));
        spSheetCountMax.setMaximumSize(new java.awt.Dimension(50, 32767));
        spSheetCountMax.setMinimumSize(new java.awt.Dimension(50, 18));
        spSheetCountMax.setName("spSheetCountMax"); // NOI18N

        jLabel2.setText(bundle.getString("MainFrame.jLabel2.text")); // NOI18N
        jLabel2.setName("jLabel2"); // NOI18N

        jScrollPane1.setName("jScrollPane1"); // NOI18N

        // The table does not rebuild columns from the model when its structure changes. Instead,
        // loadDocuments installs the column model that DocumentTableModel supplies.
        tableDocuments.setAutoCreateColumnsFromModel(false);
        tableDocuments.setAutoCreateRowSorter(true);
        tableDocuments.setBorder(javax.swing.BorderFactory.createEtchedBorder());
        // The document table always shows the single shared DocumentTableModel instance, which
        // loadDocuments refills from XML.
        tableDocuments.setModel(DocumentTableModel.getCurrentInstance());
        tableDocuments.setToolTipText(bundle.getString("MainFrame.tableDocuments.toolTipText")); // NOI18N
        // Columns keep their own widths and the scroll pane scrolls horizontally instead of
        // squeezing them into the visible width.
        tableDocuments.setAutoResizeMode(javax.swing.JTable.AUTO_RESIZE_OFF);
        tableDocuments.setName("tableDocuments"); // NOI18N
        jScrollPane1.setViewportView(tableDocuments);
        tableDocuments.getColumnModel().getSelectionModel().setSelectionMode(javax.swing.ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

        btnExport.setText(bundle.getString("MainFrame.btnExport.text")); // NOI18N
        btnExport.setName("btnExport"); // NOI18N
        btnExport.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnExportActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout panelDocumentsLayout = new javax.swing.GroupLayout(panelDocuments);
        panelDocuments.setLayout(panelDocumentsLayout);
        panelDocumentsLayout.setHorizontalGroup(
            panelDocumentsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(panelDocumentsLayout.createSequentialGroup()
                .addGroup(panelDocumentsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(panelDocumentsLayout.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(panelDocumentsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addGroup(panelDocumentsLayout.createSequentialGroup()
                                .addComponent(btnStartPrintProcess, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                                .addGroup(panelDocumentsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                    .addComponent(pbPrintProcess, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                    .addGroup(panelDocumentsLayout.createSequentialGroup()
                                        .addComponent(lProcessTatus)
                                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(lPrintProcessName)
                                        .addGap(0, 0, Short.MAX_VALUE))))
                            .addGroup(panelDocumentsLayout.createSequentialGroup()
                                .addComponent(jLabel1)
                                .addGap(18, 18, 18)
                                .addComponent(spSheetCountMin, javax.swing.GroupLayout.PREFERRED_SIZE, 100, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jLabel2)
                                .addGap(2, 2, 2)
                                .addComponent(spSheetCountMax, javax.swing.GroupLayout.PREFERRED_SIZE, 100, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addGap(18, 18, 18)
                                .addComponent(jLabel8)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(cbPrintState, javax.swing.GroupLayout.PREFERRED_SIZE, 134, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(lSearch)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(tfSearch, javax.swing.GroupLayout.DEFAULT_SIZE, 360, Short.MAX_VALUE)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(btnApplyFilters)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(btnExport)
                                .addGap(136, 136, 136))))
                    .addComponent(jScrollPane1))
                .addContainerGap())
        );
        panelDocumentsLayout.setVerticalGroup(
            panelDocumentsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(panelDocumentsLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(panelDocumentsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(lProcessTatus)
                    .addComponent(lPrintProcessName))
                .addGap(5, 5, 5)
                .addGroup(panelDocumentsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(btnStartPrintProcess, javax.swing.GroupLayout.PREFERRED_SIZE, 30, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(pbPrintProcess, javax.swing.GroupLayout.PREFERRED_SIZE, 31, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(panelDocumentsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel1)
                    .addComponent(btnApplyFilters)
                    .addComponent(jLabel8)
                    .addComponent(cbPrintState, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(lSearch)
                    .addComponent(tfSearch, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(spSheetCountMin, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(spSheetCountMax, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel2)
                    .addComponent(btnExport))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 420, Short.MAX_VALUE)
                .addContainerGap())
        );

        tabPanel.addTab(bundle.getString("MainFrame.panelDocuments.tabTitle"), panelDocuments); // NOI18N

        panelLog.setName("panelLog"); // NOI18N

        jScrollPane4.setName("jScrollPane4"); // NOI18N

        taLog.setEditable(false);
        taLog.setName("taLog"); // NOI18N
        jScrollPane4.setViewportView(taLog);

        javax.swing.GroupLayout panelLogLayout = new javax.swing.GroupLayout(panelLog);
        panelLog.setLayout(panelLogLayout);
        panelLogLayout.setHorizontalGroup(
            panelLogLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(panelLogLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jScrollPane4, javax.swing.GroupLayout.DEFAULT_SIZE, 1274, Short.MAX_VALUE)
                .addContainerGap())
        );
        panelLogLayout.setVerticalGroup(
            panelLogLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(panelLogLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jScrollPane4, javax.swing.GroupLayout.DEFAULT_SIZE, 516, Short.MAX_VALUE)
                .addContainerGap())
        );

        tabPanel.addTab(bundle.getString("MainFrame.panelLog.tabTitle"), panelLog); // NOI18N

        getContentPane().add(tabPanel, java.awt.BorderLayout.CENTER);

        panelStatus.setBorder(javax.swing.BorderFactory.createEtchedBorder());
        panelStatus.setMaximumSize(new java.awt.Dimension(32767, 25));
        panelStatus.setMinimumSize(new java.awt.Dimension(0, 20));
        panelStatus.setName("panelStatus"); // NOI18N
        panelStatus.setPreferredSize(new java.awt.Dimension(1264, 20));

        jLabel5.setText(bundle.getString("MainFrame.jLabel5.text")); // NOI18N
        jLabel5.setName("jLabel5"); // NOI18N

        lTotalPerSelected.setFont(new java.awt.Font("Tahoma", 1, 11)); // NOI18N
        lTotalPerSelected.setText(bundle.getString("MainFrame.lTotalPerSelected.text")); // NOI18N
        lTotalPerSelected.setName("lTotalPerSelected"); // NOI18N

        javax.swing.GroupLayout panelStatusLayout = new javax.swing.GroupLayout(panelStatus);
        panelStatus.setLayout(panelStatusLayout);
        panelStatusLayout.setHorizontalGroup(
            panelStatusLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(panelStatusLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabel5)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(lTotalPerSelected, javax.swing.GroupLayout.PREFERRED_SIZE, 58, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap(1126, Short.MAX_VALUE))
        );
        panelStatusLayout.setVerticalGroup(
            panelStatusLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(panelStatusLayout.createSequentialGroup()
                .addGroup(panelStatusLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(lTotalPerSelected)
                    .addComponent(jLabel5))
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        getContentPane().add(panelStatus, java.awt.BorderLayout.SOUTH);

        jMenuBar1.setName("jMenuBar1"); // NOI18N

        menuFile.setText(bundle.getString("MainFrame.menu.File")); // NOI18N
        menuFile.setName("menuFile"); // NOI18N

        menuSnippetEditor.setText(bundle.getString("MainFrame.menuSnippetEditor.text")); // NOI18N
        menuSnippetEditor.setName("menuSnippetEditor"); // NOI18N
        menuSnippetEditor.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                menuSnippetEditorActionPerformed(evt);
            }
        });
        menuFile.add(menuSnippetEditor);

        menuHelp.setText(bundle.getString("MainFrame.menuHelp.text")); // NOI18N
        menuHelp.setName("menuHelp"); // NOI18N
        menuHelp.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                menuHelpActionPerformed(evt);
            }
        });
        menuFile.add(menuHelp);

        menuLicense.setText(bundle.getString("MainFrame.menu.license")); // NOI18N
        menuLicense.setName("menuLicense"); // NOI18N
        menuLicense.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                menuLicenseActionPerformed(evt);
            }
        });
        menuFile.add(menuLicense);

        menuInfo.setText(bundle.getString("MainFrame.menuInfo.text")); // NOI18N
        menuInfo.setName("menuInfo"); // NOI18N
        menuInfo.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                menuInfoActionPerformed(evt);
            }
        });
        menuFile.add(menuInfo);

        menuExit.setText(bundle.getString("MainFrame.menu.exit")); // NOI18N
        menuExit.setName("menuExit"); // NOI18N
        menuExit.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                menuExitActionPerformed(evt);
            }
        });
        menuFile.add(menuExit);

        jMenuBar1.add(menuFile);

        setJMenuBar(jMenuBar1);

        getAccessibleContext().setAccessibleDescription(bundle.getString("MainFrame.AccessibleContext.accessibleDescription")); // NOI18N

        // Binds every binding in the group once all components are in place.
        bindingGroup.bind();

        // Sizes the frame from the preferred sizes set above, then centres it on the screen by
        // passing null.
        pack();
        setLocationRelativeTo(null);
    }// </editor-fold>//GEN-END:initComponents

    private void menuExitActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_menuExitActionPerformed
        // Uses the static bundle field for the texts, not the local bundle used in initComponents.
        int response = JOptionPane.showConfirmDialog(null, bundle.getString("application.Exit"), bundle.getString("message.question"), JOptionPane.YES_NO_OPTION);
        // Closing the frame runs the window close handling (state saved, scheduler
        // stopped) and then the exit, as the window's close box does.
        if(response == JOptionPane.YES_OPTION)
            dispatchEvent(new WindowEvent(this, WindowEvent.WINDOW_CLOSING));
    }//GEN-LAST:event_menuExitActionPerformed

    private void initListeners() {
        // Second window listener. On closing it stops the scheduler, and on opening it creates the
        // scheduler and registers the enabled cron jobs. A SchedulerException in either case is
        // logged and does not stop the window from closing or opening.
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent winEvt) {
                try {
                    JobScheduler.getCurrentInstance().shutdown();
                } catch (SchedulerException ex) {
                    logger.error("Error in mainFrame windowsClosing.", ex);
                }
            }

            @Override
            public void windowOpened(WindowEvent e) {
                try {
                    super.windowOpened(e);
                    initJobScheduler();
                } catch (SchedulerException ex) {
                    logger.error("Error in mainFrame windowOpened.", ex);
                }
            }
        });

        // The status bar shows selected over displayed rows, e.g. "3/120" when 3 of 120 visible
        // rows are selected. getRowCount counts rows after the sorter's filter, so the total
        // shrinks with filtering.
        tableDocuments.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent lse) {
                lTotalPerSelected.setText(String.format("%d/%d", tableDocuments.getSelectedRowCount(), tableDocuments.getRowCount()));
            }
        });

        tableDocuments.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent me) {
                JTable table =(JTable) me.getSource();
                Point p = me.getPoint();
                int row = table.rowAtPoint(p);
                // The view row is converted because sorting and filtering reorder and hide rows,
                // while getDocumentDataAt expects a model index. The conversion runs on every
                // press, before the double-click test.
                row = tableDocuments.getRowSorter().convertRowIndexToModel(row);

                // Only a double click previews. The print processor returns a file for the record,
                // which is marked for deletion when the JVM exits and then handed to the desktop's
                // default opener.
                if (me.getClickCount() == 2) {
                    setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    DocumentData dd = DocumentTableModel.getCurrentInstance().getDocumentDataAt(row);
                    File previewFile = null;
                    try {
                        previewFile = PrintProcessor.getInstance().previewDocument(dd);
                        if (previewFile != null)
                            previewFile.deleteOnExit();
                    } catch (Exception ex) {
                        logger.error(ex, ex);
                        setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                        // The cursor is reset before the modal dialog so it does not stay busy
                        // while the message is shown; the details go only to the log.
                        JOptionPane.showMessageDialog(null, MainFrame.bundle.getString("message.error.log"), MainFrame.bundle.getString("message.error"), JOptionPane.ERROR_MESSAGE);
                    }
                    // After a failed preview, previewFile is still null and nothing is opened.
                    // Where the desktop API is unsupported, the file is produced but not shown.
                    if (Desktop.isDesktopSupported() && previewFile != null) {
                        try {
                            Desktop.getDesktop().open(previewFile);
                        } catch (IOException ex) {
                            logger.error(ex, ex);
                        }

                    }
                    setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                }
            }
        });

        // Attached only here, after the first config load in init, so that load does not trigger a
        // second one through the selection change.
        jobConfigSelectionListener = new JobConfigSelectionListener();
        tableJobConfigs.getSelectionModel().addListSelectionListener(jobConfigSelectionListener);

        // A double click on a config row opens the wizard by simulating the button's click. The
        // wizard then edits whichever row the selection model holds, via getSelectedJobName.
        tableJobConfigs.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent me) {
                JTable table =(JTable) me.getSource();
                Point p = me.getPoint();
                table.rowAtPoint(p);
                if (me.getClickCount() == 2) {
                    btnJobConfigWizard.doClick();
                }
            }
        });

        // Keeps min no greater than max by dragging max up, e.g. setting min to 12 while max is 10
        // sets max to 12.
        spSheetCountMin.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                if ((int) spSheetCountMin.getValue() > (int) spSheetCountMax.getValue()) {
                    spSheetCountMax.setValue(spSheetCountMin.getValue());
                }
            }
        });

        // The mirror rule pulls min down to a lowered max. Setting the other spinner fires that
        // spinner's listener, but its condition is then false, so the two listeners do not loop.
        spSheetCountMax.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                if ((int) spSheetCountMin.getValue() > (int) spSheetCountMax.getValue()) {
                    spSheetCountMin.setValue(spSheetCountMax.getValue());
                }
            }
        });

    }

    /**
     * Update all setting from JobConfig to view components
     */
    private void updateViewToCurrentJobConfig() {
        // Pushes the current config into the view in this order: title, table selection, filter
        // controls, documents from the data XML path (with environment variables and VM properties
        // expanded), button label by run mode, and finally a programmatic Apply Filters click. Any
        // failure is logged, but a dialog appears only when the frame is already visible, so
        // errors during construction are not shown.
        logger.trace("updateViewToSelectedJobConfig");
        try {
            JobConfigManagerV2 jcm = JobConfigManagerV2.getCurrentInstance();
            JobConfigV2 jc = jcm.getCurrentJobConfig();

            // The job name in angle brackets fills the pattern's placeholder, e.g. a job named
            // Monthly yields "<Monthly>" in the title.
            setTitle(String.format(bundle.getString("MainFrame.title"), "<" + jc.getName() + ">"));

            // If this changes the selection once the listener is attached, one more loadJobConfig
            // for the same name is queued. On that second pass the row is already selected, so no
            // further selection event follows.
            selectJobRow(jc.getName());

            spSheetCountMin.setValue(jc.getSortAndFilterConfig().getSheetCountMin());
            spSheetCountMax.setValue(jc.getSortAndFilterConfig().getSheetCountMax());
            // Looks up the combo entry by the enum's ordinal, which relies on the combo's entry
            // order matching the enum declaration.
            cbPrintState.setSelectedIndex(jc.getSortAndFilterConfig().getPrintState().ordinal());
            tfSearch.setText(jc.getSortAndFilterConfig().getFilterString());

            // Reloads the document table from the config's data XML before the filter click below,
            // so the filter applies to the freshly loaded records.
            loadDocuments(new File(Application.expandEnvVarsAndVMProps(jc.getDataXml())));

            // The button text depends on whether the config's run mode is PRINT, and there are
            // only two labels: the print text and the no-print text.
            btnStartPrintProcess.setText(jc.getRunMode().equals(RunContext.RunMode.PRINT) ? bundle.getString("MainFrame.btnStartPrintProcess.text") : bundle.getString("MainFrame.btnStartPrintProcess.text.noprint"));
            // doClick runs the Apply Filters handler on this thread before returning. That handler
            // copies the controls just set back into the config and filters the newly loaded
            // documents.
            btnApplyFilters.doClick();
        } catch (Exception ex) {
            if (this.isVisible())
                JOptionPane.showMessageDialog(this, ex.getMessage(), "Hiba", JOptionPane.ERROR_MESSAGE);
            logger.error(ex, ex);
        }
    }

    /**
     * Save view components settings to JobConfig object
     */
    private void updateModelFromView() {
        // Copies the four filter controls into the current config's SortAndFilterConfig in memory
        // only; nothing is written to disk here. The print-state combo index is mapped back
        // through PrintState.values(), the inverse of the ordinal lookup in
        // updateViewToCurrentJobConfig.
        JobConfigV2 jc = JobConfigManagerV2.getCurrentInstance().getCurrentJobConfig();
        jc.getSortAndFilterConfig().setSheetCountMin((int) spSheetCountMin.getValue());
        jc.getSortAndFilterConfig().setSheetCountMax((int) spSheetCountMax.getValue());
        jc.getSortAndFilterConfig().setPrintState(SortAndFilterConfig.PrintState.values()[cbPrintState.getSelectedIndex()]);
        jc.getSortAndFilterConfig().setFilterString(tfSearch.getText());
    }

    private void initActions() {
    }

    private void applyLicenseFeatures() throws OperatorNotFoundException, IOException, PDFTerminatorException, IllegalAccessException, InvocationTargetException {
        JobConfigManagerV2 jcm = JobProcessor.getCurrentInstance().getJobConfigManager();
        final int maxJobCount = 1000;
        // Enables New only while fewer than 1000 configs exist: 999 configs keeps it enabled, 1000
        // disables it. It is called on window open and after each new or deleted config, so the
        // button follows the list size.
        btnNewJobConfig.setEnabled(maxJobCount > jcm.getConfigList().size());
    }

    private void initControls() {
        // With invalid edits disallowed, the spinner's text field refuses typed text that would
        // not form a valid number, so its committed value stays an Integer.
        JFormattedTextField txt = ((JSpinner.NumberEditor) spSheetCountMin.getEditor()).getTextField();
        ((NumberFormatter) txt.getFormatter()).setAllowsInvalid( false );

        txt = ((JSpinner.NumberEditor) spSheetCountMax.getEditor()).getTextField();
        ((NumberFormatter) txt.getFormatter()).setAllowsInvalid( false );

        // Registered for Object.class, and it still covers the String-typed bound columns: JTable
        // looks up a default renderer by walking from String up its superclasses and finds none
        // closer than Object.
        tableJobConfigs.setDefaultRenderer(Object.class, new DefaultTableCellRenderer() {
            @Override
            public Component getTableCellRendererComponent(JTable table, Object value,
                                                           boolean isSelected, boolean hasFocus, int row, int column) {

                Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
                // Looks the config up by the name in column 0 of the painted view row, so the
                // colours follow each job's scheduler flag. Enabled jobs get green text when
                // selected and a green background when not; other rows use the table's normal
                // colours.
                String jobName = tableJobConfigs.getValueAt(row, 0).toString();
                JobConfigV2 jc = JobConfigManagerV2.getCurrentInstance().getConfigByName(jobName);
                if (jc.getSchedulerConfig().getEnabled()) {
                    if (isSelected) {
                        c.setBackground(table.getSelectionBackground());
                        c.setForeground(Color.GREEN);
                    } else {
                        c.setBackground(Color.GREEN);
                        c.setForeground(Color.BLACK);
                    }
                } else{
                    if (isSelected) {
                        c.setForeground(table.getSelectionForeground());
                        c.setBackground(table.getSelectionBackground());
                    } else {
                        c.setBackground(table.getBackground());
                        c.setForeground(table.getForeground());
                    }
                 }
                return c;
            }
        });

        // With ALWAYS_UPDATE the caret follows inserts even when they are not made on the event
        // thread, so the log pane keeps scrolling to the newest text.
        DefaultCaret caret = (DefaultCaret)taLog.getCaret();
        caret.setUpdatePolicy(DefaultCaret.ALWAYS_UPDATE);

        tableDocuments.getTableHeader().setReorderingAllowed(false);
    }

    /**
     * Refills the shared model from the given data XML, then installs the model's own sorter and
     * column model. The table's column model must come from the model because automatic column
     * creation is off. The final data-changed event makes the table re-read every row.
     */
    private void loadDocuments(File file) throws Exception {
        DocumentTableModel dtm = DocumentTableModel.getCurrentInstance();
        dtm.loadXml(file);
        tableDocuments.setRowSorter(dtm.getSorter());
        tableDocuments.setColumnModel(dtm.getTcm());
        tableDocuments.setModel(dtm);

        dtm.fireTableDataChanged();
    }

    /**
     * Scans view rows in order, comparing column 0 with the name. The first match is selected, and
     * if none matches the previous selection is left unchanged.
     */
    private void selectJobRow(String configName) {
        for (int i = 0; i < tableJobConfigs.getRowCount(); i++) {
            if (tableJobConfigs.getValueAt(i, 0).toString().equals(configName)) {
                tableJobConfigs.getSelectionModel().setSelectionInterval(i, i);
                break;
            }
        }
    }

    /**
     * Rebuilds the bound list in sorted order. Clearing and refilling the rows changes the table
     * selection, so the listener is detached meanwhile to stop those changes from queuing config
     * loads. The selection ends up empty, and callers reselect with selectJobRow after the
     * listener is back.
     */
    private void sortConfigs() {
        tableJobConfigs.getSelectionModel().removeListSelectionListener(jobConfigSelectionListener);

        JobConfigManagerV2 jcm = JobConfigManagerV2.getCurrentInstance();
        List<JobConfigV2> sortedList = jcm.sortConfigList(jcm.getConfigList());
        configList.clear();
        configList.addAll(sortedList);

        tableJobConfigs.getSelectionModel().addListSelectionListener(jobConfigSelectionListener);
    }

    private void initJobScheduler() throws SchedulerException {
        // Must run before any addJob or removeJob call on the scheduler's current instance; it is
        // called from the window-opened listener.
        JobScheduler.init();

        for (JobConfigV2 jobConfig : JobConfigManagerV2.getCurrentInstance().getConfigList()) {
            // isNotEmpty treats null and "" alike, so an enabled job with a blank cron expression
            // is not registered here.
            if ((jobConfig.getSchedulerConfig().getEnabled()) && (StringUtils.isNotEmpty(jobConfig.getSchedulerConfig().getCronExpression()))) {
                JobScheduler.getCurrentInstance().addJob(jobConfig.getName(), jobConfig.getSchedulerConfig().getCronExpression());
            }
        }
    }

    private String getSelectedJobName() {
        // Reads column 0 of the selected view row. Callers run it inside try blocks and expect a
        // row to be selected; with none, getSelectedRow returns -1.
        return tableJobConfigs.getValueAt(tableJobConfigs.getSelectedRow(),0).toString();
    }
    /**
     * Private ProcessTask Swing Worker class
     */
    private class ProcessTask extends SwingWorker {
        /**
         * Registered on the PDF box processor in doInBackground and removed in done. The same
         * object has to be kept here because removal needs that reference.
         */
        private PropertyChangeListener pcl;

        /**
         * Update main form components asynchronically from event array
         * @param chunks the event array
         */
        @Override
        protected void process(List chunks) {
            // Runs on the event thread with batches of events published from both the job
            // processor and the PDF box processor, and each property name drives one control. For
            // example, fileCount 40 resets the file bar to 0 of 40, and a later fileCounter 12
            // moves it to 12. Unknown names and chunks that are not property-change events are
            // ignored.
            chunks.forEach((chunk) -> {
                if (chunk instanceof PropertyChangeEvent) {
                    PropertyChangeEvent evt = (PropertyChangeEvent) chunk;

                    switch (evt.getPropertyName()) {
                        case "statusMessage":
                            lProcessName.setText(evt.getNewValue().toString());
                            break;
                        case "processPercentage":
                            // The new value must be an Integer for these (int) casts; the same
                            // holds for fileCount and fileCounter.
                            pbProcessing.setValue((int)evt.getNewValue());
                            break;
                        case "fileCount":
                            pbProcessingFile.setMinimum(0);
                            pbProcessingFile.setMaximum((int)evt.getNewValue());
                            pbProcessingFile.setValue(0);
                            break;
                        case "fileCounter":
                            pbProcessingFile.setValue((int)evt.getNewValue());
                            break;
                        default:
                            break;
                    }
                }
            });
        }

        /**
         * Remove PDFBoxProcessor Property Change Listener event
         */
        @Override
        protected void done() {
            // Called on the event thread after doInBackground ends, whether it returned normally
            // or early, so the listener is removed in both cases.
            try {
                JobProcessor.getCurrentInstance().getPdfBoxProcessor().removePropertyChangeListener(pcl);
            } catch (Exception ex) {
                logger.error(ex, ex);
            }
        }

        /**
         * Start ProcessTask in a background thread
         * @return the given result
         */
        @Override
        protected Object doInBackground() {
            // setIsJobRunning acts as a try-lock. A false return means another processing or print
            // task already holds it, so this one returns before its try block and never clears a
            // flag it does not own.
            if (!Application.setIsJobRunning()) {   // Already running
                JOptionPane.showMessageDialog(null, "Egy másik munka feldolgozás vagy nyomtatás folyamatban van. Próbálja meg később!", bundle.getString("message.error"), JOptionPane.ERROR_MESSAGE);
                return null;
            }
            JobProcessor jobProcessor = null;
            // Relays the job processor's own events; it is removed in the finally block, while pcl
            // is removed in done.
            PropertyChangeListener statusUpdateListener = (evt) -> {
                publish(evt);
            };

            try {
                // Assigned before being added, so done can remove this exact listener.
                pcl = (pce) -> {
                    publish(pce);
                };
                JobProcessor.getCurrentInstance().getPdfBoxProcessor().addPropertyChangeListener(pcl);

                jobProcessor = JobProcessor.getCurrentInstance();
                jobProcessor.addPropertyChangeListener(statusUpdateListener);

                setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                btnStartProcessing.setEnabled(false);

                JobConfigManagerV2 jcm = JobProcessor.getCurrentInstance().getJobConfigManager();

                // The config current when the worker starts is processed, even if the selection
                // changes during the run.
                JobConfigV2 jobConfig = jcm.getCurrentJobConfig();

                // call ProcessJob
                jobProcessor.doProcess(jobConfig, bundle);

                // The table model, sorter, column model and labels are changed on the event
                // dispatch thread, which waits here until they are done.
                SwingUtilities.invokeAndWait(() -> {
                    try {
                        lProcessName.setText("Export XML megjelenítése.");
                        // Reloads the documents from the data XML of the config that is current
                        // now, so the table shows what processing just wrote.
                        loadDocuments(new File(Application.expandEnvVarsAndVMProps(jcm.getCurrentJobConfig().getDataXml())));

                        lProcessName.setText("Feldolgozás kész!");
                        // Index 1 is the documents tab, the second tab added in initComponents.
                        tabPanel.setSelectedIndex(1);
                    } catch (Exception ex) {
                        // invokeAndWait rethrows a failure from the event thread wrapped in an
                        // InvocationTargetException. The outer catch then sees this
                        // RuntimeException inside it.
                        throw new RuntimeException(ex);
                    }
                });
            } catch (Exception ex) {
                setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                // getRootCause unwraps the InvocationTargetException and RuntimeException layers
                // so the dialog names the underlying failure.
                JOptionPane.showMessageDialog(null, ExceptionUtils.getRootCause(ex).toString(), bundle.getString("message.error"), JOptionPane.ERROR_MESSAGE);
                logger.error(ex, ex);
            } finally {
                // jobProcessor is still null if the PDF box listener registration threw, and then
                // there is nothing to remove.
                if (jobProcessor != null)
                    jobProcessor.removePropertyChangeListener(statusUpdateListener);
                btnStartProcessing.setEnabled(true);
                setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                // Released last, so no other task can start until the button and cursor are
                // restored.
                Application.clearIsJobRunning();
            }
            return null;
        }
    }

    /**
     * Print the selected documents in a background thread
     * Update the print progress bar from the print processor
     */
    private class PrintTask extends SwingWorker {
        private PropertyChangeListener pcl;

        /**
         * Update main form components asynchronically from event array
         * @param chunks the event array
         */
        @Override
        protected void process(List chunks) {
            // doInBackground publishes status messages as String and percentages as Integer. The
            // chunk's type alone decides whether the label or the progress bar is updated.
            chunks.forEach((chunk) -> {
                if (chunk instanceof String) {
                    lPrintProcessName.setText((String) chunk);
                }
                if (chunk instanceof Integer) {
                    pbPrintProcess.setValue((int) chunk);
                }
            });
        }

        /**
         * Remove PDFBoxProcessor Property Change Listener event
         */
        @Override
        protected void done() {
            try {
                JobProcessor.getCurrentInstance().getPdfBoxProcessor().removePropertyChangeListener(pcl);
            } catch (Exception ex) {
                logger.error(ex, ex);
            }
        }

        /**
         * Print the selected documents in a background thread
         * @return the given result
         */
        @Override
        protected Object doInBackground() throws OperatorNotFoundException, IOException, PDFTerminatorException, IllegalAccessException, InvocationTargetException {
            if (!Application.setIsJobRunning()) {   // Already running
                JOptionPane.showMessageDialog(null, "Egy másik munka feldolgozás vagy nyomtatás folyamatban van. Próbálja meg később!", bundle.getString("message.error"), JOptionPane.ERROR_MESSAGE);
                return null;
            }
            try {
                PrintProcessor printProcessor = PrintProcessor.getInstance();
                // Translates the print processor's property events into publish calls; property
                // names other than the two handled are ignored.
                printProcessor.addPropertyChangeListener((evt)-> {
                    switch (evt.getPropertyName()) {
                        case "statusMessage":
                            publish(evt.getNewValue().toString());
                            break;
                        case "processPercentage":
                            publish((int)evt.getNewValue());
                            break;
                    }
                });
                setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                btnStartPrintProcess.setEnabled(false);

                DocumentTableModel dataModel = (DocumentTableModel) tableDocuments.getModel();
                List<DocumentData> selectedDocumentDataList = new ArrayList<>();

                // getSelectedRows returns view rows, which are converted one by one to model rows.
                // The printed documents are therefore those shown as selected, even after sorting
                // or filtering.
                int rowIndexes[] = tableDocuments.getSelectedRows();

                for (int documentRowIndex=0; documentRowIndex < rowIndexes.length; documentRowIndex++) {
                    int modelRowIndex = tableDocuments.getRowSorter().convertRowIndexToModel(rowIndexes[documentRowIndex]);
                    DocumentData documentData = dataModel.getDocumentDataAt(modelRowIndex);
                    selectedDocumentDataList.add(documentData);
                }
                RunContext runContext = new RunContext(JobProcessor.getCurrentInstance().getJobConfigManager().getCurrentJobConfig(), selectedDocumentDataList, null);
                printProcessor.doProcess(runContext);
                // Prompts the table to re-read every row after printing.
                dataModel.fireTableDataChanged();
            } catch (Exception ex) {
                logger.error(ex, ex);
                setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                JOptionPane.showMessageDialog(null, ex.getMessage(), bundle.getString("message.error"), JOptionPane.ERROR_MESSAGE);
            } finally {
                // Runs after success or failure alike: it sets the label, restores cursor and
                // button, shows the completion message, and releases the running flag last.
                lPrintProcessName.setText("Nyomtatás kész!");
                setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                btnStartPrintProcess.setEnabled(true);
                JobProcessor.getCurrentInstance().getPdfBoxProcessor().removePropertyChangeListener(pcl);
                JOptionPane.showMessageDialog(null, bundle.getString("printing.ready"), bundle.getString("message.info"), JOptionPane.INFORMATION_MESSAGE);
                Application.clearIsJobRunning();
            }

            return null;
        }
    }

    /**
     * Validates the licence first, then sets the New button by config count, applies the saved
     * column widths and only then shows the config table. Any exception is logged, and the steps
     * after it are skipped.
     */
    private void formWindowOpened(java.awt.event.WindowEvent evt) {//GEN-FIRST:event_formWindowOpened
        try {
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

            // Initialize licence
            Application.getLicenceManager().validate();
            applyLicenseFeatures();

            loadTableJobsColumnWidths(tableJobConfigs);

            tableJobConfigs.setVisible(true);
            setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        } catch (Exception ex) {
            logger.error(ex, ex);
        }
    }//GEN-LAST:event_formWindowOpened

    private void menuLicenseActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_menuLicenseActionPerformed
            Application.getLicenceManager().showLicenseFrame();
    }//GEN-LAST:event_menuLicenseActionPerformed

    private void btnStartPrintProcessActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnStartPrintProcessActionPerformed
        // Printing needs at least one selected document; with none, a warning is shown and nothing
        // is saved or started.
        if (tableDocuments.getSelectedRowCount() == 0) {
            JOptionPane.showMessageDialog(this, "Nincs dokumentum kijelölve!", "Kijelölési hiba", JOptionPane.WARNING_MESSAGE);
            return;
        }

        int response = JOptionPane.showConfirmDialog(null, "Biztosan nyomtatja a kijelölt dokumentumokat?", "Nyomtatás", JOptionPane.YES_NO_OPTION);
        if(response == JOptionPane.YES_OPTION) {
            try {
                JobConfigManagerV2 jcm = JobProcessor.getCurrentInstance().getJobConfigManager();
                SortAndFilterConfig sortAndFilterConfig = jcm.getCurrentJobConfig().getSortAndFilterConfig();
                // Only the two sheet counts are copied from the controls here, and then every
                // config is saved before the worker starts.
                sortAndFilterConfig.setSheetCountMin((int) spSheetCountMin.getValue());
                sortAndFilterConfig.setSheetCountMax((int) spSheetCountMax.getValue());
                jcm.saveConfigs();

                // A new worker per click, because a SwingWorker instance can be executed only
                // once.
                SwingWorker task = new MainFrame.PrintTask();
                task.execute();
            } catch (Exception ex) {
                logger.error(ex, ex);
            }
        }
    }//GEN-LAST:event_btnStartPrintProcessActionPerformed

    private void btnApplyFiltersActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnApplyFiltersActionPerformed
        try {
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

            // Copies the controls into the current config before filtering, so the filter uses
            // what is on screen.
            updateModelFromView();

            DocumentTableModel dtm = DocumentTableModel.getCurrentInstance();
            dtm.applyFilter(JobConfigManagerV2.getCurrentInstance().getCurrentJobConfig().getSortAndFilterConfig());
            // The sorter is reinstalled from the model after filtering, so the table uses the
            // model's sorter.
            tableDocuments.setRowSorter(dtm.getSorter());
            setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        } catch (Exception ex) {
            logger.error(instance, ex);
        }
    }//GEN-LAST:event_btnApplyFiltersActionPerformed

    private void menuSnippetEditorActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_menuSnippetEditorActionPerformed
        try {
            // DISPOSE_ON_CLOSE makes closing the snippet editor dispose only that window, leaving
            // this frame and the application running.
            SnippetEditorFrame.runSnippetEditor(JFrame.DISPOSE_ON_CLOSE);
        } catch (IOException ex) {
            logger.error(ex, ex);
        }
    }//GEN-LAST:event_menuSnippetEditorActionPerformed

    private void formWindowClosing(java.awt.event.WindowEvent evt) {//GEN-FIRST:event_formWindowClosing
        // Runs before EXIT_ON_CLOSE ends the JVM, because Swing calls the window listeners before
        // exiting. Window state and column widths are saved first, then Application.close runs.
        preferencesUtil.saveFrame(this);
        saveTableJobsColumnWidths(tableJobConfigs);
        try {
            Application.close();
        } catch (Exception ex) {
            logger.error(ex, ex);
        }
    }//GEN-LAST:event_formWindowClosing

    private void menuInfoActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_menuInfoActionPerformed
        InfoDialog infoDialog = new InfoDialog();
        // Modal, so this handler blocks until the dialog is closed.
        infoDialog.setModal(true);
        infoDialog.setLocationRelativeTo(null);
        infoDialog.setVisible(true);
    }//GEN-LAST:event_menuInfoActionPerformed

    private void btnStartProcessingActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnStartProcessingActionPerformed
        try {
            // A new worker per click, since a SwingWorker runs only once; overlapping runs are
            // refused by the running flag inside doInBackground.
            SwingWorker task = new MainFrame.ProcessTask();
            task.execute();
        } catch (Exception ex) {
            logger.error(ex, ex);
        }
    }//GEN-LAST:event_btnStartProcessingActionPerformed

    private void btnNewJobConfigActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnNewJobConfigActionPerformed
        try {
            JobConfigManagerV2 jcm = JobProcessor.getCurrentInstance().getJobConfigManager();
            JobConfigV2 tempJobConfig = new JobConfigV2();
            // The dialog edits this fresh config in place, starting from a prompt text as its
            // name.
            tempJobConfig.setName("Adja meg az új config nevét!");

            JobConfigWizardDialog jobWizardDialog = new JobConfigWizardDialog(tempJobConfig);
            jobWizardDialog.showDialog();

            // Only a result of 1 adds the config. The list entry, the saved file, the current
            // config and the button state are updated in that order.
            if (jobWizardDialog.getResult().intValue() == 1) {
                jcm.getConfigList().add(tempJobConfig);
                jcm.saveConfig(tempJobConfig);
                jcm.setCurrentJobConfig(tempJobConfig);
                applyLicenseFeatures();
                sortConfigs();
                // The listener is attached again after sortConfigs, so this selection queues a
                // loadJobConfig of the new config on the event queue.
                selectJobRow(tempJobConfig.getName());
                if (tempJobConfig.getSchedulerConfig().getEnabled()) {
                    // Scheduled only when its scheduler flag is on; the cron expression is passed
                    // as the dialog left it.
                    JobScheduler.getCurrentInstance().addJob(tempJobConfig.getName(), tempJobConfig.getSchedulerConfig().getCronExpression());
                }
            }
        } catch (Exception ex) {
            logger.error(ex, ex);
        }
    }//GEN-LAST:event_btnNewJobConfigActionPerformed

    private void btnDeleteJobConfigActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnDeleteJobConfigActionPerformed
        try {
            String name = getSelectedJobName();

            JobConfigManagerV2 jcm = JobProcessor.getCurrentInstance().getJobConfigManager();

            // Confirmation message built with String.format, which inserts the config name.
            int response = JOptionPane.showConfirmDialog(null, String.format("Biztosan törli (%s) a beállítást?", name), "Beállítás törlése", JOptionPane.YES_NO_OPTION);
            if(response == JOptionPane.YES_OPTION) {
                jcm.deleteConfig(name);
                JobScheduler.getCurrentInstance().removeJob(name);
                // The current config is cleared before the first remaining config is loaded as the
                // new current one. If no config remains, get(0) throws and the catch logs it.
                jcm.setCurrentJobConfig(null);

                applyLicenseFeatures();

                loadJobConfig(jcm.getConfigList().get(0).getName());
            }
        } catch (Exception ex) {
            logger.error(ex, ex);
        }
    }//GEN-LAST:event_btnDeleteJobConfigActionPerformed

    private void btnCopyJobActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnCopyJobActionPerformed
        try {
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

            String jobName = getSelectedJobName();

            // Duplicate config
            JobConfigV2 newConfig = JobConfigManagerV2.getCurrentInstance().duplicateConfig(jobName);

            // Persist config at xml file
            JobConfigManagerV2.getCurrentInstance().saveConfig(newConfig);

            // Set selected new job config
            sortConfigs();
            // Reselecting queues one loadJobConfig through the selection listener, and the direct
            // call below loads the copy immediately as well.
            selectJobRow(newConfig.getName());

            loadJobConfig(newConfig.getName());
            if (newConfig.getSchedulerConfig().getEnabled()) {
                JobScheduler.getCurrentInstance().addJob(newConfig.getName(), newConfig.getSchedulerConfig().getCronExpression());
            }

            setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        } catch (Exception ex) {
            logger.error(ex, ex);
            JOptionPane.showMessageDialog(this, ex.getMessage(), "Hiba", JOptionPane.ERROR_MESSAGE);
        }
    }//GEN-LAST:event_btnCopyJobActionPerformed

    private void btnJobConfigWizardActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnJobConfigWizardActionPerformed
        try {
            JobConfigManagerV2 jcm = JobProcessor.getCurrentInstance().getJobConfigManager();

            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

            String jobName = getSelectedJobName();

            JobConfigV2 jobConfig = jcm.getConfigByName(jobName);
            // SerializationUtils.clone makes a deep copy by serializing, so edits in the dialog
            // stay off the listed config unless the dialog returns 1.
            JobConfigV2 tempJobConfig = SerializationUtils.clone(jobConfig);
            JobConfigWizardDialog jobWizardDialog = new JobConfigWizardDialog(tempJobConfig);
            setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            jobWizardDialog.showDialog();

            if (jobWizardDialog.getResult().intValue() == 1) {
                // If the name changed, the old config and its schedule are deleted by the old name
                // and the copy is added as a new entry. If the name is the same, the copy replaces
                // the original at its existing list position.
                if (!jobConfig.getName().equals(tempJobConfig.getName())) {
                    jcm.deleteConfig(jobName);
                    JobScheduler.getCurrentInstance().removeJob(jobName);
                    jcm.getConfigList().add(tempJobConfig);
                } else {
                    // indexOf finds the original entry through equals, and set replaces it at the
                    // same position before the list is re-sorted.
                    int idx = jcm.getConfigList().indexOf(jobConfig);
                    jcm.getConfigList().set(idx, tempJobConfig);
                }
                jcm.saveConfig(tempJobConfig);
                jcm.setCurrentJobConfig(tempJobConfig);
                sortConfigs();
                selectJobRow(tempJobConfig.getName());
                jobConfig =  tempJobConfig;
                // After the edit, the scheduler entry is added when the flag is on and removed by
                // name when off, so it follows the saved config.
                if (jobConfig.getSchedulerConfig().getEnabled()){
                    JobScheduler.getCurrentInstance().addJob(jobConfig.getName(), jobConfig.getSchedulerConfig().getCronExpression());
                } else {
                    JobScheduler.getCurrentInstance().removeJob(jobConfig.getName());
                }
                JOptionPane.showMessageDialog(null, bundle.getString("jobConfig.saved"), MainFrame.bundle.getString("message.info"), JOptionPane.INFORMATION_MESSAGE);
            }
        } catch (Exception ex) {
            logger.error(ex, ex);
        }
    }//GEN-LAST:event_btnJobConfigWizardActionPerformed

    private void formWindowClosed(java.awt.event.WindowEvent evt) {//GEN-FIRST:event_formWindowClosed
    }//GEN-LAST:event_formWindowClosed

    private void menuHelpActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_menuHelpActionPerformed
        try {
            // A relative path, resolved against the process's working directory.
            Desktop.getDesktop().open(new File("html/manual.html"));
        } catch (IOException ex) {
            logger.error(ex.getMessage(), ex);
        }
    }//GEN-LAST:event_menuHelpActionPerformed

    private void btnExportActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnExportActionPerformed
        // The data XML is read again from disk, not from the table. The CSV therefore holds every
        // record in the file, whatever filter or selection is shown.
        String dxPath = Application.expandEnvVarsAndVMProps(JobConfigManagerV2.getCurrentInstance().getCurrentJobConfig().getDataXml());
        try {
            DataSourceXml ds = DataSourceXml.load(new File(dxPath));

            // export.csv sits next to the data XML. It is deleted first because every write below
            // appends to it.
            File outFile = new File((new File(dxPath)).getParentFile(),"export.csv");
            outFile.delete();

            String out = "";

            for (FieldDef fd: ds.getFieldDefList()) {
                // The two document-content system fields are skipped in the header and in every
                // record, so the columns line up.
                if (fd.getFieldName().equals("system.field.documentContent") || fd.getFieldName().equals("system.field.documentContentSorted")) {
                    continue;
                }
                // Each caption is passed through escapeCsv and followed by a semicolon, the
                // separator used throughout this file.
                out += StringEscapeUtils.escapeCsv(fd.getCaption()) + ";";
            }
            // Drops the trailing separator and ends the line, e.g. "Name;City;" becomes
            // "Name;City\n".
            out = out.substring(0, out.length() - 1) + "\n";
            // Written in ISO-8859-2 with append set to true, so the header and each record line
            // are added in turn.
            FileUtils.writeStringToFile(outFile,out,"ISO-8859-2",true);

            for (DocumentData dd : ds.getDocumentDataList()) {
                out = "";
                for (FieldDef fd: ds.getFieldDefList()) {
                    if (fd.getFieldName().equals("system.field.documentContent") || fd.getFieldName().equals("system.field.documentContentSorted")) {
                        continue;
                    }
                    // Each record's value is looked up by field name and converted with
                    // getAsString, in the same field order as the header.
                    out += StringEscapeUtils.escapeCsv(ds.getFieldByName(dd,fd.getFieldName()).getAsString()) + ";";
                }
                out = out.substring(0, out.length() - 1) + "\n";
                FileUtils.writeStringToFile(outFile,out,"ISO-8859-2",true);
            }

            JOptionPane.showMessageDialog(null, bundle.getString("MainFrame.btnExport.messageSuccess") + "\n" + outFile.getAbsolutePath(), bundle.getString("MainFrame.btnExport.messageTitle"), JOptionPane.INFORMATION_MESSAGE);


        } catch (PDFTerminatorException | IOException ex) {
            logger.error(ex.getMessage(), ex);
            JOptionPane.showMessageDialog(null, bundle.getString("MainFrame.btnExport.messageFail") + "\n" + ex.getLocalizedMessage(), bundle.getString("MainFrame.btnExport.messageTitle"), JOptionPane.ERROR_MESSAGE);
        }

    }//GEN-LAST:event_btnExportActionPerformed

    /**
     * Loads the config of the newly selected row. Intermediate adjusting events are skipped, and a
     * cleared selection (row -1) loads nothing. The load is posted with invokeLater so it runs
     * after the current selection change has been fully processed. Errors inside the load are
     * handled by loadJobConfig itself.
     */
    private class JobConfigSelectionListener implements ListSelectionListener {
        @Override
        public void valueChanged(ListSelectionEvent event) {
            if (event.getValueIsAdjusting()) {
                return;
            }
            if (tableJobConfigs.getSelectedRow() > -1) {
                try {
                    EventQueue.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            loadJobConfig(getSelectedJobName());
                        }
                    });
                } catch (Exception ex) {
                    logger.error(ex, ex);
                }
            }
        }
    };

    /**
     * Set the Nimbus look and feel, feed the Log tab from the log and create the main form on the
     * event dispatch thread
     * @param show whether the main form is made visible
     */
    public static void runSwing(boolean show) {
        try {
            // Uses Nimbus if it is installed; otherwise the current look and feel stays and the
            // loop just ends.
            for (javax.swing.UIManager.LookAndFeelInfo info : javax.swing.UIManager.getInstalledLookAndFeels()) {
                if ("Nimbus".equals(info.getName())) {
                    javax.swing.UIManager.setLookAndFeel(info.getClassName());
                    break;
                }
            }
        } catch (Exception ex) {
            logger.error(ex, ex);
        }

        // What the program logs also goes to the Log tab, in the form the log file uses
        AppenderSkeleton logTab = new AppenderSkeleton() {
            @Override
            protected void append(LoggingEvent le) {
                // Formats the event with the file appender's layout. When that layout leaves out
                // throwables, the stack trace lines are appended one per line, as the file
                // appender writes them.
                StringBuilder text = new StringBuilder(layout.format(le));
                if (layout.ignoresThrowable() && le.getThrowableStrRep() != null) {
                    for (String line : le.getThrowableStrRep()) {
                        text.append(line).append(Layout.LINE_SEP);
                    }
                }
                // The text is added on the event thread, and only once the frame exists.
                java.awt.EventQueue.invokeLater(() -> {
                    if (instance != null) {
                        instance.addLog(text.toString());
                    }
                });
            }

            @Override
            public boolean requiresLayout() { return true; }
            @Override
            public void close() { }
        };
        // Requires an appender named "file" on the root logger before this runs; the Log tab
        // copies its layout.
        logTab.setLayout(Logger.getRootLogger().getAppender("file").getLayout());
        Logger.getRootLogger().addAppender(logTab);

        java.awt.EventQueue.invokeLater(new Runnable() {
            public void run() {
                try {
                    // The frame is built on the event thread, and instance is set only after the
                    // constructor returns.
                    MainFrame.instance = new MainFrame();
                    MainFrame.instance.setVisible(show);
                } catch (Exception ex) {
                    logger.fatal(ex, ex);
                }
            }
        });
    }
    /**
     * Main form static main function
     * @param args
     * @throws Exception
     */
    public static void main(String args[]) throws Exception {
        logger.trace("Application Init.");
        // The application is set up first; the frame's constructor reads its config, job processor
        // and config manager.
        Application.init();

        logger.trace("Running SWING.");
        MainFrame.runSwing(true);
    }

    /**
     * Initialize JobConfig Manager, load setup from XML
     * @param jobName name of the selected JobConfig
     */
    public void loadJobConfig (String jobName) {
        // Loads the named config as current, then refreshes the view from it, then records the
        // name in the application config and saves that config. Any exception is logged, and the
        // remaining steps are skipped.
        try {
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

            JobConfigManagerV2 jcm = JobConfigManagerV2.getCurrentInstance();
            jcm.loadCurrentJobConfig(jobName);
            updateViewToCurrentJobConfig();

            Application.getConfig().setCurrentJobConfigName(jobName);
            Application.saveConfig();

            setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        } catch (Exception ex) {
            logger.error(ex, ex);
        }
    }

    public void addLog(String log) {
        try {
            StyledDocument doc = taLog.getStyledDocument();
            // Inserting at the document's length appends; moving the caret to the new end keeps
            // the newest text in view.
            doc.insertString(doc.getLength(), log, null);
            taLog.setCaretPosition(doc.getLength());
        } catch (BadLocationException e) {
        }
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    javax.swing.JButton btnApplyFilters;
    javax.swing.JButton btnCopyJob;
    javax.swing.JButton btnDeleteJobConfig;
    javax.swing.JButton btnExport;
    javax.swing.JButton btnJobConfigWizard;
    javax.swing.JButton btnNewJobConfig;
    javax.swing.JButton btnStartPrintProcess;
    javax.swing.JButton btnStartProcessing;
    javax.swing.JComboBox cbPrintState;
    javax.swing.JFileChooser fileChooserDialog;
    javax.swing.JLabel jLabel1;
    javax.swing.JLabel jLabel2;
    javax.swing.JLabel jLabel5;
    javax.swing.JLabel jLabel8;
    javax.swing.JMenuBar jMenuBar1;
    javax.swing.JScrollPane jScrollPane1;
    javax.swing.JScrollPane jScrollPane2;
    javax.swing.JScrollPane jScrollPane4;
    javax.swing.JLabel lPrintProcessName;
    javax.swing.JLabel lProcessName;
    javax.swing.JLabel lProcessTatus;
    javax.swing.JLabel lSearch;
    javax.swing.JLabel lTotalPerSelected;
    javax.swing.JLabel labelProcessName;
    javax.swing.JMenuItem menuExit;
    javax.swing.JMenu menuFile;
    javax.swing.JMenuItem menuHelp;
    javax.swing.JMenuItem menuInfo;
    javax.swing.JMenuItem menuLicense;
    javax.swing.JMenuItem menuSnippetEditor;
    javax.swing.JPanel panelDocuments;
    javax.swing.JPanel panelJobConfigs;
    javax.swing.JPanel panelLog;
    javax.swing.JPanel panelStatus;
    javax.swing.JProgressBar pbPrintProcess;
    javax.swing.JProgressBar pbProcessing;
    javax.swing.JProgressBar pbProcessingFile;
    javax.swing.JSpinner spSheetCountMax;
    javax.swing.JSpinner spSheetCountMin;
    javax.swing.JTextPane taLog;
    javax.swing.JTabbedPane tabPanel;
    public javax.swing.JTable tableDocuments;
    javax.swing.JTable tableJobConfigs;
    javax.swing.JTextField tfSearch;
    private org.jdesktop.beansbinding.BindingGroup bindingGroup;
    // End of variables declaration//GEN-END:variables
}
