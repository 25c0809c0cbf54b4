/*
 * Keeps every v2 job config in one observable list, held by a single shared instance. When that
 * instance is first created, it reads each XML file in the jobs folder and sorts the result by
 * name with a Hungarian collator. Each config is persisted to its own file in that folder under
 * its getFileName. A save deletes and rewrites that file, and a delete moves the file to trash.
 * The manager also tracks a current config. Switching jobs saves the outgoing config, then points
 * at the new one and loads its snippet file. Lookups by uuid or name and a check for an operation
 * across merged jobs all search the same list.
 */
package hu.briletix.pdfterminator.job.config.v2;

import hu.briletix.pdfterminator.application.Application;
import hu.briletix.pdfterminator.common.Collators;
import hu.briletix.pdfterminator.criteria.Criteria;
import hu.briletix.pdfterminator.exception.PDFTerminatorException;
import hu.briletix.pdfterminator.gui.datamodel.DocumentTableModel;
import hu.briletix.pdfterminator.job.MergedJob;
import hu.briletix.pdfterminator.operation.Operation;
import hu.briletix.pdfterminator.operation.OperationManager;
import hu.briletix.pdfterminator.operation.OperatorNotFoundException;
import hu.briletix.pdfterminator.operation.WrongOperationConfigUuid;
import hu.briletix.pdfterminator.operation.csekk.asp.AddAspCsekkOperation;
import hu.briletix.pdfterminator.snippet.SnippetsManager;
import hu.briletix.utils.xstream.XStreamWrapper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.ResourceBundle;
import java.util.stream.Collectors;

import org.apache.commons.lang3.SerializationUtils;
import org.apache.log4j.Logger;
import org.jdesktop.observablecollections.ObservableCollections;
import org.jdesktop.observablecollections.ObservableList;

public class JobConfigManagerV2 {

    private final static Logger logger = Logger.getLogger(JobConfigManagerV2.class.getName());
    /**
     * Resource bundle read when the manager is built; it supplies the localised suffix appended to
     * duplicated job names.
     */
    ResourceBundle bundle = Application.getBundle();
    private static JobConfigManagerV2 instance;
    private ObservableList<JobConfigV2> configList;
    private JobConfigV2 currentJobConfig;
    private File jobsFolder;
    /**
     * Holds a deep copy of the config most recently passed to saveConfig, taken before the file is
     * written.
     */
    private JobConfigV2 lastSavedConfig;

    /**
     * The first call constructs the manager, which also reads all config files from disk. Later
     * calls return the same object.
     */
    public static JobConfigManagerV2 getCurrentInstance() {
        if (instance == null) {
            instance = new JobConfigManagerV2();
        }
        return instance;
    }

    /**
     * Assigns instance before loading, so any getCurrentInstance call made during loadConfigs gets
     * this object instead of building a second one.
     */
    private JobConfigManagerV2() {
        instance = this;
        loadConfigs();
    }

    public JobConfigV2 getCurrentJobConfig() {
        return currentJobConfig;
    }

    public void setCurrentJobConfig(JobConfigV2 currentJobConfig) {
        this.currentJobConfig = currentJobConfig;
    }

    public ObservableList<JobConfigV2> getConfigList() {
        return configList;
    }

    public void setConfigList(ObservableList<JobConfigV2> configList) {
        this.configList = configList;
    }

    /**
     * Returns a new sorted list and leaves the input list untouched. Names are compared with the
     * Hungarian collator, so accented letters follow that language's order. The stream is ordered,
     * so configs with equal names keep their input order.
     */
    public List<JobConfigV2> sortConfigList(List<JobConfigV2> list) {
        return list.stream().sorted(
                new Comparator<JobConfigV2>() {

                    Collator collator = Collators.getHungarian();

                    @Override
                    public int compare(JobConfigV2 o1, JobConfigV2 o2) {
                        return collator.compare(o1.getName(), o2.getName());
                    }
                }
        ).collect(Collectors.toList());        
    }

    /**
     * Reads a single file expected to contain a whole list of configs. If the file does not exist,
     * the result is an empty observable list rather than an error.
     */
    public void loadConfigs(File jobConfigFile) throws OperatorNotFoundException, IOException, PDFTerminatorException {
        XStreamWrapper xStreamWrapper = new XStreamWrapper(jobConfigFile, getAliasList());
        xStreamWrapper.getXstream().processAnnotations(JobConfigV2.class);
        if ( !jobConfigFile.exists() ) {
            configList = ObservableCollections.observableList(new ArrayList<JobConfigV2>());
            return ;
        }
        // Unchecked cast: the file's root must be a list of JobConfigV2 or later element access
        // will fail.
        List<JobConfigV2> confList = (List) xStreamWrapper.load();
        configList = ObservableCollections.observableList(sortConfigList(confList));
    }

    /**
     * Returns a fresh empty map, so no aliases are passed to the XStream wrapper.
     */
    private HashMap<String, Class> getAliasList() {
        return new HashMap<>();
    }

    /**
     * Writes each config to its own file in list order. The first exception stops the loop, so
     * configs after it are not written.
     */
    public void saveConfigs() throws FileNotFoundException, IOException, IllegalAccessException, InstantiationException, InvocationTargetException, NoSuchMethodException {
        for (JobConfigV2 jobConfigV2 : configList) {
            saveConfig(jobConfigV2);
        }
    }

    /**
     * Get the JobConfig based on uuid
     *
     * @param uuid
     * @return JobConfig with the given uuid, or the first config if none matches
     */
    public JobConfigV2 getConfigByUuid(String uuid) {
        // Each config must have a non-null uuid, since equals is called on it.
        for (JobConfigV2 jobConfig : configList) {
            if (jobConfig.getUuid().equals(uuid)) {
                return jobConfig;
            }
        }
        logger.error(String.format("JobConfig not found: %s", uuid));
        // Falls back to the first config when no uuid matches. With an empty list this throws
        // IndexOutOfBoundsException.
        return configList.get(0);
    }

    /**
     * Returns the first config with an equal name, or null when none matches. If two configs share
     * a name, the later one cannot be reached by name.
     */
    public JobConfigV2 getConfigByName(String name) {
        for (JobConfigV2 jobConfig : configList) {
            if (jobConfig.getName().equals(name)) {
                return jobConfig;
            }
        }
        logger.error(String.format("JobConfig not found: %s", name));
        return null;
    }

    /**
     * Adds the config only if no listed config is equal to it according to JobConfigV2.equals.
     */
    public void putConfig(JobConfigV2 config) {
        for (JobConfigV2 jobConfig : configList) {
            if (jobConfig.equals(config)) {
                return;
            }
        }
        configList.add(config);
    }

    /**
     * The name must match a listed config, because its file name is needed to build the path. The
     * file is moved to trash before the config leaves the list.
     */
    public void deleteConfig(String configName) throws IOException {
        JobConfigV2 config = getConfigByName(configName);
        File configFile = new File(jobsFolder + "/" + config.getFileName());
        Application.moveFileToTrash(configFile);
        configList.remove(config);
    }

    public JobConfigV2 duplicateConfig(String name) throws IllegalAccessException, InstantiationException, InvocationTargetException, NoSuchMethodException, OperatorNotFoundException, WrongOperationConfigUuid, IOException, PDFTerminatorException {
        JobConfigV2 config = getConfigByName(name);
        // A deep copy through Java serialisation, so the duplicate shares no mutable objects with
        // the source. It gets a fresh uuid and a suffixed name and is added to the list but not
        // written to disk here.
        JobConfigV2 newConfig = SerializationUtils.clone(config);
        newConfig.setUuid(JobConfigV2.generateUuid());
        newConfig.setName(newConfig.getName() + bundle.getString("JobConfigWizardDialog.duplicatedJobNameSuffix"));
        configList.add(newConfig);
        return newConfig;
    }

    /**
     * Before switching, the table's column widths are saved and then the outgoing config is
     * written. The target config's snippet file is then loaded after environment variables and
     * system properties in its path are expanded.
     */
    public void loadCurrentJobConfig(String jobName) throws IOException, Exception {
        if (getCurrentJobConfig() != null) {
            DocumentTableModel.getCurrentInstance().saveColumnWidths();
            saveCurrentConfig();
        }
        logger.debug(String.format("Loading job config: \"%s\"", jobName));
        // The job name must exist; otherwise config is null and reading its snippet path fails.
        JobConfigV2 config = getConfigByName(jobName);
        // setting currentJobConfig
        setCurrentJobConfig(config);
        // loading Snippets
        SnippetsManager.getCurrentInstance().loadSnippetsFile(new File(Application.expandEnvVarsAndVMProps(config.getSnippetXml())));
    }

    public void loadConfigs() {
        ArrayList<JobConfigV2> confList = new ArrayList<JobConfigV2>();
        // The config directory and the jobs-folder setting are joined with no separator, so the
        // separator must come from one of the two values.
        jobsFolder = new File(Application.getConfigDir() + Application.getConfig().getJobsFolder());
        logger.info(String.format("Loading job config xmls from directory: %s", jobsFolder.toString()));
        // Matches names ending in .xml in any letter case. listFiles returns null when the folder
        // is missing or cannot be read, and the list then stays empty.
        File[] listOfFiles = jobsFolder.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.toLowerCase().endsWith(".xml");
            }
        });

        if (listOfFiles != null) {
            for (File confFile : listOfFiles) {
                XStreamWrapper xStreamWrapper = new XStreamWrapper(confFile, getAliasList());
                xStreamWrapper.getXstream().processAnnotations(JobConfigManagerV2.class);
                // XML elements with no matching field are skipped instead of failing the load.
                xStreamWrapper.getXstream().ignoreUnknownElements();
                try {
                    confList.add((JobConfigV2) xStreamWrapper.load());
                } catch (Exception ex) {
                    // Logs which file failed, then rethrows, so one unreadable file aborts the
                    // whole load.
                    logger.error(String.format("Config file: %s", confFile.getPath()));
                    throw ex;
                }
            }
        }
        // Replaces the list wholesale. currentJobConfig is not updated and may still point at an
        // object from the previous list.
        configList = ObservableCollections.observableList(sortConfigList(confList));
    }

    public Criteria getAspCsekkCriteria(JobConfigV2 jobConfig) {
        Criteria aspCsekkStatement = null;
        try {
            // findFirst().get() throws when no criteria matches. That exception, like any other
            // thrown here, is caught, and null is returned.
            aspCsekkStatement = jobConfig.getCriteriaList().stream()
                        .filter(st -> st.getOperationClassName().equals(AddAspCsekkOperation.class.getName()))
                        .findFirst()
                        .get();   
        } catch ( Exception e) {
            // no matching criteria: return null
        }
        return aspCsekkStatement;
    }
    
    public static AddAspCsekkOperation getAspAddCsekkOperation() throws PDFTerminatorException {
        // Asks OperationManager for its instance of AddAspCsekkOperation and casts the result to
        // that type.
        return (AddAspCsekkOperation) OperationManager.getCurrentInstance().getOperationInstance(AddAspCsekkOperation.class);
    }

    public void saveConfig(JobConfigV2 config) throws IllegalAccessException, InstantiationException, InvocationTargetException, NoSuchMethodException, IOException {
        logger.debug(String.format("Saving job config: \"%s\"", config.getName()));
        // A deep copy is taken before writing, so later edits to config do not alter
        // lastSavedConfig.
        lastSavedConfig = SerializationUtils.clone(config);
        String fileName = jobsFolder + "/" + config.getFileName();
        File configFile = new File(fileName);
        if (configFile.exists()) {
            // The existing file is deleted before the new one is written, so if saving then fails,
            // no file remains for this config.
            Files.delete(configFile.toPath());
        }
        XStreamWrapper xStreamWrapper = new XStreamWrapper(configFile, getAliasList());
        xStreamWrapper.getXstream().processAnnotations(JobConfigManagerV2.class);
        xStreamWrapper.save(config);
    }

    public void saveCurrentConfig() throws Exception {
        // Needs a current config; calling this before one is set passes null to saveConfig.
        JobConfigV2 config = getCurrentJobConfig();
        saveConfig(config);
    }

    public Boolean isOperationPresent(JobConfigV2 jc, Class<? extends Operation> operation) {
        // Matches criteria by fully qualified operation class name. One direct match ends the
        // search with true.
        Criteria criteria = jc.getCriteriaList().stream().filter(c -> c.getOperationClassName().equals(operation.getName())).findFirst().orElse(null);
        if (criteria != null) {
            return true;
        }
        // Otherwise searches each merged job's config the same way. For example, if job A merges
        // job B and B contains the operation, A reports true. An unknown child uuid resolves to
        // the first listed config through getConfigByUuid.
        for (MergedJob mj : jc.getMergedJobList()) {
            JobConfigV2 childJc = getConfigByUuid(mj.getJobUuid());
            if (isOperationPresent(childJc, operation)) {
                return true;
            }
        }
        return false;
    }

}
