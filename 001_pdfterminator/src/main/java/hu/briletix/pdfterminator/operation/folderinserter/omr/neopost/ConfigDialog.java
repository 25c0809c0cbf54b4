/*
 * Lets the user edit how OMR marks are printed for a Neopost folder-inserter: whether they are
 * printed, machine, OMR and folding type, which optional marks are used, the feeders, and the
 * position and geometry of the marks in mm. showDialog keeps the Config in a field, fills the
 * controls from it and blocks while the modal dialog is open. The OK handler itself copies every
 * control into that Config before it disposes the dialog, so once showDialog returns the changes
 * are already in place. Cancel or closing the window only disposes the dialog, which leaves the
 * Config untouched. Three separate sequence flags of the Config are edited through one combo box,
 * so after OK at most one of them is true.
 */
package hu.briletix.pdfterminator.operation.folderinserter.omr.neopost;

/**
 * Settings of OmrOperationNeopost. On OK the given Config is changed in place. The three sequence
 * marks are one exclusive choice, as drawOnPage allows at most one of them.
 */
public class ConfigDialog extends javax.swing.JDialog {

	/**
	 * Set to true only by the OK handler, after the Config has been updated; Cancel does not
	 * change it, so callers can read it after showDialog returns to learn whether anything was
	 * saved.
	 */
	public boolean result = false;
	/**
	 * The Config being edited. showDialog sets it before the dialog becomes visible, so the OK
	 * handler always has a target to write into.
	 */
	private Config config;

	/**
	 * Must be modal for showDialog to block until the user has chosen OK or Cancel.
	 */
	public ConfigDialog(java.awt.Frame parent, boolean modal) {
		super(parent, modal);
		initComponents();
	}

	/**
	 * Fills the controls from the config and blocks until the dialog is closed.
	 */
	public void showDialog(Config config) {
		// Stored first so the OK handler writes into the same object the caller passed in.
		this.config = config;
		// Each getter here is unboxed or dereferenced without a null check, so every value must be
		// present in the Config before the dialog opens.
		chPrint.setSelected(config.getPrint());
		// The combos hold the enum constants themselves, so setSelectedItem finds the Config value
		// by equality.
		cbMachineType.setSelectedItem(config.getMachineType());
		cbOmrType.setSelectedItem(config.getOmrType());
		cbFoldingType.setSelectedItem(config.getFoldingType());
		chUseDivertMark.setSelected(config.getUseDivertMark());
		chUseStopMark.setSelected(config.getUseStopMark());
		chUseSelectiveFeedMark.setSelected(config.getUseSelectiveFeedMark());
		// index 0 is no sequence mark, 1..3 the sequence mark used
		cbSequenceMark.setSelectedIndex(config.getUseSequence1Mark() ? 1 : config.getUseSequence2Mark() ? 2 : config.getUseSequence3Mark() ? 3 : 0);
		chUseParityMark.setSelected(config.getUseParityMark());
		chUseSafetyMark.setSelected(config.getUseSafetyMark());
		chShowCaption.setSelected(config.isShowCaption());
		chFeed1.setSelected(config.getFeed1());
		chFeed2.setSelected(config.getFeed2());
		chFeed3.setSelected(config.getFeed3());
		// Values are widened to double because every geometry spinner uses a double
		// SpinnerNumberModel.
		spPosX.setValue(config.getPosX().doubleValue());
		spPosY.setValue(config.getPosY().doubleValue());
		spLeadingClearZone.setValue(config.getLeadingClearZone().doubleValue());
		spTrailingClearZone.setValue(config.getTrailingClearZone().doubleValue());
		spLineDistance.setValue(config.getLineDistance().doubleValue());
		spLineWidth.setValue(config.getLineWidth().doubleValue());
		spMarkWidth.setValue(config.getMarkWidth().doubleValue());
		spFirstMarkFromLabel.setValue(config.getFirstMarkFromLabel().doubleValue());
		pack();
		setLocationRelativeTo(null);
		// Returns once OK or Cancel has disposed the dialog; by then OK has already written into
		// config.
		setVisible(true);
	}

	/**
	 * This method is called from within the constructor to initialize the form.
	 */
	@SuppressWarnings("unchecked")
	// <editor-fold defaultstate="collapsed" desc="Generated Code">
	private void initComponents() {

		panelFields = new javax.swing.JPanel();
		lPrint = new javax.swing.JLabel();
		chPrint = new javax.swing.JCheckBox();
		lMachineType = new javax.swing.JLabel();
		cbMachineType = new javax.swing.JComboBox<>();
		lOmrType = new javax.swing.JLabel();
		cbOmrType = new javax.swing.JComboBox<>();
		lFoldingType = new javax.swing.JLabel();
		cbFoldingType = new javax.swing.JComboBox<>();
		lUseDivertMark = new javax.swing.JLabel();
		chUseDivertMark = new javax.swing.JCheckBox();
		lUseStopMark = new javax.swing.JLabel();
		chUseStopMark = new javax.swing.JCheckBox();
		lUseSelectiveFeedMark = new javax.swing.JLabel();
		chUseSelectiveFeedMark = new javax.swing.JCheckBox();
		lSequenceMark = new javax.swing.JLabel();
		cbSequenceMark = new javax.swing.JComboBox<>();
		lUseParityMark = new javax.swing.JLabel();
		chUseParityMark = new javax.swing.JCheckBox();
		lUseSafetyMark = new javax.swing.JLabel();
		chUseSafetyMark = new javax.swing.JCheckBox();
		lShowCaption = new javax.swing.JLabel();
		chShowCaption = new javax.swing.JCheckBox();
		lFeed = new javax.swing.JLabel();
		panelFeed = new javax.swing.JPanel();
		chFeed1 = new javax.swing.JCheckBox();
		chFeed2 = new javax.swing.JCheckBox();
		chFeed3 = new javax.swing.JCheckBox();
		lPosX = new javax.swing.JLabel();
		spPosX = new javax.swing.JSpinner();
		lPosY = new javax.swing.JLabel();
		spPosY = new javax.swing.JSpinner();
		lLeadingClearZone = new javax.swing.JLabel();
		spLeadingClearZone = new javax.swing.JSpinner();
		lTrailingClearZone = new javax.swing.JLabel();
		spTrailingClearZone = new javax.swing.JSpinner();
		lLineDistance = new javax.swing.JLabel();
		spLineDistance = new javax.swing.JSpinner();
		lLineWidth = new javax.swing.JLabel();
		spLineWidth = new javax.swing.JSpinner();
		lMarkWidth = new javax.swing.JLabel();
		spMarkWidth = new javax.swing.JSpinner();
		lFirstMarkFromLabel = new javax.swing.JLabel();
		spFirstMarkFromLabel = new javax.swing.JSpinner();
		panelButtons = new javax.swing.JPanel();
		btnOk = new javax.swing.JButton();
		btnCancel = new javax.swing.JButton();

		// Closing with the frame button disposes the dialog without running the OK handler, so it
		// acts like Cancel.
		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		// Texts come from the "bundle" resource; a missing key throws MissingResourceException
		// while the dialog is being built.
		java.util.ResourceBundle bundle = java.util.ResourceBundle.getBundle("bundle"); // NOI18N
		setTitle(bundle.getString("folderinserter.omr.neopost.ConfigDialog.title")); // NOI18N

		panelFields.setBorder(javax.swing.BorderFactory.createEmptyBorder(10, 10, 10, 10));
		// Two columns, label then control; the gaps are 8 px horizontal and 4 px vertical.
		panelFields.setLayout(new java.awt.GridLayout(0, 2, 8, 4));

		lPrint.setText(bundle.getString("folderinserter.omr.ConfigDialog.lPrint.text")); // NOI18N
		panelFields.add(lPrint);
		panelFields.add(chPrint);

		lMachineType.setText(bundle.getString("folderinserter.omr.ConfigDialog.lMachineType.text")); // NOI18N
		panelFields.add(lMachineType);

		cbMachineType.setModel(new javax.swing.DefaultComboBoxModel<>(Config.MachineType.values()));
		panelFields.add(cbMachineType);

		lOmrType.setText(bundle.getString("folderinserter.omr.ConfigDialog.lOmrType.text")); // NOI18N
		panelFields.add(lOmrType);

		cbOmrType.setModel(new javax.swing.DefaultComboBoxModel<>(Config.OmrType.values()));
		panelFields.add(cbOmrType);

		lFoldingType.setText(bundle.getString("folderinserter.omr.ConfigDialog.lFoldingType.text")); // NOI18N
		panelFields.add(lFoldingType);

		cbFoldingType.setModel(new javax.swing.DefaultComboBoxModel<>(Config.FoldingType.values()));
		panelFields.add(cbFoldingType);

		lUseDivertMark.setText(bundle.getString("folderinserter.omr.neopost.ConfigDialog.lUseDivertMark.text")); // NOI18N
		panelFields.add(lUseDivertMark);
		panelFields.add(chUseDivertMark);

		lUseStopMark.setText(bundle.getString("folderinserter.omr.neopost.ConfigDialog.lUseStopMark.text")); // NOI18N
		panelFields.add(lUseStopMark);
		panelFields.add(chUseStopMark);

		lUseSelectiveFeedMark.setText(bundle.getString("folderinserter.omr.neopost.ConfigDialog.lUseSelectiveFeedMark.text")); // NOI18N
		panelFields.add(lUseSelectiveFeedMark);
		panelFields.add(chUseSelectiveFeedMark);

		lSequenceMark.setText(bundle.getString("folderinserter.omr.neopost.ConfigDialog.lSequenceMark.text")); // NOI18N
		panelFields.add(lSequenceMark);

		// Row 0 is a localized "none" text and rows 1 to 3 are plain numbers. showDialog and the
		// OK handler use only the selected index, so the texts can change but the order of the
		// rows must not.
		cbSequenceMark.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] { bundle.getString("folderinserter.omr.neopost.ConfigDialog.sequenceMark.none"), "1", "2", "3" }));
		panelFields.add(cbSequenceMark);

		lUseParityMark.setText(bundle.getString("folderinserter.omr.neopost.ConfigDialog.lUseParityMark.text")); // NOI18N
		panelFields.add(lUseParityMark);
		panelFields.add(chUseParityMark);

		lUseSafetyMark.setText(bundle.getString("folderinserter.omr.neopost.ConfigDialog.lUseSafetyMark.text")); // NOI18N
		panelFields.add(lUseSafetyMark);
		panelFields.add(chUseSafetyMark);

		lShowCaption.setText(bundle.getString("folderinserter.omr.ConfigDialog.lShowCaption.text")); // NOI18N
		panelFields.add(lShowCaption);
		panelFields.add(chShowCaption);

		lFeed.setText(bundle.getString("folderinserter.omr.neopost.ConfigDialog.lFeed.text")); // NOI18N
		panelFields.add(lFeed);

		// The three feeder boxes share one grid cell, laid out left to right without gaps.
		panelFeed.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 0, 0));

		chFeed1.setText("1");
		panelFeed.add(chFeed1);

		chFeed2.setText("2");
		panelFeed.add(chFeed2);

		chFeed3.setText("3");
		panelFeed.add(chFeed3);

		panelFields.add(panelFeed);

		lPosX.setText(bundle.getString("folderinserter.omr.ConfigDialog.lPosX.text")); // NOI18N
		panelFields.add(lPosX);

		// Every geometry spinner starts at 0 with a range of 0 to 1000; showDialog replaces the
		// start value with the Config value before the dialog is shown.
		spPosX.setModel(new javax.swing.SpinnerNumberModel(0.0d, 0.0d, 1000.0d, 0.1d));
		panelFields.add(spPosX);

		lPosY.setText(bundle.getString("folderinserter.omr.ConfigDialog.lPosY.text")); // NOI18N
		panelFields.add(lPosY);

		spPosY.setModel(new javax.swing.SpinnerNumberModel(0.0d, 0.0d, 1000.0d, 0.1d));
		panelFields.add(spPosY);

		lLeadingClearZone.setText(bundle.getString("folderinserter.omr.ConfigDialog.lLeadingClearZone.text")); // NOI18N
		panelFields.add(lLeadingClearZone);

		spLeadingClearZone.setModel(new javax.swing.SpinnerNumberModel(0.0d, 0.0d, 1000.0d, 0.1d));
		panelFields.add(spLeadingClearZone);

		lTrailingClearZone.setText(bundle.getString("folderinserter.omr.ConfigDialog.lTrailingClearZone.text")); // NOI18N
		panelFields.add(lTrailingClearZone);

		spTrailingClearZone.setModel(new javax.swing.SpinnerNumberModel(0.0d, 0.0d, 1000.0d, 0.1d));
		panelFields.add(spTrailingClearZone);

		lLineDistance.setText(bundle.getString("folderinserter.omr.ConfigDialog.lLineDistance.text")); // NOI18N
		panelFields.add(lLineDistance);

		// Line distance uses a finer 0.01 step; the other geometry spinners step by 0.1.
		spLineDistance.setModel(new javax.swing.SpinnerNumberModel(0.0d, 0.0d, 1000.0d, 0.01d));
		panelFields.add(spLineDistance);

		lLineWidth.setText(bundle.getString("folderinserter.omr.ConfigDialog.lLineWidth.text")); // NOI18N
		panelFields.add(lLineWidth);

		spLineWidth.setModel(new javax.swing.SpinnerNumberModel(0.0d, 0.0d, 1000.0d, 0.1d));
		panelFields.add(spLineWidth);

		lMarkWidth.setText(bundle.getString("folderinserter.omr.ConfigDialog.lMarkWidth.text")); // NOI18N
		panelFields.add(lMarkWidth);

		spMarkWidth.setModel(new javax.swing.SpinnerNumberModel(0.0d, 0.0d, 1000.0d, 0.1d));
		panelFields.add(spMarkWidth);

		lFirstMarkFromLabel.setText(bundle.getString("folderinserter.omr.ConfigDialog.lFirstMarkFromLabel.text")); // NOI18N
		panelFields.add(lFirstMarkFromLabel);

		spFirstMarkFromLabel.setModel(new javax.swing.SpinnerNumberModel(0.0d, 0.0d, 1000.0d, 0.1d));
		panelFields.add(spFirstMarkFromLabel);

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
		// Every control is copied into the shared config before dispose, so the caller of
		// showDialog sees the new values as soon as setVisible returns.
		config.setPrint(chPrint.isSelected());
		config.setMachineType((Config.MachineType) cbMachineType.getSelectedItem());
		config.setOmrType((Config.OmrType) cbOmrType.getSelectedItem());
		config.setFoldingType((Config.FoldingType) cbFoldingType.getSelectedItem());
		config.setUseDivertMark(chUseDivertMark.isSelected());
		config.setUseStopMark(chUseStopMark.isSelected());
		config.setUseSelectiveFeedMark(chUseSelectiveFeedMark.isSelected());
		// Each flag is true only for its own index, and index 0 clears all three; for example,
		// index 2 gives false, true, false.
		config.setUseSequence1Mark(cbSequenceMark.getSelectedIndex() == 1);
		config.setUseSequence2Mark(cbSequenceMark.getSelectedIndex() == 2);
		config.setUseSequence3Mark(cbSequenceMark.getSelectedIndex() == 3);
		config.setUseParityMark(chUseParityMark.isSelected());
		config.setUseSafetyMark(chUseSafetyMark.isSelected());
		config.setShowCaption(chShowCaption.isSelected());
		config.setFeed1(chFeed1.isSelected());
		config.setFeed2(chFeed2.isSelected());
		config.setFeed3(chFeed3.isSelected());
		// Spinner values are Doubles narrowed to float for Config; for example, 12.3 is stored as
		// the nearest float to 12.3.
		config.setPosX(((Number) spPosX.getValue()).floatValue());
		config.setPosY(((Number) spPosY.getValue()).floatValue());
		config.setLeadingClearZone(((Number) spLeadingClearZone.getValue()).floatValue());
		config.setTrailingClearZone(((Number) spTrailingClearZone.getValue()).floatValue());
		config.setLineDistance(((Number) spLineDistance.getValue()).floatValue());
		config.setLineWidth(((Number) spLineWidth.getValue()).floatValue());
		config.setMarkWidth(((Number) spMarkWidth.getValue()).floatValue());
		config.setFirstMarkFromLabel(((Number) spFirstMarkFromLabel.getValue()).floatValue());
		// result is set only after every value is written, so a true result always means a fully
		// updated Config.
		result = true;
		dispose();
	}

	private void btnCancelActionPerformed(java.awt.event.ActionEvent evt) {
		// Neither config nor result changes here, so the caller's Config keeps its earlier values.
		dispose();
	}

	// Variables declaration - do not modify
	private javax.swing.JButton btnCancel;
	private javax.swing.JButton btnOk;
	private javax.swing.JComboBox<Config.FoldingType> cbFoldingType;
	private javax.swing.JComboBox<Config.MachineType> cbMachineType;
	private javax.swing.JComboBox<Config.OmrType> cbOmrType;
	/**
	 * It holds display strings, not enum values; only the selected index has meaning.
	 */
	private javax.swing.JComboBox<String> cbSequenceMark;
	private javax.swing.JCheckBox chFeed1;
	private javax.swing.JCheckBox chFeed2;
	private javax.swing.JCheckBox chFeed3;
	private javax.swing.JCheckBox chPrint;
	private javax.swing.JCheckBox chShowCaption;
	private javax.swing.JCheckBox chUseDivertMark;
	private javax.swing.JCheckBox chUseParityMark;
	private javax.swing.JCheckBox chUseSafetyMark;
	private javax.swing.JCheckBox chUseSelectiveFeedMark;
	private javax.swing.JCheckBox chUseStopMark;
	/**
	 * Label of the grid row that holds the three feeder check boxes.
	 */
	private javax.swing.JLabel lFeed;
	private javax.swing.JLabel lFirstMarkFromLabel;
	private javax.swing.JLabel lFoldingType;
	private javax.swing.JLabel lLeadingClearZone;
	private javax.swing.JLabel lLineDistance;
	private javax.swing.JLabel lLineWidth;
	private javax.swing.JLabel lMachineType;
	private javax.swing.JLabel lMarkWidth;
	private javax.swing.JLabel lOmrType;
	private javax.swing.JLabel lPosX;
	private javax.swing.JLabel lPosY;
	private javax.swing.JLabel lPrint;
	private javax.swing.JLabel lSequenceMark;
	private javax.swing.JLabel lShowCaption;
	private javax.swing.JLabel lTrailingClearZone;
	private javax.swing.JLabel lUseDivertMark;
	private javax.swing.JLabel lUseParityMark;
	private javax.swing.JLabel lUseSafetyMark;
	private javax.swing.JLabel lUseSelectiveFeedMark;
	private javax.swing.JLabel lUseStopMark;
	private javax.swing.JPanel panelButtons;
	/**
	 * Holds chFeed1 to chFeed3 so that they take up a single grid cell.
	 */
	private javax.swing.JPanel panelFeed;
	private javax.swing.JPanel panelFields;
	private javax.swing.JSpinner spFirstMarkFromLabel;
	private javax.swing.JSpinner spLeadingClearZone;
	private javax.swing.JSpinner spLineDistance;
	private javax.swing.JSpinner spLineWidth;
	private javax.swing.JSpinner spMarkWidth;
	private javax.swing.JSpinner spPosX;
	private javax.swing.JSpinner spPosY;
	private javax.swing.JSpinner spTrailingClearZone;
	// End of variables declaration
}
