/*
 * Edits the rotation angle of a page rotate config in a modal dialog whose combo offers 0, 90, 180
 * and 270. showDialog selects the stored angle, or 180 when none is stored, and then blocks while
 * the dialog is visible. It writes the selected angle back only if OK was pressed.
 */
package hu.briletix.pdfterminator.operation.page.rotate;

/**
 * Settings of PageRotateOperation: the rotation angle.
 */
public class ConfigDialog extends javax.swing.JDialog {

    /**
     * Reset on each showDialog call and set true only by OK.
     */
    public boolean result = false;

    public ConfigDialog(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
    }

    /**
     * Shows the dialog (blocking); on OK the config is updated in place and result is true.
     */
    public void showDialog(Config config) {
        // An angle outside the four listed values leaves the combo on its current selection, which
        // is 0 on a fresh dialog, and OK would then store that value.
        cbRotationAngle.setSelectedItem(config.getRotationAngle() != null ? config.getRotationAngle() : 180);

        // Reset so that an OK from an earlier call on this instance does not count.
        result = false;
        pack();
        setLocationRelativeTo(getParent());
        // The write-back below depends on this call blocking, which holds only for a modal dialog.
        setVisible(true);

        if (result) {
            // The combo always has a selection, so the angle never becomes null.
            config.setRotationAngle((Integer) cbRotationAngle.getSelectedItem());
        }
    }

    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        panelForm = new javax.swing.JPanel();
        lRotationAngle = new javax.swing.JLabel();
        cbRotationAngle = new javax.swing.JComboBox<>();
        panelButtons = new javax.swing.JPanel();
        btnOk = new javax.swing.JButton();
        btnCancel = new javax.swing.JButton();

        // Closing the window disposes without setting result, so the angle is not written.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        java.util.ResourceBundle bundle = java.util.ResourceBundle.getBundle("bundle"); // NOI18N
        setTitle(bundle.getString("page.rotate.ConfigDialog.title")); // NOI18N

        panelForm.setBorder(javax.swing.BorderFactory.createEmptyBorder(10, 10, 10, 10));
        panelForm.setLayout(new java.awt.GridLayout(0, 2, 5, 5));

        lRotationAngle.setText(bundle.getString("page.rotate.ConfigDialog.lRotationAngle.text")); // NOI18N
        panelForm.add(lRotationAngle);

        // Integer entries let setSelectedItem match stored Integers through equals, and they make
        // the Integer cast in showDialog hold.
        cbRotationAngle.setModel(new javax.swing.DefaultComboBoxModel<>(new Integer[] { 0, 90, 180, 270 }));
        panelForm.add(cbRotationAngle);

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
        result = true;
        dispose();
    }//GEN-LAST:event_btnOkActionPerformed

    private void btnCancelActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnCancelActionPerformed
        dispose();
    }//GEN-LAST:event_btnCancelActionPerformed

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton btnCancel;
    private javax.swing.JButton btnOk;
    private javax.swing.JComboBox<Integer> cbRotationAngle;
    private javax.swing.JLabel lRotationAngle;
    private javax.swing.JPanel panelButtons;
    private javax.swing.JPanel panelForm;
    // End of variables declaration//GEN-END:variables
}
