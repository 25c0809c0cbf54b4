package hu.briletix.pdfterminator.job;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import java.io.Serializable;

/**
 * A job whose documents are joined to the current job's documents by the merge field.
 */
@XStreamAlias("mergedJob")
public class MergedJob implements Serializable {
    /**
     * Name of the field whose values are matched between the two jobs.
     */
    private String mergeFieldName;
    private String jobUuid;

    /**
     * The merged job is referred to by uuid only.
     */
    public MergedJob(String mergeFieldName, String jobUuid) {
        this.mergeFieldName = mergeFieldName;
        this.jobUuid = jobUuid;
    }

    public String getJobUuid() {
        return jobUuid;
    }
}
