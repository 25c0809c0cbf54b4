/*
 * Edits a barcode Config through a Swing dialog with two combo boxes and four spinners. showDialog
 * fills the combo boxes with the barcode config names from ConfigBarcode4J and the field captions
 * from DataSourceXml, and selects the stored values, adding them when absent. It loads the
 * numbers, reading null as 0, then blocks until the dialog closes. Only when OK set result does it
 * copy every control back; Cancel or a window close leaves the config as it was.
 */
package hu.briletix.pdfterminator.operation.barcode;

import hu.briletix.pdfterminator.datasource.DataSourceXml;

import javax.xml.xpath.XPathExpressionException;

/**
 * Edits a barcode Config in place (shared by AddBarcodeOperation and AddRagszamBarcodeOperation):
 * barcode4j config name, field caption, position and size in mm.
 */
public class ConfigDialog extends javax.swing.JDialog {

	/**
	 * Set by the two button handlers and read by showDialog after setVisible returns; on a fresh
	 * dialog it stays false unless OK is pressed.
	 */
	public boolean result = false;

	public ConfigDialog(java.awt.Frame parent, boolean modal) {
		super(parent, modal);
		initComponents();
	}

	/**
	 * Blocks until the dialog is closed; on OK the values are written back into config.
	 */
	public void showDialog(Config config) throws XPathExpressionException {
		// The combo boxes start empty from initComponents, so these lists are the only choices
		// apart from a stored value that select adds.
		for (String name : ConfigBarcode4J.getConfigNames()) {
			cbBarcodeConfigName.addItem(name);
		}
		// The field is stored by caption; this list also holds captions added by operations
		// (e.g. the ragszam field).
		for (String caption : DataSourceXml.getFieldCaptionList()) {
			cbFieldName.addItem(caption);
		}
		select(cbBarcodeConfigName, config.getBarcodeConfigName());
		select(cbFieldName, config.getFieldName());
		// A null stored value shows as 0, the spinners' minimum. On OK that 0 is written back, so
		// a null does not survive an accepted edit.
		spPosX.setValue(config.getPosX() == null ? 0 : config.getPosX());
		spPosY.setValue(config.getPosY() == null ? 0 : config.getPosY());
		spWidth.setValue(config.getWidth() == null ? 0 : config.getWidth());
		spHeight.setValue(config.getHeight() == null ? 0 : config.getHeight());
		pack();
		setLocationRelativeTo(null);
		setVisible(true);
		if (result) {
			// When nothing was stored, the combo box keeps the first added item selected, so OK
			// saves that item; only an empty list gives null.
			config.setBarcodeConfigName((String) cbBarcodeConfigName.getSelectedItem());
			config.setFieldName((String) cbFieldName.getSelectedItem());
			// The casts hold because each spinner uses an integer SpinnerNumberModel, whose values
			// are Integers.
			config.setPosX((Integer) spPosX.getValue());
			config.setPosY((Integer) spPosY.getValue());
			config.setWidth((Integer) spWidth.getValue());
			config.setHeight((Integer) spHeight.getValue());
		}
	}

	/**
	 * Selects value, adding it first if the list does not hold it.
	 */
	private static void select(javax.swing.JComboBox<String> combo, String value) {
		// A null stored value leaves the combo box's default selection, the first added item.
		if (value == null) {
			return;
		}
		// The cast relies on the default model of a JComboBox built with no arguments. getIndexOf
		// compares with equals, so a stored name equal to a listed one is not added twice.
		if (((javax.swing.DefaultComboBoxModel<String>) combo.getModel()).getIndexOf(value) < 0) {
			// A value that is no longer offered, such as a removed config name, stays selectable,
			// so pressing OK does not replace it without notice.
			combo.addItem(value);
		}
		combo.setSelectedItem(value);
	}

	@SuppressWarnings("unchecked")
	// <editor-fold defaultstate="collapsed" desc="Generated Code">
	private void initComponents() {

		panelFields = new javax.swing.JPanel();
		lBarcodeConfigName = new javax.swing.JLabel();
		cbBarcodeConfigName = new javax.swing.JComboBox<>();
		lFieldName = new javax.swing.JLabel();
		cbFieldName = new javax.swing.JComboBox<>();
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

		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		java.util.ResourceBundle bundle = java.util.ResourceBundle.getBundle("bundle"); // NOI18N
		setTitle(bundle.getString("barcode.ConfigDialog.title")); // NOI18N

		panelFields.setBorder(javax.swing.BorderFactory.createEmptyBorder(10, 10, 10, 10));
		// Zero rows and two columns place each label and its control on one row, in the order they
		// are added.
		panelFields.setLayout(new java.awt.GridLayout(0, 2, 5, 5));

		lBarcodeConfigName.setText(bundle.getString("barcode.ConfigDialog.lBarcodeConfigName.text")); // NOI18N
		panelFields.add(lBarcodeConfigName);
		panelFields.add(cbBarcodeConfigName);

		lFieldName.setText(bundle.getString("barcode.ConfigDialog.lFieldName.text")); // NOI18N
		panelFields.add(lFieldName);
		panelFields.add(cbFieldName);

		lPosX.setText(bundle.getString("ConfigDialog.lPosX.text")); // NOI18N
		panelFields.add(lPosX);
		// Ranges from 0 to 1000 mm in steps of 1 with Integer values, the same for all four
		// spinners.
		spPosX.setModel(new javax.swing.SpinnerNumberModel(0, 0, 1000, 1));
		panelFields.add(spPosX);

		lPosY.setText(bundle.getString("ConfigDialog.lPosY.text")); // NOI18N
		panelFields.add(lPosY);
		spPosY.setModel(new javax.swing.SpinnerNumberModel(0, 0, 1000, 1));
		panelFields.add(spPosY);

		lWidth.setText(bundle.getString("ConfigDialog.lWidth.text")); // NOI18N
		panelFields.add(lWidth);
		spWidth.setModel(new javax.swing.SpinnerNumberModel(0, 0, 1000, 1));
		panelFields.add(spWidth);

		lHeight.setText(bundle.getString("ConfigDialog.lHeight.text")); // NOI18N
		panelFields.add(lHeight);
		spHeight.setModel(new javax.swing.SpinnerNumberModel(0, 0, 1000, 1));
		panelFields.add(spHeight);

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
		result = false;
		dispose();
	}

	// Variables declaration - do not modify
	private javax.swing.JButton btnCancel;
	private javax.swing.JButton btnOk;
	private javax.swing.JComboBox<String> cbBarcodeConfigName;
	private javax.swing.JComboBox<String> cbFieldName;
	private javax.swing.JLabel lBarcodeConfigName;
	private javax.swing.JLabel lFieldName;
	private javax.swing.JLabel lHeight;
	private javax.swing.JLabel lPosX;
	private javax.swing.JLabel lPosY;
	private javax.swing.JLabel lWidth;
	private javax.swing.JPanel panelButtons;
	private javax.swing.JPanel panelFields;
	private javax.swing.JSpinner spHeight;
	private javax.swing.JSpinner spPosX;
	private javax.swing.JSpinner spPosY;
	private javax.swing.JSpinner spWidth;
	// End of variables declaration
}
