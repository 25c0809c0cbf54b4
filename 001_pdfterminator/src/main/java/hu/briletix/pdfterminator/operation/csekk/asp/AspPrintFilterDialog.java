/*
 * Lets the user set the filter that decides which ASP csekks get printed, and stores that filter
 * on the current job. showDialog picks the model, fills the spinners and check boxes from it, and
 * builds the two multi-select lists from the values found in the csekks that CsekkMiner extracts
 * for the job's data folder. It then shows the window. The OK handler copies every control back
 * into the same model, attaches it to the current job config and saves both. The model field is
 * the state shared between showDialog and the OK handler, so showDialog must run before the
 * buttons can be used.
 */
package hu.briletix.pdfterminator.operation.csekk.asp;

import hu.briletix.pdfterminator.application.Application;
import hu.briletix.pdfterminator.job.config.v2.JobConfigManagerV2;
import hu.briletix.pdfterminator.job.config.v2.JobConfigV2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Function;

import javax.swing.JList;

import org.apache.log4j.Logger;

/**
 * Print filter of the ASP csekks, shown before printing. On OK the filter model is written, set on
 * the current job config and saved; result is 1 on OK and 0 on cancel.
 */
public class AspPrintFilterDialog extends javax.swing.JDialog {

    /**
     * Used only to log a failed save in the OK handler.
     */
    private static final Logger logger = Logger.getLogger(AspPrintFilterDialog.class.getName());

    /**
     * Stays 0 when the window is closed with Cancel and also with the title bar, because
     * DISPOSE_ON_CLOSE does not go through either handler.
     */
    public int result = 0;
    /**
     * Null until showDialog runs. The OK handler writes into this same object, so the caller's job
     * config and the shared instance can end up holding the edited values.
     */
    private AspPrintFilterDataModel model;

    /**
     * Builds the controls with the spinner defaults from initComponents; the real values are only
     * loaded by showDialog.
     */
    public AspPrintFilterDialog(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
    }

    /**
     * Fills the controls from the job's filter model (or the last saved one) and the extracted
     * csekks, then blocks until the dialog is closed.
     */
    public void showDialog() {
        JobConfigV2 jobConfig = JobConfigManagerV2.getCurrentInstance().getCurrentJobConfig();
        // getInstance also prepares the wrapper that save() needs
        model = AspPrintFilterDataModel.getInstance();
        // A model already stored on the job takes precedence, so each job keeps its own filter.
        // The instance from getInstance is shown only for a job that has none yet.
        if (jobConfig.getAspPrintFilterDataModel() != null) {
            model = jobConfig.getAspPrintFilterDataModel();
        }
        spMinPageCount.setValue(model.getMinPageCount());
        spMaxPageCount.setValue(model.getMaxPageCount());
        spMinOsszeg.setValue(model.getMinOsszeg());
        spMaxOsszeg.setValue(model.getMaxOsszeg());
        // A null limit is shown as 0, which is the reverse of the mapping in the OK handler.
        spMaxCsekkCount.setValue(model.getMaxCsekkCount() == null ? 0 : model.getMaxCsekkCount());
        chAdonemenkentCsakEgyCsekk.setSelected(model.getAdonemenkentCsakEgyCsekk());
        chCsekkNelkuliDokumentumokKihagyasa.setSelected(model.getCsekkNelkuliDokumentumokKihagyasa());
        chAdonemSzures.setSelected(model.getAdonemSzures());
        chHataridokKihagyasa.setSelected(model.getHataridokKihagyasa());

        // The csekk list comes from the miner for the folder that holds the job's data XML, after
        // environment variables and VM properties in that path are expanded.
        List<AspCsekkAdat> csekkList = CsekkMiner.getInstance(new File(Application.expandEnvVarsAndVMProps(jobConfig.getDataXml())).getParentFile()).getCsekkList();
        // Without a saved choice all tax types are selected, and all deadlines when they are an allow-list.
        fillList(listAdonemek, values(csekkList, AspCsekkAdat::getSzamlaNeve), model.getSelectedAdonemek(), true);
        fillList(listHataridok, values(csekkList, AspCsekkAdat::getHatarido), model.getSelectedHataridok(), !model.getHataridokKihagyasa());
        pack();
        setLocationRelativeTo(null);
        setVisible(true);
    }

    /**
     * Returns the distinct non-null values in natural String order. For example, getter results
     * "B", null, "A", "B" give ["A", "B"].
     */
    private static List<String> values(List<AspCsekkAdat> csekkList, Function<AspCsekkAdat, String> getter) {
        return csekkList.stream().map(getter).filter(Objects::nonNull).distinct().sorted().toList();
    }

    /**
     * Replaces the list contents, then selects rows one by one. A saved value that no longer
     * appears in the csekks has no row, so it is not shown, and the OK handler drops it because it
     * writes back only the visible selection.
     */
    private static void fillList(JList<String> list, List<String> values, List<String> selected, boolean selectAllIfNone) {
        list.setListData(values.toArray(new String[0]));
        for (int i = 0; i < values.size(); i++) {
            // With values ["A","B","C"] and selected ["B","X"], only index 1 is selected. With
            // selected null and the flag true, all three are selected. With an empty saved list,
            // none is selected.
            if (selected == null ? selectAllIfNone : selected.contains(values.get(i))) {
                // JList defaults to multiple-interval selection, so each call adds one row to the
                // selection instead of replacing it.
                list.addSelectionInterval(i, i);
            }
        }
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">
    private void initComponents() {

        panelFields = new javax.swing.JPanel();
        lMinPageCount = new javax.swing.JLabel();
        spMinPageCount = new javax.swing.JSpinner();
        lMaxPageCount = new javax.swing.JLabel();
        spMaxPageCount = new javax.swing.JSpinner();
        lMinOsszeg = new javax.swing.JLabel();
        spMinOsszeg = new javax.swing.JSpinner();
        lMaxOsszeg = new javax.swing.JLabel();
        spMaxOsszeg = new javax.swing.JSpinner();
        lMaxCsekkCount = new javax.swing.JLabel();
        spMaxCsekkCount = new javax.swing.JSpinner();
        chAdonemenkentCsakEgyCsekk = new javax.swing.JCheckBox();
        chCsekkNelkuliDokumentumokKihagyasa = new javax.swing.JCheckBox();
        chAdonemSzures = new javax.swing.JCheckBox();
        chHataridokKihagyasa = new javax.swing.JCheckBox();
        panelLists = new javax.swing.JPanel();
        scrollAdonemek = new javax.swing.JScrollPane();
        listAdonemek = new javax.swing.JList<>();
        scrollHataridok = new javax.swing.JScrollPane();
        listHataridok = new javax.swing.JList<>();
        panelButtons = new javax.swing.JPanel();
        btnOk = new javax.swing.JButton();
        btnCancel = new javax.swing.JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        // Every label is read from the "bundle" resource bundle, so a missing key fails while the
        // dialog is being constructed.
        java.util.ResourceBundle bundle = java.util.ResourceBundle.getBundle("bundle"); // NOI18N
        setTitle(bundle.getString("AspPrintFilterDialog.title")); // NOI18N

        panelFields.setBorder(javax.swing.BorderFactory.createEmptyBorder(10, 10, 10, 10));
        // Two columns of grid cells: each label sits beside its spinner. The four check boxes are
        // added without labels, so they fill two rows of two.
        panelFields.setLayout(new java.awt.GridLayout(0, 2, 8, 4));

        lMinPageCount.setText(bundle.getString("AspPrintFilterDialog.lMinPageCount.text")); // NOI18N
        panelFields.add(lMinPageCount);

        // The integer arguments make the spinner produce Integer values, which the OK handler
        // relies on when it casts. Range 0 to 100000, default 1.
        spMinPageCount.setModel(new javax.swing.SpinnerNumberModel(1, 0, 100000, 1));
        panelFields.add(spMinPageCount);

        lMaxPageCount.setText(bundle.getString("AspPrintFilterDialog.lMaxPageCount.text")); // NOI18N
        panelFields.add(lMaxPageCount);

        spMaxPageCount.setModel(new javax.swing.SpinnerNumberModel(5, 0, 100000, 1));
        panelFields.add(spMaxPageCount);

        lMinOsszeg.setText(bundle.getString("AspPrintFilterDialog.lMinOsszeg.text")); // NOI18N
        panelFields.add(lMinOsszeg);

        // Amounts step by 1000, up to Integer.MAX_VALUE.
        spMinOsszeg.setModel(new javax.swing.SpinnerNumberModel(1000, 0, Integer.MAX_VALUE, 1000));
        panelFields.add(spMinOsszeg);

        lMaxOsszeg.setText(bundle.getString("AspPrintFilterDialog.lMaxOsszeg.text")); // NOI18N
        panelFields.add(lMaxOsszeg);

        spMaxOsszeg.setModel(new javax.swing.SpinnerNumberModel(9999999, 0, Integer.MAX_VALUE, 1000));
        panelFields.add(spMaxOsszeg);

        lMaxCsekkCount.setText(bundle.getString("AspPrintFilterDialog.lMaxCsekkCount.text")); // NOI18N
        panelFields.add(lMaxCsekkCount);

        // Range 0 to 1000. The bottom value 0 is turned into a null limit on OK.
        spMaxCsekkCount.setModel(new javax.swing.SpinnerNumberModel(10, 0, 1000, 1));
        panelFields.add(spMaxCsekkCount);

        chAdonemenkentCsakEgyCsekk.setText(bundle.getString("AspPrintFilterDialog.chAdonemenkentCsakEgyCsekk.text")); // NOI18N
        panelFields.add(chAdonemenkentCsakEgyCsekk);

        chCsekkNelkuliDokumentumokKihagyasa.setText(bundle.getString("AspPrintFilterDialog.chCsekkNelkuliDokumentumokKihagyasa.text")); // NOI18N
        panelFields.add(chCsekkNelkuliDokumentumokKihagyasa);

        chAdonemSzures.setText(bundle.getString("AspPrintFilterDialog.chAdonemSzures.text")); // NOI18N
        panelFields.add(chAdonemSzures);

        chHataridokKihagyasa.setText(bundle.getString("AspPrintFilterDialog.chHataridokKihagyasa.text")); // NOI18N
        panelFields.add(chHataridokKihagyasa);

        // Fields go at the top, the two lists fill the centre and the buttons sit at the bottom.
        getContentPane().add(panelFields, java.awt.BorderLayout.NORTH);

        panelLists.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 10, 0, 10));
        panelLists.setLayout(new java.awt.GridLayout(1, 2, 8, 0));

        scrollAdonemek.setBorder(javax.swing.BorderFactory.createTitledBorder(bundle.getString("AspPrintFilterDialog.listAdonemek.border.title"))); // NOI18N
        // A fixed preferred size gives pack() a list area to size the window by, even when the
        // lists are empty.
        scrollAdonemek.setPreferredSize(new java.awt.Dimension(250, 200));
        scrollAdonemek.setViewportView(listAdonemek);

        panelLists.add(scrollAdonemek);

        scrollHataridok.setBorder(javax.swing.BorderFactory.createTitledBorder(bundle.getString("AspPrintFilterDialog.listHataridok.border.title"))); // NOI18N
        scrollHataridok.setPreferredSize(new java.awt.Dimension(250, 200));
        scrollHataridok.setViewportView(listHataridok);

        panelLists.add(scrollHataridok);

        getContentPane().add(panelLists, java.awt.BorderLayout.CENTER);

        panelButtons.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT));

        // The button texts use the shared ConfigDialog keys, the same keys as the other settings
        // dialogs.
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

    /**
     * Copies the controls into the model first, then attaches the model and saves. Saving before
     * the copy would store the old values.
     */
    private void btnOkActionPerformed(java.awt.event.ActionEvent evt) {
        // These casts hold because every spinner model built in initComponents is an integer
        // model.
        model.setMinPageCount((Integer) spMinPageCount.getValue());
        model.setMaxPageCount((Integer) spMaxPageCount.getValue());
        model.setMinOsszeg((Integer) spMinOsszeg.getValue());
        model.setMaxOsszeg((Integer) spMaxOsszeg.getValue());
        // 0 means no limit per document
        Integer maxCsekkCount = (Integer) spMaxCsekkCount.getValue();
        // For example, a spinner value of 0 stores null and a value of 7 stores 7.
        model.setMaxCsekkCount(maxCsekkCount == 0 ? null : maxCsekkCount);
        model.setAdonemenkentCsakEgyCsekk(chAdonemenkentCsakEgyCsekk.isSelected());
        model.setCsekkNelkuliDokumentumokKihagyasa(chCsekkNelkuliDokumentumokKihagyasa.isSelected());
        model.setAdonemSzures(chAdonemSzures.isSelected());
        model.setHataridokKihagyasa(chHataridokKihagyasa.isSelected());
        // never null: the csekk filter calls contains on both lists; copied, as an empty selection
        // is Collections.emptyList, which XStream cannot write (job save, JobConfigV2.hashCode)
        model.setSelectedAdonemek(new ArrayList<>(listAdonemek.getSelectedValuesList()));
        model.setSelectedHataridok(new ArrayList<>(listHataridok.getSelectedValuesList()));
        // The current job config is read again here. Attaching the model makes a job that had no
        // filter reference the shared instance.
        JobConfigManagerV2.getCurrentInstance().getCurrentJobConfig().setAspPrintFilterDataModel(model);
        // Saved for the next dialog and for scheduled runs, which do not show it.
        try {
            model.save();
            JobConfigManagerV2.getCurrentInstance().saveCurrentConfig();
        } catch (Exception ex) {
            logger.error(ex, ex);
        }
        // Set even when saving failed, so the caller still goes on to print with the filter
        // already changed in memory.
        result = 1;
        dispose();
    }

    private void btnCancelActionPerformed(java.awt.event.ActionEvent evt) {
        // The model is left as it was, because the controls are copied into it only by the OK
        // handler.
        dispose();
    }

    // Variables declaration - do not modify
    private javax.swing.JButton btnCancel;
    private javax.swing.JButton btnOk;
    private javax.swing.JCheckBox chAdonemSzures;
    private javax.swing.JCheckBox chAdonemenkentCsakEgyCsekk;
    private javax.swing.JCheckBox chCsekkNelkuliDokumentumokKihagyasa;
    private javax.swing.JCheckBox chHataridokKihagyasa;
    private javax.swing.JLabel lMaxCsekkCount;
    private javax.swing.JLabel lMaxOsszeg;
    private javax.swing.JLabel lMaxPageCount;
    private javax.swing.JLabel lMinOsszeg;
    private javax.swing.JLabel lMinPageCount;
    private javax.swing.JList<String> listAdonemek;
    private javax.swing.JList<String> listHataridok;
    private javax.swing.JPanel panelButtons;
    private javax.swing.JPanel panelFields;
    private javax.swing.JPanel panelLists;
    private javax.swing.JScrollPane scrollAdonemek;
    private javax.swing.JScrollPane scrollHataridok;
    private javax.swing.JSpinner spMaxCsekkCount;
    private javax.swing.JSpinner spMaxOsszeg;
    private javax.swing.JSpinner spMaxPageCount;
    private javax.swing.JSpinner spMinOsszeg;
    private javax.swing.JSpinner spMinPageCount;
    // End of variables declaration
}
