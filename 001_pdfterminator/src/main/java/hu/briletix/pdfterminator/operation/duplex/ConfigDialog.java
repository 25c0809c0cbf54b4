/*
 * Lets the user pick the duplex mode for the operation's config from the modes the current
 * PostScript printer offers. showDialog builds the choices from the keys of the printer's duplex
 * command map, keeps a stored mode that the map lacks, and preselects the stored mode. After
 * setVisible returns, the selection is written back only if OK set result. As with the other
 * settings dialogs, this waits for the user only when the dialog was built modal.
 */
package hu.briletix.pdfterminator.operation.duplex;

import hu.briletix.pdfterminator.print.PostScriptPrinter;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings of SelectDuplexOperation: the duplex mode of the current printer.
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
        // Duplex modes of the printer's PPD; a stored mode missing from it is kept selectable.
        List<String> modes = new ArrayList<>(PostScriptPrinter.getCurrentInstance().getDuplexCommands().keySet());
        // Example: keys [A, B] and a stored mode C give [C, A, B] with C selected. Reopening the
        // dialog and pressing OK therefore does not silently replace a mode the printer no longer
        // lists.
        if (config.getDuplexMode() != null && !modes.contains(config.getDuplexMode())) {
            modes.add(0, config.getDuplexMode());
        }
        // The array constructor preselects the first entry, which stays selected when no mode is
        // stored.
        cbDuplexMode.setModel(new javax.swing.DefaultComboBoxModel<>(modes.toArray(new String[0])));
        if (config.getDuplexMode() != null) {
            cbDuplexMode.setSelectedItem(config.getDuplexMode());
        }

        // Reset so that an earlier OK does not carry over into this showing.
        result = false;
        pack();
        setLocationRelativeTo(getParent());
        setVisible(true);

        if (result) {
            // With no printer modes and no stored mode the combo is empty, and null is stored.
            config.setDuplexMode((String) cbDuplexMode.getSelectedItem());
        }
    }

    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        panelForm = new javax.swing.JPanel();
        lDuplexMode = new javax.swing.JLabel();
        cbDuplexMode = new javax.swing.JComboBox<>();
        panelButtons = new javax.swing.JPanel();
        btnOk = new javax.swing.JButton();
        btnCancel = new javax.swing.JButton();

        // Closing the window disposes it without setting result, so it counts as Cancel.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        java.util.ResourceBundle bundle = java.util.ResourceBundle.getBundle("bundle"); // NOI18N
        setTitle(bundle.getString("duplex.ConfigDialog.title")); // NOI18N

        panelForm.setBorder(javax.swing.BorderFactory.createEmptyBorder(10, 10, 10, 10));
        panelForm.setLayout(new java.awt.GridLayout(0, 2, 5, 5));

        lDuplexMode.setText(bundle.getString("duplex.ConfigDialog.lDuplexMode.text")); // NOI18N
        panelForm.add(lDuplexMode);
        panelForm.add(cbDuplexMode);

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
        // Only raises the flag; showDialog reads the combo after the modal wait ends.
        result = true;
        dispose();
    }//GEN-LAST:event_btnOkActionPerformed

    private void btnCancelActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnCancelActionPerformed
        dispose();
    }//GEN-LAST:event_btnCancelActionPerformed

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton btnCancel;
    private javax.swing.JButton btnOk;
    private javax.swing.JComboBox<String> cbDuplexMode;
    private javax.swing.JLabel lDuplexMode;
    private javax.swing.JPanel panelButtons;
    private javax.swing.JPanel panelForm;
    // End of variables declaration//GEN-END:variables
}
