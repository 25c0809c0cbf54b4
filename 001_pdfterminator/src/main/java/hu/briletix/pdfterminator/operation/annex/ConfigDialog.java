/*
 * Lets the user pick the annex PDF path for an annex Config through a Swing dialog. showDialog
 * copies the current file into the text field, shows the dialog and, after it closes, writes the
 * trimmed text back only when OK set result. The browse button only edits the text field, so
 * nothing reaches the config until OK. An empty entry clears the file to null.
 */
package hu.briletix.pdfterminator.operation.annex;

import java.io.File;

import javax.swing.JFileChooser;

/**
 * Edits the annex PDF of an annex Config in place.
 */
public class ConfigDialog extends javax.swing.JDialog {

	/**
	 * Set by the OK and Cancel handlers and read by showDialog after setVisible returns. Closing
	 * the window by its frame leaves it at its last value, which is false on a new dialog.
	 */
	public boolean result = false;

	public ConfigDialog(java.awt.Frame parent, boolean modal) {
		super(parent, modal);
		initComponents();
	}

	/**
	 * Blocks until the dialog is closed; on OK the value is written back into config.
	 */
	public void showDialog(Config config) {
		// A null file shows as an empty field, which matches the empty-to-null rule applied on OK.
		tfPdfFile.setText(config.getPdfFile() == null ? "" : config.getPdfFile().toString());
		pack();
		setLocationRelativeTo(null);
		// Blocks here only if the dialog was built modal. Otherwise result is read at once and is
		// still false on a new dialog, so nothing is written.
		setVisible(true);
		if (result) {
			// Trimmed, so a field holding only spaces counts as empty and sets the file to null.
			String fileName = tfPdfFile.getText().trim();
			config.setPdfFile(fileName.isEmpty() ? null : new File(fileName));
		}
	}

	@SuppressWarnings("unchecked")
	// <editor-fold defaultstate="collapsed" desc="Generated Code">
	private void initComponents() {

		panelFields = new javax.swing.JPanel();
		lPdfFile = new javax.swing.JLabel();
		tfPdfFile = new javax.swing.JTextField();
		btnPdfFile = new javax.swing.JButton();
		panelButtons = new javax.swing.JPanel();
		btnOk = new javax.swing.JButton();
		btnCancel = new javax.swing.JButton();

		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		java.util.ResourceBundle bundle = java.util.ResourceBundle.getBundle("bundle"); // NOI18N
		setTitle(bundle.getString("annex.ConfigDialog.title")); // NOI18N

		panelFields.setBorder(javax.swing.BorderFactory.createEmptyBorder(10, 10, 10, 10));
		panelFields.setLayout(new java.awt.BorderLayout(5, 5));

		lPdfFile.setText(bundle.getString("annex.ConfigDialog.lPdfFile.text")); // NOI18N
		panelFields.add(lPdfFile, java.awt.BorderLayout.WEST);
		tfPdfFile.setColumns(30);
		panelFields.add(tfPdfFile, java.awt.BorderLayout.CENTER);

		btnPdfFile.setText(bundle.getString("ConfigDialog.btnBrowse.text")); // NOI18N
		btnPdfFile.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				btnPdfFileActionPerformed(evt);
			}
		});
		panelFields.add(btnPdfFile, java.awt.BorderLayout.EAST);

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

	private void btnPdfFileActionPerformed(java.awt.event.ActionEvent evt) {
		// The chooser starts from the text currently typed, and the chosen file's path replaces
		// that text only on Approve.
		JFileChooser chooser = new JFileChooser(tfPdfFile.getText());
		chooser.setFileFilter(new javax.swing.filechooser.FileNameExtensionFilter("PDF", "pdf"));
		if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
			tfPdfFile.setText(chooser.getSelectedFile().toString());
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
	private javax.swing.JButton btnOk;
	private javax.swing.JButton btnPdfFile;
	private javax.swing.JLabel lPdfFile;
	private javax.swing.JPanel panelButtons;
	private javax.swing.JPanel panelFields;
	private javax.swing.JTextField tfPdfFile;
	// End of variables declaration
}
