/*
 * XStream-mapped application settings stored under the config element. Getters for locale, licence
 * file and PostScript line separator replace a null field with a default and keep it, so the
 * stored value is set for the next save. getJobsFolder strips a leading confs prefix; the other
 * fields have plain accessors only.
 */
package hu.briletix.pdfterminator.application;

import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("config")
public class Config {

    private String jobsConfigFile;
    private String jobsFolder;
    /**
     * Holds a 64-bit build path, which Application.loadConfig rewrites from 64 to 32 on 32-bit
     * systems.
     */
    private String pdfToPostScriptExecutablePath = "xpdf\\bin64\\pdftops.exe";
    /**
     * Format string with two positional, quoted arguments, %1$s and %2$s.
     */
    private String pdfToPostScriptCmd = " -paper A4 -noshrink -nocrop \"%1$s\" \"%2$s\"";
    private Integer numOfPosctScriptConverterThreads = 4;
    private String currentJobConfigName = "ASP.ADÓ - Mintaváros (egyenlegközlõl)";
    private String licenceFile;
    private String localeLanguage;
    private String localeCountry;
    private String postScriptLineSeparator = "\r\n";

    public String getPostScriptLineSeparator() {
        if (postScriptLineSeparator == null) {
            postScriptLineSeparator = "\r\n";
        }
        return postScriptLineSeparator;
    }

    public void setPostScriptLineSeparator(String postScriptLineSeparator) {
        this.postScriptLineSeparator = postScriptLineSeparator;
    }

    public String getLocaleLanguage() {
        // With both locale getters on their defaults, Application.init sets en_US as the JVM
        // default locale.
        if (localeLanguage == null) {
            localeLanguage = "en";
        }
        return localeLanguage;
    }

    public void setLocaleLanguage(String localeLanguage) {
        this.localeLanguage = localeLanguage;
    }

    public String getLocaleCountry() {
        if(localeCountry == null ) {
            localeCountry = "US";
        }
        return localeCountry;
    }

    public void setLocaleCountry(String localeCountry) {
        this.localeCountry = localeCountry;
    }

    public String getLicenceFile() {
        if (licenceFile == null) {
            licenceFile = "licences/licence.l4j";
        }
        return licenceFile;
    }

    public void setLicenceFile(String licenceFile) {
        this.licenceFile = licenceFile;
    }

    public String getJobsFolder() {
        // Drops the six characters of confs/ or confs\ and stores the result, since
        // Application.getJobsFolder prefixes the config directory; confs/jobs becomes jobs. Null
        // is returned unchanged.
        if (jobsFolder != null && (jobsFolder.startsWith("confs/") || jobsFolder.startsWith("confs\\"))) {
            jobsFolder = jobsFolder.substring(6);
        }

        return jobsFolder;
    }

    public void setJobsFolder(String jobsFolder) {
        this.jobsFolder = jobsFolder;
    }

    public String getJobsConfigFile() {
        return jobsConfigFile;
    }

    public void setJobsConfigFile(String jobsConfigFile) {
        this.jobsConfigFile = jobsConfigFile;
    }

    public String getPdfToPostScriptExecutablePath() {
        return pdfToPostScriptExecutablePath;
    }

    public String getPdfToPostScriptCmd() {
        return pdfToPostScriptCmd;
    }

    public Integer getNumOfPosctScriptConverterThreads() {
        return numOfPosctScriptConverterThreads;
    }

    public String getCurrentJobConfigName() {
        return currentJobConfigName;
    }

    public void setPdfToPostScriptExecutablePath(String pdfToPostScriptExecutablePath) {
        this.pdfToPostScriptExecutablePath = pdfToPostScriptExecutablePath;
    }

    public void setPdfToPostScriptCmd(String pdfToPostScriptCmd) {
        this.pdfToPostScriptCmd = pdfToPostScriptCmd;
    }

    public void setNumOfPosctScriptConverterThreads(Integer numOfPosctScriptConverterThreads) {
        this.numOfPosctScriptConverterThreads = numOfPosctScriptConverterThreads;
    }

    public void setCurrentJobConfigName(String currentJobConfigName) {
        this.currentJobConfigName = currentJobConfigName;
    }

}
