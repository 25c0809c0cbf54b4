/*
 * Edits an archive folder config through a Swing dialog with a folder field and browse button, a
 * file name pattern field and a clear-folder check box. showDialog loads the three values and
 * blocks while the dialog is shown. It writes them back only if OK set result, so Cancel or
 * closing the window leaves the config untouched. Only a non-blank entry replaces the folder,
 * while the pattern is stored trimmed even when it is empty.
 */
package hu.briletix.pdfterminator.operation.archive.folder;

import java.io.File;

import javax.swing.JFileChooser;

/**
 * Edits an archive folder Config in place: target folder, file name pattern and whether the
 * folder is cleared before the first print.
 */
public class ConfigDialog extends javax.swing.JDialog {

	/**
	 * Written by the OK and Cancel handlers just before dispose and read by showDialog once
	 * setVisible returns. A window closed by its frame keeps whatever value it had.
	 */
	public boolean result = false;

	public ConfigDialog(java.awt.Frame parent, boolean modal) {
		super(parent, modal);
		initComponents();
	}

	/**
	 * Blocks until the dialog is closed; on OK the values are written back into config.
	 */
	public void showDialog(Config config) {
		tfFolder.setText(config.getFolder() == null ? "" : config.getFolder().toString());
		// The pattern goes into the field untrimmed; it is trimmed only when written back.
		tfFileNamePattern.setText(config.getFileNamePattern());
		chClearFolder.setSelected(config.getClearArchiveFolderBeforeFirstPrint());
		pack();
		setLocationRelativeTo(null);
		// For a modal dialog this call blocks until OK, Cancel or the window close disposes it, so
		// the checks below see the final field contents.
		setVisible(true);
		if (result) {
			// getConfigString needs a folder, so a blank entry keeps the previous one.
			if (!tfFolder.getText().trim().isEmpty()) {
				config.setFolder(new File(tfFolder.getText().trim()));
			}
			// Unlike the folder, an empty pattern is not skipped but stored as the empty string.
			config.setFileNamePattern(tfFileNamePattern.getText().trim());
			config.setClearArchiveFolderBeforeFirstPrint(chClearFolder.isSelected());
		}
	}

	@SuppressWarnings("unchecked")
	// <editor-fold defaultstate="collapsed" desc="Generated Code">
	private void initComponents() {

		panelFields = new javax.swing.JPanel();
		lFolder = new javax.swing.JLabel();
		panelFolder = new javax.swing.JPanel();
		tfFolder = new javax.swing.JTextField();
		btnFolder = new javax.swing.JButton();
		lFileNamePattern = new javax.swing.JLabel();
		tfFileNamePattern = new javax.swing.JTextField();
		lClearFolder = new javax.swing.JLabel();
		chClearFolder = new javax.swing.JCheckBox();
		panelButtons = new javax.swing.JPanel();
		btnOk = new javax.swing.JButton();
		btnCancel = new javax.swing.JButton();

		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		java.util.ResourceBundle bundle = java.util.ResourceBundle.getBundle("bundle"); // NOI18N
		setTitle(bundle.getString("archive.folder.ConfigDialog.title")); // NOI18N

		panelFields.setBorder(javax.swing.BorderFactory.createEmptyBorder(10, 10, 10, 10));
		// Zero rows and two columns make each added pair of components one label-and-control row.
		// Adding them in another order would pair labels with the wrong controls.
		panelFields.setLayout(new java.awt.GridLayout(0, 2, 5, 5));

		lFolder.setText(bundle.getString("archive.folder.ConfigDialog.lFolder.text")); // NOI18N
		panelFields.add(lFolder);

		// The folder text field and its browse button share one grid cell through this nested
		// panel.
		panelFolder.setLayout(new java.awt.BorderLayout());
		tfFolder.setColumns(25);
		panelFolder.add(tfFolder, java.awt.BorderLayout.CENTER);
		btnFolder.setText(bundle.getString("ConfigDialog.btnBrowse.text")); // NOI18N
		btnFolder.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				btnFolderActionPerformed(evt);
			}
		});
		panelFolder.add(btnFolder, java.awt.BorderLayout.EAST);
		panelFields.add(panelFolder);

		lFileNamePattern.setText(bundle.getString("archive.folder.ConfigDialog.lFileNamePattern.text")); // NOI18N
		lFileNamePattern.setToolTipText(bundle.getString("archive.folder.ConfigDialog.lFileNamePattern.toolTipText")); // NOI18N
		panelFields.add(lFileNamePattern);
		panelFields.add(tfFileNamePattern);

		lClearFolder.setText(bundle.getString("archive.folder.ConfigDialog.lClearFolder.text")); // NOI18N
		panelFields.add(lClearFolder);
		panelFields.add(chClearFolder);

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

	private void btnFolderActionPerformed(java.awt.event.ActionEvent evt) {
		// The chooser opens at the typed path. An approved choice overwrites the text, and nothing
		// reaches the config until OK.
		JFileChooser chooser = new JFileChooser(tfFolder.getText());
		// Only directories can be chosen, since the chosen path becomes the target folder.
		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
			tfFolder.setText(chooser.getSelectedFile().toString());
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
	private javax.swing.JButton btnFolder;
	private javax.swing.JButton btnOk;
	private javax.swing.JCheckBox chClearFolder;
	private javax.swing.JLabel lClearFolder;
	private javax.swing.JLabel lFileNamePattern;
	private javax.swing.JLabel lFolder;
	private javax.swing.JPanel panelButtons;
	private javax.swing.JPanel panelFields;
	private javax.swing.JPanel panelFolder;
	private javax.swing.JTextField tfFileNamePattern;
	private javax.swing.JTextField tfFolder;
	// End of variables declaration
}
