/*
 * A serializable holder for the settings of one job in the v1 format, with a getter and setter for
 * each field. The getters for several Boolean, Float, enum and nested-config fields replace a null
 * field with a default and store it back. Reading such a property therefore changes the object,
 * and anything serialised later carries the explicit value. The other getters return the raw
 * field, which may be null. XStream reads the uuid annotation only when annotations are processed
 * for this class.
 */
package hu.briletix.pdfterminator.job.config.v1;

import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

import hu.briletix.pdfterminator.criteria.Statement;
import hu.briletix.pdfterminator.job.MergedJob;
import hu.briletix.pdfterminator.job.config.common.SchedulerConfig;
import hu.briletix.pdfterminator.omr.OmrMarkConfig;
import hu.briletix.pdfterminator.omr.OmrMetrics;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements Serializable, so every field type it holds must also be serializable for Java
 * serialisation of a config to succeed.
 */
public class JobConfigV1 implements Serializable {

    /**
     * With XStream annotation processing on, the uuid is written as an attribute of the root
     * element rather than as a child element.
     */
    @XStreamAsAttribute
    private String uuid;
    private String name;
    private String description;
    private String snippetXml;
    private String separatorSnippet;
    private String groupSnippet;
    private List<String> fieldsToMerge;
    private String inputPdf;
    private String inputFolder;
    private String exportXml;
    /**
     * Boxed types are used throughout, so a value missing from stored data stays null until the
     * matching getter supplies a default.
     */
    private Boolean moveInputPdf;
    private String ppdFile;
    private String printDeviceName;
    /**
     * firstPage and lastPage get no default; their getters can return null and callers must handle
     * that.
     */
    private Integer firstPage;
    private Integer lastPage;
    private Boolean printIntoOneJob;
    private String firstPageTray;
    private String otherPageTray;
    private String firstPageDuplexMode;
    private String otherPageDuplexMode;
    private Boolean forceNewSheetAtDocFirstPage;
    private String pageSize;
    private Boolean printOMR;
    private String folderInserterType;
    private String omrType;
    private Boolean feed1;
    private Boolean feed2;
    private Boolean feed3;
    private OmrMetrics omrMetrics;
    private OmrMarkConfig omrMarkConfig;
    /**
     * Null until getFoldingType is first called, which then fixes it to C_FOLD.
     */
    private FoldingType foldingType;
    private String printAddOn;

    /**
     * Offsets default to 0.0f on first read through their getters, so an unset value means no
     * shift.
     */
    private Float moveRight;
    private Float moveDown;
    private String mergedFieldName;       // this field for use separated field's content (SZÁMLA1)
    private List<MergedJob> mergedJobList;
    private List<Statement> statementList;
    private String archiveDirectoryName;
    private SchedulerConfig schedulerConfig;
    /**
     * This field has no access modifier, so other classes in this package can reach it directly as
     * well as through its accessors.
     */
    String customerModule;
    /**
     * Declared as the concrete ArrayList type, so the setter accepts only an ArrayList and not any
     * List.
     */
    private ArrayList<Integer> dataTableColumnWidths;

    /**
     * The folding options a config can hold. getFoldingType falls back to C_FOLD when none is
     * stored.
     */
    public static enum FoldingType {
        C_FOLD,
        Z_FOLD
    }

    /**
     * Resolves a missing value to false and keeps it. For example, a config loaded without this
     * element reports false, and the field is no longer null afterwards.
     */
    public Boolean getMoveInputPdf() {
        if (moveInputPdf == null) {
            moveInputPdf = false;
        }
        return moveInputPdf;
    }

    public void setMoveInputPdf(Boolean moveInputPdf) {
        this.moveInputPdf = moveInputPdf;
    }

    /**
     * Creates an empty SchedulerConfig on first access. The caller gets the stored object, so
     * changes made to it remain part of this config.
     */
    public SchedulerConfig getSchedulerConfig() {
        if (schedulerConfig == null) {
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

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getCustomerModule() {
        return customerModule;
    }

    public void setCustomerModule(String customerModule) {
        this.customerModule = customerModule;
    }

    /**
     * Unlike the other Boolean getters, this one defaults to true when the value is absent.
     */
    public Boolean getForceNewSheetAtDocFirstPage() {
        if ( forceNewSheetAtDocFirstPage == null ) {
            forceNewSheetAtDocFirstPage = true;
        }
        return forceNewSheetAtDocFirstPage;
    }

    public void setForceNewSheetAtDocFirstPage(Boolean forceNewSheetAtDocFirstPage) {
        this.forceNewSheetAtDocFirstPage = forceNewSheetAtDocFirstPage;
    }

    /**
     * Lazily creates a default OmrMarkConfig and returns the same instance on later calls, so
     * edits to the returned object persist in this config.
     */
    public OmrMarkConfig getOmrMarkConfig() {
        if ( omrMarkConfig == null ) {
            omrMarkConfig = new OmrMarkConfig();
        }
        return omrMarkConfig;
    }

    public void setOmrMarkConfig(OmrMarkConfig omrMarkConfig) {
        this.omrMarkConfig = omrMarkConfig;
    }

    /**
     * Returns the stored list itself, which may be null if it was never set.
     */
    public ArrayList<Integer> getDataTableColumnWidths() {
        return dataTableColumnWidths;
    }

    public void setDataTableColumnWidths(ArrayList<Integer> dataTableColumnWidths) {
        this.dataTableColumnWidths = dataTableColumnWidths;
    }

    public Boolean getPrintOMR() {
        if (printOMR == null) {
            printOMR = false;
        }
        return printOMR;
    }

    public void setPrintOMR(Boolean printOMR) {
        this.printOMR = printOMR;
    }

    public String getGroupSnippet() {
        return groupSnippet;
    }

    public void setGroupSnippet(String groupSnippet) {
        this.groupSnippet = groupSnippet;
    }

    public String getArchiveDirectoryName() {
        return archiveDirectoryName;
    }

    public void setArchiveDirectoryName(String archiveDirectoryName) {
        this.archiveDirectoryName = archiveDirectoryName;
    }

    /**
     * Goes through the setter to store the default; the effect is the same as assigning the field
     * directly.
     */
    public FoldingType getFoldingType() {
        if (foldingType == null) {
            setFoldingType(FoldingType.C_FOLD);
        }
        return foldingType;
    }

    public void setFoldingType(FoldingType foldingType) {
        this.foldingType = foldingType;
    }

    /**
     * Absent values resolve to false and are stored.
     */
    public Boolean getPrintIntoOneJob() {
         if (printIntoOneJob == null) {
            printIntoOneJob = false;
        }
        return printIntoOneJob;
    }

    public void setPrintIntoOneJob(Boolean printIntoOneJob) {
        this.printIntoOneJob = printIntoOneJob;
    }

    public String getMergedFieldName() {
        return mergedFieldName;
    }

    public void setMergedFieldName(String mergedFieldName) {
        this.mergedFieldName = mergedFieldName;
    }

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
     * Each of the three feed flags independently defaults to false on first read.
     */
    public Boolean getFeed1() {
        if (feed1 == null) {
            feed1 = false;
        }
        return feed1;
    }

    public void setFeed1(Boolean feed1) {
        this.feed1 = feed1;
    }

    public Boolean getFeed2() {
        if (feed2 == null) {
            feed2 = false;
        }
        return feed2;
    }

    public void setFeed2(Boolean feed2) {
        this.feed2 = feed2;
    }

    public Boolean getFeed3() {
        if (feed3 == null) {
            feed3 = false;
        }
        return feed3;
    }

    public void setFeed3(Boolean feed3) {
        this.feed3 = feed3;
    }

    public Integer getFirstPage() {
        return firstPage;
    }

    public void setFirstPage(Integer firstPage) {
        this.firstPage = firstPage;
    }

    public Integer getLastPage() {
        return lastPage;
    }

    public void setLastPage(Integer lastPage) {
        this.lastPage = lastPage;
    }

    public List<Statement> getStatementList() {
        return statementList;
    }

    public void setStatementList(List<Statement> statementList) {
        this.statementList = statementList;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * A missing offset becomes 0.0f and is written back into the field.
     */
    public Float getMoveRight() {
        if (moveRight == null) {
            moveRight = 0.0f;
        }
        return moveRight;
    }

    public void setMoveRight(Float moveRight) {
        this.moveRight = moveRight;
    }

    public Float getMoveDown() {
        if (moveDown == null) {
            moveDown = 0.0f;
        }
        return moveDown;
    }

    public void setMoveDown(Float moveDown) {
        this.moveDown = moveDown;
    }

    public String getPageSize() {
        return pageSize;
    }

    public void setPageSize(String pageSize) {
        this.pageSize = pageSize;
    }

    public String getPrintAddOn() {
        return printAddOn;
    }

    public void setPrintAddOn(String printAddOn) {
        this.printAddOn = printAddOn;
    }

    public String getFolderInserterType() {
        return folderInserterType;
    }

    public void setFolderInserterType(String folderInserterType) {
        this.folderInserterType = folderInserterType;
    }

    public String getOmrType() {
        return omrType;
    }

    public void setOmrType(String omrType) {
        this.omrType = omrType;
    }

    public String getFirstPageTray() {
        return firstPageTray;
    }

    public void setFirstPageTray(String firstPageTray) {
        this.firstPageTray = firstPageTray;
    }

    public String getOtherPageTray() {
        return otherPageTray;
    }

    public void setOtherPageTray(String otherPageTray) {
        this.otherPageTray = otherPageTray;
    }

    public String getFirstPageDuplexMode() {
        return firstPageDuplexMode;
    }

    public void setFirstPageDuplexMode(String firstPageDuplexMode) {
        this.firstPageDuplexMode = firstPageDuplexMode;
    }

    public String getOtherPageDuplexMode() {
        return otherPageDuplexMode;
    }

    public void setOtherPageDuplexMode(String otherPageDuplexMode) {
        this.otherPageDuplexMode = otherPageDuplexMode;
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

    public String getExportXml() {
        return exportXml;
    }

    public void setExportXml(String exportXml) {
        this.exportXml = exportXml;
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

    /**
     * Lazily creates and keeps a default OmrMetrics, so the caller never receives null.
     */
    public OmrMetrics getOmrMetrics() {
        if ( omrMetrics == null ) {
            omrMetrics = new OmrMetrics();
        }
        return omrMetrics;
    }

    public void setOmrMetrics(OmrMetrics omrMetrics) {
        this.omrMetrics = omrMetrics;
    }

}
