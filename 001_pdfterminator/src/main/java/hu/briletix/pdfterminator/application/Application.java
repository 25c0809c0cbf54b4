/*
 * Holds process-wide application state in static fields and drives startup. init checks the config
 * directory and configures log4j from it, then loads the XStream-backed Config, runs updates and
 * sets the default locale. It then takes a lock file under the app-data path, builds a class
 * loader for jars in ext, creates the license manager and fills the variable map. Path helpers
 * expand %NAME% placeholders from environment variables or JVM properties. close writes table
 * column widths, the current job configuration and the config back out, and a synchronized flag
 * lets only one job run at a time.
 */
package hu.briletix.pdfterminator.application;

import hu.briletix.pdfterminator.datasource.DataSourceXml;
import hu.briletix.pdfterminator.gui.datamodel.DocumentTableModel;
import hu.briletix.pdfterminator.job.config.v2.JobConfigManagerV2;
import hu.briletix.pdfterminator.snippet.SnippetsManager;
import hu.briletix.pdfterminator.updater.Updater;
import hu.briletix.utils.concurrent.lock.LockFile;
import hu.briletix.utils.license4j.LicenseContext;
import hu.briletix.utils.license4j.LicenseManager;
import hu.briletix.utils.xstream.XStreamWrapper;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.SystemUtils;
import org.apache.log4j.Logger;
import org.apache.log4j.xml.DOMConfigurator;

public class Application {

    /**
     * deleteFile reads this property; when it is exactly "true", files are deleted at JVM exit
     * instead of at once.
     */
    public static final String PROP_DELETE_TEMP_FILES_ON_EXIT = "leave.tempfiles";
    public static final String PROP_PRINT_CSEKK_IMAGE = "csekk.background";
    public static final String PROP_CSEKK_TESTING = "csekk.testing";

    /**
     * Resolved once at class load. On Windows %localappdata% becomes the LOCALAPPDATA environment
     * value, elsewhere %HOME% becomes the HOME value; an unresolved placeholder stays in the path
     * as written.
     */
    public static final String APPDATA_PATH = expandEnvVarsAndVMProps((SystemUtils.IS_OS_WINDOWS ? "%localappdata%/PDFTerminator" : "%HOME%/.PDFTerminator"));

    private static final Logger logger = Logger.getLogger(Application.class.getName());
    private static final ResourceBundle bundle = ResourceBundle.getBundle("bundle");

    private static LockFile lockFile;
    private static LicenseManager licenceManager;
    private static XStreamWrapper xStreamWrapper;
    private static Config config;
    private static String configDir;
    /**
     * Files moved out of the way are kept here under APPDATA_PATH; moveFileToTrash creates the
     * folder on first use.
     */
    private static File trash = new File(APPDATA_PATH + "/trash");
    /**
     * Declared as HashMap but built as a LinkedHashMap, so section headers and their entries keep
     * insertion order. initVariableMap rebuilds it in place, and getVariableMap hands out this
     * same instance.
     */
    private static final HashMap<String, String> variableMap = new LinkedHashMap<>();
    private static boolean isJobRunning = false;
    private static URLClassLoader ucl;

    /**
     * Test-and-set under the class lock. The first caller gets true and claims the flag, and later
     * callers get false until clearIsJobRunning resets it, so each successful call must be paired
     * with a clear.
     */
    public static synchronized boolean setIsJobRunning() {
        if (isJobRunning) {
            logger.warn(String.format("Another job is currently running. Exiting."));
            return false;
        }
        isJobRunning = true;
        return true;
    }

    public static synchronized void clearIsJobRunning() {
        isJobRunning = false;
    }

    public static LockFile getLockFile() {
        return lockFile;
    }

    public static XStreamWrapper getxStreamWrapper() {
        return xStreamWrapper;
    }

    public static File getTrash() {
        return trash;
    }

    public static Config getConfig() {
        return config;
    }

    public static ResourceBundle getBundle() {
        return bundle;
    }

    /**
     * Computed once and cached. The config.dir JVM property wins over the PDFT_CONFIG_DIR
     * environment variable, and without either the relative default confs/ is used. A separator is
     * appended when missing, so /opt/pdft becomes /opt/pdft/ on Unix and callers can concatenate
     * file names directly.
     */
    public static String getConfigDir() {
        if (configDir == null) {
            configDir = "confs" + File.separatorChar;

            String path = System.getProperty("config.dir");
            if (path == null) {
                path = System.getenv("PDFT_CONFIG_DIR");
            }
            if (path != null) {
                path = expandEnvVarsAndVMProps(path);
                configDir = path;
            }

            if (!configDir.endsWith(File.separator)) {
                configDir += File.separatorChar;
            }
        }
        return configDir;
    }

    /**
     * Each %NAME% (letters, digits, dot, underscore) is looked up first as the upper-cased
     * environment variable, then as a JVM property with the name as written. Resolved values
     * replace every occurrence of that placeholder; unresolved ones are logged and left in place.
     * Example: %user.home%/x finds no USER.HOME variable, so it takes the user.home property. The
     * matcher runs over the original string, so text inserted by a replacement is never scanned
     * again.
     */
    public static String expandEnvVarsAndVMProps(String text) {
        if (text == null) {
            return null;
        }
        Map<String, String> envMap = System.getenv();
        String pattern = "%([A-Za-z0-9._]+)%";
        Pattern expr = Pattern.compile(pattern);
        Matcher matcher = expr.matcher(text);
        while (matcher.find()) {
            String varName = matcher.group(1);
            String envValue = envMap.get(varName.toUpperCase());
            if (envValue == null) {
                envValue = System.getProperty(varName);
            }
            if (envValue == null) {
                String msg = String.format("Environment variable or VM property not found: %s", matcher.group(0));
                logger.error(msg);
            }
            if (envValue != null) {
                text = text.replace("%" + varName + "%", envValue);
            }
        }

        return text;
    }

    public static void loadConfig() {
        String configFileName = null;
        try {
            // The file name comes from the config.file property, defaulting to
            // pdfterminator.config.xml, inside the config directory.
            configFileName = Application.getConfigDir() + System.getProperty("config.file", "pdfterminator.config.xml");
            xStreamWrapper = new XStreamWrapper(new File(configFileName), null);
            // Annotations are processed before load so the config element maps to Config. Unknown
            // elements are ignored so that XML with extra fields still loads.
            xStreamWrapper.getXstream().processAnnotations(Config.class);
            xStreamWrapper.getXstream().ignoreUnknownElements();
            config = (Config) xStreamWrapper.load();
            // On a 32-bit system every "64" in the converter path becomes "32", so
            // xpdf\bin64\pdftops.exe turns into xpdf\bin32\pdftops.exe.
            if (!is64bit()) {
                config.setPdfToPostScriptExecutablePath(config.getPdfToPostScriptExecutablePath().replace("64", "32"));
            }
        } catch (Exception ex) {
            logger.error(String.format("Config file not found: %s", configFileName));
            logger.error(String.format("Program exits!"));
            System.exit(-1);
        }
    }

    /**
     * Writes to the file the wrapper was built with, so loadConfig must have run first.
     */
    public static void saveConfig() throws UnsupportedEncodingException, IOException {
        xStreamWrapper.save(config);
    }

    public static LicenseManager getLicenceManager() {
        return licenceManager;
    }

    public static String getLogDir() {
        return System.getProperty("log.dir", "./logs/");
    }

    private static void initLogger() {
        // log4j.xml is read from the config directory, which is why init checks that directory
        // before any logging.
        DOMConfigurator.configure(Application.getConfigDir() + "log4j.xml");
        logger.info(String.format("log.dir=%s", getLogDir()));
    }

    /**
     * Order matters: the logger depends on the config directory, and the updater, locale and
     * license manager depend on the loaded config. The process exits with -1 if the directory is
     * missing or if lock() reports the lock file as already held.
     */
    public static void init() throws Exception {
        File dir = new File(getConfigDir());
        if (!dir.exists()) {
            System.err.println(String.format("Application config directory does not exists: %s", dir.toString()));
            System.err.println(String.format("See the \"config.dir\" JVM property or in run.bat file. Program exits!"));
            System.exit(-1);
        }

        initLogger();
        logger.info(String.format("config.dir=%s", getConfigDir()));
        logger.info(String.format("Application starting, working dir: %s", getWorkingDir()));

        loadConfig();
        Updater.GetInstance().executeUpdates();

        Locale locale = new Locale(config.getLocaleLanguage(), config.getLocaleCountry());
        Locale.setDefault(locale);

        logger.info(String.format("Current locale: %s_%s, %s/%s", locale.getLanguage(), locale.getCountry(), locale.getDisplayLanguage(), locale.getDisplayCountry()));

        lockFile = new LockFile(new File(APPDATA_PATH + "/application.lck"));

        if (!lockFile.lock()) {
            logger.error(String.format("Application is already running! Exiting..."));
            System.exit(-1);
        }

        loadExternalLibs();
        initLicenseManager();

        initVariableMap();
    }

    public static void initLicenseManager() {
        try {
            // A licence.l4j found in the working directory is moved into licences/, which is
            // created if needed, and the config is pointed at the moved file and saved. If
            // licences/ already holds a file of that name, the move throws and the process exits.
            File licenceFile = new File("licence.l4j");
            if (licenceFile.exists()) {
                File licenceFolder = new File("licences/");
                FileUtils.moveFileToDirectory(licenceFile, licenceFolder, true);
                config.setLicenceFile(licenceFolder.getPath() + '/' + licenceFile.getPath());
                saveConfig();
            }
            licenceManager = new LicenseManager(new LicenseContext(config.getLicenceFile(), "public.key", "pdf-terminator", null, null, null, null));
        } catch (Exception ex) {
            logger.error(ex.getMessage());
            System.exit(-1);
        }
    }

    /**
     * On Windows the presence of the ProgramFiles(x86) variable marks a 64-bit OS regardless of
     * the JVM's own bitness; elsewhere os.arch is checked for "64", as in amd64.
     */
    public static boolean is64bit() {
        if (System.getProperty("os.name").contains("Windows")) {
            return (System.getenv("ProgramFiles(x86)") != null);
        } else {
            return (System.getProperty("os.arch").contains("64"));
        }
    }

    public static boolean isPropertyTrue(String propertyName) {
        return "true".equals(System.getProperty(propertyName));
    }

    /**
     * With leave.tempfiles=true the file survives until the JVM exits; otherwise it is deleted now
     * and the boolean result of delete is ignored.
     */
    public static void deleteFile(File f) {
        if (isPropertyTrue(PROP_DELETE_TEMP_FILES_ON_EXIT)) {
            f.deleteOnExit();
        } else {
            f.delete();
        }
    }

    /**
     * The trash name is the current time in hexadecimal milliseconds plus the original name, so at
     * 255 ms a.pdf becomes ff-a.pdf. A file that does not exist is skipped without error.
     */
    public static void moveFileToTrash(File file) throws IOException {
        if (!trash.exists()) {
            FileUtils.forceMkdir(trash);
        }
        if (file.exists()) {
            FileUtils.moveFile(file, new File(trash.getPath() + File.separatorChar + Long.toString(System.currentTimeMillis(), 16) + '-' + file.getName()));
        }
    }

    public static String getTempDir() {
        return System.getProperty("java.io.tmpdir");
    }

    public static String getWorkingDir() {
        return System.getProperty("user.dir");
    }

    /**
     * Keys are localized captions from the bundle entry Application.RunStage.<name>, mapping
     * display text back to the stage. A missing entry makes getString throw, and two stages with
     * the same caption leave only the later one.
     */
    public static Map<String, RunStage> getRunStages() {
        Map<String, RunStage> map = new HashMap<>();
        for (RunStage stage : RunStage.values()) {
            map.put(bundle.getString("Application.RunStage." + stage.name()), stage);
        }
        return map;
    }

    /**
     * Saves column widths, then the current job config, then the application config; an exception
     * in one step stops the later ones.
     */
    public static void close() throws Exception {
        DocumentTableModel.getCurrentInstance().saveColumnWidths();
        JobConfigManagerV2.getCurrentInstance().saveCurrentConfig();
        saveConfig();
    }

    public static File getJobsFolder() {
        // The jobs folder is relative to the config directory. Config trims a stored confs/jobs to
        // jobs, giving confs/jobs rather than confs/confs/jobs.
        return new File(getConfigDir() + getConfig().getJobsFolder());
    }

    /**
     * Rebuilds the shared map in five sections, each opened by a ***...*** header key with a null
     * value. The runtime names counter, fileCounter and originalFileName also get null values. A
     * key seen again in a later section has its value overwritten but stays at its first position.
     */
    public static Map<String, String> initVariableMap() {
        LinkedHashMap<String, String> tm = new LinkedHashMap<>();

        variableMap.clear();

        variableMap.put("***ENVIROMENT VARIABLES***", null);
        tm.clear();
        tm.putAll(System.getenv());
        variableMap.putAll(tm);

        variableMap.put("***JVM VARIABLES***", null);
        tm.clear();
        tm.putAll((Map) System.getProperties());
        variableMap.putAll(tm);

        variableMap.put("***PDF TERMINATOR VARIABLES***", null);
        tm.clear();
        // Date and time are captured when the map is built and do not change until it is rebuilt.
        tm.put("system.current.date", LocalDate.now().format(DateTimeFormatter.ISO_DATE));
        tm.put("system.current.time", LocalTime.now().format(DateTimeFormatter.ISO_TIME));
        tm.put("counter", null);
        tm.put("fileCounter", null);
        tm.put("originalFileName", null);
        variableMap.putAll(tm);

        variableMap.put("***DOCUMENT SYSTEM FIELDS***", null);
        tm.clear();
        // Field and snippet entries map names to captions, not to values.
        DataSourceXml.systemFieldDefList.stream().forEach((fd) -> {
            tm.put(fd.getFieldName(), fd.getCaption());
        });
        variableMap.putAll(tm);

        variableMap.put("***DOCUMENT USER (SNIPPET) FIELDS***", null);
        tm.clear();
        // Snippet entries are skipped while the snippet list is null.
        if (SnippetsManager.getCurrentInstance().getSnippetList() != null) {
            SnippetsManager.getCurrentInstance().getSnippetList().stream().forEach((s) -> {
                tm.put(s.getName(), s.getCaption());
            });
        }
        variableMap.putAll(tm);

        return variableMap;
    }

    public static HashMap<String, String> getVariableMap() {
        return variableMap;
    }

    /**
     * Builds tempDir/<class name>/<prefix><UUID>, using "-" when prefix is null, and expands
     * %NAME% placeholders. It then turns every '$' in the whole path into '.', so Outer$Inner
     * gives a folder named Outer.Inner. Only a name is returned; nothing is created on disk.
     */
    public static String generateUniqueTempFileName(String tempDir, Class clazz, String prefix) {
        return Application.expandEnvVarsAndVMProps(
                tempDir + File.separatorChar
                + clazz.getName() + File.separatorChar
                + (prefix == null ? "-" : prefix)
                + UUID.randomUUID().toString())
                .replace('$', '.');
    }

    /**
     * Collects regular .jar files from ext under the working directory into a class loader whose
     * parent is the system class loader. A jar whose URL cannot be formed is logged and skipped.
     */
    private static void loadExternalLibs() {

        File extDir = new File("ext");
        FilenameFilter jarFilter = new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.endsWith(".jar") && !new File(dir, name).isDirectory();
            }
        };

        ArrayList<URL> jarList = new ArrayList<>();

        // listFiles returns null when the ext directory is missing: then no jar is loaded.
        File[] jarFiles = extDir.listFiles(jarFilter);
        for (File jarFile : jarFiles == null ? new File[0] : jarFiles) {
            try {
                jarList.add(jarFile.toURI().toURL());
            } catch (MalformedURLException ex) {
                logger.error(ex);
            }
        }

        ucl = new URLClassLoader(jarList.toArray(new URL[jarList.size()]), ClassLoader.getSystemClassLoader());
    }

    public static URLClassLoader getUcl() {
        return ucl;
    }

}
