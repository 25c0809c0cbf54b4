/*
 * Edits the settings of the page csekk operation on a Config object that the caller passes in.
 * showDialog fills the layout and account-number combos, the Luhn check box, the minimum value
 * spinner and the OnPage combo. It then builds a table with one row per entry of KEYS. Each row's
 * Field, Pattern and Replacement cells are read through reflective getters whose names are built
 * from the key and the suffix. The Field column is edited with a combo of data-source field names,
 * which keeps the names but shows their captions. OK commits any open cell edit and writes the
 * plain controls. It then calls the matching String setter for every cell.
 */
package hu.briletix.pdfterminator.operation.csekk.page;

import hu.briletix.pdfterminator.datasource.DataSourceXml;
import hu.briletix.pdfterminator.datasource.FieldDef;
import hu.briletix.pdfterminator.gui.JobConfigWizardDialog;
import hu.briletix.pdfterminator.operation.csekk.config.SzamlaszamConfig;
import hu.briletix.pdfterminator.operation.csekk.layout.CsekkLayoutConfig;

import java.awt.Component;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;

import org.apache.log4j.Logger;

/**
 * Settings of AddPageCsekkOperation. On OK the given Config is changed in place. The csekk data
 * rules are shown in a table, one row per key, read and written by the get/set<Key>Field, Pattern
 * and Replacement methods, as AddPageCsekkOperation.getCsekkDataValue reads them.
 */
public class ConfigDialog extends javax.swing.JDialog {

    /**
     * Used only to log a reflective call that failed in the OK handler.
     */
    private static final Logger logger = Logger.getLogger(ConfigDialog.class.getName());
    /**
     * Row i of the table holds KEYS[i], and the OK handler relies on that index match. Every key
     * needs a getter and a String setter on Config for each suffix. Without them, showDialog
     * throws NoSuchMethodException, and the OK handler logs the error and skips the remaining
     * setters.
     */
    private static final String[] KEYS = {"Fizetendo", "Befazon", "Fizhat", "Bn", "Bt", "Bc", "Bi",
        "Kozlemeny", "Jogcim", "Bszsz", "Szlatul", "Szlanev", "Azonosito", "Kelte"};
    /**
     * Suffix i maps to table column i + 1, because column 0 holds the key.
     */
    private static final String[] SUFFIXES = {"Field", "Pattern", "Replacement"};

    public boolean result = false;
    private Config config;
    // field name -> caption, for showing the field column
    private final Map<String, String> captions = new HashMap<>();

    public ConfigDialog(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
    }

    /**
     * Fills the controls from the config and blocks until the dialog is closed.
     */
    public void showDialog(Config config) throws ReflectiveOperationException {
        this.config = config;
        List<CsekkLayoutConfig> layouts = CsekkLayoutConfig.getConfigList();
        cbCsekkLayout.setModel(hu.briletix.pdfterminator.operation.csekk.ConfigDialog.nameModel(layouts == null ? List.of() : layouts.stream().map(CsekkLayoutConfig::getName).toList(), config.getCsekkLayoutConfigName()));
        cbSzamlaszam.setModel(hu.briletix.pdfterminator.operation.csekk.ConfigDialog.nameModel(SzamlaszamConfig.getSzamlaszamCondfigList().stream().map(SzamlaszamConfig::getName).toList(), config.getSzamlaszamConfigName()));
        chAddLuhnToBefazon.setSelected(config.getAddLuhnToBefazon());
        // The spinner model holds Double values, so the config value is converted to double here
        // and back to float on OK. For example, 1500 becomes 1500.0 and then 1500.0f.
        spMinValue.setValue(config.getMinValue().doubleValue());
        // The combo holds every OnPage constant, so any stored constant can be found and selected.
        cbOnPage.setSelectedItem(config.getOnPage());

        // Field choices: the data source fields, stored by name and shown by caption.
        DefaultComboBoxModel<String> fieldModel = new DefaultComboBoxModel<>();
        // The empty first choice lets a row have no field, and that row then saves "".
        fieldModel.addElement("");
        // The field list comes from the wizard dialog's current job config.
        for (FieldDef fieldDef : DataSourceXml.getFieldDefList(JobConfigWizardDialog.getInstance().getCurrentJobConfig())) {
            fieldModel.addElement(fieldDef.getFieldName());
            // A duplicate field name appears twice in the combo, and the caption stored last wins
            // in the map.
            captions.put(fieldDef.getFieldName(), fieldDef.getCaption());
        }
        // One combo box serves as the editor for every row of the Field column.
        JComboBox<String> cbField = new JComboBox<>(fieldModel);
        cbField.setRenderer(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                // Shows the caption in the drop-down list while the combo value stays the field
                // name.
                return super.getListCellRendererComponent(list, captions.getOrDefault(value, (String) value), index, isSelected, cellHasFocus);
            }
        });
        // Column 1 is the Field column. The Pattern and Replacement columns keep the default text
        // editor.
        tableFields.getColumnModel().getColumn(1).setCellEditor(new DefaultCellEditor(cbField));
        tableFields.getColumnModel().getColumn(1).setCellRenderer(new DefaultTableCellRenderer() {
            @Override
            protected void setValue(Object value) {
                // The cell shows the caption, but the table model keeps the name, so the OK
                // handler writes names.
                super.setValue(captions.getOrDefault(value, (String) value));
            }
        });

        // Rows are added to the empty table that initComponents created.
        DefaultTableModel model = (DefaultTableModel) tableFields.getModel();
        for (String key : KEYS) {
            Object[] row = new Object[4];
            row[0] = key;
            for (int i = 0; i < SUFFIXES.length; i++) {
                // For example, the key "Befazon" calls getBefazonField, getBefazonPattern and
                // getBefazonReplacement, and their results fill columns 1 to 3.
                row[i + 1] = Config.class.getMethod("get" + key + SUFFIXES[i]).invoke(config);
            }
            model.addRow(row);
        }

        pack();
        setLocationRelativeTo(null);
        setVisible(true);
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">
    private void initComponents() {

        panelFields = new javax.swing.JPanel();
        lCsekkLayout = new javax.swing.JLabel();
        cbCsekkLayout = new javax.swing.JComboBox<>();
        lSzamlaszam = new javax.swing.JLabel();
        cbSzamlaszam = new javax.swing.JComboBox<>();
        lMinValue = new javax.swing.JLabel();
        spMinValue = new javax.swing.JSpinner();
        lOnPage = new javax.swing.JLabel();
        cbOnPage = new javax.swing.JComboBox<>();
        lAddLuhnToBefazon = new javax.swing.JLabel();
        chAddLuhnToBefazon = new javax.swing.JCheckBox();
        scrollFields = new javax.swing.JScrollPane();
        tableFields = new javax.swing.JTable();
        panelButtons = new javax.swing.JPanel();
        btnOk = new javax.swing.JButton();
        btnCancel = new javax.swing.JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        java.util.ResourceBundle bundle = java.util.ResourceBundle.getBundle("bundle"); // NOI18N
        setTitle(bundle.getString("csekk.page.ConfigDialog.title")); // NOI18N

        panelFields.setBorder(javax.swing.BorderFactory.createEmptyBorder(10, 10, 10, 10));
        panelFields.setLayout(new java.awt.GridLayout(0, 2, 8, 4));

        lCsekkLayout.setText(bundle.getString("csekk.ConfigDialog.lCsekkLayout.text")); // NOI18N
        panelFields.add(lCsekkLayout);
        panelFields.add(cbCsekkLayout);

        lSzamlaszam.setText(bundle.getString("csekk.ConfigDialog.lSzamlaszam.text")); // NOI18N
        panelFields.add(lSzamlaszam);
        panelFields.add(cbSzamlaszam);

        lMinValue.setText(bundle.getString("csekk.ConfigDialog.lMinValue.text")); // NOI18N
        panelFields.add(lMinValue);

        // A double model with a range of 0 to 1e9 and a step of 100. The OK handler reads its
        // value as a Number.
        spMinValue.setModel(new javax.swing.SpinnerNumberModel(1000.0d, 0.0d, 1.0E9d, 100.0d));
        panelFields.add(spMinValue);

        lOnPage.setText(bundle.getString("csekk.ConfigDialog.lOnPage.text")); // NOI18N
        panelFields.add(lOnPage);

        // The combo lists the OnPage constants in their declaration order.
        cbOnPage.setModel(new javax.swing.DefaultComboBoxModel<>(Config.OnPage.values()));
        panelFields.add(cbOnPage);

        lAddLuhnToBefazon.setText(bundle.getString("csekk.ConfigDialog.lAddLuhnToBefazon.text")); // NOI18N
        panelFields.add(lAddLuhnToBefazon);
        panelFields.add(chAddLuhnToBefazon);

        getContentPane().add(panelFields, java.awt.BorderLayout.NORTH);

        tableFields.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {

            },
            new String [] {
                bundle.getString("csekk.page.ConfigDialog.tableFields.title0"), bundle.getString("csekk.page.ConfigDialog.tableFields.title1"), bundle.getString("csekk.page.ConfigDialog.tableFields.title2"), bundle.getString("csekk.page.ConfigDialog.tableFields.title3")
            }
        ) {
            // The key column is read-only, and the other three columns can be edited.
            boolean[] canEdit = new boolean [] {
                false, true, true, true
            };

            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return canEdit [columnIndex];
            }
        });
        tableFields.setRowHeight(22);
        scrollFields.setViewportView(tableFields);

        getContentPane().add(scrollFields, java.awt.BorderLayout.CENTER);

        panelButtons.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT));

        btnOk.setText(bundle.getString("ConfigDialog.btnOk.text")); // NOI18N
        btnOk.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnOkActionPerformed(evt);
            }
        });
        panelButtons.add(btnOk);

        btnCancel.setText(bundle.getString("ConfigDialog.btnCancel.text")); // NOI18N
        btnCancel.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnCancelActionPerformed(evt);
            }
        });
        panelButtons.add(btnCancel);

        getContentPane().add(panelButtons, java.awt.BorderLayout.SOUTH);

        pack();
    }// </editor-fold>

    private void btnOkActionPerformed(java.awt.event.ActionEvent evt) {
        // Commits a cell that is still being edited. Without this step getValueAt returns the old
        // value, and the last edit is lost.
        if (tableFields.isEditing()) {
            tableFields.getCellEditor().stopCellEditing();
        }
        config.setCsekkLayoutConfigName((String) cbCsekkLayout.getSelectedItem());
        config.setSzamlaszamConfigName((String) cbSzamlaszam.getSelectedItem());
        config.setAddLuhnToBefazon(chAddLuhnToBefazon.isSelected());
        // The double value is narrowed to float for the config.
        config.setMinValue(((Number) spMinValue.getValue()).floatValue());
        config.setOnPage((Config.OnPage) cbOnPage.getSelectedItem());
        // A failing setter ends both loops. Setters already called keep their values, and result
        // is still set to true.
        try {
            for (int row = 0; row < KEYS.length; row++) {
                for (int i = 0; i < SUFFIXES.length; i++) {
                    // For example, row 0, column offset 0 calls setFizetendoField with the value
                    // in cell (0, 1).
                    Config.class.getMethod("set" + KEYS[row] + SUFFIXES[i], String.class).invoke(config, tableFields.getValueAt(row, i + 1));
                }
            }
        } catch (ReflectiveOperationException ex) {
            logger.error(ex, ex);
        }
        // Set even when a reflective setter failed.
        result = true;
        dispose();
    }

    private void btnCancelActionPerformed(java.awt.event.ActionEvent evt) {
        // Closes without writing anything, so table edits are discarded and the Config is
        // unchanged.
        dispose();
    }

    // Variables declaration - do not modify
    private javax.swing.JButton btnCancel;
    private javax.swing.JButton btnOk;
    private javax.swing.JComboBox<String> cbCsekkLayout;
    private javax.swing.JComboBox<Config.OnPage> cbOnPage;
    private javax.swing.JComboBox<String> cbSzamlaszam;
    private javax.swing.JCheckBox chAddLuhnToBefazon;
    private javax.swing.JLabel lAddLuhnToBefazon;
    private javax.swing.JLabel lCsekkLayout;
    private javax.swing.JLabel lMinValue;
    private javax.swing.JLabel lOnPage;
    private javax.swing.JLabel lSzamlaszam;
    private javax.swing.JPanel panelButtons;
    private javax.swing.JPanel panelFields;
    private javax.swing.JScrollPane scrollFields;
    private javax.swing.JSpinner spMinValue;
    private javax.swing.JTable tableFields;
    // End of variables declaration
}
