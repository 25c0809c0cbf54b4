/*
 * Runs one configured print job when its Quartz trigger fires. execute reads the job name from the
 * merged job data and fetches that job's configuration. While holding the flag from
 * Application.setIsJobRunning, it calls process to build the document data and then print to send
 * it out. print relies on the dataXml field that process fills, so that order is fixed, and the
 * fields only carry state between these calls during one execution.
 */
package hu.briletix.pdfterminator.scheduler;

import hu.briletix.pdfterminator.application.Application;
import hu.briletix.pdfterminator.datasource.DataSourceXml;
import hu.briletix.pdfterminator.datasource.DocumentData;
import hu.briletix.pdfterminator.exception.PDFTerminatorException;
import hu.briletix.pdfterminator.job.JobProcessor;
import hu.briletix.pdfterminator.job.config.v2.JobConfigManagerV2;
import hu.briletix.pdfterminator.job.config.v2.JobConfigV2;
import hu.briletix.pdfterminator.print.PrintProcessor;
import hu.briletix.pdfterminator.print.RunContext;

import java.util.List;
import java.util.ResourceBundle;
import java.util.stream.Collectors;

import org.apache.log4j.Logger;
import org.quartz.DisallowConcurrentExecution;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

/**
 * Quartz does not start a second execution of the same job key while one is still running.
 */
@DisallowConcurrentExecution
public class ScheduledJob implements Job {
    private JobExecutionContext jec;
    private String jobName;
    private JobConfigV2 jc;
    private ResourceBundle bundle;
    private DataSourceXml dataXml;

    public enum JOB_DATA_NAMES {
        PRINT_JOB_NAME
    }

    private final static Logger logger = Logger.getLogger(ScheduledJob.class.getName());


    private void process() throws Exception {
        bundle = Application.getBundle();
        JobProcessor jobProcessor = JobProcessor.getCurrentInstance();
        dataXml = jobProcessor.doProcess(jc, bundle);

    }

    private void print() throws PDFTerminatorException {
        try {
            if (dataXml.getDocumentDataList().isEmpty()) {
                return;
            }

            // Only documents whose getMemberOfGroup is false are kept, so documents that are
            // members of a group are left out of both the printed list and the count logged below.
            List<DocumentData> ddList = dataXml.getDocumentDataList().stream().filter(d -> d.getMemberOfGroup() == false)
                    .collect(Collectors.toList());
            logger.info(String.format(bundle.getString("printing.documentCount"), ddList.size()));
            PrintProcessor printProcessor = PrintProcessor.getInstance();

            RunContext runContext = new RunContext(jc, ddList,null);
            printProcessor.doProcess(runContext);
        } catch (Exception ex) {
            throw new PDFTerminatorException(String.format("Error on printing job: %s", jc.getName()), ex);
        }

    }

    @Override
    public void execute(JobExecutionContext jec) throws JobExecutionException {
        logger.debug(String.format("Scheduled job starting: %s", ""));
        this.jec = jec;


        // When the flag cannot be set, the run is skipped before the try, and the finally block
        // that clears the flag is not reached.
        if (!Application.setIsJobRunning()) {
            return;
        }

        jobName = jec.getMergedJobDataMap().getString(JOB_DATA_NAMES.PRINT_JOB_NAME.name());
        jc = JobConfigManagerV2.getCurrentInstance().getConfigByName(jobName);
        // The execution context is attached to the shared config only for this run and is removed
        // in finally, even on failure.
        jc.jobExecutionContext = jec;
        try {
            process();
            print();

        } catch (Exception ex) {
            // Errors from processing or printing are logged here and are not rethrown to Quartz.
            logger.error(ex.getMessage(), ex);
        } finally {
            jc.jobExecutionContext = null;
            Application.clearIsJobRunning();
        }
    }


}
