/*
 * Holds the V1 job configurations read from one XStream XML file, in an observable list sorted by
 * name with a Hungarian collator at load time. The constructor registers the newest object as the
 * shared instance. loadConfigs must run first: it sets both the list and the XStream wrapper that
 * saveConfigs writes back through. It also migrates old entries by turning caption-based
 * references into uuids and turning archive folder and OMR settings into statements. Deleting or
 * duplicating a job also deletes or duplicates the operation configs its statements point to.
 */
package hu.briletix.pdfterminator.job.config.v1;

import hu.briletix.pdfterminator.application.Application;
import hu.briletix.pdfterminator.common.Collators;
import hu.briletix.pdfterminator.criteria.Statement;
import hu.briletix.pdfterminator.exception.PDFTerminatorException;
import hu.briletix.pdfterminator.job.MergedJob;
import hu.briletix.pdfterminator.operation.Operation;
import hu.briletix.pdfterminator.operation.OperationBaseConfig;
import hu.briletix.pdfterminator.operation.OperationConfigXMLManager;
import hu.briletix.pdfterminator.operation.OperationManager;
import hu.briletix.pdfterminator.operation.OperatorNotFoundException;
import hu.briletix.pdfterminator.operation.WrongOperationConfigUuid;
import hu.briletix.pdfterminator.operation.archive.folder.ArchiveFolderOperation;
import hu.briletix.pdfterminator.operation.archive.folder.Config;
import hu.briletix.pdfterminator.operation.csekk.AddCsekkOperation;
import hu.briletix.pdfterminator.operation.csekk.asp.AddAspCsekkOperation;
import hu.briletix.pdfterminator.operation.folderinserter.omr.neopost.OmrOperationNeopost;
import hu.briletix.pdfterminator.predicate.Predicate;
import hu.briletix.pdfterminator.predicate.PredicateManager;
import hu.briletix.utils.xstream.XStreamWrapper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.ResourceBundle;
import java.util.stream.Collectors;

import org.apache.commons.lang3.SerializationUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.jdesktop.observablecollections.ObservableCollections;
import org.jdesktop.observablecollections.ObservableList;

public class JobConfigManagerV1 {

  private final static Logger logger = Logger.getLogger(JobConfigManagerV1.class.getName());
  /**
   * Read from Application when the object is built; used for the suffix of duplicated job names.
   */
  ResourceBundle bundle = Application.getBundle();
  /**
   * Set by the constructor, so it is null until the first manager is built and then refers to the
   * most recently built one.
   */
  private static JobConfigManagerV1 instance;
  /**
   * Null until loadConfigs runs; the lookup and edit methods below assume it is set.
   */
  private ObservableList<JobConfigV1> configList;
  /**
   * Created by loadConfigs and bound to the file given there, so saveConfigs writes back to that
   * same file.
   */
  private XStreamWrapper xStreamWrapper;
  private JobConfigV1 currentJobConfig;

  public static JobConfigManagerV1 getCurrentInstance() {
    return instance;
  }

  public JobConfigManagerV1() {
    instance = this;
  }

  /**
   * @return the currentJobConfig
   */
  public JobConfigV1 getCurrentJobConfig() {
    return currentJobConfig;
  }

  /**
   * @param currentJobConfig the currentJobConfig to set
   */
  public void setCurrentJobConfig(JobConfigV1 currentJobConfig) {
    this.currentJobConfig = currentJobConfig;
  }

  public ObservableList<JobConfigV1> getConfigList() {
    return configList;
  }

  public void setConfigList(ObservableList<JobConfigV1> configList) {
    this.configList = configList;
  }

  /**
   * Lista rendezése
   *
   * @param list Listában található konfigurációk
   * @return rendezett konfigurációs lista
   */
  public List<JobConfigV1> sortConfigList(List<JobConfigV1> list) {
    // Returns a new sorted list and leaves the given one unchanged; names are compared with the
    // Hungarian collator, so accented letters sort by Hungarian rules rather than by code point.
    return list.stream().sorted(new Comparator<JobConfigV1>() {
      Collator collator = Collators.getHungarian();

      @Override
      public int compare(JobConfigV1 o1, JobConfigV1 o2) {
        return collator.compare(o1.getName(), o2.getName());
      }
    }).collect(Collectors.toList());
  }

  /**
   * Konfiguráció betöltése
   *
   * @throws IOException
   */
  public void loadConfigs(File jobConfigFile) throws OperatorNotFoundException, IOException, PDFTerminatorException {
    HashMap<String, Class> aliases = new HashMap<>();
    aliases.put("jobConfig", JobConfigV1.class);
    aliases.put("statement", Statement.class);
    aliases.put("mergedJob", MergedJob.class);
    // The wrapper is built before the existence check, so a missing file still yields an empty
    // list and a wrapper that saveConfigs can later use to create the file.
    xStreamWrapper = new XStreamWrapper(jobConfigFile, aliases);
    xStreamWrapper.getXstream().processAnnotations(JobConfigV1.class);

    if (!jobConfigFile.exists()) {
      configList = ObservableCollections.observableList(new ArrayList<>());
      return;
    }

    // Konfiguráció betöltése
    List<JobConfigV1> confList = (List<JobConfigV1>) xStreamWrapper.load();
    // The sorted copy holds the same job objects as confList, so the changes generateUuids makes
    // through confList also show in configList.
    configList = ObservableCollections.observableList(sortConfigList(confList));

    // Hiányzó azonosítók generálása
    generateUuids(confList);
  }

  public void saveConfigs() throws FileNotFoundException, IOException {
    // A plain ArrayList snapshot of the observable list is what gets written.
    List<JobConfigV1> list = new ArrayList<>(configList);
    xStreamWrapper.save(list);
  }

  /**
   * Job konfiguráció lekérése a neve alapján
   *
   * @param name Keresett konfiguráció neve
   * @return megtalált konfiguráció, vagy ha nem találta, akkor a lista első
   * eleme
   */
  public JobConfigV1 getConfigByName(String name) {
    // Returns the first job whose name matches exactly; String.equals makes the match case
    // sensitive.
    for (JobConfigV1 jobConfig : configList) {
      if (jobConfig.getName().equals(name)) {
        return jobConfig;
      }
    }
    logger.error(String.format("JobConfig not found: %s", name));
    // On no match the first job is returned instead of null; on an empty list get(0) throws
    // IndexOutOfBoundsException.
    return configList.get(0);
  }

  /**
   * Job konfiguráció lekérése az azonosítója alapján
   *
   * @param uuid Keresett konfiguráció azonosítója
   * @return megtalált konfiguráció, vagy ha nem találta, akkor a lista első
   * eleme
   */
  public JobConfigV1 getConfigByUuid(String uuid) {
    for (JobConfigV1 jobConfig : configList) {
      if (jobConfig.getUuid().equals(uuid)) {
        return jobConfig;
      }
    }
    logger.error(String.format("JobConfig not found: %s", uuid));
    // Same fallback as getConfigByName: the first element, or IndexOutOfBoundsException when the
    // list is empty.
    return configList.get(0);
  }

  /**
   * Konfiguráció tárolása
   *
   * @param config feltöltendő konfiguráció
   */
  public void putConfig(JobConfigV1 config) {
    for (JobConfigV1 jobConfig : configList) {
      // Presence is decided by equals, so whether a config counts as already stored depends on how
      // JobConfigV1 defines equality.
      if (jobConfig.equals(config)) {
        // Konfiguráció már megtalálható, kilépés
        return;
      }
    }
    // Konfiguráció feltöltése
    configList.add(config);
  }

  /**
   * Konfiguráció törlése
   *
   * @param configName A törlendő konfiguráció neve
   */
  public void deleteConfig(String configName) throws IOException, PDFTerminatorException, WrongOperationConfigUuid {
    for (JobConfigV1 jobConfig : configList) {
      if (jobConfig.getName().equals(configName)) {
        // Only the immediate return below follows this removal; continuing the loop after removing
        // from the list being iterated would make the iterator throw
        // ConcurrentModificationException.
        configList.remove(jobConfig);
        for (Statement statement : jobConfig.getStatementList()) {
          Operation operation = OperationManager.getCurrentInstance().getOperationByUuid(statement.getOperationUuid());
          operation.deleteConfig(statement.getOperationConfigUuid());
        }
        // Operation configs are written before the job list; an unknown name removes and saves
        // nothing.
        OperationConfigXMLManager.saveAll();
        saveConfigs();
        return;
      }
    }
  }

  /**
   * Konfiguráció duplikálása, ami invokálja az operátorok megfelelő config
   * duplikálását
   *
   * @param name
   * @return az új konfiguráció neve
   * @throws IllegalAccessException
   * @throws InstantiationException
   * @throws InvocationTargetException
   * @throws NoSuchMethodException
   * @throws OperatorNotFoundException
   * @throws WrongOperationConfigUuid
   * @throws java.io.IOException
   * @throws
   * hu.briletix.pdfterminator.exception.PDFTerminatorException
   */
  public String duplicateConfig(String name) throws IllegalAccessException, InstantiationException, InvocationTargetException, NoSuchMethodException, OperatorNotFoundException, WrongOperationConfigUuid, IOException, PDFTerminatorException {
    // An unknown name falls back to the first job, so that job is duplicated instead.
    JobConfigV1 config = getConfigByName(name);
    // SerializationUtils.clone makes a deep copy through Java serialization, so the copy's
    // statements are separate objects that can be changed without touching the original.
    JobConfigV1 newConfig = SerializationUtils.clone(config);
    newConfig.setName(newConfig.getName() + bundle.getString("JobConfigWizardDialog.duplicatedJobNameSuffix"));
    // Konfigok duplikálása az operátoroknál
    for (Statement statement : newConfig.getStatementList()) {
      Operation operation = OperationManager.getCurrentInstance().getOperationByUuid(statement.getOperationUuid());
      OperationBaseConfig operationConfig = operation.getConfig(statement.getOperationConfigUuid());
      // Each statement of the copy gets its own new operation config, added to the operation's
      // list and referenced by its new uuid, so deleting one job later does not remove the other
      // job's configs.
      OperationBaseConfig newOperationConfig = OperationConfigXMLManager.duplicateConfig(operationConfig);
      operation.getConfigList().add(newOperationConfig);
      statement.setOperationConfigUuid(newOperationConfig.getUuid());
    }
    OperationConfigXMLManager.saveAll();
    // The copy is added only in memory; the job list reaches disk only when saveConfigs is called.
    configList.add(newConfig);
    return newConfig.getName();
  }

  /**
   * Eldönti, hogy a job-nak van-e csekk művelete, ha van, akkor visszaadja azt,
   * null-t egyébként.
   *
   * @param jobConfig megvizsgálandó job
   * @return művelet, vagy null
   */
  public Operation getCsekkOperation(JobConfigV1 jobConfig) {
    try {
      // For a job without a csekk statement, getCsekkStatement returns null, the resulting
      // NullPointerException is caught, and null is returned.
      return OperationManager.getCurrentInstance().getOperationByUuid(getCsekkStatement(jobConfig).getOperationUuid());
    } catch (Exception ex) {
      return null;
    }
  }

  /**
   * Eldönti, hogy a job-nak van-e csekk statement-je, ha van, akkor visszaadja
   * azt, null-t egyébként.
   *
   * @param jobConfig megvizsgálandó job
   * @return csekk statement, vagy null
   */
  public Statement getCsekkStatement(JobConfigV1 jobConfig) {
    try {
      return jobConfig.getStatementList().stream()
              .filter(s -> {
                try {
                  Operation operation = OperationManager.getCurrentInstance().getOperationByUuid(s.getOperationUuid());
                  // Only the two csekk operation types count; a lookup that fails is logged and
                  // treated as no match.
                  return operation instanceof AddCsekkOperation || operation instanceof AddAspCsekkOperation;
                } catch (Exception ex) {
                  logger.error(ex, ex);
                  return false;
                }
              })
              .findFirst().get();
    } catch (Exception ex) {
      return null;
    }
  }

  /**
   * Létrehozza a hiányzó uuid-eket a job-oknak, a statement-ek operátorainak,
   * predikátumainak és konfigjainak, valamint az archiválási és OMR
   * beállításokat statement-ekké alakítja.
   *
   * @param list konfigurációk listája
   * @throws OperatorNotFoundException
   * @throws java.io.IOException
   * @throws hu.briletix.pdfterminator.exception.PDFTerminatorException
   */
  private void generateUuids(List<JobConfigV1> list) throws OperatorNotFoundException, IOException, PDFTerminatorException {
    for (JobConfigV1 jobConfig : list) {
      // Only jobs without a uuid (null or empty) are migrated; a job that has one is skipped
      // entirely, and because saveConfigs runs at the end, the new uuid is stored and the job is
      // not migrated again on the next load.
      if (StringUtils.isEmpty(jobConfig.getUuid())) {
        jobConfig.setUuid(OperationConfigXMLManager.createUuid());
        if (jobConfig.getStatementList() != null) {
          for (Statement statement : jobConfig.getStatementList()) {
            // Old statements name their operation and predicate by caption; the uuids replace them
            // and the captions are cleared, so only the uuid is stored.
            Operation operation
                    = OperationManager.getCurrentInstance()
                    .getOperationByCaption(statement.getOperationCaption());
            statement.setOperationUuid(operation.getUuid());
            statement.setOperationCaption(null);

            Predicate predicate = PredicateManager.getCurrentInstance().getPredicateByCaption(statement.getPredicateCaption());
            statement.setPredicateCaption(null);
            statement.setPredicateUuid(predicate.getUuid());

            List<OperationBaseConfig> operationConfigList = operation.getConfigList();
            // Old operation configs were named after statement and job, e.g. statement Archive in
            // job Invoices gives Archive@Invoices; each config with that name loses its name and
            // gets a new uuid, and if several match, the statement ends up pointing to the last
            // one.
            String configName = statement.getName() + "@" + jobConfig.getName();
            operationConfigList
                    .stream()
                    .filter((c) -> {
                      return c.getName() != null ? c.getName().equals(configName) : false;
                    })
                    .forEach((c) -> {
                      c.setName(null);
                      c.setUuid(OperationConfigXMLManager.createUuid());
                      statement.setOperationConfigUuid(c.getUuid());
                    });
          }
        }

        // The archive and OMR statements below are added to this list, so a job without one gets an empty one
        if (jobConfig.getStatementList() == null) {
          jobConfig.setStatementList(new ArrayList<>());
        }
        // Archiválás generálása a mapparabeállítás alapján
        if (jobConfig.getArchiveDirectoryName() != null) {
          // The archive folder setting becomes a new folder config on the archive operation plus a
          // statement that refers to it; the operation is fetched by a fixed uuid and cast to its
          // type.
          ArchiveFolderOperation operation = (ArchiveFolderOperation) OperationManager.getCurrentInstance().getOperationByUuid("5cb4da67-c2d9-498b-b9f9-b174bf3b48b2");
          Config config = new Config();
          config.setUuid(OperationConfigXMLManager.createUuid());
          config.setFolder(new File(jobConfig.getArchiveDirectoryName()));
          operation.getConfigList().add(config);
          // új statement
          Statement newStatement = new Statement();
          newStatement.setName("Archiválás mappába");
          newStatement.setOperationUuid(operation.getUuid());
          newStatement.setOperationConfigUuid(config.getUuid());
          newStatement.setPredicateUuid("20bc3f44-bc1c-429a-925a-fd1db20d1c5a");
          newStatement.setPredicateValue(null);
          newStatement.setSnippetCaption("#");
          jobConfig.getStatementList().add(newStatement);
        }

        // OMR generálás a konfigurációs beállításokból
        if (jobConfig.getPrintOMR()) {
          // The OMR settings become a Neopost OMR config with fixed machine, OMR and folding types
          // and feeds 1 to 3 off, while the mark and metrics values are copied from the job.
          OmrOperationNeopost operation = (OmrOperationNeopost) OperationManager.getCurrentInstance().getOperationByUuid("81a7fc6f-f220-4d36-84bf-f26e46d36e81");
          hu.briletix.pdfterminator.operation.folderinserter.omr.neopost.Config config = new hu.briletix.pdfterminator.operation.folderinserter.omr.neopost.Config();
          config.setUuid(OperationConfigXMLManager.createUuid());
          operation.getConfigList().add(config);
          // config
          config.setPrint(Boolean.TRUE);
          config.setMachineType(hu.briletix.pdfterminator.operation.folderinserter.omr.neopost.Config.MachineType.SI);
          config.setOmrType(hu.briletix.pdfterminator.operation.folderinserter.omr.neopost.Config.OmrType.EXTENDED);
          config.setFoldingType(hu.briletix.pdfterminator.operation.folderinserter.omr.neopost.Config.FoldingType.C);
          config.setUseDivertMark(jobConfig.getOmrMarkConfig().getUseDivertMark());
          config.setUseStopMark(jobConfig.getOmrMarkConfig().getUseStopMark());
          config.setUseSelectiveFeedMark(jobConfig.getOmrMarkConfig().getUseSelectiveFeedMark());
          config.setUseSequence1Mark(jobConfig.getOmrMarkConfig().getUseSequence1Mark());
          config.setUseSequence2Mark(jobConfig.getOmrMarkConfig().getUseSequence2Mark());
          config.setUseSequence3Mark(jobConfig.getOmrMarkConfig().getUseSequence3Mark());
          config.setUseParityMark(jobConfig.getOmrMarkConfig().getUseParityMark());
          config.setUseSafetyMark(jobConfig.getOmrMarkConfig().getUseSafetyMark());
          config.setPosX(jobConfig.getOmrMetrics().getPosX());
          config.setPosY(jobConfig.getOmrMetrics().getPosY());
          config.setLeadingClearZone(jobConfig.getOmrMetrics().getLeadingClearZone());
          config.setTrailingClearZone(jobConfig.getOmrMetrics().getTrailingClearZone());
          config.setLineDistance(jobConfig.getOmrMetrics().getLineDistance());
          config.setLineWidth(jobConfig.getOmrMetrics().getLineWidth());
          config.setMarkWidth(jobConfig.getOmrMetrics().getMarkWidth());
          config.setFirstMarkFromLabel(jobConfig.getOmrMetrics().getFirstMarkFromLabel());
          config.setShowCaption(jobConfig.getOmrMetrics().isShowCaption());
          config.setFeed1(Boolean.FALSE);
          config.setFeed2(Boolean.FALSE);
          config.setFeed3(Boolean.FALSE);
          // új statement
          Statement newStatement = new Statement();
          newStatement.setName("OMR Neopost");
          newStatement.setOperationUuid(operation.getUuid());
          newStatement.setOperationConfigUuid(config.getUuid());
          newStatement.setPredicateUuid("20bc3f44-bc1c-429a-925a-fd1db20d1c5a");
          newStatement.setPredicateValue(null);
          newStatement.setSnippetCaption("#");
          jobConfig.getStatementList().add(newStatement);
          // adatok törlése
          jobConfig.setOmrMarkConfig(null);
          jobConfig.setOmrMetrics(null);
          jobConfig.setOmrType(null);
          jobConfig.setPrintOMR(null);
        }

      }
    }
    // Runs whether or not any job was migrated, then every operation saves its config list, so the
    // configs added or renamed above are persisted.
    saveConfigs();
    for (Operation operation : OperationManager.getCurrentInstance().getOperationList()) {
      operation.saveConfigList();
    }
  }

  /**
   * Aktuális konfiguráció beállítása név alapján
   *
   * @param jobName Beállítandó jóbConfig neve
   * @throws java.io.IOException
   */
  public void loadJobConfig(String jobName) throws IOException {
    // An unknown name sets the first job as current, through the getConfigByName fallback.
    JobConfigV1 config = getConfigByName(jobName);
    setCurrentJobConfig(config);
  }


}
