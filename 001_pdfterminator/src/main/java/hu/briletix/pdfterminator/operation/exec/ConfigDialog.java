/*
 * Lets the user set the run stage and the command line of the exec operation. showDialog lists the
 * application's run-stage captions in enum order and selects the caption of the stored stage,
 * falling back to ON_DOCUMENT_PAGE. It fills the command field and shows the dialog. After
 * setVisible returns, the caption is mapped back to its RunStage and stored together with the
 * command text, but only if OK set result. Like the other settings dialogs, it waits for the user
 * only when built modal.
 */
package hu.briletix.pdfterminator.operation.exec;

import hu.briletix.pdfterminator.application.Application;
import hu.briletix.pdfterminator.application.RunStage;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Settings of ExecOperation: run stage and command line.
 */
public class ConfigDialog extends javax.swing.JDialog {

    /**
     * Set only by the OK handler. It tells showDialog and callers whether the config was changed.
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
        // Captions of the run stages, in enum order.
        Map<String, RunStage> runStages = Application.getRunStages();
        // Copying the key set lets the captions be sorted without touching the map.
        List<String> captions = new ArrayList<>(runStages.keySet());
        // Example: captions whose stages have ordinals 2, 0 and 1 are listed in the order 0, 1, 2.
        // Captions that share a stage keep their key-set order, because the list sort is stable.
        captions.sort(Comparator.comparing(c -> runStages.get(c).ordinal()));
        cbRunStage.setModel(new javax.swing.DefaultComboBoxModel<>(captions.toArray(new String[0])));
        RunStage stage = config.getRunStage() != null ? config.getRunStage() : RunStage.ON_DOCUMENT_PAGE;
        // If no caption maps to the stage, the combo keeps its first entry, which OK would then
        // store. If several captions map to it, the first in sorted order is chosen.
        captions.stream().filter(c -> runStages.get(c) == stage).findFirst().ifPresent(cbRunStage::setSelectedItem);
        tfCmdLine.setText(config.getCmdLine());

        // Reset so that an earlier OK does not carry over into this showing.
        result = false;
        pack();
        setLocationRelativeTo(getParent());
        setVisible(true);

        if (result) {
            // The combo always has a selection, so runStage never becomes null.
            config.setRunStage(runStages.get((String) cbRunStage.getSelectedItem()));
            // The command is stored exactly as typed, without trimming, unlike the page-number
            // dialog.
            config.setCmdLine(tfCmdLine.getText());
        }
    }

    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        panelForm = new javax.swing.JPanel();
        lRunStage = new javax.swing.JLabel();
        cbRunStage = new javax.swing.JComboBox<>();
        lCmdLine = new javax.swing.JLabel();
        tfCmdLine = new javax.swing.JTextField();
        panelButtons = new javax.swing.JPanel();
        btnOk = new javax.swing.JButton();
        btnCancel = new javax.swing.JButton();

        // Closing the window disposes it without setting result, so it counts as Cancel.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        java.util.ResourceBundle bundle = java.util.ResourceBundle.getBundle("bundle"); // NOI18N
        setTitle(bundle.getString("exec.ConfigDialog.title")); // NOI18N

        panelForm.setBorder(javax.swing.BorderFactory.createEmptyBorder(10, 10, 10, 10));
        panelForm.setLayout(new java.awt.GridLayout(0, 2, 5, 5));

        lRunStage.setText(bundle.getString("exec.ConfigDialog.lRunStage.text")); // NOI18N
        panelForm.add(lRunStage);
        panelForm.add(cbRunStage);

        lCmdLine.setText(bundle.getString("exec.ConfigDialog.lCmdLine.text")); // NOI18N
        panelForm.add(lCmdLine);

        tfCmdLine.setColumns(30);
        panelForm.add(tfCmdLine);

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
        // Only raises the flag; showDialog reads the fields after the modal wait ends.
        result = true;
        dispose();
    }//GEN-LAST:event_btnOkActionPerformed

    private void btnCancelActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnCancelActionPerformed
        dispose();
    }//GEN-LAST:event_btnCancelActionPerformed

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton btnCancel;
    private javax.swing.JButton btnOk;
    private javax.swing.JComboBox<String> cbRunStage;
    private javax.swing.JLabel lCmdLine;
    private javax.swing.JLabel lRunStage;
    private javax.swing.JPanel panelButtons;
    private javax.swing.JPanel panelForm;
    private javax.swing.JTextField tfCmdLine;
    // End of variables declaration//GEN-END:variables
}
