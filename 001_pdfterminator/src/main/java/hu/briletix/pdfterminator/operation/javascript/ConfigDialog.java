/*
 * Edits the script file of a JavaScript operation config in a modal dialog with a path field, a
 * browse button, OK and Cancel. showDialog fills the field from the config, resets result and
 * blocks while the dialog is visible. Only if OK set result does it turn the trimmed field text
 * into the config's file. The browse button only changes the text field, so nothing reaches the
 * config until OK is pressed.
 */
package hu.briletix.pdfterminator.operation.javascript;

import java.io.File;

/**
 * Settings of JavascriptOperation: the script file (it must define function operate(context)).
 */
public class ConfigDialog extends javax.swing.JDialog {

    /**
     * Reset on each showDialog call and set true only by OK, so after showDialog returns it tells
     * whether the config was updated.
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
        // A null file is shown as an empty field, and OK turns that back into null.
        tfJsFile.setText(config.getJsFile() != null ? config.getJsFile().getPath() : "");

        // Reset so that an OK from an earlier call on the same instance does not count for this
        // one.
        result = false;
        pack();
        setLocationRelativeTo(getParent());
        // The write-back below depends on this call blocking, which holds only when the dialog was
        // constructed as modal.
        setVisible(true);

        if (result) {
            // An empty path clears the file.
            String path = tfJsFile.getText().trim();
            // Example: a field holding '  scripts/a.js ' stores a File for 'scripts/a.js', and a
            // field of only spaces stores null.
            config.setJsFile(path.isEmpty() ? null : new File(path));
        }
    }

    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        panelForm = new javax.swing.JPanel();
        lJsFile = new javax.swing.JLabel();
        tfJsFile = new javax.swing.JTextField();
        btnSelectJsFile = new javax.swing.JButton();
        panelButtons = new javax.swing.JPanel();
        btnOk = new javax.swing.JButton();
        btnCancel = new javax.swing.JButton();

        // Closing the window disposes without setting result, so it has the same effect as Cancel.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        java.util.ResourceBundle bundle = java.util.ResourceBundle.getBundle("bundle"); // NOI18N
        setTitle(bundle.getString("javascript.ConfigDialog.title")); // NOI18N

        panelForm.setBorder(javax.swing.BorderFactory.createEmptyBorder(10, 10, 10, 10));
        panelForm.setLayout(new java.awt.BorderLayout(5, 5));

        lJsFile.setText(bundle.getString("javascript.ConfigDialog.lJsFile.text")); // NOI18N
        panelForm.add(lJsFile, java.awt.BorderLayout.LINE_START);

        tfJsFile.setColumns(30);
        panelForm.add(tfJsFile, java.awt.BorderLayout.CENTER);

        btnSelectJsFile.setText("..."); // NOI18N
        btnSelectJsFile.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnSelectJsFileActionPerformed(evt);
            }
        });
        panelForm.add(btnSelectJsFile, java.awt.BorderLayout.LINE_END);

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

    private void btnSelectJsFileActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnSelectJsFileActionPerformed
        javax.swing.JFileChooser fileChooser = new javax.swing.JFileChooser();
        fileChooser.setFileFilter(new javax.swing.filechooser.FileNameExtensionFilter("JavaScript (*.js)", "js")); // NOI18N
        // Opens the chooser at the typed path when the field is not blank.
        if (!tfJsFile.getText().trim().isEmpty()) {
            fileChooser.setSelectedFile(new File(tfJsFile.getText().trim()));
        }
        // Only an approved choice replaces the text; if the chooser is cancelled, the typed text
        // stays.
        if (fileChooser.showOpenDialog(this) == javax.swing.JFileChooser.APPROVE_OPTION) {
            tfJsFile.setText(fileChooser.getSelectedFile().getPath());
        }
    }//GEN-LAST:event_btnSelectJsFileActionPerformed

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
    private javax.swing.JButton btnSelectJsFile;
    private javax.swing.JLabel lJsFile;
    private javax.swing.JPanel panelButtons;
    private javax.swing.JPanel panelForm;
    private javax.swing.JTextField tfJsFile;
    // End of variables declaration//GEN-END:variables
}
