/*
 * Edits a ragszam config in a modal dialog with fields for tipus, irsz and sorszam and a read-only
 * cdv field. showDialog fills the controls and blocks while the dialog is visible. If OK set
 * result, it writes back the trimmed tipus and irsz texts and the spinner's sorszam. The cdv value
 * is only shown and is not written back, so this dialog cannot change it.
 */
package hu.briletix.pdfterminator.operation.ragszam;

/**
 * Edits a ragszam Config in place: type prefix, postal code and next sequence number; the last
 * check digit is shown read-only.
 */
public class ConfigDialog extends javax.swing.JDialog {

    /**
     * Set true by OK and false by Cancel; closing the window changes neither, and showDialog does
     * not reset it before showing the dialog.
     */
    public boolean result = false;

    public ConfigDialog(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
    }

    /**
     * Blocks until the dialog is closed; on OK the values are written back into config.
     */
    public void showDialog(Config config) {
        tfTipus.setText(config.getTipus());
        tfIrsz.setText(config.getIrsz());
        // A null sorszam is shown as 0, and OK then stores 0.
        spSorszam.setValue(config.getSorszam() == null ? 0 : config.getSorszam());
        tfCdv.setText(config.getCdv());
        pack();
        // Centred on the screen rather than on the parent window.
        setLocationRelativeTo(null);
        // The write-back below depends on this call blocking, which holds only when the dialog was
        // constructed as modal.
        setVisible(true);
        if (result) {
            // trim removes surrounding spaces, so ' A1 ' is stored as 'A1', and an empty field
            // stores an empty string.
            config.setTipus(tfTipus.getText().trim());
            config.setIrsz(tfIrsz.getText().trim());
            // The Integer model keeps the value between 0 and 999999999, which lets the Integer
            // cast hold.
            config.setSorszam((Integer) spSorszam.getValue());
        }
    }

    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">
    private void initComponents() {

        panelFields = new javax.swing.JPanel();
        lTipus = new javax.swing.JLabel();
        tfTipus = new javax.swing.JTextField();
        lIrsz = new javax.swing.JLabel();
        tfIrsz = new javax.swing.JTextField();
        lSorszam = new javax.swing.JLabel();
        spSorszam = new javax.swing.JSpinner();
        lCdv = new javax.swing.JLabel();
        tfCdv = new javax.swing.JTextField();
        panelButtons = new javax.swing.JPanel();
        btnOk = new javax.swing.JButton();
        btnCancel = new javax.swing.JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        java.util.ResourceBundle bundle = java.util.ResourceBundle.getBundle("bundle"); // NOI18N
        setTitle(bundle.getString("ragszam.ConfigDialog.title")); // NOI18N

        panelFields.setBorder(javax.swing.BorderFactory.createEmptyBorder(10, 10, 10, 10));
        panelFields.setLayout(new java.awt.GridLayout(0, 2, 5, 5));

        lTipus.setText(bundle.getString("ragszam.ConfigDialog.lTipus.text")); // NOI18N
        panelFields.add(lTipus);
        tfTipus.setColumns(15);
        panelFields.add(tfTipus);

        lIrsz.setText(bundle.getString("ragszam.ConfigDialog.lIrsz.text")); // NOI18N
        panelFields.add(lIrsz);
        panelFields.add(tfIrsz);

        lSorszam.setText(bundle.getString("ragszam.ConfigDialog.lSorszam.text")); // NOI18N
        panelFields.add(lSorszam);
        // Integer model from 0 to 999999999 in steps of 1; showDialog replaces its initial 0.
        spSorszam.setModel(new javax.swing.SpinnerNumberModel(0, 0, 999999999, 1));
        panelFields.add(spSorszam);

        lCdv.setText(bundle.getString("ragszam.ConfigDialog.lCdv.text")); // NOI18N
        panelFields.add(lCdv);
        // Read-only, and showDialog never reads it back into the config.
        tfCdv.setEditable(false);
        panelFields.add(tfCdv);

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
        result = true;
        dispose();
    }

    private void btnCancelActionPerformed(java.awt.event.ActionEvent evt) {
        // Explicit reset, because showDialog leaves an earlier true in place.
        result = false;
        dispose();
    }

    // Variables declaration - do not modify
    private javax.swing.JButton btnCancel;
    private javax.swing.JButton btnOk;
    private javax.swing.JLabel lCdv;
    private javax.swing.JLabel lIrsz;
    private javax.swing.JLabel lSorszam;
    private javax.swing.JLabel lTipus;
    private javax.swing.JPanel panelButtons;
    private javax.swing.JPanel panelFields;
    private javax.swing.JSpinner spSorszam;
    private javax.swing.JTextField tfCdv;
    private javax.swing.JTextField tfIrsz;
    private javax.swing.JTextField tfTipus;
    // End of variables declaration
}
