/*
 * Lets the user edit a Pitney Bowes inserter barcode: whether the barcode and caption are printed,
 * machine and barcode type, position in mm, address page order, feeder use and the stop settings.
 * showDialog copies the Config into the controls, shows the dialog modally, and writes every
 * control back into the same Config only when the OK handler set result. Most null values in the
 * Config are shown as defaults: unchecked boxes, the combo's current item, 194 by 240 mm, and a
 * stop count of 0. After OK those defaults are stored, so these nulls become concrete values.
 */
package hu.briletix.pdfterminator.operation.folderinserter.barcode.pitneybowes;

/**
 * Edits a Pitney Bowes inserter barcode Config in place; positions are in mm.
 */
public class ConfigDialog extends javax.swing.JDialog {

    /**
     * Set by the OK and Cancel handlers before dispose, and read by showDialog once setVisible
     * returns.
     */
    public boolean result = false;

    /**
     * showDialog needs modal to be true; otherwise setVisible returns at once with result still
     * false and nothing is written back.
     */
    public ConfigDialog(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
    }

    /**
     * Blocks until the dialog is closed; on OK the values are written back into config.
     */
    public void showDialog(Config config) {
        // Boolean.TRUE.equals treats null the same as false, so an unset flag shows as unchecked
        // and is saved as false after OK.
        chPrintBarcode.setSelected(Boolean.TRUE.equals(config.getPrintBarcode()));
        chPrintCaption.setSelected(Boolean.TRUE.equals(config.getPrintCaption()));
        // When the type is unset, the combo keeps its current item, which on a new dialog is the
        // first enum constant; that constant is saved on OK.
        if (config.getMachineType() != null) {
            cbMachineType.setSelectedItem(config.getMachineType());
        }
        if (config.getBarcodeType() != null) {
            cbBarcodeType.setSelectedItem(config.getBarcodeType());
        }
        // The defaults of 194 and 240 mm match the spinner models' initial values. The stored
        // value is widened with doubleValue because the spinner models hold doubles.
        spPosX.setValue(config.getPosX() == null ? 194d : config.getPosX().doubleValue());
        spPosY.setValue(config.getPosY() == null ? 240d : config.getPosY().doubleValue());
        chAddressPageLast.setSelected(config.getIsAddressPageLast());
        chUseFeeder1.setSelected(Boolean.TRUE.equals(config.getUseFeeder1()));
        chUseFeeder2.setSelected(Boolean.TRUE.equals(config.getUseFeeder2()));
        // An unset stop count shows as 0, inside the spinner's range of 0 to 100000.
        spStopCount.setValue(config.getStopCount() == null ? 0 : config.getStopCount());
        // setText(null) shows an empty field, so after OK an unset criterion is stored as an empty
        // string, not null.
        tfStopCriteria.setText(config.getStopCriteria());
        pack();
        setLocationRelativeTo(null);
        setVisible(true);
        // Only OK writes back; Cancel or closing the window leaves every Config value as it was,
        // including nulls.
        if (result) {
            config.setPrintBarcode(chPrintBarcode.isSelected());
            config.setPrintCaption(chPrintCaption.isSelected());
            // The casts hold because the combo models are built from the enum values() arrays in
            // initComponents.
            config.setMachineType((Config.MachineType) cbMachineType.getSelectedItem());
            config.setBarcodeType((Config.BarcodeType) cbBarcodeType.getSelectedItem());
            // The spinners return Double, which is narrowed to float for Config; for example,
            // 194.5 is stored as 194.5f.
            config.setPosX(((Number) spPosX.getValue()).floatValue());
            config.setPosY(((Number) spPosY.getValue()).floatValue());
            config.setIsAddressPageLast(chAddressPageLast.isSelected());
            config.setUseFeeder1(chUseFeeder1.isSelected());
            config.setUseFeeder2(chUseFeeder2.isSelected());
            // The spinner model is an integer SpinnerNumberModel, so its value is an Integer and
            // the cast holds.
            config.setStopCount((Integer) spStopCount.getValue());
            config.setStopCriteria(tfStopCriteria.getText());
        }
    }

    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">
    private void initComponents() {

        panelFields = new javax.swing.JPanel();
        lPrintBarcode = new javax.swing.JLabel();
        chPrintBarcode = new javax.swing.JCheckBox();
        lPrintCaption = new javax.swing.JLabel();
        chPrintCaption = new javax.swing.JCheckBox();
        lMachineType = new javax.swing.JLabel();
        cbMachineType = new javax.swing.JComboBox<>();
        lBarcodeType = new javax.swing.JLabel();
        cbBarcodeType = new javax.swing.JComboBox<>();
        lPosX = new javax.swing.JLabel();
        spPosX = new javax.swing.JSpinner();
        lPosY = new javax.swing.JLabel();
        spPosY = new javax.swing.JSpinner();
        lAddressPageLast = new javax.swing.JLabel();
        chAddressPageLast = new javax.swing.JCheckBox();
        lUseFeeder1 = new javax.swing.JLabel();
        chUseFeeder1 = new javax.swing.JCheckBox();
        lUseFeeder2 = new javax.swing.JLabel();
        chUseFeeder2 = new javax.swing.JCheckBox();
        lStopCount = new javax.swing.JLabel();
        spStopCount = new javax.swing.JSpinner();
        lStopCriteria = new javax.swing.JLabel();
        tfStopCriteria = new javax.swing.JTextField();
        panelButtons = new javax.swing.JPanel();
        btnOk = new javax.swing.JButton();
        btnCancel = new javax.swing.JButton();

        // Closing the window with its frame button only disposes the dialog, leaving result false
        // on a new dialog, which acts like Cancel.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        // Texts come from the "bundle" resource; a missing key throws MissingResourceException
        // while the dialog is being built.
        java.util.ResourceBundle bundle = java.util.ResourceBundle.getBundle("bundle"); // NOI18N
        setTitle(bundle.getString("folderinserter.barcode.pitneybowes.ConfigDialog.title")); // NOI18N

        panelFields.setBorder(javax.swing.BorderFactory.createEmptyBorder(10, 10, 10, 10));
        // Two columns, label then control, one row per setting.
        panelFields.setLayout(new java.awt.GridLayout(0, 2, 5, 5));

        lPrintBarcode.setText(bundle.getString("folderinserter.barcode.pitneybowes.ConfigDialog.lPrintBarcode.text")); // NOI18N
        panelFields.add(lPrintBarcode);
        panelFields.add(chPrintBarcode);

        lPrintCaption.setText(bundle.getString("folderinserter.barcode.pitneybowes.ConfigDialog.lPrintCaption.text")); // NOI18N
        panelFields.add(lPrintCaption);
        panelFields.add(chPrintCaption);

        lMachineType.setText(bundle.getString("folderinserter.barcode.pitneybowes.ConfigDialog.lMachineType.text")); // NOI18N
        panelFields.add(lMachineType);
        // The items are the enum constants themselves, so a value read from Config can be selected
        // by equality and read back with a plain cast.
        cbMachineType.setModel(new javax.swing.DefaultComboBoxModel<>(Config.MachineType.values()));
        panelFields.add(cbMachineType);

        lBarcodeType.setText(bundle.getString("folderinserter.barcode.pitneybowes.ConfigDialog.lBarcodeType.text")); // NOI18N
        panelFields.add(lBarcodeType);
        cbBarcodeType.setModel(new javax.swing.DefaultComboBoxModel<>(Config.BarcodeType.values()));
        panelFields.add(cbBarcodeType);

        lPosX.setText(bundle.getString("ConfigDialog.lPosX.text")); // NOI18N
        panelFields.add(lPosX);
        // Starts at 194 mm, range 0 to 1000 mm, arrow step 0.5 mm; showDialog sets the actual
        // value before the dialog is shown.
        spPosX.setModel(new javax.swing.SpinnerNumberModel(194d, 0d, 1000d, 0.5d));
        panelFields.add(spPosX);

        lPosY.setText(bundle.getString("ConfigDialog.lPosY.text")); // NOI18N
        panelFields.add(lPosY);
        // Starts at 240 mm, with the same range and step as X.
        spPosY.setModel(new javax.swing.SpinnerNumberModel(240d, 0d, 1000d, 0.5d));
        panelFields.add(spPosY);

        lAddressPageLast.setText(bundle.getString("folderinserter.barcode.pitneybowes.ConfigDialog.lAddressPageLast.text")); // NOI18N
        panelFields.add(lAddressPageLast);
        panelFields.add(chAddressPageLast);

        lUseFeeder1.setText(bundle.getString("folderinserter.barcode.pitneybowes.ConfigDialog.lUseFeeder1.text")); // NOI18N
        panelFields.add(lUseFeeder1);
        panelFields.add(chUseFeeder1);

        lUseFeeder2.setText(bundle.getString("folderinserter.barcode.pitneybowes.ConfigDialog.lUseFeeder2.text")); // NOI18N
        panelFields.add(lUseFeeder2);
        panelFields.add(chUseFeeder2);

        lStopCount.setText(bundle.getString("folderinserter.barcode.pitneybowes.ConfigDialog.lStopCount.text")); // NOI18N
        panelFields.add(lStopCount);
        // Integer model starting at 0, range 0 to 100000, step 1.
        spStopCount.setModel(new javax.swing.SpinnerNumberModel(0, 0, 100000, 1));
        panelFields.add(spStopCount);

        lStopCriteria.setText(bundle.getString("folderinserter.barcode.pitneybowes.ConfigDialog.lStopCriteria.text")); // NOI18N
        panelFields.add(lStopCriteria);
        // The column count only sets the preferred width; the text length is not limited.
        tfStopCriteria.setColumns(15);
        panelFields.add(tfStopCriteria);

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
        // result must be set before dispose so that showDialog sees it after setVisible returns.
        result = true;
        dispose();
    }

    private void btnCancelActionPerformed(java.awt.event.ActionEvent evt) {
        // Keeps result false, so showDialog leaves the Config unchanged.
        result = false;
        dispose();
    }

    // Variables declaration - do not modify
    private javax.swing.JButton btnCancel;
    private javax.swing.JButton btnOk;
    /**
     * Model items are Config.BarcodeType constants, so the cast in showDialog is sound.
     */
    private javax.swing.JComboBox<Config.BarcodeType> cbBarcodeType;
    private javax.swing.JComboBox<Config.MachineType> cbMachineType;
    private javax.swing.JCheckBox chAddressPageLast;
    private javax.swing.JCheckBox chPrintBarcode;
    private javax.swing.JCheckBox chPrintCaption;
    private javax.swing.JCheckBox chUseFeeder1;
    private javax.swing.JCheckBox chUseFeeder2;
    private javax.swing.JLabel lAddressPageLast;
    private javax.swing.JLabel lBarcodeType;
    private javax.swing.JLabel lMachineType;
    private javax.swing.JLabel lPosX;
    private javax.swing.JLabel lPosY;
    private javax.swing.JLabel lPrintBarcode;
    private javax.swing.JLabel lPrintCaption;
    private javax.swing.JLabel lStopCount;
    private javax.swing.JLabel lStopCriteria;
    private javax.swing.JLabel lUseFeeder1;
    private javax.swing.JLabel lUseFeeder2;
    private javax.swing.JPanel panelButtons;
    private javax.swing.JPanel panelFields;
    private javax.swing.JSpinner spPosX;
    private javax.swing.JSpinner spPosY;
    private javax.swing.JSpinner spStopCount;
    private javax.swing.JTextField tfStopCriteria;
    // End of variables declaration
}
