/*
 * Converts the V1 job configuration file into V2 job configs when both the V1 file and the jobs
 * folder exist, and otherwise only loads the existing V2 configs. Each V1 job is copied field by
 * field into a new V2 job. Its statements become criteria whose field, predicate and operation are
 * resolved through the snippet, predicate and operation managers. In both cases the V2 manager's
 * current instance is returned, and after a conversion it has already been saved.
 */
package hu.briletix.pdfterminator.job.config.common;

import hu.briletix.pdfterminator.application.Application;
import hu.briletix.pdfterminator.criteria.Criteria;
import hu.briletix.pdfterminator.criteria.Statement;
import hu.briletix.pdfterminator.datasource.DataSourceXml;
import hu.briletix.pdfterminator.datasource.FieldDef;
import hu.briletix.pdfterminator.job.config.v1.JobConfigManagerV1;
import hu.briletix.pdfterminator.job.config.v1.JobConfigV1;
import hu.briletix.pdfterminator.job.config.v2.JobConfigManagerV2;
import hu.briletix.pdfterminator.job.config.v2.JobConfigV2;
import hu.briletix.pdfterminator.operation.Operation;
import hu.briletix.pdfterminator.operation.OperationBaseConfig;
import hu.briletix.pdfterminator.operation.OperationManager;
import hu.briletix.pdfterminator.predicate.PredicateManager;
import hu.briletix.pdfterminator.snippet.SnippetsManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.apache.log4j.Logger;
import org.jdesktop.observablecollections.ObservableCollections;

public class JobConfigConverter {

  private static final Logger logger = Logger.getLogger(JobConfigConverter.class.getName());

  /**
   * Reads the V2, snippet, predicate and operation managers through getCurrentInstance, so these
   * must be available before the call, as must the Application config.
   */
  public static JobConfigManagerV2 fromV1toV2() throws Exception {

    File configFileV1 = null;
    if (Application.getConfig().getJobsConfigFile() != null) {
      configFileV1 = new File(Application.getConfig().getJobsConfigFile());
    }

    JobConfigManagerV2 jobConfigManagerV2 = JobConfigManagerV2.getCurrentInstance();
    File jobConfigFolder = null;

    if (Application.getConfig().getJobsFolder() != null) {
      // The jobs folder value is appended directly to the config dir string, so any separator
      // between them must be part of one of the two values.
      jobConfigFolder = new File(Application.getConfigDir() + Application.getConfig().getJobsFolder());
    }

    // Conversion runs only when both paths are configured and exist; a missing V1 file or a
    // missing jobs folder falls through to a plain V2 load.
    if (
      (configFileV1 != null && configFileV1.exists())
      && 
      (jobConfigFolder != null && jobConfigFolder.exists())
      ) {
      logger.info("Converting job config from Version1 to Version2.");
      JobConfigManagerV1 jobConfigManagerV1 = new JobConfigManagerV1();
      jobConfigManagerV1.loadConfigs(configFileV1);

      List<JobConfigV2> confList = new ArrayList<>();
      boolean converted = true;
      // The V2 manager's list is replaced, so any V2 configs it held before are dropped; the new
      // jobs are then added through getConfigList.
      jobConfigManagerV2.setConfigList(ObservableCollections.observableList(confList));

      for (JobConfigV1 jobConfigV1 : jobConfigManagerV1.getConfigList()) {

        logger.debug(String.format("Converting JOB: %s", jobConfigV1.getName()));
        JobConfigV2 jobConfigV2 = new JobConfigV2();
        // The job is added to the list before its fields are filled, so it is kept and saved even
        // if converting its statements fails below.
        jobConfigManagerV2.getConfigList().add(jobConfigV2);
        jobConfigV2.setUuid(jobConfigV1.getUuid());
        jobConfigV2.setName(jobConfigV1.getName());
        // Every converted job starts active, whatever its V1 state.
        jobConfigV2.setActive(Boolean.TRUE);
        jobConfigV2.setDescription(jobConfigV1.getDescription());
        jobConfigV2.setSnippetXml(jobConfigV1.getSnippetXml());
        jobConfigV2.setSeparatorSnippet(jobConfigV1.getSeparatorSnippet());
        jobConfigV2.setGroupSnippet(jobConfigV1.getGroupSnippet());
        jobConfigV2.setFieldsToMerge(jobConfigV1.getFieldsToMerge());
        jobConfigV2.setInputPdf(jobConfigV1.getInputPdf());
        jobConfigV2.setInputFolder(jobConfigV1.getInputFolder());
        jobConfigV2.setDataXml(jobConfigV1.getExportXml());
        jobConfigV2.setMoveInputPdf(jobConfigV1.getMoveInputPdf());
        jobConfigV2.setPpdFile(jobConfigV1.getPpdFile());
        jobConfigV2.setPrintDeviceName(jobConfigV1.getPrintDeviceName());
        jobConfigV2.setPrintIntoOneJob(jobConfigV1.getPrintIntoOneJob());
        // V1 tray settings are carried over as V2 media control commands, and the other-page
        // values map to the next-pages ones.
        jobConfigV2.setFirstPageMediaControlCommand(jobConfigV1.getFirstPageTray());
        jobConfigV2.setNextPagesMediaControlCommand(jobConfigV1.getOtherPageTray());
        jobConfigV2.setFirstPageDuplexMode(jobConfigV1.getFirstPageDuplexMode());
        jobConfigV2.setNextPagesDuplexMode(jobConfigV1.getOtherPageDuplexMode());
        jobConfigV2.setForceNewSheetAtDocFirstPage(jobConfigV1.getForceNewSheetAtDocFirstPage());
        jobConfigV2.setMergeFieldName(jobConfigV1.getMergedFieldName());
        jobConfigV2.setMergedJobList(jobConfigV1.getMergedJobList());
        jobConfigV2.setSchedulerConfig(jobConfigV1.getSchedulerConfig());

        jobConfigV2.setCriteriaList(new ArrayList<>());
        
        try {
          // The job's snippet file is loaded first because the caption lookup below resolves
          // against the snippets currently loaded; if this load fails, the job is kept with an
          // empty criteria list.
          SnippetsManager.getCurrentInstance().loadSnippetsFile(new File(jobConfigV1.getSnippetXml()));
          
          if (jobConfigV1.getStatementList() != null) {
            for (Statement statementV1 : jobConfigV1.getStatementList()) {
              logger.debug(String.format("Converting STATEMENT: %s", statementV1.getName()));
              Criteria statementV2 = new Criteria();
              statementV2.setName(statementV1.getName());
              
              // System fields are matched by caption first, otherwise the snippet is looked up
              Optional<FieldDef> systemFieldDef = DataSourceXml.systemFieldDefList.stream().filter(f -> f.getCaption().equals(statementV1.getSnippetCaption())).findFirst();
              if(systemFieldDef.isPresent()) {
                statementV2.setFieldName(systemFieldDef.get().getFieldName());
              } else {
                statementV2.setFieldName(SnippetsManager.getCurrentInstance().getSnippetByCaption(statementV1.getSnippetCaption()).getName());
              }
              // Predicate and operation are looked up by the uuids V1 stored, but the criterion
              // keeps only their class names.
              statementV2.setPredicateClassName(PredicateManager.getCurrentInstance().getPredicateByUuid(statementV1.getPredicateUuid()).getClass().getName());
              statementV2.setValue(statementV1.getPredicateValue());

              Operation operation = OperationManager.getCurrentInstance().getOperationByUuid(statementV1.getOperationUuid());
              statementV2.setOperationClassName(operation.getClass().getName());
              // V1 referred to the operation config by uuid, while the criterion holds the config
              // object itself; a null config leaves the criterion without one.
              OperationBaseConfig config = operation.getConfig(statementV1.getOperationConfigUuid());
              if (config != null) {
                statementV2.setOperationConfig(config);
                statementV2.getOperationConfig().setUuid(null);
              }

              jobConfigV2.getCriteriaList().add(statementV2);
            }
          }
        } catch (Exception ex) {
          // Any failure here is logged. Conversion moves on to the next job rather than aborting
          // the migration, but the V1 file is then kept.
          logger.error(ex);
          converted = false;
        }

        // Set after the try, so the customer module is carried over even when statement conversion
        // failed.
        jobConfigV2.setCustomerModuleClassName(jobConfigV1.getCustomerModule());

      }

      // Order matters here: V2 is saved first, then the V1 file is trashed, then the application
      // config is saved. This way the V1 source is not removed before the V2 result is on disk,
      // and it is not removed at all when a job could not be fully converted.
      jobConfigManagerV2.saveConfigs();
      
      if (converted) {
        Application.moveFileToTrash(configFileV1);
      }
      Application.saveConfig();
      
    } else {
      // With nothing to convert, the V2 configs are loaded from their own storage.
      jobConfigManagerV2.loadConfigs();
    }
    
    return jobConfigManagerV2;
  }

}
