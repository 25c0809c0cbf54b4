/*
 * Edits the CSV folder path and the case-number field of a ragszam.asp Config through a small
 * Swing form. showDialog fills the text field from the config and the combo box from the field
 * definitions of the job open in JobConfigWizardDialog. It keeps fieldNames index-aligned with the
 * combo items, so a selected index maps back to a field name and not to its visible caption. The
 * OK and Cancel handlers set result and dispose the window. Once setVisible returns, showDialog
 * writes the values back only if result is true, which needs the dialog to have been built modal
 * so that the call blocks.
 */
package hu.briletix.pdfterminator.operation.ragszam.asp;

import hu.briletix.pdfterminator.datasource.DataSourceXml;
import hu.briletix.pdfterminator.datasource.FieldDef;
import hu.briletix.pdfterminator.gui.JobConfigWizardDialog;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JFileChooser;

/**
 * Edits the CSV folder and the case-number field of a ragszam.asp Config in place.
 */
public class ConfigDialog extends javax.swing.JDialog {

    /**
     * Read by showDialog after setVisible returns. It is false unless OK was pressed; closing the
     * window leaves it unchanged.
     */
    public boolean result = false;
    /**
     * Field names, parallel to the captions shown in cbField.
     */
    private final List<String> fieldNames = new ArrayList<>();

    /**
     * Builds the controls only; the combo box stays empty until showDialog fills it.
     */
    public ConfigDialog(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
    }

    /**
     * Blocks until the dialog is closed; on OK the values are written back into config.
     */
    public void showDialog(Config config) {
        tfDirName.setText(config.getDirName());
        // Each definition appends its name to fieldNames and its caption to cbField in the same
        // order, so index i of both refers to the same field.
        for (FieldDef fd : DataSourceXml.getFieldDefList(JobConfigWizardDialog.getInstance().getCurrentJobConfig())) {
            fieldNames.add(fd.getFieldName());
            cbField.addItem(fd.getCaption());
        }
        // A stored name missing from the list is kept selectable as is.
        if (config.getUgyiratszamFieldName() != null && !fieldNames.contains(config.getUgyiratszamFieldName())) {
            // The stored name doubles as its own caption here, because no definition supplies one.
            // For example, fields a and b with stored name x give the items a, b, x.
            fieldNames.add(config.getUgyiratszamFieldName());
            cbField.addItem(config.getUgyiratszamFieldName());
        }
        // In the a, b, x example this selects index 2. A null stored name is not added above, so
        // indexOf gives -1 (unless some definition has a null name), and setSelectedIndex(-1)
        // leaves nothing selected.
        cbField.setSelectedIndex(fieldNames.indexOf(config.getUgyiratszamFieldName()));
        pack();
        setLocationRelativeTo(null);
        // Blocks here until btnOk or btnCancel disposes the window, but only for a modal dialog.
        setVisible(true);
        if (result) {
            // The path is trimmed; an empty field is stored as an empty string.
            config.setDirName(tfDirName.getText().trim());
            // With no selection, null is stored. Otherwise the name at the same index is stored,
            // not the caption shown in the combo.
            config.setUgyiratszamFieldName(cbField.getSelectedIndex() < 0 ? null : fieldNames.get(cbField.getSelectedIndex()));
        }
    }

    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">
    private void initComponents() {

        panelFields = new javax.swing.JPanel();
        lDirName = new javax.swing.JLabel();
        panelDirName = new javax.swing.JPanel();
        tfDirName = new javax.swing.JTextField();
        btnDirName = new javax.swing.JButton();
        lField = new javax.swing.JLabel();
        cbField = new javax.swing.JComboBox<>();
        panelButtons = new javax.swing.JPanel();
        btnOk = new javax.swing.JButton();
        btnCancel = new javax.swing.JButton();

        // A dispose through the window's close button leaves result as it was (false on a fresh
        // dialog), so it acts like Cancel.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        // All texts come from the resource bundle named "bundle"; a missing key throws
        // MissingResourceException while the dialog is being built.
        java.util.ResourceBundle bundle = java.util.ResourceBundle.getBundle("bundle"); // NOI18N
        setTitle(bundle.getString("ragszam.asp.ConfigDialog.title")); // NOI18N

        panelFields.setBorder(javax.swing.BorderFactory.createEmptyBorder(10, 10, 10, 10));
        // Zero rows means any number of rows in two columns, so the components pair up as label
        // then editor, in the order they are added.
        panelFields.setLayout(new java.awt.GridLayout(0, 2, 5, 5));

        lDirName.setText(bundle.getString("ragszam.asp.ConfigDialog.lDirName.text")); // NOI18N
        panelFields.add(lDirName);

        panelDirName.setLayout(new java.awt.BorderLayout());
        tfDirName.setColumns(25);
        panelDirName.add(tfDirName, java.awt.BorderLayout.CENTER);
        btnDirName.setText(bundle.getString("ConfigDialog.btnBrowse.text")); // NOI18N
        btnDirName.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnDirNameActionPerformed(evt);
            }
        });
        panelDirName.add(btnDirName, java.awt.BorderLayout.EAST);
        panelFields.add(panelDirName);

        lField.setText(bundle.getString("ragszam.asp.ConfigDialog.lField.text")); // NOI18N
        panelFields.add(lField);
        panelFields.add(cbField);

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

    private void btnDirNameActionPerformed(java.awt.event.ActionEvent evt) {
        // The chooser starts in the folder currently typed in the field.
        JFileChooser chooser = new JFileChooser(tfDirName.getText());
        // Only folders can be picked, matching what dirName holds.
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
            // If the chooser is cancelled, the typed path is left as it was.
            tfDirName.setText(chooser.getSelectedFile().toString());
        }
    }

    private void btnOkActionPerformed(java.awt.event.ActionEvent evt) {
        result = true;
        dispose();
    }

    private void btnCancelActionPerformed(java.awt.event.ActionEvent evt) {
        result = false;
        dispose();
    }

    // Variables declaration - do not modify
    private javax.swing.JButton btnCancel;
    private javax.swing.JButton btnDirName;
    private javax.swing.JButton btnOk;
    private javax.swing.JComboBox<String> cbField;
    private javax.swing.JLabel lDirName;
    private javax.swing.JLabel lField;
    private javax.swing.JPanel panelButtons;
    private javax.swing.JPanel panelDirName;
    private javax.swing.JPanel panelFields;
    private javax.swing.JTextField tfDirName;
    // End of variables declaration
}
