/*
 * Edits the settings of the csekk sheet operation in a dialog. showDialog loads the layout and
 * account name lists, builds the six sheet-type entries, selects the config's current values and
 * shows the window; it waits for the user only when the dialog was built modal. The given Config
 * is kept in a field so that the OK handler can write the three choices straight into it and set
 * result. Cancel and closing the window leave both the config and result untouched, and callers
 * read result after showDialog returns.
 */
package hu.briletix.pdfterminator.operation.csekk.sheet;

import hu.briletix.pdfterminator.operation.csekk.config.SzamlaszamConfig;
import hu.briletix.pdfterminator.operation.csekk.layout.CsekkLayoutConfig;

import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.xml.xpath.XPathExpressionException;

/**
 * Settings of AddSheetCsekkOperation. On OK the given Config is changed in place.
 */
public class ConfigDialog extends javax.swing.JDialog {

    /**
     * Set to true only by the OK handler, right after the config has been written.
     */
    public boolean result = false;
    /**
     * The object passed to showDialog. It must be set before OK can be pressed, because the OK
     * handler writes into it.
     */
    private Config config;

    public ConfigDialog(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
    }

    /**
     * Fills the controls from the config and blocks until the dialog is closed. The caller catches
     * XPathExpressionException around this call.
     */
    public void showDialog(Config config) throws XPathExpressionException {
        this.config = config;
        List<CsekkLayoutConfig> layouts = CsekkLayoutConfig.getConfigList();
        // A null layout list is treated as empty rather than failing. The stored name is handed to
        // nameModel together with the list of names.
        cbCsekkLayout.setModel(hu.briletix.pdfterminator.operation.csekk.ConfigDialog.nameModel(layouts == null ? List.of() : layouts.stream().map(CsekkLayoutConfig::getName).toList(), config.getCsekkLayoutConfigName()));
        // Unlike the layouts, the account list is used without a null check.
        cbSzamlaszam.setModel(hu.briletix.pdfterminator.operation.csekk.ConfigDialog.nameModel(SzamlaszamConfig.getSzamlaszamCondfigList().stream().map(SzamlaszamConfig::getName).toList(), config.getSzamlaszamConfigName()));
        // sheetType is the index: 0..2 give 1..3 csekks per page, 3..5 the same in reverse slot order
        java.util.ResourceBundle bundle = java.util.ResourceBundle.getBundle("bundle"); // NOI18N
        DefaultComboBoxModel<String> sheetTypes = new DefaultComboBoxModel<>();
        // Example: index 4 takes the reversed text with 4 % 3 + 1 = 2, and index 2 takes the
        // normal text with 3. Only the index is stored, not the text.
        for (int sheetType = 0; sheetType < 6; sheetType++) {
            sheetTypes.addElement(String.format(bundle.getString(sheetType < 3 ? "csekk.sheet.ConfigDialog.sheetType.normal" : "csekk.sheet.ConfigDialog.sheetType.reversed"), sheetType % 3 + 1));
        }
        cbSheetType.setModel(sheetTypes);
        // A stored sheet type outside 0..5 makes JComboBox throw IllegalArgumentException here,
        // before the dialog opens.
        cbSheetType.setSelectedIndex(config.getSheetType());
        pack();
        // A null argument centres the dialog on the screen instead of on the parent frame.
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
        lSheetType = new javax.swing.JLabel();
        cbSheetType = new javax.swing.JComboBox<>();
        panelButtons = new javax.swing.JPanel();
        btnOk = new javax.swing.JButton();
        btnCancel = new javax.swing.JButton();

        // Closing the window disposes it without setting result, so it counts as Cancel.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        java.util.ResourceBundle bundle = java.util.ResourceBundle.getBundle("bundle"); // NOI18N
        setTitle(bundle.getString("csekk.sheet.ConfigDialog.title")); // NOI18N

        panelFields.setBorder(javax.swing.BorderFactory.createEmptyBorder(10, 10, 10, 10));
        // Zero rows with two columns lets the grid grow row by row. Each label must therefore be
        // added directly before its combo to stay beside it.
        panelFields.setLayout(new java.awt.GridLayout(0, 2, 8, 4));

        lCsekkLayout.setText(bundle.getString("csekk.ConfigDialog.lCsekkLayout.text")); // NOI18N
        panelFields.add(lCsekkLayout);
        panelFields.add(cbCsekkLayout);

        lSzamlaszam.setText(bundle.getString("csekk.ConfigDialog.lSzamlaszam.text")); // NOI18N
        panelFields.add(lSzamlaszam);
        panelFields.add(cbSzamlaszam);

        lSheetType.setText(bundle.getString("csekk.sheet.ConfigDialog.lSheetType.text")); // NOI18N
        panelFields.add(lSheetType);
        panelFields.add(cbSheetType);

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
        // The names are read back from the combos as plain strings, and an empty combo gives null.
        config.setCsekkLayoutConfigName((String) cbCsekkLayout.getSelectedItem());
        config.setSzamlaszamConfigName((String) cbSzamlaszam.getSelectedItem());
        // The index is stored, so the order in which showDialog builds the entries defines what
        // each stored value means.
        config.setSheetType(cbSheetType.getSelectedIndex());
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
    private javax.swing.JComboBox<String> cbSheetType;
    private javax.swing.JComboBox<String> cbSzamlaszam;
    private javax.swing.JLabel lCsekkLayout;
    private javax.swing.JLabel lSheetType;
    private javax.swing.JLabel lSzamlaszam;
    private javax.swing.JPanel panelButtons;
    private javax.swing.JPanel panelFields;
    // End of variables declaration
}
