/*
 * A Swing dialog that shows the state of the license held by a LicenseManager and lets the user
 * load a new license file, run online activation and copy the machine's hardware id. The
 * constructor builds the widgets and hides the activate button, and setLicenceManager must be
 * called before the dialog is shown, because the window-open handler, every button and dispose all
 * read licenceManager. When the window opens, updateGUIFieldsWithLicenseObject fills the fields
 * from the license in the manager's current LicenseContext, and each successful change or
 * activation writes the new license and its text back into that context, refreshes the fields and
 * saves. Activation runs on a SwingWorker thread, and its result is applied on the event thread.
 * Closing the dialog ends the whole process with status -1 unless the manager reports a valid
 * license.
 */
package hu.briletix.utils.license4j;

import com.license4j.ActivationStatus;
import com.license4j.License;
import com.license4j.LicenseValidator;
import com.license4j.ValidationStatus;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.SwingWorker;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;

public class LicenseFrame extends javax.swing.JDialog {

    /**
     * Every visible text is looked up by key in this bundle; getString throws
     * MissingResourceException if a key is absent, so each key used below must exist in the bundle
     * files.
     */
    private static final ResourceBundle bundle = ResourceBundle.getBundle("hu/briletix/utils/license4j/bundle");
    private static final Logger logger = Logger.getLogger(LicenseFrame.class.getName());
    /**
     * Null until setLicenceManager is called; every handler and dispose dereference it without a
     * check.
     */
    private LicenseManager licenceManager;
    private JButton btnActivate;
    private JButton btnChangeLicense;
    private JButton btnClose;
    private JButton btnCopyHardwareId;
    private JLabel jLabel1;
    private JLabel jLabel10;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JLabel jLabel4;
    private JLabel jLabel5;
    private JLabel jLabel6;
    private JLabel jLabel7;
    private JLabel jLabel8;
    private JLabel jLabel9;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JTextField licenseCompany;
    private JTextField licenseConcurrentCount;
    private JTextField licenseEmail;
    /**
     * Shows either the formatted expiry date or, for a license that is not yet activated, the days
     * left for activation.
     */
    private JTextField licenseExpirationDatejTextField;
    private JTextField licenseHardwareId;
    private JTextField licenseName;
    private JTextField licenseProduct;
    private JTextField licenseProductEdition;
    private JTextField licenseProductVersion;
    private JTextField licenseStatusjTextField;
    /**
     * Shows activation progress text in red next to the buttons; it is set when activation starts
     * and cleared when the worker finishes.
     */
    private JLabel progressActivate;

    /**
     * Creates new form LicenseFrame
     */
    public LicenseFrame(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        // Must run first: it creates every component and packs the dialog, so the centering below
        // works from the packed size and the button fields are non-null.
        initComponents();
        setLocationRelativeTo(parent);
        // Stays hidden until updateGUIFieldsWithLicenseObject finds a valid license that still
        // needs activation.
        btnActivate.setVisible(false);
    }

    /**
     * @return the licenceManager
     */
    public LicenseManager getLicenceManager() {
        return licenceManager;
    }

    /**
     * @param licenceManager the licenceManager to set
     */
    public void setLicenceManager(LicenseManager licenceManager) {
        this.licenceManager = licenceManager;
    }

    @Override
    public void dispose() {
        // Reached from the Close button and also from the window's close box, because the default
        // close operation is DISPOSE_ON_CLOSE. With no valid license the error box is shown and
        // the JVM exits, so super.dispose never runs in that case.
        if ( ! licenceManager.isValid()) {
            JOptionPane.showMessageDialog(null, bundle.getString("YOU SHOULD HAVE A VALID LICENSE TO RUN THIS SOFTWARE."), bundle.getString("LICENSE ERROR"), JOptionPane.ERROR_MESSAGE);
            System.exit( -1);
        } else {
            super.dispose();
        }
    }

    /*
     * Update for the latest data
     */
    private void updateGUIFieldsWithLicenseObject() {
        // The license may be null when none has been loaded, which leads to the final else branch.
        License license = licenceManager.getCurrentLicenseContext().getLicense();
        // The hardware id is filled in on every refresh, whether or not a license exists, so it
        // can be copied to request a license.
        licenseHardwareId.setText(licenceManager.getHardwareId());
        if (license != null) {
            // Only LICENSE_VALID gets the detailed status text; every other status is shown as its
            // enum name in red.
            switch (license.getValidationStatus()) {
                case LICENSE_VALID:
                    // Completion is tested before the requirement, so an activated license shows
                    // as activated even if it also requires activation.
                    if (license.isActivationCompleted()) {
                        licenseStatusjTextField.setText(bundle.getString("VALID - ACTIVATED"));
                        licenseStatusjTextField.setForeground(Color.BLUE);
                    } else if (license.isActivationRequired()) {
                        licenseStatusjTextField.setText(bundle.getString("VALID - NOT ACTIVATED"));
                        // The days-remaining text goes into the expiration field; if the license
                        // text also carries an expiry date, the block below overwrites it with
                        // that date.
                        licenseExpirationDatejTextField.setText(MessageFormat.format(bundle.getString("DAYS LEFT FOR ACTIVATION: {0}"), license.getLicenseActivationDaysRemaining(null)));
                        licenseStatusjTextField.setForeground(Color.red);
                        licenseExpirationDatejTextField.setForeground(Color.red);
                        // The only place the activate button is made visible, so activation is
                        // offered just for a valid license that is not yet activated.
                        btnActivate.setVisible(true);
                    } else {
                        licenseStatusjTextField.setText(bundle.getString("VALID"));
                        licenseStatusjTextField.setForeground(Color.BLUE);
                        btnActivate.setVisible(false);
                    }
                    break;
                default:
                    // For example an expired or wrong-product license shows its ValidationStatus
                    // name here rather than a bundle text.
                    licenseStatusjTextField.setText(license.getValidationStatus().toString());
                    licenseStatusjTextField.setForeground(Color.red);
                    break;
            }
            // Without license text only the three owner fields are cleared; product, edition,
            // version and quantity keep whatever they showed before.
            if (license.getLicenseText() != null) {
                if (license.getLicenseText().getLicenseExpireDate() != null) {
                    // The date pattern is taken from the bundle, so its layout can differ per
                    // locale.
                    licenseExpirationDatejTextField.setText(new SimpleDateFormat(bundle.getString("YYYY-MM-DD HH:MM:SS")).format(license.getLicenseText().getLicenseExpireDate()));
                    // Compared with the current system clock: an expiry date already in the past
                    // turns the field red, a future one blue.
                    if (license.getLicenseText().getLicenseExpireDate().before(new java.util.Date())) {
                        licenseExpirationDatejTextField.setForeground(Color.red);
                    } else {
                        licenseExpirationDatejTextField.setForeground(Color.BLUE);
                    }
                }
                // Each optional owner or product value is replaced by an empty string when null,
                // so a field from an earlier license never stays visible.
                licenseName.setText(license.getLicenseText().getUserFullName() != null ? license.getLicenseText().getUserFullName() : "");
                licenseEmail.setText(license.getLicenseText().getUserEMail() != null ? license.getLicenseText().getUserEMail() : "");
                licenseCompany.setText(license.getLicenseText().getUserCompany() != null ? license.getLicenseText().getUserCompany() : "");
                licenseProduct.setText(license.getLicenseText().getLicenseProductName() != null ? license.getLicenseText().getLicenseProductName() : "");
                licenseProductEdition.setText(license.getLicenseText().getLicenseValidProductEdition() != null ? license.getLicenseText().getLicenseValidProductEdition() : "");
                licenseProductVersion.setText(license.getLicenseText().getLicenseValidProductVersion() != null ? license.getLicenseText().getLicenseValidProductVersion() : "");
                // The quantity is a primitive int, so it needs no null check and is always
                // written.
                licenseConcurrentCount.setText(Integer.toString(license.getLicenseText().getLicenseQuantity()));

            } else {
                licenseName.setText("");
                licenseEmail.setText("");
                licenseCompany.setText("");
            }
        } else {
            // With no license at all the status reads as missing and the owner fields are blanked.
            licenseStatusjTextField.setText(bundle.getString("NO LICENSE AVAILABLE"));
            licenseStatusjTextField.setForeground(Color.red);
            licenseName.setText("");
            licenseEmail.setText("");
            licenseCompany.setText("");
        }
    }

    /**
     * This method is called from within the constructor to initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is always
     * regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jPanel1 = new JPanel();
        jLabel1 = new JLabel();
        jLabel2 = new JLabel();
        licenseExpirationDatejTextField = new JTextField();
        licenseStatusjTextField = new JTextField();
        jLabel3 = new JLabel();
        licenseProduct = new JTextField();
        jLabel7 = new JLabel();
        jLabel8 = new JLabel();
        jLabel9 = new JLabel();
        licenseProductEdition = new JTextField();
        licenseProductVersion = new JTextField();
        licenseConcurrentCount = new JTextField();
        btnClose = new JButton();
        jPanel2 = new JPanel();
        jLabel4 = new JLabel();
        licenseName = new JTextField();
        jLabel5 = new JLabel();
        licenseEmail = new JTextField();
        licenseCompany = new JTextField();
        jLabel6 = new JLabel();
        jLabel10 = new JLabel();
        licenseHardwareId = new JTextField();
        btnCopyHardwareId = new JButton();
        btnChangeLicense = new JButton();
        btnActivate = new JButton();
        progressActivate = new JLabel();

        // Routing the close box through dispose makes the license check in the overridden dispose
        // apply to closing the window too.
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        setTitle(bundle.getString("LICENSING")); // NOI18N
        setResizable(false);
        // The fields are first filled when the window opens, not in the constructor, because
        // licenceManager is only set after construction.
        addWindowListener(new WindowAdapter() {
            public void windowOpened(WindowEvent evt) {
                formWindowOpened(evt);
            }
        });

        jPanel1.setBorder(BorderFactory.createTitledBorder(bundle.getString("Product License Information")));

        jLabel1.setText(bundle.getString("LICENSE STATUS:")); // NOI18N

        jLabel2.setText(bundle.getString("LICENSE EXPIRATION DATE:")); // NOI18N

        // All license fields are read-only; they are only written by
        // updateGUIFieldsWithLicenseObject.
        licenseExpirationDatejTextField.setEditable(false);

        licenseStatusjTextField.setEditable(false);

        jLabel3.setText(bundle.getString("Product name:")); // NOI18N

        licenseProduct.setEditable(false);

        jLabel7.setText(bundle.getString("Product edition:")); // NOI18N

        jLabel8.setText(bundle.getString("Product version:")); // NOI18N

        jLabel9.setText(bundle.getString("License quantity:")); // NOI18N

        licenseProductEdition.setEditable(false);

        licenseProductVersion.setEditable(false);

        licenseConcurrentCount.setEditable(false);

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        // Horizontally the panel is a 20-pixel indent, a right-aligned label column, then a field
        // column; the expiration field prefers 427 pixels and can grow without limit.
        jPanel1Layout.setHorizontalGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(jPanel1Layout.createSequentialGroup()
                        .addGap(20, 20, 20)
                        .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                                .addComponent(jLabel9)
                                .addComponent(jLabel8)
                                .addComponent(jLabel7)
                                .addComponent(jLabel3)
                                .addComponent(jLabel2)
                                .addComponent(jLabel1))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addComponent(licenseExpirationDatejTextField, GroupLayout.DEFAULT_SIZE, 427, Short.MAX_VALUE)
                                .addComponent(licenseStatusjTextField)
                                .addComponent(licenseProduct, GroupLayout.Alignment.TRAILING)
                                .addComponent(licenseProductEdition)
                                .addGroup(jPanel1Layout.createSequentialGroup()
                                        .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
                                                .addComponent(licenseProductVersion, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 140, Short.MAX_VALUE)
                                                .addComponent(licenseConcurrentCount, GroupLayout.Alignment.LEADING))
                                        .addGap(0, 0, Short.MAX_VALUE)))
                        .addContainerGap())
        );
        // Vertically each label sits on the baseline of its field, one row per value, with
        // unrelated-size gaps between rows.
        jPanel1Layout.setVerticalGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(jPanel1Layout.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                .addComponent(jLabel1)
                                .addComponent(licenseStatusjTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                .addComponent(jLabel2)
                                .addComponent(licenseExpirationDatejTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                .addComponent(jLabel3)
                                .addComponent(licenseProduct, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                .addComponent(jLabel7)
                                .addComponent(licenseProductEdition, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                .addComponent(jLabel8)
                                .addComponent(licenseProductVersion, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                .addComponent(jLabel9)
                                .addComponent(licenseConcurrentCount, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        btnClose.setText(bundle.getString("CLOSE")); // NOI18N
        btnClose.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnCloseActionPerformed(evt);
            }
        });

        // This local bundle has the same base name as the static field and shadows it for the rest
        // of initComponents.
        ResourceBundle bundle = ResourceBundle.getBundle("hu/briletix/utils/license4j/bundle");
        jPanel2.setBorder(BorderFactory.createTitledBorder(bundle.getString("Product is Licensed to")));

        jLabel4.setText(bundle.getString("NAME:")); // NOI18N

        licenseName.setEditable(false);

        jLabel5.setText(bundle.getString("E-MAIL:")); // NOI18N

        licenseEmail.setEditable(false);

        licenseCompany.setEditable(false);

        jLabel6.setText(bundle.getString("COMPANY:")); // NOI18N

        jLabel10.setText(bundle.getString("Hardware ID:")); // NOI18N

        licenseHardwareId.setEditable(false);

        btnCopyHardwareId.setText(bundle.getString("Copy")); // NOI18N
        btnCopyHardwareId.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnCopyHardwareIdActionPerformed(evt);
            }
        });

        GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        // The owner panel uses a 66-pixel indent, a right-aligned label column, fields sized to
        // the 333-pixel hardware id field, and the Copy button 18 pixels to the right.
        jPanel2Layout.setHorizontalGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(jPanel2Layout.createSequentialGroup()
                        .addGap(66, 66, 66)
                        .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                                .addComponent(jLabel10)
                                .addComponent(jLabel5)
                                .addComponent(jLabel4)
                                .addComponent(jLabel6))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                .addComponent(licenseName)
                                .addComponent(licenseEmail)
                                .addComponent(licenseCompany)
                                .addComponent(licenseHardwareId, GroupLayout.PREFERRED_SIZE, 333, GroupLayout.PREFERRED_SIZE))
                        .addGap(18, 18, 18)
                        .addComponent(btnCopyHardwareId)
                        .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        // The hardware id row, with its Copy button, is on top; the gap below it may grow from 13
        // pixels when the panel is taller.
        jPanel2Layout.setVerticalGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(GroupLayout.Alignment.TRAILING, jPanel2Layout.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                .addComponent(jLabel10)
                                .addComponent(licenseHardwareId, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addComponent(btnCopyHardwareId))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 13, Short.MAX_VALUE)
                        .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                .addComponent(jLabel4)
                                .addComponent(licenseName, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                .addComponent(jLabel5)
                                .addComponent(licenseEmail, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                .addComponent(jLabel6)
                                .addComponent(licenseCompany, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addContainerGap())
        );

        btnChangeLicense.setText(bundle.getString("CHANGE PRODUCT LICENSE")); // NOI18N
        btnChangeLicense.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnChangeLicenseActionPerformed(evt);
            }
        });

        btnActivate.setText(bundle.getString("ACTIVATE")); // NOI18N
        btnActivate.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnActivateActionPerformed(evt);
            }
        });

        progressActivate.setForeground(Color.red);
        // The label starts with the bundle text for the key made of a single space, so it keeps
        // its height in the button row before any progress is shown.
        progressActivate.setText(bundle.getString(" ")); // NOI18N

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // The bottom row puts the stretching progress label (preferred 274 pixels) on the left and
        // the Activate, Change and Close buttons on the right.
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addComponent(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                                        .addComponent(progressActivate, GroupLayout.DEFAULT_SIZE, 274, Short.MAX_VALUE)
                                        .addGap(18, 18, 18)
                                        .addComponent(btnActivate)
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(btnChangeLicense)
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(btnClose))
                                .addComponent(jPanel2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                        .addContainerGap())
        );
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jPanel2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addGap(18, 18, 18)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                .addComponent(btnClose)
                                .addComponent(btnChangeLicense)
                                .addComponent(btnActivate)
                                .addComponent(progressActivate))
                        .addContainerGap())
        );

        // Gives the three buttons the same height, even when their texts differ.
        layout.linkSize(SwingConstants.VERTICAL, new Component[] {btnActivate, btnChangeLicense, btnClose});

        // Sizes the dialog to its preferred layout; since the dialog is not resizable, this size
        // is kept.
        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void btnChangeLicenseActionPerformed(ActionEvent evt) {//GEN-FIRST:event_btnChangeLicenseActionPerformed
        // Only one regular file can be chosen, not a directory.
        JFileChooser fileChooser = new JFileChooser();
        fileChooser.setMultiSelectionEnabled(false);
        fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        // This is probably the default anyways.
        Locale local = getLocale();
        fileChooser.setLocale(local);
        // select start directory
        fileChooser.setCurrentDirectory(new File(System.getProperty("user.dir")));
        // Only files ending in .l4j are listed by default.
        fileChooser.setFileFilter(new FileNameExtensionFilter("Licence file", "l4j"));
        
        // block on dialog - Show Open File Dialog
        int result = fileChooser.showOpenDialog(this);
        if (result == JFileChooser.APPROVE_OPTION) {
            String licenseTextString = "";
            // file has been selected
            try {
                // Read the license file
                licenseTextString = FileUtils.readFileToString(fileChooser.getSelectedFile());
            } catch (IOException ex) {
                logger.error(ex, ex);
            }
            LicenseContext licenseContext = licenceManager.getCurrentLicenseContext();
            // The text is checked against the public key, product id, edition, version and dates
            // of the current context, so a license file for another product or edition is
            // rejected.
            License temporaryLicenseObject = LicenseValidator.validate(licenseTextString,
                    licenseContext.getPublicKey(),
                    licenseContext.getProductID(),
                    licenseContext.getProductEdition(),
                    licenseContext.getProductVersion(),
                    licenseContext.getCurrentDate(),
                    licenseContext.getCurrentVersionReleaseDate());
            // Only a fully valid license replaces the current one; any other status leaves the
            // context as it was and shows the status in an error box.
            if (temporaryLicenseObject.getValidationStatus() == ValidationStatus.LICENSE_VALID) {
                // The license and its text are stored in the context before the refresh, so the
                // fields show the new license, and before saving, so the save sees the new text.
                licenceManager.getCurrentLicenseContext().setLicense(temporaryLicenseObject);
                licenceManager.getCurrentLicenseContext().setLicenseString(licenseTextString);
                updateGUIFieldsWithLicenseObject();
                try {
                    // A failed save is only logged; the new license still stays in effect in
                    // memory for this run.
                    licenceManager.saveLicenseStringToFile();
                } catch (IOException ex) {
                    logger.error(ex, ex);
                }
            } else {
                JOptionPane.showMessageDialog(null, MessageFormat.format(bundle.getString("LICENSE ERROR: {0}"), temporaryLicenseObject.getValidationStatus()), bundle.getString("LICENSE ERROR"), JOptionPane.ERROR_MESSAGE);
            }
        }
    }//GEN-LAST:event_btnChangeLicenseActionPerformed

    private void btnCloseActionPerformed(ActionEvent evt) {//GEN-FIRST:event_btnCloseActionPerformed
        dispose();
    }//GEN-LAST:event_btnCloseActionPerformed

    private void btnActivateActionPerformed(ActionEvent evt) {//GEN-FIRST:event_btnActivateActionPerformed
        // doInBackground runs on a worker thread so the online activation call does not freeze the
        // dialog, while done runs on the event thread and may touch the widgets.
        SwingWorker<License, Void> worker = new SwingWorker<License, Void>() {
            @Override
            protected void done() {
                try {
                    // get returns the background result, or throws ExecutionException when
                    // autoActivate threw; that and any save error fall into the catch below.
                    License temporaryLicenseObject = get();
                    // Only a completed activation replaces the license, and the stored text is the
                    // activated license's own string, not the text of the file first loaded.
                    if (temporaryLicenseObject.getActivationStatus() == ActivationStatus.ACTIVATION_COMPLETED) {
                        licenceManager.getCurrentLicenseContext().setLicense(temporaryLicenseObject);
                        licenceManager.getCurrentLicenseContext().setLicenseString(temporaryLicenseObject.getLicenseString());
                        updateGUIFieldsWithLicenseObject();
                        licenceManager.saveLicenseStringToFile();
                    } else {
                        JOptionPane.showMessageDialog(null, MessageFormat.format(bundle.getString("LICENSE ACTIVATION ERROR: {0}"), temporaryLicenseObject.getActivationStatus()), bundle.getString("ACTIVATION ERROR"), JOptionPane.ERROR_MESSAGE);
                    }
                } catch (Exception ex) {
                    logger.error(ex, ex);
                }
                // Runs after success, a failed status or an exception alike, so the buttons are
                // always re-enabled and the progress text cleared.
                progressActivate.setText("");
                btnActivate.setEnabled(true);
                btnChangeLicense.setEnabled(true);
            }

            @Override
            protected License doInBackground() {
                // Activates the license currently held in the context; the worker returns the
                // License object that autoActivate produces.
                return LicenseValidator.autoActivate(licenceManager.getCurrentLicenseContext().getLicense());
            }
        };
        // execute returns at once; done is posted to the event thread that is running this
        // handler, so the three lines below always finish before done can run.
        worker.execute();
        progressActivate.setText(bundle.getString("ACTIVATING ..."));
        // Disabling both buttons blocks a second activation or a license change while the worker
        // is still running.
        btnActivate.setEnabled(false);
        btnChangeLicense.setEnabled(false);
    }//GEN-LAST:event_btnActivateActionPerformed

    private void formWindowOpened(WindowEvent evt) {//GEN-FIRST:event_formWindowOpened
        // The first fill of the fields, once licenceManager has been set and the dialog is on
        // screen.
        updateGUIFieldsWithLicenseObject();
    }//GEN-LAST:event_formWindowOpened

    private void btnCopyHardwareIdActionPerformed(ActionEvent evt) {//GEN-FIRST:event_btnCopyHardwareIdActionPerformed
        // Copies the text shown in the read-only field, which updateGUIFieldsWithLicenseObject
        // took from the manager's hardware id.
        licenceManager.copyHardwareIdToClipboard(licenseHardwareId.getText());
        // The confirmation is shown after every copy request, as the copy call returns no result.
        JOptionPane.showMessageDialog(null, bundle.getString("HardwareId is copied to clipboard."), bundle.getString("Message"), JOptionPane.INFORMATION_MESSAGE);
    }//GEN-LAST:event_btnCopyHardwareIdActionPerformed
}
