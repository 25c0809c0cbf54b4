/*
 * Lets the user choose where a CSV export is written and which data source fields become its
 * columns, in what order. showDialog copies the Config into the controls, shows the dialog modally
 * and, after it closes, writes the values back only if the OK handler set result. The field list
 * comes from DataSourceXml for the job currently open in JobConfigWizardDialog. Because the list
 * shows captions, fieldNames maps each list row back to the field name that is stored.
 */
package hu.briletix.pdfterminator.operation.export.csv;

import hu.briletix.pdfterminator.datasource.DataSourceXml;
import hu.briletix.pdfterminator.datasource.FieldDef;
import hu.briletix.pdfterminator.gui.JobConfigWizardDialog;

import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JFileChooser;

/**
 * Edits a CSV export Config in place: folder, file name and the exported fields. The fields
 * already configured are listed first, in their order, so the column order is kept.
 */
public class ConfigDialog extends javax.swing.JDialog {

    /**
     * Set by the OK and Cancel handlers before they dispose the dialog, and read by showDialog
     * once setVisible returns.
     */
    public boolean result = false;
    /**
     * Field names, parallel to the captions shown in listFields.
     */
    private final List<String> fieldNames = new ArrayList<>();

    /**
     * showDialog depends on modal being true: a modeless dialog returns from setVisible at once,
     * while result is still false, so nothing would be written back.
     */
    public ConfigDialog(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
    }

    /**
     * Blocks until the dialog is closed; on OK the values are written back into config.
     */
    public void showDialog(Config config) {
        tfFolderName.setText(config.getFolderName());
        tfFileName.setText(config.getFileName());
        // These are the field definitions of the job being edited in the wizard; the field name is
        // the key that is stored, and the caption is what the user sees.
        List<FieldDef> fieldDefList = DataSourceXml.getFieldDefList(JobConfigWizardDialog.getInstance().getCurrentJobConfig());
        DefaultListModel<String> model = new DefaultListModel<>();
        // A null list counts as no configured fields, so every field is then listed unselected in
        // data source order.
        List<String> selected = config.getFieldNameList() == null ? new ArrayList<>() : config.getFieldNameList();
        for (String name : selected) {
            // A configured name with no matching definition is still listed, under its raw name,
            // so it stays selected and is saved again unless the user deselects it.
            FieldDef fd = fieldDefList.stream().filter(f -> f.getFieldName().equals(name)).findFirst().orElse(null);
            fieldNames.add(name);
            model.addElement(fd == null ? name : fd.getCaption());
        }
        // The remaining fields follow in data source order, unselected; contains() skips names
        // already added from the config, so such a field is not listed twice.
        for (FieldDef fd : fieldDefList) {
            if (!fieldNames.contains(fd.getFieldName())) {
                fieldNames.add(fd.getFieldName());
                model.addElement(fd.getCaption());
            }
        }
        listFields.setModel(model);
        // The configured fields fill rows 0 to n-1, so one interval selects exactly them; for
        // example, three configured fields select rows 0 to 2. The call is skipped when the list
        // is empty, because the end index would be -1.
        if (!selected.isEmpty()) {
            listFields.setSelectionInterval(0, selected.size() - 1);
        }
        pack();
        setLocationRelativeTo(null);
        // Blocks here while the modal dialog is open; OK or Cancel disposes it, and control
        // returns with result set.
        setVisible(true);
        if (result) {
            // Folder and file name are trimmed so that spaces typed around them are not saved.
            config.setFolderName(tfFolderName.getText().trim());
            config.setFileName(tfFileName.getText().trim());
            List<String> names = new ArrayList<>();
            // getSelectedIndices returns rows in ascending order, so the columns follow list
            // order, not click order. Each row index is also the index into fieldNames, which
            // turns it back into a field name.
            for (int i : listFields.getSelectedIndices()) {
                names.add(fieldNames.get(i));
            }
            config.setFieldNameList(names);
        }
    }

    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">
    private void initComponents() {

        panelFields = new javax.swing.JPanel();
        lFolderName = new javax.swing.JLabel();
        panelFolderName = new javax.swing.JPanel();
        tfFolderName = new javax.swing.JTextField();
        btnFolderName = new javax.swing.JButton();
        lFileName = new javax.swing.JLabel();
        tfFileName = new javax.swing.JTextField();
        lFields = new javax.swing.JLabel();
        scrollFields = new javax.swing.JScrollPane();
        listFields = new javax.swing.JList<>();
        panelButtons = new javax.swing.JPanel();
        btnOk = new javax.swing.JButton();
        btnCancel = new javax.swing.JButton();

        // Closing the window with its frame button only disposes the dialog and leaves result as
        // it is; on a new dialog that is false, so it acts like Cancel.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        // All texts come from the "bundle" resource; a missing key throws MissingResourceException
        // while the dialog is being built.
        java.util.ResourceBundle bundle = java.util.ResourceBundle.getBundle("bundle"); // NOI18N
        setTitle(bundle.getString("export.csv.ConfigDialog.title")); // NOI18N

        panelFields.setBorder(javax.swing.BorderFactory.createEmptyBorder(10, 10, 10, 10));
        // Two columns, label then control, with as many rows as there are pairs.
        panelFields.setLayout(new java.awt.GridLayout(0, 2, 5, 5));

        lFolderName.setText(bundle.getString("export.csv.ConfigDialog.lFolderName.text")); // NOI18N
        panelFields.add(lFolderName);

        panelFolderName.setLayout(new java.awt.BorderLayout());
        tfFolderName.setColumns(25);
        panelFolderName.add(tfFolderName, java.awt.BorderLayout.CENTER);
        btnFolderName.setText(bundle.getString("ConfigDialog.btnBrowse.text")); // NOI18N
        btnFolderName.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnFolderNameActionPerformed(evt);
            }
        });
        panelFolderName.add(btnFolderName, java.awt.BorderLayout.EAST);
        panelFields.add(panelFolderName);

        lFileName.setText(bundle.getString("export.csv.ConfigDialog.lFileName.text")); // NOI18N
        panelFields.add(lFileName);
        panelFields.add(tfFileName);

        lFields.setText(bundle.getString("export.csv.ConfigDialog.lFields.text")); // NOI18N
        panelFields.add(lFields);

        getContentPane().add(panelFields, java.awt.BorderLayout.NORTH);

        scrollFields.setBorder(javax.swing.BorderFactory.createCompoundBorder(javax.swing.BorderFactory.createEmptyBorder(0, 10, 0, 10), scrollFields.getBorder()));
        scrollFields.setPreferredSize(new java.awt.Dimension(400, 200));
        // Any subset of rows can be selected, not only one contiguous range.
        listFields.setSelectionMode(javax.swing.ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        scrollFields.setViewportView(listFields);

        getContentPane().add(scrollFields, java.awt.BorderLayout.CENTER);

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

    private void btnFolderNameActionPerformed(java.awt.event.ActionEvent evt) {
        // The chooser opens in the folder currently typed and allows directories only; the text
        // field changes only when the choice is approved.
        JFileChooser chooser = new JFileChooser(tfFolderName.getText());
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
            tfFolderName.setText(chooser.getSelectedFile().toString());
        }
    }

    private void btnOkActionPerformed(java.awt.event.ActionEvent evt) {
        // result must be set before dispose so that showDialog sees it when setVisible returns.
        result = true;
        dispose();
    }

    private void btnCancelActionPerformed(java.awt.event.ActionEvent evt) {
        result = false;
        dispose();
    }

    // Variables declaration - do not modify
    private javax.swing.JButton btnCancel;
    private javax.swing.JButton btnFolderName;
    private javax.swing.JButton btnOk;
    private javax.swing.JLabel lFields;
    private javax.swing.JLabel lFileName;
    private javax.swing.JLabel lFolderName;
    private javax.swing.JList<String> listFields;
    private javax.swing.JPanel panelButtons;
    private javax.swing.JPanel panelFields;
    private javax.swing.JPanel panelFolderName;
    private javax.swing.JScrollPane scrollFields;
    private javax.swing.JTextField tfFileName;
    private javax.swing.JTextField tfFolderName;
    // End of variables declaration
}
