/*
 * Edits the settings of the cheque operation through a Swing dialog: the layout and account number
 * config names, the minimum value, the page placement, and whether a Luhn digit is added to the
 * payer ID. showDialog keeps the given config in a field and fills both name combo boxes through
 * nameModel, from CsekkLayoutConfig and SzamlaszamConfig. It then loads the other controls and
 * blocks while the dialog is shown. The write-back happens in the OK handler itself, before result
 * is set; Cancel only disposes the dialog.
 */
package hu.briletix.pdfterminator.operation.csekk;

import hu.briletix.pdfterminator.operation.csekk.config.SzamlaszamConfig;
import hu.briletix.pdfterminator.operation.csekk.layout.CsekkLayoutConfig;

import java.util.List;

import javax.swing.DefaultComboBoxModel;

/**
 * Settings of AddCsekkOperation. On OK the given Config is changed in place.
 */
public class ConfigDialog extends javax.swing.JDialog {

    /**
     * Becomes true only in the OK handler. Cancel and the window close never touch it, so it stays
     * false unless OK was pressed.
     */
    public boolean result = false;
    /**
     * Set by showDialog and written by the OK handler, so the dialog must be opened through
     * showDialog for OK to have a config to update.
     */
    private Config config;

    public ConfigDialog(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
    }

    /**
     * Fills the controls from the config and blocks until the dialog is closed.
     */
    public void showDialog(Config config) {
        this.config = config;
        List<CsekkLayoutConfig> layouts = CsekkLayoutConfig.getConfigList();
        // A null layout list is treated as empty, so the combo box then offers only the stored
        // name, if there is one.
        cbCsekkLayout.setModel(nameModel(layouts == null ? List.of() : layouts.stream().map(CsekkLayoutConfig::getName).toList(), config.getCsekkLayoutConfigName()));
        // The account number config names are mapped the same way, and nameModel selects or
        // appends the stored name.
        cbSzamlaszam.setModel(nameModel(SzamlaszamConfig.getSzamlaszamCondfigList().stream().map(SzamlaszamConfig::getName).toList(), config.getSzamlaszamConfigName()));
        chAddLuhnToBefazon.setSelected(config.getAddLuhnToBefazon());
        // The spinner model is double-based, so the stored float is widened here and narrowed back
        // to float on OK.
        spMinValue.setValue(config.getMinValue().doubleValue());
        // Selecting by the enum constant works because the combo box model holds Config.OnPage
        // values.
        cbOnPage.setSelectedItem(config.getOnPage());
        pack();
        setLocationRelativeTo(null);
        setVisible(true);
    }

    // A stored name missing from the list is kept as an extra item.
    public static DefaultComboBoxModel<String> nameModel(List<String> names, String current) {
        // Copies the names into a new model; a model built from a non-empty array starts with its
        // first name selected.
        DefaultComboBoxModel<String> model = new DefaultComboBoxModel<>(names.toArray(new String[0]));
        // With no stored name the first name stays selected, so OK would save it. An empty list
        // with no stored name gives a null selection.
        if (current != null) {
            if (model.getIndexOf(current) < 0) {
                // Example: names [A, B] with current C yield [A, B, C] with C selected, so OK
                // keeps C.
                model.addElement(current);
            }
            model.setSelectedItem(current);
        }
        return model;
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
        panelButtons = new javax.swing.JPanel();
        btnOk = new javax.swing.JButton();
        btnCancel = new javax.swing.JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        java.util.ResourceBundle bundle = java.util.ResourceBundle.getBundle("bundle"); // NOI18N
        setTitle(bundle.getString("csekk.ConfigDialog.title")); // NOI18N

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

        // Starts at 1000 and ranges from 0 to 1,000,000,000 in steps of 100, with Double values.
        // showDialog replaces the 1000 with the stored minimum.
        spMinValue.setModel(new javax.swing.SpinnerNumberModel(1000.0d, 0.0d, 1.0E9d, 100.0d));
        panelFields.add(spMinValue);

        lOnPage.setText(bundle.getString("csekk.ConfigDialog.lOnPage.text")); // NOI18N
        panelFields.add(lOnPage);

        cbOnPage.setModel(new javax.swing.DefaultComboBoxModel<>(Config.OnPage.values()));
        panelFields.add(cbOnPage);

        lAddLuhnToBefazon.setText(bundle.getString("csekk.ConfigDialog.lAddLuhnToBefazon.text")); // NOI18N
        panelFields.add(lAddLuhnToBefazon);
        panelFields.add(chAddLuhnToBefazon);

        getContentPane().add(panelFields, java.awt.BorderLayout.CENTER);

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
        config.setCsekkLayoutConfigName((String) cbCsekkLayout.getSelectedItem());
        config.setSzamlaszamConfigName((String) cbSzamlaszam.getSelectedItem());
        config.setAddLuhnToBefazon(chAddLuhnToBefazon.isSelected());
        // Read through Number, so the cast holds whatever numeric type the spinner model returns;
        // the value is stored as a float.
        config.setMinValue(((Number) spMinValue.getValue()).floatValue());
        config.setOnPage((Config.OnPage) cbOnPage.getSelectedItem());
        // Set after the config is updated, so a true result means every field was written.
        result = true;
        dispose();
    }

    private void btnCancelActionPerformed(java.awt.event.ActionEvent evt) {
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
    private javax.swing.JSpinner spMinValue;
    // End of variables declaration
}
