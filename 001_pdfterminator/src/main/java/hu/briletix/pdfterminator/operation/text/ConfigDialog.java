/*
 * Edits a text Config in place through a two-column Swing form. showDialog fills the field combo
 * with an empty entry plus the captions from DataSourceXml, and the font combo with the names
 * PdfBoxProcessor lists. It loads the text fields, spinners and alignment from the config,
 * substituting Config's defaults for null values. It then shows the dialog and, after setVisible
 * returns, copies every control back into the config only if OK set result. The spinner models
 * limit input: font size runs from 1 to 500 pt, and position and size from 0 to 1000, all in steps
 * of 0.5.
 */
package hu.briletix.pdfterminator.operation.text;

import hu.briletix.pdfterminator.datasource.DataSourceXml;
import hu.briletix.pdfterminator.pdf.PdfBoxProcessor;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Settings of AddTextOperation: literal text or field caption, optional regex replace, font and the
 * text box in mm.
 */
public class ConfigDialog extends javax.swing.JDialog {

    /**
     * True only after OK. showDialog resets it before each show, so a value left from an earlier
     * show does not count.
     */
    public boolean result = false;

    public ConfigDialog(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
    }

    /**
     * Shows the dialog (blocking); on OK the config is updated in place and result is true.
     */
    public void showDialog(Config config) throws IOException {
        // Field captions (system fields, snippets, operation fields); empty entry for "none".
        List<String> captions = new ArrayList<>();
        // The empty first entry means no field. It is also selected when the config has no
        // caption.
        captions.add("");
        captions.addAll(DataSourceXml.getFieldCaptionList());
        // A stored caption that the current lists lack is appended, so it stays selectable and is
        // saved back unchanged on OK.
        if (config.getSnippetName() != null && !captions.contains(config.getSnippetName())) {
            captions.add(config.getSnippetName());
        }
        // The model is replaced rather than appended to, so calling showDialog again does not
        // duplicate entries.
        cbSnippetName.setModel(new javax.swing.DefaultComboBoxModel<>(captions.toArray(new String[0])));
        cbSnippetName.setSelectedItem(config.getSnippetName() != null ? config.getSnippetName() : "");

        // An IOException from listing the fonts propagates out of showDialog before the dialog is
        // shown.
        List<String> fontNames = new PdfBoxProcessor().getFontNames();
        cbFontName.setModel(new javax.swing.DefaultComboBoxModel<>(fontNames.toArray(new String[0])));
        // On a non-editable combo, setSelectedItem ignores a name that is not in the model. In
        // that case the first font, selected when the model was built, stays selected and is what
        // OK stores.
        cbFontName.setSelectedItem(config.getFontName() != null ? config.getFontName() : PdfBoxProcessor.FONT_CALIBRI);

        tfText.setText(config.getText());
        tfRegExpMatch.setText(config.getRegExpMatch());
        tfRegExpReplace.setText(config.getRegExpReplace());
        // Null sizes and positions fall back to the same defaults as Config (12 pt and 0), so a
        // config loaded with missing elements still shows numbers.
        spFontSize.setValue(config.getFontSizeInPoints() != null ? config.getFontSizeInPoints() : 12f);
        spPosX.setValue(config.getPosX() != null ? config.getPosX() : 0f);
        spPosY.setValue(config.getPosY() != null ? config.getPosY() : 0f);
        spWidth.setValue(config.getWidth() != null ? config.getWidth() : 0f);
        spHeight.setValue(config.getHeight() != null ? config.getHeight() : 0f);
        cbTextAlign.setSelectedItem(config.getTextAlign() != null ? config.getTextAlign() : Config.TextAlign.LEFT);

        result = false;
        pack();
        // Centres the dialog on its parent, or on the screen if the parent is null.
        setLocationRelativeTo(getParent());
        // Blocks until the dialog is disposed, but only for a modal dialog.
        setVisible(true);

        if (result) {
            // A blank text field is stored as an empty string, which makes getConfigString show
            // the field caption instead.
            config.setText(tfText.getText());
            // This stores the caption itself; the empty entry stores "" rather than null.
            config.setSnippetName((String) cbSnippetName.getSelectedItem());
            config.setRegExpMatch(tfRegExpMatch.getText());
            config.setRegExpReplace(tfRegExpReplace.getText());
            config.setFontName((String) cbFontName.getSelectedItem());
            // These casts depend on every spinner model holding Float values, as built in
            // initComponents.
            config.setFontSizeInPoints((Float) spFontSize.getValue());
            config.setPosX((Float) spPosX.getValue());
            config.setPosY((Float) spPosY.getValue());
            config.setWidth((Float) spWidth.getValue());
            config.setHeight((Float) spHeight.getValue());
            // The combo model holds the enum constants themselves, so the selected item is a
            // TextAlign.
            config.setTextAlign((Config.TextAlign) cbTextAlign.getSelectedItem());
        }
    }

    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        panelForm = new javax.swing.JPanel();
        lText = new javax.swing.JLabel();
        tfText = new javax.swing.JTextField();
        lSnippetName = new javax.swing.JLabel();
        cbSnippetName = new javax.swing.JComboBox<>();
        lRegExpMatch = new javax.swing.JLabel();
        tfRegExpMatch = new javax.swing.JTextField();
        lRegExpReplace = new javax.swing.JLabel();
        tfRegExpReplace = new javax.swing.JTextField();
        lFontName = new javax.swing.JLabel();
        cbFontName = new javax.swing.JComboBox<>();
        lFontSize = new javax.swing.JLabel();
        spFontSize = new javax.swing.JSpinner();
        lPosX = new javax.swing.JLabel();
        spPosX = new javax.swing.JSpinner();
        lPosY = new javax.swing.JLabel();
        spPosY = new javax.swing.JSpinner();
        lWidth = new javax.swing.JLabel();
        spWidth = new javax.swing.JSpinner();
        lHeight = new javax.swing.JLabel();
        spHeight = new javax.swing.JSpinner();
        lTextAlign = new javax.swing.JLabel();
        cbTextAlign = new javax.swing.JComboBox<>();
        panelButtons = new javax.swing.JPanel();
        btnOk = new javax.swing.JButton();
        btnCancel = new javax.swing.JButton();

        // Closing with the window button disposes the dialog without setting result, so showDialog
        // treats it as Cancel.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        java.util.ResourceBundle bundle = java.util.ResourceBundle.getBundle("bundle"); // NOI18N
        setTitle(bundle.getString("text.ConfigDialog.title")); // NOI18N

        panelForm.setBorder(javax.swing.BorderFactory.createEmptyBorder(10, 10, 10, 10));
        // Two columns, so each label is followed by its editor in add order.
        panelForm.setLayout(new java.awt.GridLayout(0, 2, 5, 5));

        lText.setText(bundle.getString("text.ConfigDialog.lText.text")); // NOI18N
        panelForm.add(lText);

        tfText.setColumns(25);
        panelForm.add(tfText);

        lSnippetName.setText(bundle.getString("text.ConfigDialog.lSnippetName.text")); // NOI18N
        panelForm.add(lSnippetName);
        panelForm.add(cbSnippetName);

        lRegExpMatch.setText(bundle.getString("text.ConfigDialog.lRegExpMatch.text")); // NOI18N
        panelForm.add(lRegExpMatch);
        panelForm.add(tfRegExpMatch);

        lRegExpReplace.setText(bundle.getString("text.ConfigDialog.lRegExpReplace.text")); // NOI18N
        panelForm.add(lRegExpReplace);
        panelForm.add(tfRegExpReplace);

        lFontName.setText(bundle.getString("text.ConfigDialog.lFontName.text")); // NOI18N
        panelForm.add(lFontName);
        panelForm.add(cbFontName);

        lFontSize.setText(bundle.getString("text.ConfigDialog.lFontSize.text")); // NOI18N
        panelForm.add(lFontSize);

        // The arguments are the initial value 12, minimum 1, maximum 500 and step 0.5. All of them
        // are Float, so getValue returns Float.
        spFontSize.setModel(new javax.swing.SpinnerNumberModel(Float.valueOf(12.0f), Float.valueOf(1.0f), Float.valueOf(500.0f), Float.valueOf(0.5f)));
        panelForm.add(spFontSize);

        lPosX.setText(bundle.getString("text.ConfigDialog.lPosX.text")); // NOI18N
        panelForm.add(lPosX);

        // Here the range is 0 to 1000 in steps of 0.5; the same model is used for y, width and
        // height below.
        spPosX.setModel(new javax.swing.SpinnerNumberModel(Float.valueOf(0.0f), Float.valueOf(0.0f), Float.valueOf(1000.0f), Float.valueOf(0.5f)));
        panelForm.add(spPosX);

        lPosY.setText(bundle.getString("text.ConfigDialog.lPosY.text")); // NOI18N
        panelForm.add(lPosY);

        spPosY.setModel(new javax.swing.SpinnerNumberModel(Float.valueOf(0.0f), Float.valueOf(0.0f), Float.valueOf(1000.0f), Float.valueOf(0.5f)));
        panelForm.add(spPosY);

        lWidth.setText(bundle.getString("text.ConfigDialog.lWidth.text")); // NOI18N
        panelForm.add(lWidth);

        spWidth.setModel(new javax.swing.SpinnerNumberModel(Float.valueOf(0.0f), Float.valueOf(0.0f), Float.valueOf(1000.0f), Float.valueOf(0.5f)));
        panelForm.add(spWidth);

        lHeight.setText(bundle.getString("text.ConfigDialog.lHeight.text")); // NOI18N
        panelForm.add(lHeight);

        spHeight.setModel(new javax.swing.SpinnerNumberModel(Float.valueOf(0.0f), Float.valueOf(0.0f), Float.valueOf(1000.0f), Float.valueOf(0.5f)));
        panelForm.add(spHeight);

        lTextAlign.setText(bundle.getString("text.ConfigDialog.lTextAlign.text")); // NOI18N
        panelForm.add(lTextAlign);

        cbTextAlign.setModel(new javax.swing.DefaultComboBoxModel<>(Config.TextAlign.values()));
        panelForm.add(cbTextAlign);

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

        // With left-to-right orientation, PAGE_END is the same place as SOUTH.
        getContentPane().add(panelButtons, java.awt.BorderLayout.PAGE_END);

        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void btnOkActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnOkActionPerformed
        result = true;
        dispose();
    }//GEN-LAST:event_btnOkActionPerformed

    private void btnCancelActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnCancelActionPerformed
        // result stays false, as showDialog set it, so nothing is copied back.
        dispose();
    }//GEN-LAST:event_btnCancelActionPerformed

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton btnCancel;
    private javax.swing.JButton btnOk;
    private javax.swing.JComboBox<String> cbFontName;
    private javax.swing.JComboBox<String> cbSnippetName;
    private javax.swing.JComboBox<Config.TextAlign> cbTextAlign;
    private javax.swing.JLabel lFontName;
    private javax.swing.JLabel lFontSize;
    private javax.swing.JLabel lHeight;
    private javax.swing.JLabel lPosX;
    private javax.swing.JLabel lPosY;
    private javax.swing.JLabel lRegExpMatch;
    private javax.swing.JLabel lRegExpReplace;
    private javax.swing.JLabel lSnippetName;
    private javax.swing.JLabel lText;
    private javax.swing.JLabel lTextAlign;
    private javax.swing.JLabel lWidth;
    private javax.swing.JPanel panelButtons;
    private javax.swing.JPanel panelForm;
    private javax.swing.JSpinner spFontSize;
    private javax.swing.JSpinner spHeight;
    private javax.swing.JSpinner spPosX;
    private javax.swing.JSpinner spPosY;
    private javax.swing.JSpinner spWidth;
    private javax.swing.JTextField tfRegExpMatch;
    private javax.swing.JTextField tfRegExpReplace;
    private javax.swing.JTextField tfText;
    // End of variables declaration//GEN-END:variables
}
