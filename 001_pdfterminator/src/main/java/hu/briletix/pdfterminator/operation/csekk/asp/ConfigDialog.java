/*
 * Edits the settings of the ASP csekk operation on a Config object that the caller passes in.
 * showDialog keeps a reference to that Config and fills three name combo boxes from the miner,
 * layout and account-number config lists. It also fills four check boxes and selects one of five
 * layout radio buttons. It then shows the window. The OK handler writes every control back into
 * the same Config and sets result. Cancel and the window's close box only dispose the window, so
 * the Config keeps its old values.
 */
package hu.briletix.pdfterminator.operation.csekk.asp;

import hu.briletix.pdfterminator.operation.csekk.config.SzamlaszamConfig;
import hu.briletix.pdfterminator.operation.csekk.layout.CsekkLayoutConfig;

import java.util.List;

import javax.xml.xpath.XPathExpressionException;

/**
 * Settings of AddAspCsekkOperation. On OK the given Config is changed in place. The csekks per
 * page layout is one exclusive choice, so getMaxCsekkCountPerPage never returns null.
 */
public class ConfigDialog extends javax.swing.JDialog {

    /**
     * Stays false after Cancel or closing the window, and becomes true only in the OK handler.
     */
    public boolean result = false;
    /**
     * Set by showDialog and changed in place by the OK handler, so the caller sees the edits
     * through its own reference.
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
        // A null miner list is treated as an empty list, so the combo then offers no names.
        List<CsekkMinerConfig> miners = CsekkMiner.getConfigList();
        // The combo model is built by the shared nameModel helper from the csekk package's
        // ConfigDialog, using the list of names and the name currently stored in the config.
        cbCsekkMiner.setModel(hu.briletix.pdfterminator.operation.csekk.ConfigDialog.nameModel(miners == null ? List.of() : miners.stream().map(CsekkMinerConfig::getName).toList(), config.getCsekkMinerConfigName()));
        List<CsekkLayoutConfig> layouts = CsekkLayoutConfig.getConfigList();
        cbCsekkLayout.setModel(hu.briletix.pdfterminator.operation.csekk.ConfigDialog.nameModel(layouts == null ? List.of() : layouts.stream().map(CsekkLayoutConfig::getName).toList(), config.getCsekkLayoutConfigName()));
        // The account-number names come from the SzamlaszamConfig list in the same way.
        cbSzamlaszam.setModel(hu.briletix.pdfterminator.operation.csekk.ConfigDialog.nameModel(SzamlaszamConfig.getSzamlaszamCondfigList().stream().map(SzamlaszamConfig::getName).toList(), config.getSzamlaszamConfigName()));
        chAddLuhnToBefazon.setSelected(config.getAddLuhnToBefazon());
        chComputeOnkAdoBefAzon.setSelected(config.getComputeOnkAdoBefAzon());
        chPutCsekkOnFirstPage.setSelected(config.getPutCsekkOnFirstPage());
        chUseA4Blank.setSelected(config.getUseA4Blank());
        // Same precedence as getMaxCsekkCountPerPage; three per page when nothing is set yet.
        if (config.getUseA4TwoCSekkBottom()) {
            rbTwoCsekkBottom.setSelected(true);
        } else if (config.getUseA4TwoCSekkUpper()) {
            rbTwoCsekkUpper.setSelected(true);
        } else if (config.getUseA4OneCSekkBottom()) {
            rbOneCsekkBottom.setSelected(true);
        } else if (config.getUseA4OneCSekkUpper()) {
            rbOneCsekkUpper.setSelected(true);
        }
        // When the ThreeCSekk flag is set, it overrides the button chosen above, because selecting
        // a button in a ButtonGroup deselects the one before it. When no button was selected, this
        // gives three per page.
        if (config.getUseA4ThreeCSekk() || groupLayout.getSelection() == null) {
            rbThreeCsekk.setSelected(true);
        }
        // pack() sizes the window before setLocationRelativeTo(null) centres it on the screen.
        // Centring needs the final size.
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

        // All five layout radio buttons join this group, so at most one of them can be selected.
        groupLayout = new javax.swing.ButtonGroup();
        panelFields = new javax.swing.JPanel();
        lCsekkMiner = new javax.swing.JLabel();
        cbCsekkMiner = new javax.swing.JComboBox<>();
        lCsekkLayout = new javax.swing.JLabel();
        cbCsekkLayout = new javax.swing.JComboBox<>();
        lSzamlaszam = new javax.swing.JLabel();
        cbSzamlaszam = new javax.swing.JComboBox<>();
        lAddLuhnToBefazon = new javax.swing.JLabel();
        chAddLuhnToBefazon = new javax.swing.JCheckBox();
        lComputeOnkAdoBefAzon = new javax.swing.JLabel();
        chComputeOnkAdoBefAzon = new javax.swing.JCheckBox();
        lPutCsekkOnFirstPage = new javax.swing.JLabel();
        chPutCsekkOnFirstPage = new javax.swing.JCheckBox();
        lUseA4Blank = new javax.swing.JLabel();
        chUseA4Blank = new javax.swing.JCheckBox();
        panelLayout = new javax.swing.JPanel();
        rbOneCsekkUpper = new javax.swing.JRadioButton();
        rbTwoCsekkUpper = new javax.swing.JRadioButton();
        rbOneCsekkBottom = new javax.swing.JRadioButton();
        rbTwoCsekkBottom = new javax.swing.JRadioButton();
        rbThreeCsekk = new javax.swing.JRadioButton();
        panelButtons = new javax.swing.JPanel();
        btnOk = new javax.swing.JButton();
        btnCancel = new javax.swing.JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        java.util.ResourceBundle bundle = java.util.ResourceBundle.getBundle("bundle"); // NOI18N
        // All texts come from the "bundle" resource bundle, so a missing key fails during
        // construction.
        setTitle(bundle.getString("csekk.asp.ConfigDialog.title")); // NOI18N

        panelFields.setBorder(javax.swing.BorderFactory.createEmptyBorder(10, 10, 10, 10));
        // Two columns of grid cells: each label sits to the left of its control.
        panelFields.setLayout(new java.awt.GridLayout(0, 2, 8, 4));

        lCsekkMiner.setText(bundle.getString("csekk.asp.ConfigDialog.lCsekkMiner.text")); // NOI18N
        panelFields.add(lCsekkMiner);
        panelFields.add(cbCsekkMiner);

        // This key, like the account-number and Luhn keys, uses the csekk.ConfigDialog prefix that
        // the page ConfigDialog shares.
        lCsekkLayout.setText(bundle.getString("csekk.ConfigDialog.lCsekkLayout.text")); // NOI18N
        panelFields.add(lCsekkLayout);
        panelFields.add(cbCsekkLayout);

        lSzamlaszam.setText(bundle.getString("csekk.ConfigDialog.lSzamlaszam.text")); // NOI18N
        panelFields.add(lSzamlaszam);
        panelFields.add(cbSzamlaszam);

        lAddLuhnToBefazon.setText(bundle.getString("csekk.ConfigDialog.lAddLuhnToBefazon.text")); // NOI18N
        panelFields.add(lAddLuhnToBefazon);
        panelFields.add(chAddLuhnToBefazon);

        lComputeOnkAdoBefAzon.setText(bundle.getString("csekk.asp.ConfigDialog.lComputeOnkAdoBefAzon.text")); // NOI18N
        panelFields.add(lComputeOnkAdoBefAzon);
        panelFields.add(chComputeOnkAdoBefAzon);

        lPutCsekkOnFirstPage.setText(bundle.getString("csekk.asp.ConfigDialog.lPutCsekkOnFirstPage.text")); // NOI18N
        panelFields.add(lPutCsekkOnFirstPage);
        panelFields.add(chPutCsekkOnFirstPage);

        lUseA4Blank.setText(bundle.getString("csekk.asp.ConfigDialog.lUseA4Blank.text")); // NOI18N
        panelFields.add(lUseA4Blank);
        panelFields.add(chUseA4Blank);

        getContentPane().add(panelFields, java.awt.BorderLayout.NORTH);

        panelLayout.setBorder(javax.swing.BorderFactory.createTitledBorder(bundle.getString("csekk.asp.ConfigDialog.panelLayout.border.title"))); // NOI18N
        // One column, so the radio buttons are stacked in the order they are added.
        panelLayout.setLayout(new java.awt.GridLayout(0, 1));

        // The order in which the buttons are added to the panel is the order shown on screen.
        groupLayout.add(rbOneCsekkUpper);
        rbOneCsekkUpper.setText(bundle.getString("csekk.asp.ConfigDialog.rbOneCsekkUpper.text")); // NOI18N
        panelLayout.add(rbOneCsekkUpper);

        groupLayout.add(rbTwoCsekkUpper);
        rbTwoCsekkUpper.setText(bundle.getString("csekk.asp.ConfigDialog.rbTwoCsekkUpper.text")); // NOI18N
        panelLayout.add(rbTwoCsekkUpper);

        groupLayout.add(rbOneCsekkBottom);
        rbOneCsekkBottom.setText(bundle.getString("csekk.asp.ConfigDialog.rbOneCsekkBottom.text")); // NOI18N
        panelLayout.add(rbOneCsekkBottom);

        groupLayout.add(rbTwoCsekkBottom);
        rbTwoCsekkBottom.setText(bundle.getString("csekk.asp.ConfigDialog.rbTwoCsekkBottom.text")); // NOI18N
        panelLayout.add(rbTwoCsekkBottom);

        groupLayout.add(rbThreeCsekk);
        rbThreeCsekk.setText(bundle.getString("csekk.asp.ConfigDialog.rbThreeCsekk.text")); // NOI18N
        panelLayout.add(rbThreeCsekk);

        getContentPane().add(panelLayout, java.awt.BorderLayout.CENTER);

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
        // getSelectedItem gives null when nothing is selected, and that null is stored as the
        // name.
        config.setCsekkMinerConfigName((String) cbCsekkMiner.getSelectedItem());
        config.setCsekkLayoutConfigName((String) cbCsekkLayout.getSelectedItem());
        config.setSzamlaszamConfigName((String) cbSzamlaszam.getSelectedItem());
        config.setAddLuhnToBefazon(chAddLuhnToBefazon.isSelected());
        config.setComputeOnkAdoBefAzon(chComputeOnkAdoBefAzon.isSelected());
        config.setPutCsekkOnFirstPage(chPutCsekkOnFirstPage.isSelected());
        config.setUseA4Blank(chUseA4Blank.isSelected());
        // All five flags are written each time. Because one button is always selected by
        // showDialog, exactly one flag ends up true and any earlier combination of flags is
        // cleared.
        config.setUseA4OneCSekkUpper(rbOneCsekkUpper.isSelected());
        config.setUseA4TwoCSekkUpper(rbTwoCsekkUpper.isSelected());
        config.setUseA4OneCSekkBottom(rbOneCsekkBottom.isSelected());
        config.setUseA4TwoCSekkBottom(rbTwoCsekkBottom.isSelected());
        config.setUseA4ThreeCSekk(rbThreeCsekk.isSelected());
        // Set only after every field has been written.
        result = true;
        dispose();
    }

    private void btnCancelActionPerformed(java.awt.event.ActionEvent evt) {
        // Closes without writing anything, so result stays false and the Config is unchanged.
        dispose();
    }

    // Variables declaration - do not modify
    private javax.swing.JButton btnCancel;
    private javax.swing.JButton btnOk;
    private javax.swing.JComboBox<String> cbCsekkLayout;
    private javax.swing.JComboBox<String> cbCsekkMiner;
    private javax.swing.JComboBox<String> cbSzamlaszam;
    private javax.swing.JCheckBox chAddLuhnToBefazon;
    private javax.swing.JCheckBox chComputeOnkAdoBefAzon;
    private javax.swing.JCheckBox chPutCsekkOnFirstPage;
    private javax.swing.JCheckBox chUseA4Blank;
    private javax.swing.ButtonGroup groupLayout;
    private javax.swing.JLabel lAddLuhnToBefazon;
    private javax.swing.JLabel lComputeOnkAdoBefAzon;
    private javax.swing.JLabel lCsekkLayout;
    private javax.swing.JLabel lCsekkMiner;
    private javax.swing.JLabel lPutCsekkOnFirstPage;
    private javax.swing.JLabel lSzamlaszam;
    private javax.swing.JLabel lUseA4Blank;
    private javax.swing.JPanel panelButtons;
    private javax.swing.JPanel panelFields;
    private javax.swing.JPanel panelLayout;
    private javax.swing.JRadioButton rbOneCsekkBottom;
    private javax.swing.JRadioButton rbOneCsekkUpper;
    private javax.swing.JRadioButton rbThreeCsekk;
    private javax.swing.JRadioButton rbTwoCsekkBottom;
    private javax.swing.JRadioButton rbTwoCsekkUpper;
    // End of variables declaration
}
