/*
 * Edits an OMR config through a modal Swing form of labelled rows. showDialog copies each shown
 * config value into a control and then makes the dialog visible. The OK handler copies the
 * controls back into the same config object, sets result and disposes; Cancel or closing the
 * window only disposes. The config field links these two steps, so the OK handler can only work
 * after showDialog has stored a config. The caller reads result after showDialog returns to learn
 * whether the config was changed.
 */
package hu.briletix.pdfterminator.operation.folderinserter.omr.pitneybowes;

/**
 * Settings of OmrOperationPitneyBowes. On OK the given Config is changed in place. The mark flags
 * are not shown: the operation sets them from the OMR type at run time.
 */
public class ConfigDialog extends javax.swing.JDialog {

    /**
     * Becomes true only in the OK handler; no code here sets it back to false.
     */
    public boolean result = false;
    /**
     * The config given to showDialog; it must be set before the OK handler runs, because that
     * handler writes into it.
     */
    private Config config;

    /**
     * Builds all controls once so that showDialog only has to fill them; the modal flag decides
     * whether setVisible in showDialog blocks.
     */
    public ConfigDialog(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
    }

    /**
     * Fills the controls from the config and blocks until the dialog is closed.
     */
    public void showDialog(Config config) {
        // Kept so the OK handler, which runs later on the event thread, knows which object to
        // update.
        this.config = config;
        // The combos receive enum constants, and these match the entries that initComponents lists
        // from the same enums.
        chPrint.setSelected(config.getPrint());
        cbMachineType.setSelectedItem(config.getMachineType());
        cbOmrType.setSelectedItem(config.getOmrType());
        cbFoldingType.setSelectedItem(config.getFoldingType());
        chIsAddressPageLast.setSelected(config.getIsAddressPageLast());
        chShowCaption.setSelected(config.isShowCaption());
        // The spinners use Double models, so each numeric getter is widened with doubleValue; for
        // example, a stored 12.5f is shown as 12.5.
        spPosX.setValue(config.getPosX().doubleValue());
        spPosY.setValue(config.getPosY().doubleValue());
        spLeadingClearZone.setValue(config.getLeadingClearZone().doubleValue());
        spTrailingClearZone.setValue(config.getTrailingClearZone().doubleValue());
        spLineDistance.setValue(config.getLineDistance().doubleValue());
        spLineWidth.setValue(config.getLineWidth().doubleValue());
        spMarkWidth.setValue(config.getMarkWidth().doubleValue());
        spFirstMarkFromLabel.setValue(config.getFirstMarkFromLabel().doubleValue());
        // pack sizes the window to its controls before it is placed, and
        // setLocationRelativeTo(null) centres it on the screen rather than on the parent.
        pack();
        setLocationRelativeTo(null);
        // With a modal dialog this call returns only after OK, Cancel or the window close has
        // disposed the dialog.
        setVisible(true);
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">
    private void initComponents() {

        panelFields = new javax.swing.JPanel();
        lPrint = new javax.swing.JLabel();
        chPrint = new javax.swing.JCheckBox();
        lMachineType = new javax.swing.JLabel();
        cbMachineType = new javax.swing.JComboBox<>();
        lOmrType = new javax.swing.JLabel();
        cbOmrType = new javax.swing.JComboBox<>();
        lFoldingType = new javax.swing.JLabel();
        cbFoldingType = new javax.swing.JComboBox<>();
        lIsAddressPageLast = new javax.swing.JLabel();
        chIsAddressPageLast = new javax.swing.JCheckBox();
        lShowCaption = new javax.swing.JLabel();
        chShowCaption = new javax.swing.JCheckBox();
        lPosX = new javax.swing.JLabel();
        spPosX = new javax.swing.JSpinner();
        lPosY = new javax.swing.JLabel();
        spPosY = new javax.swing.JSpinner();
        lLeadingClearZone = new javax.swing.JLabel();
        spLeadingClearZone = new javax.swing.JSpinner();
        lTrailingClearZone = new javax.swing.JLabel();
        spTrailingClearZone = new javax.swing.JSpinner();
        lLineDistance = new javax.swing.JLabel();
        spLineDistance = new javax.swing.JSpinner();
        lLineWidth = new javax.swing.JLabel();
        spLineWidth = new javax.swing.JSpinner();
        lMarkWidth = new javax.swing.JLabel();
        spMarkWidth = new javax.swing.JSpinner();
        lFirstMarkFromLabel = new javax.swing.JLabel();
        spFirstMarkFromLabel = new javax.swing.JSpinner();
        panelButtons = new javax.swing.JPanel();
        btnOk = new javax.swing.JButton();
        btnCancel = new javax.swing.JButton();

        // Closing the window only disposes, as Cancel does, so result and the config stay as they
        // were.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        // All texts come from the resource bundle named bundle; a missing key makes getString
        // throw MissingResourceException while the dialog is being built.
        java.util.ResourceBundle bundle = java.util.ResourceBundle.getBundle("bundle"); // NOI18N
        setTitle(bundle.getString("folderinserter.omr.pitneybowes.ConfigDialog.title")); // NOI18N

        panelFields.setBorder(javax.swing.BorderFactory.createEmptyBorder(10, 10, 10, 10));
        // Zero rows and two columns means rows grow as pairs are added, so each label must be
        // followed by its own control or every later pair shifts.
        panelFields.setLayout(new java.awt.GridLayout(0, 2, 8, 4));

        lPrint.setText(bundle.getString("folderinserter.omr.ConfigDialog.lPrint.text")); // NOI18N
        panelFields.add(lPrint);
        panelFields.add(chPrint);

        lMachineType.setText(bundle.getString("folderinserter.omr.ConfigDialog.lMachineType.text")); // NOI18N
        panelFields.add(lMachineType);

        // The combo lists every constant of the enum, so any non-null stored value can be
        // selected.
        cbMachineType.setModel(new javax.swing.DefaultComboBoxModel<>(Config.MachineType.values()));
        panelFields.add(cbMachineType);

        lOmrType.setText(bundle.getString("folderinserter.omr.ConfigDialog.lOmrType.text")); // NOI18N
        panelFields.add(lOmrType);

        cbOmrType.setModel(new javax.swing.DefaultComboBoxModel<>(Config.OmrType.values()));
        panelFields.add(cbOmrType);

        lFoldingType.setText(bundle.getString("folderinserter.omr.ConfigDialog.lFoldingType.text")); // NOI18N
        panelFields.add(lFoldingType);

        cbFoldingType.setModel(new javax.swing.DefaultComboBoxModel<>(Config.FoldingType.values()));
        panelFields.add(cbFoldingType);

        lIsAddressPageLast.setText(bundle.getString("folderinserter.omr.ConfigDialog.lIsAddressPageLast.text")); // NOI18N
        panelFields.add(lIsAddressPageLast);
        panelFields.add(chIsAddressPageLast);

        lShowCaption.setText(bundle.getString("folderinserter.omr.ConfigDialog.lShowCaption.text")); // NOI18N
        panelFields.add(lShowCaption);
        panelFields.add(chShowCaption);

        lPosX.setText(bundle.getString("folderinserter.omr.ConfigDialog.lPosX.text")); // NOI18N
        panelFields.add(lPosX);

        // Double model from 0 to 1000 in steps of 0.1; showDialog replaces its initial 0.0.
        spPosX.setModel(new javax.swing.SpinnerNumberModel(0.0d, 0.0d, 1000.0d, 0.1d));
        panelFields.add(spPosX);

        lPosY.setText(bundle.getString("folderinserter.omr.ConfigDialog.lPosY.text")); // NOI18N
        panelFields.add(lPosY);

        spPosY.setModel(new javax.swing.SpinnerNumberModel(0.0d, 0.0d, 1000.0d, 0.1d));
        panelFields.add(spPosY);

        lLeadingClearZone.setText(bundle.getString("folderinserter.omr.ConfigDialog.lLeadingClearZone.text")); // NOI18N
        panelFields.add(lLeadingClearZone);

        spLeadingClearZone.setModel(new javax.swing.SpinnerNumberModel(0.0d, 0.0d, 1000.0d, 0.1d));
        panelFields.add(spLeadingClearZone);

        lTrailingClearZone.setText(bundle.getString("folderinserter.omr.ConfigDialog.lTrailingClearZone.text")); // NOI18N
        panelFields.add(lTrailingClearZone);

        spTrailingClearZone.setModel(new javax.swing.SpinnerNumberModel(0.0d, 0.0d, 1000.0d, 0.1d));
        panelFields.add(spTrailingClearZone);

        lLineDistance.setText(bundle.getString("folderinserter.omr.ConfigDialog.lLineDistance.text")); // NOI18N
        panelFields.add(lLineDistance);

        // Only line distance steps by 0.01, which is finer than the 0.1 used by the other
        // spinners.
        spLineDistance.setModel(new javax.swing.SpinnerNumberModel(0.0d, 0.0d, 1000.0d, 0.01d));
        panelFields.add(spLineDistance);

        lLineWidth.setText(bundle.getString("folderinserter.omr.ConfigDialog.lLineWidth.text")); // NOI18N
        panelFields.add(lLineWidth);

        spLineWidth.setModel(new javax.swing.SpinnerNumberModel(0.0d, 0.0d, 1000.0d, 0.1d));
        panelFields.add(spLineWidth);

        lMarkWidth.setText(bundle.getString("folderinserter.omr.ConfigDialog.lMarkWidth.text")); // NOI18N
        panelFields.add(lMarkWidth);

        spMarkWidth.setModel(new javax.swing.SpinnerNumberModel(0.0d, 0.0d, 1000.0d, 0.1d));
        panelFields.add(spMarkWidth);

        lFirstMarkFromLabel.setText(bundle.getString("folderinserter.omr.ConfigDialog.lFirstMarkFromLabel.text")); // NOI18N
        panelFields.add(lFirstMarkFromLabel);

        spFirstMarkFromLabel.setModel(new javax.swing.SpinnerNumberModel(0.0d, 0.0d, 1000.0d, 0.1d));
        panelFields.add(spFirstMarkFromLabel);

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

    /**
     * Writes each control straight into config while the dialog is still open, instead of copying
     * after setVisible returns; it relies on showDialog having set config.
     */
    private void btnOkActionPerformed(java.awt.event.ActionEvent evt) {
        config.setPrint(chPrint.isSelected());
        config.setMachineType((Config.MachineType) cbMachineType.getSelectedItem());
        config.setOmrType((Config.OmrType) cbOmrType.getSelectedItem());
        config.setFoldingType((Config.FoldingType) cbFoldingType.getSelectedItem());
        config.setIsAddressPageLast(chIsAddressPageLast.isSelected());
        config.setShowCaption(chShowCaption.isSelected());
        // Spinner values are Doubles, read as Number and narrowed to float, so for example 0.1 is
        // stored as the nearest float value.
        config.setPosX(((Number) spPosX.getValue()).floatValue());
        config.setPosY(((Number) spPosY.getValue()).floatValue());
        config.setLeadingClearZone(((Number) spLeadingClearZone.getValue()).floatValue());
        config.setTrailingClearZone(((Number) spTrailingClearZone.getValue()).floatValue());
        config.setLineDistance(((Number) spLineDistance.getValue()).floatValue());
        config.setLineWidth(((Number) spLineWidth.getValue()).floatValue());
        config.setMarkWidth(((Number) spMarkWidth.getValue()).floatValue());
        config.setFirstMarkFromLabel(((Number) spFirstMarkFromLabel.getValue()).floatValue());
        // Set before dispose so that it is already true when showDialog returns to the caller.
        result = true;
        dispose();
    }

    /**
     * Leaves both config and result unchanged.
     */
    private void btnCancelActionPerformed(java.awt.event.ActionEvent evt) {
        dispose();
    }

    // Variables declaration - do not modify
    private javax.swing.JButton btnCancel;
    private javax.swing.JButton btnOk;
    private javax.swing.JComboBox<Config.FoldingType> cbFoldingType;
    private javax.swing.JComboBox<Config.MachineType> cbMachineType;
    private javax.swing.JComboBox<Config.OmrType> cbOmrType;
    private javax.swing.JCheckBox chIsAddressPageLast;
    private javax.swing.JCheckBox chPrint;
    private javax.swing.JCheckBox chShowCaption;
    private javax.swing.JLabel lFirstMarkFromLabel;
    private javax.swing.JLabel lFoldingType;
    private javax.swing.JLabel lIsAddressPageLast;
    private javax.swing.JLabel lLeadingClearZone;
    private javax.swing.JLabel lLineDistance;
    private javax.swing.JLabel lLineWidth;
    private javax.swing.JLabel lMachineType;
    private javax.swing.JLabel lMarkWidth;
    private javax.swing.JLabel lOmrType;
    private javax.swing.JLabel lPosX;
    private javax.swing.JLabel lPosY;
    private javax.swing.JLabel lPrint;
    private javax.swing.JLabel lShowCaption;
    private javax.swing.JLabel lTrailingClearZone;
    private javax.swing.JPanel panelButtons;
    private javax.swing.JPanel panelFields;
    private javax.swing.JSpinner spFirstMarkFromLabel;
    private javax.swing.JSpinner spLeadingClearZone;
    private javax.swing.JSpinner spLineDistance;
    private javax.swing.JSpinner spLineWidth;
    private javax.swing.JSpinner spMarkWidth;
    private javax.swing.JSpinner spPosX;
    private javax.swing.JSpinner spPosY;
    private javax.swing.JSpinner spTrailingClearZone;
    // End of variables declaration
}
