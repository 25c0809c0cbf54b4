/*
 * Holds the state shared by every task of a run: the job configuration, the documents, one
 * ReSequencer and a list of error messages. A run mode passed to the constructor takes priority;
 * null falls back to the job configuration's mode, so jobConfig must then be non-null.
 */
package hu.briletix.pdfterminator.print;

import hu.briletix.pdfterminator.datasource.DocumentData;
import hu.briletix.pdfterminator.job.config.v2.JobConfigV2;
import hu.briletix.utils.concurrent.resequencer.ReSequencer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RunContext {

    public static enum RunMode {

        PRINT, PREVIEW, NOPRINT
    };

    private final ReSequencer reSequencer;
    private final List<DocumentData> documentDataList;
    private final List<String> errorMessages;
    private final RunMode runMode;
    private final JobConfigV2 jobConfig;

    public RunContext(JobConfigV2 jobConfig, List<DocumentData> documentDataList, RunMode runMode) {
        this.jobConfig = jobConfig;
        this.documentDataList = documentDataList;
        this.runMode = runMode == null ? this.jobConfig.getRunMode() : runMode;
        this.reSequencer = new ReSequencer();
        // Wrapped with Collections.synchronizedList so tasks can add to it at the same time;
        // iterating still needs a synchronized block on the list.
        errorMessages = Collections.synchronizedList(new ArrayList<String>());
    }

    public JobConfigV2 getJobConfig() {
        return jobConfig;
    }

    public ReSequencer getReSequencer() {
        return reSequencer;
    }

    public List<DocumentData> getDocumentDataList() {
        return documentDataList;
    }

    public List<String> getErrorMessages() {
        return errorMessages;
    }

    public RunMode getRunMode() {
        return runMode;
    }

}
