/*
 * Validates a product license with the License4j library, using the license string, key, product
 * data and dates held in a LicenseContext, and tells the user about failures through message
 * dialogs and a LicenseFrame. The constructor registers the object as the static current instance
 * and links the frame back to it. validate() stores the resulting License in the context, and
 * isValid, getSignedFeature and isDemo read it from there, so validate should run before them. The
 * class also builds a hardware ID string from machine identifiers, copies text to the system
 * clipboard and writes the license string to the context's file.
 */
package hu.briletix.utils.license4j;

import com.license4j.HardwareID;
import com.license4j.License;
import com.license4j.LicenseValidator;
import com.license4j.ValidationStatus;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.swing.JOptionPane;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

/**
 * License kezeléssel kapcsolatos funkciókat foglaja össze.
 *
 */
public class LicenseManager {

    // <editor-fold defaultstate="collapsed" desc="Logger">
    private static final Logger logger = Logger.getLogger(LicenseManager.class.getName());
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Fields">
    private static final ResourceBundle bundle = ResourceBundle.getBundle("hu/briletix/utils/license4j/bundle");

    private final LicenseFrame licenseFrame;
    /**
     * Set by each constructor call, so the most recently created manager wins; stays null until
     * one is constructed.
     */
    private static LicenseManager instance;
    private LicenseContext currentLicenseContext;

    /**
     * Likencia által hordozott tulajdonságlista paraméterezése.
     * A licencia DRM File létrehozásánál megfelelően beállított listában kell svereplnie
     */
    public static String FEATURE_IS_DEMO = "isDemo";
    // </editor-fold>
    // <editor-fold defaultstate="collapsed" desc="Clipboard and instance access">

    public void copyHardwareIdToClipboard(String hardwareId) {
        StringSelection stringSelection = new StringSelection(hardwareId);
        Clipboard clpbrd = Toolkit.getDefaultToolkit().getSystemClipboard();
        // A null owner means no callback is made when the clipboard contents are later replaced.
        clpbrd.setContents(stringSelection, null);
    }

    public static LicenseManager getCurrentInstance() {
        return instance;
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Constructors and initialization">
    public LicenseManager(LicenseContext currentLicenseContext) {
        instance = this;
        this.currentLicenseContext = currentLicenseContext;
        // The frame is created once here and reused by every later call that shows it.
        this.licenseFrame = new LicenseFrame(null, true);
        this.licenseFrame.setLicenceManager(this);
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Getters and Setters">
    public LicenseContext getCurrentLicenseContext() {
        return currentLicenseContext;
    }

    public void setCurrentLicenseContext(LicenseContext currentLicenseContext) {
        this.currentLicenseContext = currentLicenseContext;
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Public methods">
    public boolean isValid() {
        // Checks for null first, so a context whose license was never set, or whose validation
        // returned null, counts as invalid.
        return currentLicenseContext.getLicense() != null && currentLicenseContext.getLicense().getValidationStatus() == ValidationStatus.LICENSE_VALID;
    }
    
    public boolean validate() {
        License license = LicenseValidator.validate(
                currentLicenseContext.getLicenseString(),
                currentLicenseContext.getPublicKey(),
                currentLicenseContext.getProductID(),
                currentLicenseContext.getProductEdition(),
                currentLicenseContext.getProductVersion(),
                currentLicenseContext.getCurrentDate(), 
                currentLicenseContext.getCurrentVersionReleaseDate());

        // The result is stored even when null, which replaces any license validated earlier.
        currentLicenseContext.setLicense(license);

        if (license != null) {
            if (license.getValidationStatus() == ValidationStatus.LICENSE_VALID) {
                if (license.isActivationRequired()) {
                    // A valid license whose activation is required but has zero days left still
                    // gets the dialog and the frame; with days left nothing is shown.
                    if (license.getLicenseActivationDaysRemaining(null) == 0) {
                        JOptionPane.showMessageDialog(
                                null,
                                bundle.getString("YOUR LICENSE ACTIVATION PERIOD IS OVER, ACTIVATE ON THE NEXT WINDOW."),
                                bundle.getString("LICENSE ACTIVATION"),
                                JOptionPane.ERROR_MESSAGE);
                        licenseFrame.setVisible(true);
                    }
                }
            } else {
                JOptionPane.showMessageDialog(
                        null,
                        MessageFormat.format(bundle.getString("YOUR LICENSE IS NOT VALID ({0})"), license.getValidationStatus()),
                        bundle.getString("LICENSE ERROR"),
                        JOptionPane.ERROR_MESSAGE);
                // An invalid status is shown in the message through the {0} placeholder, then the
                // frame is opened.
                licenseFrame.setVisible(true);
            }
        } else {
            JOptionPane.showMessageDialog(
                    null,
                    bundle.getString("YOU SHOULD HAVE A VALID LICENSE TO RUN THIS SOFTWARE."),
                    bundle.getString("LICENSE ERROR"),
                    JOptionPane.ERROR_MESSAGE);
            licenseFrame.setVisible(true);
        }
        // Reads the license back from the context instead of the local variable, so the result
        // reflects whatever the context holds when this line runs.
        return isValid();
    }

    public String getSignedFeature(String key) {
        // Requires a license in the context; with none set, this line fails on the null license.
        return currentLicenseContext.getLicense().getLicenseText().getCustomSignedFeature(key);
    }

    public String getHardwareId() {
        String hostName = HardwareID.getHardwareIDFromHostName();
        String macAddr = HardwareID.getHardwareIDFromEthernetAddress();
        String volumeSerialNumber = HardwareID.getHardwareIDFromVolumeSerialNumber();
        String hddSerialNumber = HardwareID.getHardwareIDFromHDDSerial();
        logger.debug(String.format("\n\thostName:%s \n\tmacAddr:%s \n\tvolumeSerialNumber:%s \n\thddSerialNumber:%s",
                hostName,
                macAddr,
                volumeSerialNumber,
                hddSerialNumber));
        // Only the host name is always included; each other identifier is appended with an "&&"
        // separator when it is non-null, so host "h", MAC "m", no volume serial and HDD "d" give
        // "h&&m&&d".
        return hostName
                + (macAddr != null ? "&&" + macAddr : "")
                + (volumeSerialNumber != null ? "&&" + volumeSerialNumber : "")
                + (hddSerialNumber != null ? "&&" + hddSerialNumber : "");
    }

    void saveLicenseStringToFile() throws IOException {
        // Overwrites the file named by the context with the current license string.
        FileUtils.writeStringToFile(currentLicenseContext.getLicenseFile(), currentLicenseContext.getLicenseString());
    }

    public void showLicenseFrame() {
        licenseFrame.setVisible(true);
    }
    
    public boolean isDemo() {
        // A missing feature yields null, which this comparison treats as not demo; "TRUE" or
        // "true" both count as demo.
        return StringUtils.equalsIgnoreCase(getSignedFeature(FEATURE_IS_DEMO), "true");
    }
    
    // </editor-fold>
}
