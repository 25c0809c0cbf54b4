/*
 * Lets the user edit the page-number text of the page-deleting operation. showDialog copies the
 * stored text into the field and shows the dialog. Once setVisible returns, it copies the trimmed
 * text back, but only if the OK handler set result; the two buttons just set the flag and dispose.
 * Writing back after setVisible relies on the dialog having been built modal, since only then does
 * the call wait for the user.
 */
package hu.briletix.pdfterminator.operation.delete.pages;

/**
 * Settings of DeletePagesOperation: the 1-based page numbers, separated by ',', ';' or space.
 */
public class ConfigDialog extends javax.swing.JDialog {

    /**
     * Read by showDialog after the dialog closes, and by callers to tell OK from Cancel.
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
        tfPageNumbers.setText(config.getPageNumbers());

        // Reset so that OK pressed during an earlier showing does not count for this one.
        result = false;
        pack();
        // Centres the dialog over the frame given to the constructor.
        setLocationRelativeTo(getParent());
        setVisible(true);

        if (result) {
            // Only surrounding whitespace is removed, so " 1,3 5 " is stored as "1,3 5". The text
            // is not checked or parsed here.
            config.setPageNumbers(tfPageNumbers.getText().trim());
        }
    }

    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        panelForm = new javax.swing.JPanel();
        lPageNumbers = new javax.swing.JLabel();
        tfPageNumbers = new javax.swing.JTextField();
        panelButtons = new javax.swing.JPanel();
        btnOk = new javax.swing.JButton();
        btnCancel = new javax.swing.JButton();

        // Closing the window disposes it without setting result, so it counts as Cancel.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        java.util.ResourceBundle bundle = java.util.ResourceBundle.getBundle("bundle"); // NOI18N
        setTitle(bundle.getString("delete.pages.ConfigDialog.title")); // NOI18N

        panelForm.setBorder(javax.swing.BorderFactory.createEmptyBorder(10, 10, 10, 10));
        panelForm.setLayout(new java.awt.GridLayout(0, 2, 5, 5));

        lPageNumbers.setText(bundle.getString("delete.pages.ConfigDialog.lPageNumbers.text")); // NOI18N
        panelForm.add(lPageNumbers);

        tfPageNumbers.setColumns(20);
        panelForm.add(tfPageNumbers);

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
        // Only raises the flag; showDialog does the copying after the modal wait ends.
        result = true;
        dispose();
    }//GEN-LAST:event_btnOkActionPerformed

    private void btnCancelActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnCancelActionPerformed
        dispose();
    }//GEN-LAST:event_btnCancelActionPerformed

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton btnCancel;
    private javax.swing.JButton btnOk;
    private javax.swing.JLabel lPageNumbers;
    private javax.swing.JPanel panelButtons;
    private javax.swing.JPanel panelForm;
    private javax.swing.JTextField tfPageNumbers;
    // End of variables declaration//GEN-END:variables
}
