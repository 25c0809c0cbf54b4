/*
 * Lets the user edit the rectangle of the erase operation through four spinners: X, Y, width and
 * height. showDialog loads the config values into the spinners, treating missing ones as 0, then
 * shows the dialog. After setVisible returns, it writes all four values back only if the OK
 * handler set result, so Cancel keeps even null values as they were. The write-back runs after
 * setVisible and so relies on the dialog being modal, and all spinners share the same Float range
 * and step.
 */
package hu.briletix.pdfterminator.operation.erase;

/**
 * Settings of EraseOperation: the rectangle to blank out, in mm from the top left page corner.
 */
public class ConfigDialog extends javax.swing.JDialog {

    public boolean result = false;

    public ConfigDialog(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
    }

    /**
     * Shows the dialog (blocking); on OK the config is updated in place and result is true.
     */
    public void showDialog(Config config) {
        // The null check runs before the ternary unboxes the value, so a missing coordinate
        // becomes 0 instead of throwing. Because the ternary's type is float, a stored value is
        // unboxed and boxed again as Float.
        spPosX.setValue(config.getPosX() != null ? config.getPosX() : 0f);
        spPosY.setValue(config.getPosY() != null ? config.getPosY() : 0f);
        spWidth.setValue(config.getWidth() != null ? config.getWidth() : 0f);
        spHeight.setValue(config.getHeight() != null ? config.getHeight() : 0f);

        // Reset so that an earlier OK does not carry over into this showing.
        result = false;
        pack();
        setLocationRelativeTo(getParent());
        setVisible(true);

        // Once OK is pressed, none of the four values can be null any more, even if they were
        // before.
        if (result) {
            // The casts rely on the spinners holding Float values, since their models are built
            // with Float bounds and the values set above are boxed as Float.
            config.setPosX((Float) spPosX.getValue());
            config.setPosY((Float) spPosY.getValue());
            config.setWidth((Float) spWidth.getValue());
            config.setHeight((Float) spHeight.getValue());
        }
    }

    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        panelForm = new javax.swing.JPanel();
        lPosX = new javax.swing.JLabel();
        spPosX = new javax.swing.JSpinner();
        lPosY = new javax.swing.JLabel();
        spPosY = new javax.swing.JSpinner();
        lWidth = new javax.swing.JLabel();
        spWidth = new javax.swing.JSpinner();
        lHeight = new javax.swing.JLabel();
        spHeight = new javax.swing.JSpinner();
        panelButtons = new javax.swing.JPanel();
        btnOk = new javax.swing.JButton();
        btnCancel = new javax.swing.JButton();

        // Closing the window disposes it without setting result, so it counts as Cancel.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        java.util.ResourceBundle bundle = java.util.ResourceBundle.getBundle("bundle"); // NOI18N
        setTitle(bundle.getString("erase.ConfigDialog.title")); // NOI18N

        panelForm.setBorder(javax.swing.BorderFactory.createEmptyBorder(10, 10, 10, 10));
        // Zero rows with two columns lets the grid grow row by row. Each label must be added
        // directly before its spinner to stay beside it.
        panelForm.setLayout(new java.awt.GridLayout(0, 2, 5, 5));

        lPosX.setText(bundle.getString("erase.ConfigDialog.lPosX.text")); // NOI18N
        panelForm.add(lPosX);

        // The arrows move the value by 0.5 between 0 and 1000; for example, 999.5 steps up to 1000
        // and no further.
        spPosX.setModel(new javax.swing.SpinnerNumberModel(Float.valueOf(0.0f), Float.valueOf(0.0f), Float.valueOf(1000.0f), Float.valueOf(0.5f)));
        panelForm.add(spPosX);

        lPosY.setText(bundle.getString("erase.ConfigDialog.lPosY.text")); // NOI18N
        panelForm.add(lPosY);

        // Same Float range and step as the X spinner, so all four values share one unit and one
        // limit.
        spPosY.setModel(new javax.swing.SpinnerNumberModel(Float.valueOf(0.0f), Float.valueOf(0.0f), Float.valueOf(1000.0f), Float.valueOf(0.5f)));
        panelForm.add(spPosY);

        lWidth.setText(bundle.getString("erase.ConfigDialog.lWidth.text")); // NOI18N
        panelForm.add(lWidth);

        spWidth.setModel(new javax.swing.SpinnerNumberModel(Float.valueOf(0.0f), Float.valueOf(0.0f), Float.valueOf(1000.0f), Float.valueOf(0.5f)));
        panelForm.add(spWidth);

        lHeight.setText(bundle.getString("erase.ConfigDialog.lHeight.text")); // NOI18N
        panelForm.add(lHeight);

        spHeight.setModel(new javax.swing.SpinnerNumberModel(Float.valueOf(0.0f), Float.valueOf(0.0f), Float.valueOf(1000.0f), Float.valueOf(0.5f)));
        panelForm.add(spHeight);

        getContentPane().add(panelForm, java.awt.BorderLayout.CENTER);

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

        getContentPane().add(panelButtons, java.awt.BorderLayout.PAGE_END);

        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void btnOkActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnOkActionPerformed
        // Only raises the flag; showDialog copies the spinner values after the modal wait ends.
        result = true;
        dispose();
    }//GEN-LAST:event_btnOkActionPerformed

    private void btnCancelActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnCancelActionPerformed
        dispose();
    }//GEN-LAST:event_btnCancelActionPerformed

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton btnCancel;
    private javax.swing.JButton btnOk;
    private javax.swing.JLabel lHeight;
    private javax.swing.JLabel lPosX;
    private javax.swing.JLabel lPosY;
    private javax.swing.JLabel lWidth;
    private javax.swing.JPanel panelButtons;
    private javax.swing.JPanel panelForm;
    private javax.swing.JSpinner spHeight;
    private javax.swing.JSpinner spPosX;
    private javax.swing.JSpinner spPosY;
    private javax.swing.JSpinner spWidth;
    // End of variables declaration//GEN-END:variables
}
