/*
 * Holds every setting of one job. The uuid, name and active fields are marked as XML attributes,
 * and every other field except the runtime Quartz context is written as an element. A new instance
 * gets a random uuid and starts active, and identity after that rests on the uuid alone. Flags,
 * run mode, media control type and the nested scheduler, sort-and-filter, PDFBox and print
 * settings fall back to fixed defaults only inside their getters, so callers should read them
 * through the getters and not the fields. getFileName derives the file a config is saved under
 * from its name.
 */
package hu.briletix.pdfterminator.job.config.v2;

import com.thoughtworks.xstream.annotations.XStreamAsAttribute;
import com.thoughtworks.xstream.annotations.XStreamOmitField;

import hu.briletix.pdfterminator.criteria.Criteria;
import hu.briletix.pdfterminator.job.MergedJob;
import hu.briletix.pdfterminator.job.config.common.SchedulerConfig;
import hu.briletix.pdfterminator.operation.csekk.asp.AspPrintFilterDataModel;
import hu.briletix.pdfterminator.print.MediaControlCommandType;
import hu.briletix.pdfterminator.print.RunContext;
import hu.briletix.pdfterminator.print.SortAndFilterConfig;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.quartz.JobExecutionContext;

/**
 * Configuration of one job, stored as XML through XStream. Many getters replace a null field with
 * a default and store it, so reading a value also changes the object, though not its hashCode.
 */
public class JobConfigV2 implements Serializable {

    /**
     * Identity key used by hashCode and equals. setUuid can replace it, and that changes the hash,
     * so a config should not be re-keyed while it sits in a HashSet or is a HashMap key.
     */
    @XStreamAsAttribute
    private String Uuid;

    @XStreamAsAttribute
    private String name;

    /**
     * Set to true by the constructor, but getActive applies no default, so it returns null if the
     * field was set to null.
     */
    @XStreamAsAttribute
    private Boolean active;

    private String description;
    private String snippetXml;
    private String separatorSnippet;
    private String groupSnippet;
    /**
     * No default: the getter returns this list or null as stored, and the setter keeps the
     * caller's list, so later changes through either reference show in the config.
     */
    private List<String> fieldsToMerge;
    private String inputPdf;


    private String inputFolder;

    private String dataXml;


    /**
     * Read through getProcessedFileNameFormat, which treats null and the empty string alike as
     * unset.
     */
    private String processedFileNameFormat;

    /**
     * Together with deleteInputPdf and keepInputPdf these are three independent flags; by their
     * getters a fresh config moves nothing, deletes nothing and keeps the input.
     */
    private Boolean moveInputPdf;
    private Boolean deleteInputPdf;
    private Boolean keepInputPdf;

    private String ppdFile;

    private String printDeviceName;

    private Boolean printIntoOneJob;
    private MediaControlCommandType mediaControlCommandType;

    private String firstPageMediaControlCommand;
    private String nextPagesMediaControlCommand;
    private String firstPageDuplexMode;
    private String nextPagesDuplexMode;
    private Boolean useMediaDefaults;
    private Boolean useDuplexDefaults;
    private Boolean forceNewSheetAtDocFirstPage;
    private Boolean forceDuplex;

    private String mergeFieldName;
    private List<MergedJob> mergedJobList;



    private List<Criteria> criteriaList;

    private SchedulerConfig schedulerConfig;

    /**
     * Left out of the XML, so it is not restored when a config is read back; it plays no part in
     * hashCode or equals.
     */
    @XStreamOmitField
    public JobExecutionContext jobExecutionContext = null;
    private String customerModuleClassName;

    private SortAndFilterConfig sortAndFilterConfig;
    private PdfBoxProcessorConfig pdfBoxProcessorConfig;
    private PrintProcessorConfig printProcessorConfig;



    private Boolean hideUnmatchedMergedDocuments;

    /**
     * Unset means PRINT once read through getRunMode.
     */
    private RunContext.RunMode runMode;

    private AspPrintFilterDataModel aspPrintFilterDataModel;

    private ArrayList<Integer> dataTableColumnWidths;

    /**
     * Defaults to true and, unlike the move and delete flags, keeps its input by default.
     */
    public Boolean getKeepInputPdf() {
        if ( keepInputPdf == null ) {
            keepInputPdf = true;
        }
        return keepInputPdf;
    }

    public void setKeepInputPdf(Boolean keepInputPdf) {
        this.keepInputPdf = keepInputPdf;
    }

    public Boolean getDeleteInputPdf() {
        if ( deleteInputPdf == null) {
            deleteInputPdf = false;
        }
        return deleteInputPdf;
    }

    public void setDeleteInputPdf(Boolean deleteInputPdf) {
        this.deleteInputPdf = deleteInputPdf;
    }

    public String getProcessedFileNameFormat() {
        // StringUtils.isEmpty is true for null and "", so an empty format set through the setter
        // is replaced on the next read; a format of only spaces is not empty and is kept.
        if ( StringUtils.isEmpty(processedFileNameFormat) ) {
            // The default contains the placeholders ${originalFileName} and ${counter}.
            processedFileNameFormat = "${originalFileName}-splitted-${counter}.pdf";
        }
        return processedFileNameFormat;
    }

    public void setProcessedFileNameFormat(String processedFileNameFormat) {
        this.processedFileNameFormat = processedFileNameFormat;
    }

    public PrintProcessorConfig getPrintProcessorConfig() {
        // The nested config objects are created empty on first read, and the same stored instance
        // is returned each time, so a caller's changes to it stay in this config.
        if ( printProcessorConfig == null ) {
            printProcessorConfig = new PrintProcessorConfig();
        }
        return printProcessorConfig;
    }

    public void setPrintProcessorConfig(PrintProcessorConfig printProcessorConfig) {
        this.printProcessorConfig = printProcessorConfig;
    }

    public PdfBoxProcessorConfig getPdfBoxProcessorConfig() {
        if ( pdfBoxProcessorConfig == null ) {
            pdfBoxProcessorConfig = new PdfBoxProcessorConfig();
        }
        return pdfBoxProcessorConfig;
    }

    public void setPdfBoxProcessorConfig(PdfBoxProcessorConfig pdfBoxProcessorConfig) {
        this.pdfBoxProcessorConfig = pdfBoxProcessorConfig;
    }

    public SortAndFilterConfig getSortAndFilterConfig() {
        if ( sortAndFilterConfig == null ) {
            sortAndFilterConfig = new SortAndFilterConfig();
        }
        return sortAndFilterConfig;
    }

    public void setSortAndFilterConfig(SortAndFilterConfig sortAndFilterConfig) {
        this.sortAndFilterConfig = sortAndFilterConfig;
    }

    public static String generateUuid() {
        // UUID.randomUUID gives a random version-4 UUID, whose string form is 36 characters, hex
        // digits in five groups joined by hyphens.
        return UUID.randomUUID().toString();
    }

    /**
     * constructor with generated uuid
     */
    public JobConfigV2() {
        Uuid = generateUuid();
        // A new config is enabled until setActive says otherwise.
        active = Boolean.TRUE;
    }

    public String getUuid() {
        return Uuid;
    }

    public void setUuid(String uuid) {
        this.Uuid = uuid;
    }



    public MediaControlCommandType getMediaControlCommandType() {
        if (mediaControlCommandType == null ) {
            // TRAY is the fallback when no media control type was set or loaded.
            mediaControlCommandType = MediaControlCommandType.TRAY;
        }
        return mediaControlCommandType;
    }

    public void setMediaControlCommandType(MediaControlCommandType mediaControlCommandType) {
        this.mediaControlCommandType = mediaControlCommandType;
    }

    public Boolean getActive() {
        return active;
    }

    public void setActive(Boolean active) {
        this.active = active;
    }

    public String getFileName() {

        // The Java literal becomes the regex character class [\\/<>], which matches one backslash,
        // slash, less-than or greater-than sign; for example the name "A/B<C>" gives "A_B_C_.xml".
        // Other characters such as ':' are kept, names that differ only in these characters map to
        // one file ("a/b" and "a<b" both give "a_b.xml"), and a null name throws
        // NullPointerException.
        return name.replaceAll("[\\\\/<>]","_") + ".xml";

    }

    public Boolean getMoveInputPdf() {
        if ( moveInputPdf == null ) {
            moveInputPdf = false;
        }
        return moveInputPdf;
    }

    public void setMoveInputPdf(Boolean moveInputPdf) {
        this.moveInputPdf = moveInputPdf;
    }

    public SchedulerConfig getSchedulerConfig() {
        if ( schedulerConfig == null ) {
            schedulerConfig = new SchedulerConfig();
        }
        return schedulerConfig;
    }

    public void setSchedulerConfig(SchedulerConfig schedulerConfig) {
        this.schedulerConfig = schedulerConfig;
    }

    public List<String> getFieldsToMerge() {
        return fieldsToMerge;
    }

    public void setFieldsToMerge(List<String> fieldsToMerge) {
        this.fieldsToMerge = fieldsToMerge;
    }

    public String getCustomerModuleClassName() {
        return customerModuleClassName;
    }

    public void setCustomerModuleClassName(String customerModuleClassName) {
        this.customerModuleClassName = customerModuleClassName;
    }


    public Boolean getForceNewSheetAtDocFirstPage() {
        if ( forceNewSheetAtDocFirstPage == null ) {
            // A missing value means each document's first page starts a new sheet.
            forceNewSheetAtDocFirstPage = true;
        }
        return forceNewSheetAtDocFirstPage;
    }

    public void setForceNewSheetAtDocFirstPage(Boolean forceNewSheetAtDocFirstPage) {
        this.forceNewSheetAtDocFirstPage = forceNewSheetAtDocFirstPage;
    }

    /**
     * Declared as ArrayList, not List, so the setter accepts only an ArrayList; no default, so the
     * getter may return null.
     */
    public ArrayList<Integer> getDataTableColumnWidths() {
        return dataTableColumnWidths;
    }

    public void setDataTableColumnWidths(ArrayList<Integer> dataTableColumnWidths) {
        this.dataTableColumnWidths = dataTableColumnWidths;
    }

    public String getGroupSnippet() {
        return groupSnippet;
    }

    public void setGroupSnippet(String groupSnippet) {
        this.groupSnippet = groupSnippet;
    }

    public Boolean getPrintIntoOneJob() {
        if ( printIntoOneJob == null ) {
            // A missing value means the job is not printed as one print job.
            printIntoOneJob = false;
        }
        return printIntoOneJob;
    }

    public void setPrintIntoOneJob(Boolean printIntoOneJob) {
        this.printIntoOneJob = printIntoOneJob;
    }

    public String getMergeFieldName() {
        return mergeFieldName;
    }

    public void setMergeFieldName(String mergeFieldName) {
        this.mergeFieldName = mergeFieldName;
    }

    /**
     * Returned and stored by reference, with no default, so it is null until set.
     */
    public List<MergedJob> getMergedJobList() {
        return mergedJobList;
    }

    public void setMergedJobList(List<MergedJob> mergedJobList) {
        this.mergedJobList = mergedJobList;
    }

    public String getSeparatorSnippet() {
        return separatorSnippet;
    }

    public void setSeparatorSnippet(String separatorSnippet) {
        this.separatorSnippet = separatorSnippet;
    }


    /**
     * Same as the merged job list: no default and no copy, so null is possible.
     */
    public List<Criteria> getCriteriaList() {
        return criteriaList;
    }

    public void setCriteriaList(List<Criteria> criteriaList) {
        this.criteriaList = criteriaList;
    }


    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getFirstPageMediaControlCommand() {
        return firstPageMediaControlCommand;
    }

    public void setFirstPageMediaControlCommand(String firstPageMediaControlCommand) {
        this.firstPageMediaControlCommand = firstPageMediaControlCommand;
    }

    public String getNextPagesMediaControlCommand() {
        return nextPagesMediaControlCommand;
    }

    public void setNextPagesMediaControlCommand(String nextPagesMediaControlCommand) {
        this.nextPagesMediaControlCommand = nextPagesMediaControlCommand;
    }

    public String getFirstPageDuplexMode() {
        return firstPageDuplexMode;
    }

    public void setFirstPageDuplexMode(String firstPageDuplexMode) {
        this.firstPageDuplexMode = firstPageDuplexMode;
    }

    public String getNextPagesDuplexMode() {
        return nextPagesDuplexMode;
    }

    public void setNextPagesDuplexMode(String nextPagesDuplexMode) {
        this.nextPagesDuplexMode = nextPagesDuplexMode;
    }

    public Boolean getUseMediaDefaults() {
        if(useMediaDefaults==null) {
            // Media and duplex defaults are used unless turned off, so the explicit command and
            // duplex mode strings, which have no default, matter only once these are false.
            useMediaDefaults = true;
        }
        return useMediaDefaults;
    }

    public void setUseMediaDefaults(Boolean useMediaDefaults) {
        this.useMediaDefaults = useMediaDefaults;
    }

    public Boolean getUseDuplexDefaults() {
        if(useDuplexDefaults==null) {
            useDuplexDefaults = true;
        }
        return useDuplexDefaults;
    }

    public void setUseDuplexDefaults(Boolean useDuplexDefaults) {
        this.useDuplexDefaults = useDuplexDefaults;
    }

    public Boolean getForceDuplex() {
        if(forceDuplex == null) {
            // A missing value means duplex is not forced.
            forceDuplex = false;
        }
        return forceDuplex;
    }

    public void setForceDuplex(Boolean forceDuplex) {
        this.forceDuplex = forceDuplex;
    }







    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSnippetXml() {
        return snippetXml;
    }

    public void setSnippetXml(String snippetXml) {
        this.snippetXml = snippetXml;
    }

    public String getInputPdf() {
        return inputPdf;
    }

    public void setInputPdf(String inputPdf) {
        this.inputPdf = inputPdf;
    }

    public String getInputFolder() {
        return inputFolder;
    }

    public void setInputFolder(String inputFolder) {
        this.inputFolder = inputFolder;
    }

    public String getDataXml() {
        return dataXml;
    }

    public void setDataXml(String dataXml) {
        this.dataXml = dataXml;
    }

    public String getPpdFile() {
        return ppdFile;
    }

    public void setPpdFile(String ppdFile) {
        this.ppdFile = ppdFile;
    }

    public String getPrintDeviceName() {
        return printDeviceName;
    }

    public void setPrintDeviceName(String printDeviceName) {
        this.printDeviceName = printDeviceName;
    }

    public RunContext.RunMode getRunMode() {
        if ( runMode == null) {
            // PRINT is the fallback run mode.
            runMode = RunContext.RunMode.PRINT;
        }
        return runMode;
    }

    public void setRunMode(RunContext.RunMode runMode) {
        this.runMode = runMode;
    }



    /**
     * The hash is that of the uuid, which no getter changes, so a config stays findable in
     * hash-based collections when a getter stores a default.
     */
    @Override
    public int hashCode() {
        return Objects.hashCode(Uuid);
    }

    /**
     * Two configs are equal when they have the same uuid, as two loads of the same job do; a
     * config without a uuid equals only itself.
     */
    @Override
    public boolean equals(Object obj) {
        // The && operators bind tighter than ||, so the test reads: the same object, or else a
        // JobConfigV2 with a non-null uuid equal to the other's.
        return obj == this || obj instanceof JobConfigV2 && Uuid != null && Uuid.equals(((JobConfigV2) obj).Uuid);
    }

    /**
     * Returns a primitive boolean, unboxing the stored Boolean, which the null check above keeps
     * from being null, with TRUE as the default.
     */
    public boolean getHideUnmatchedMergedDocuments() {
        if ( hideUnmatchedMergedDocuments == null ) {
            hideUnmatchedMergedDocuments = Boolean.TRUE;

        }
        return hideUnmatchedMergedDocuments;
    }

    public void setHideUnmatchedMergedDocuments(Boolean hideUnmatchedMergedDocuments) {
        this.hideUnmatchedMergedDocuments = hideUnmatchedMergedDocuments;
    }


    public AspPrintFilterDataModel getAspPrintFilterDataModel() {
        // No default, so the getter returns null until a model is set or loaded.
        return aspPrintFilterDataModel;
    }

    public void setAspPrintFilterDataModel(AspPrintFilterDataModel aspPrintFilterDataModel) {
        this.aspPrintFilterDataModel = aspPrintFilterDataModel;
    }
}
