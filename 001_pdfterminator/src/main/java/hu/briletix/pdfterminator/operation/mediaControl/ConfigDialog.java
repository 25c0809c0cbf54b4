/*
 * Edits a media control config in a modal dialog with a combo of command names and four spinners
 * for the page transformation. showDialog builds the combo from the command names of the current
 * PostScriptPrinter instance, copies the transformation into the spinners, resets result and
 * blocks while the dialog is visible. Only when OK set result does it write the chosen command
 * into the config. It also writes the spinner values into the same Transformation object it read
 * from, so the transformation is changed in place rather than replaced.
 */
package hu.briletix.pdfterminator.operation.mediaControl;

import hu.briletix.pdfterminator.print.PostScriptPrinter;
import hu.briletix.pdfterminator.print.Transformation;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings of MediaControlOperation: the media control command of the current printer and the page
 * transformation (move in mm, scale ratio; 0 means no change).
 */
public class ConfigDialog extends javax.swing.JDialog {

    /**
     * Reset on each showDialog call and set true only by OK, so after showDialog returns it tells
     * whether the config was written.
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
        // Commands of the printer's PPD; a stored command missing from it is kept selectable.
        List<String> commands = new ArrayList<>(PostScriptPrinter.getCurrentInstance().getMediaControlCommands().keySet());
        // Example: printer names [A, B] and a stored C give [C, A, B] with C selected, while a
        // stored A leaves the list as [A, B].
        if (config.getMediaControlCommand() != null && !commands.contains(config.getMediaControlCommand())) {
            commands.add(0, config.getMediaControlCommand());
        }
        // A combo model built from a non-empty array selects its first entry, so with no stored
        // command the first printer name is chosen; with an empty list the selection is null, and
        // OK stores null.
        cbMediaControlCommand.setModel(new javax.swing.DefaultComboBoxModel<>(commands.toArray(new String[0])));
        // Skipped for null so that the model's default first selection is kept.
        if (config.getMediaControlCommand() != null) {
            cbMediaControlCommand.setSelectedItem(config.getMediaControlCommand());
        }
        // The same object is read here and written below, so no setter on config is needed.
        Transformation transformation = config.getTransformation();
        // The spinner models hold Float values, and the Float casts below depend on that.
        spMoveRight.setValue(transformation.getMoveRight());
        spMoveDown.setValue(transformation.getMoveDown());
        spScaleX.setValue(transformation.getScaleX());
        spScaleY.setValue(transformation.getScaleY());

        // Reset so that an OK from an earlier call does not count for this one.
        result = false;
        pack();
        setLocationRelativeTo(getParent());
        // The write-back below depends on this call blocking, which holds only for a dialog
        // constructed as modal.
        setVisible(true);

        if (result) {
            // The selected entry may be a stored command that the printer no longer lists, because
            // showDialog added it to the list.
            config.setMediaControlCommand((String) cbMediaControlCommand.getSelectedItem());
            // Values stay inside the model bounds: -1000 to 1000 for the moves and 0 to 10 for the
            // scales.
            transformation.setMoveRight((Float) spMoveRight.getValue());
            transformation.setMoveDown((Float) spMoveDown.getValue());
            transformation.setScaleX((Float) spScaleX.getValue());
            transformation.setScaleY((Float) spScaleY.getValue());
        }
    }

    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        panelForm = new javax.swing.JPanel();
        lMediaControlCommand = new javax.swing.JLabel();
        cbMediaControlCommand = new javax.swing.JComboBox<>();
        lMoveRight = new javax.swing.JLabel();
        spMoveRight = new javax.swing.JSpinner();
        lMoveDown = new javax.swing.JLabel();
        spMoveDown = new javax.swing.JSpinner();
        lScaleX = new javax.swing.JLabel();
        spScaleX = new javax.swing.JSpinner();
        lScaleY = new javax.swing.JLabel();
        spScaleY = new javax.swing.JSpinner();
        panelButtons = new javax.swing.JPanel();
        btnOk = new javax.swing.JButton();
        btnCancel = new javax.swing.JButton();

        // Closing the window disposes without setting result, so the config is left untouched.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        java.util.ResourceBundle bundle = java.util.ResourceBundle.getBundle("bundle"); // NOI18N
        setTitle(bundle.getString("mediaControl.ConfigDialog.title")); // NOI18N

        panelForm.setBorder(javax.swing.BorderFactory.createEmptyBorder(10, 10, 10, 10));
        panelForm.setLayout(new java.awt.GridLayout(0, 2, 5, 5));

        lMediaControlCommand.setText(bundle.getString("mediaControl.ConfigDialog.lMediaControlCommand.text")); // NOI18N
        panelForm.add(lMediaControlCommand);
        panelForm.add(cbMediaControlCommand);

        lMoveRight.setText(bundle.getString("mediaControl.ConfigDialog.lMoveRight.text")); // NOI18N
        panelForm.add(lMoveRight);

        // Move spinners run from -1000 to 1000 in steps of 0.5 and hold Float values.
        spMoveRight.setModel(new javax.swing.SpinnerNumberModel(Float.valueOf(0.0f), Float.valueOf(-1000.0f), Float.valueOf(1000.0f), Float.valueOf(0.5f)));
        panelForm.add(spMoveRight);

        lMoveDown.setText(bundle.getString("mediaControl.ConfigDialog.lMoveDown.text")); // NOI18N
        panelForm.add(lMoveDown);

        spMoveDown.setModel(new javax.swing.SpinnerNumberModel(Float.valueOf(0.0f), Float.valueOf(-1000.0f), Float.valueOf(1000.0f), Float.valueOf(0.5f)));
        panelForm.add(spMoveDown);

        lScaleX.setText(bundle.getString("mediaControl.ConfigDialog.lScaleX.text")); // NOI18N
        panelForm.add(lScaleX);

        // Scale spinners run from 0 to 10 in steps of 0.01, so 0 is their lowest value.
        spScaleX.setModel(new javax.swing.SpinnerNumberModel(Float.valueOf(0.0f), Float.valueOf(0.0f), Float.valueOf(10.0f), Float.valueOf(0.01f)));
        panelForm.add(spScaleX);

        lScaleY.setText(bundle.getString("mediaControl.ConfigDialog.lScaleY.text")); // NOI18N
        panelForm.add(lScaleY);

        spScaleY.setModel(new javax.swing.SpinnerNumberModel(Float.valueOf(0.0f), Float.valueOf(0.0f), Float.valueOf(10.0f), Float.valueOf(0.01f)));
        panelForm.add(spScaleY);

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
    private javax.swing.JComboBox<String> cbMediaControlCommand;
    private javax.swing.JLabel lMediaControlCommand;
    private javax.swing.JLabel lMoveDown;
    private javax.swing.JLabel lMoveRight;
    private javax.swing.JLabel lScaleX;
    private javax.swing.JLabel lScaleY;
    private javax.swing.JPanel panelButtons;
    private javax.swing.JPanel panelForm;
    private javax.swing.JSpinner spMoveDown;
    private javax.swing.JSpinner spMoveRight;
    private javax.swing.JSpinner spScaleX;
    private javax.swing.JSpinner spScaleY;
    // End of variables declaration//GEN-END:variables
}
