/*
 * Gathers the inputs for a license check into one mutable holder: the license text, the public
 * key, the product identifiers, two dates, and a slot for a License object. The full constructor
 * reads the license and key text from the named files at construction time. Every field can later
 * be replaced through its setter.
 */
package hu.briletix.utils.license4j;

import com.license4j.License;

import java.io.File;
import java.io.IOException;
import java.util.Date;

import org.apache.commons.io.FileUtils;

public class LicenseContext {

    /**
     * Neither constructor fills this field, so it stays null until setLicense is called.
     */
    private License license;
    private String licenseString;
    private String publicKey;
    private String productID;
    private String productEdition;
    private String productVersion;
    private Date currentDate;
    private Date currentVersionReleaseDate;

    private File licenseFile;
    private File keyFile;

    /**
     * Leaves every field null, so each value must be supplied through the setters.
     */
    public LicenseContext() {

    }

    /**
     * Both files are read at once, so later changes to their contents on disk are not seen. An
     * IOException from reading an existing file propagates to the caller.
     */
    public LicenseContext(String licenseFileName, String keyFileName, String productID, String productEdition, String productVersion, Date currentDate, Date currentVersionReleaseDate) throws IOException {
        this.licenseFile = new File(licenseFileName);
        this.keyFile = new File(keyFileName);
        // A missing file yields null rather than an exception. This overload of readFileToString
        // decodes with the platform default charset.
        this.licenseString = licenseFile.exists() ? FileUtils.readFileToString(licenseFile) : null;
        this.publicKey = keyFile.exists() ? FileUtils.readFileToString(keyFile) : null;
        this.productID = productID;
        this.productEdition = productEdition;
        this.productVersion = productVersion;
        this.currentDate = currentDate;
        this.currentVersionReleaseDate = currentVersionReleaseDate;
    }

    public void setLicense(License license) {
        this.license = license;
    }

    public License getLicense() {
        return license;
    }

    public String getLicenseString() {
        return licenseString;
    }

    public void setLicenseString(String licenseString) {
        this.licenseString = licenseString;
    }

    public String getPublicKey() {
        return publicKey;
    }

    public void setPublicKey(String publicKey) {
        this.publicKey = publicKey;
    }

    public String getProductID() {
        return productID;
    }

    public void setProductID(String productID) {
        this.productID = productID;
    }

    public String getProductEdition() {
        return productEdition;
    }

    public void setProductEdition(String productEdition) {
        this.productEdition = productEdition;
    }

    public String getProductVersion() {
        return productVersion;
    }

    public void setProductVersion(String productVersion) {
        this.productVersion = productVersion;
    }

    public Date getCurrentDate() {
        return currentDate;
    }

    public void setCurrentDate(Date currentDate) {
        this.currentDate = currentDate;
    }

    public Date getCurrentVersionReleaseDate() {
        return currentVersionReleaseDate;
    }

    public void setCurrentVersionReleaseDate(Date currentVersionReleaseDate) {
        this.currentVersionReleaseDate = currentVersionReleaseDate;
    }

    public File getLicenseFile() {
        return licenseFile;
    }

    /**
     * Only swaps the File reference and does not reload licenseString, which keeps the text read
     * by the constructor until setLicenseString is called.
     */
    public void setLicenseFile(File licenseFile) {
        this.licenseFile = licenseFile;
    }

    public File getKeyFile() {
        return keyFile;
    }

    /**
     * Like setLicenseFile, this leaves publicKey unchanged.
     */
    public void setKeyFile(File keyFile) {
        this.keyFile = keyFile;
    }
}
