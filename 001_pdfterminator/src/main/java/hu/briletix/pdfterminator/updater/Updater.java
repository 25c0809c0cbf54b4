/*
 * Runs a numbered sequence of one-time migrations over the application's config, job and library
 * files, recording progress in an update log. GetInstance builds the single Updater, which picks
 * the log file and attaches a log4j file appender to its logger. executeUpdates then finds the
 * private updateFunctionN methods by reflection, reads the log, and invokes in numeric order each
 * update whose "DONE" line is absent. The log is both the progress record and the logger's output,
 * so the "DONE" line reaches the file through the appender. Update 4 swaps the shared updateFile
 * and appender mid-run, and later updates log to the new file.
 */
package hu.briletix.pdfterminator.updater;

import hu.briletix.pdfterminator.application.Application;
import hu.briletix.pdfterminator.job.config.common.JobConfigConverter;
import hu.briletix.pdfterminator.operation.csekk.layout.CsekkLayoutConfig;
import hu.briletix.utils.xml.XmlUtils;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Properties;

import javax.xml.transform.OutputKeys;
import javax.xml.xpath.XPathConstants;

import org.apache.commons.io.FileExistsException;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.log4j.FileAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Updater {

    /**
     * Created on the first GetInstance call and then reused, so every caller shares one appender
     * and one updateFile.
     */
    private static Updater                  instance;
    /**
     * Whole text of the update log as read at the start of executeUpdates; only used to seed the
     * builder of completed updates.
     */
    private String                          log;
    /**
     * Location used before update 4; the constructor prefers it while it still exists so that
     * earlier "DONE" lines keep being found.
     */
    private final File                      oldUpdateFile = new File(Application.getLogDir() + "update.log");
    private final File                      newUpdateFile = new File("rw/update.hidden.log");
    private final Logger                    logger        = Logger.getLogger(Updater.class
                                                                  .getName());
    /**
     * File that the appender writes to and executeUpdates reads from; starts as one of the two
     * paths above and is set to newUpdateFile by update 4.
     */
    private File                            updateFile;
    private FileAppender                    appender;

    /**
     * Example: on an install where update 4 already ran, the old log is gone, so the new path
     * under rw is chosen.
     */
    private Updater() throws IOException {
        if (oldUpdateFile.exists()) {
            updateFile = oldUpdateFile;
        } else {
            updateFile = newUpdateFile;
        }
        initAppender();
    }

    /**
     * Opens the appender in append mode so existing "DONE" lines survive, and sets Level.ALL so
     * the info lines that mark progress always reach the file. Each call adds another appender to
     * the same named logger, which is why update 4 removes the old one before calling this again.
     */
    private void initAppender() throws IOException {
        appender = new FileAppender(new PatternLayout(
                "%d{yyyy-MM-dd HH:mm:ss,SSS} [%t] %-5p %c %x - %m%n"),
                updateFile.toString(), true);
        logger.addAppender(appender);
        logger.setLevel(Level.ALL);
    }

    /**
     * The first call may throw IOException from opening the log file; in that case instance stays
     * null and a later call tries again.
     */
    public static Updater GetInstance() throws IOException {
        if (instance == null) {
            instance = new Updater();
        }
        return instance;
    }

    // Update methods are looked up by name and run in order; an update is skipped
    // when its "DONE" line is already present in the update log.
    public void executeUpdates() throws IOException, IllegalAccessException,
            IllegalArgumentException, InvocationTargetException {
        // getDeclaredMethods also returns private methods but in no fixed order, so updates are
        // counted here and then looked up by exact name.
        Method[] methods = getClass().getDeclaredMethods();
        final List<Method> methodList = Arrays.asList(methods);
        // The count N makes the loop run updates 1..N, so update numbers must be contiguous from
        // 1; with a gap the name lookup below finds nothing and get() throws
        // NoSuchElementException.
        long updateCount = methodList.stream()
                .filter(m -> m.getName().startsWith("updateFunction"))
                .count();
        // The appender opened in the constructor has already created the file, so on a first run
        // this reads an empty string instead of failing.
        log = FileUtils.readFileToString(updateFile);
        StringBuilder logBuilder = new StringBuilder(log);
        for (int i = 1; i <= updateCount; i++) {
            String updateStr = String.format("Running update: %d", i);
            String doneString = "DONE: " + updateStr;
            // A substring search over the log text plus the lines appended during this run; an
            // update counts as done only if its exact "DONE: Running update: i" text appears.
            if (logBuilder.indexOf(doneString) == -1) {
                final Integer idx = i;
                // With no format specifiers left in updateStr, both format calls return it
                // unchanged, so the file gets "Running update: i".
                logger.info(String.format(String.format(updateStr, i)));
                Method method = methodList.stream()
                        .filter(m -> m.getName()
                                .equals("updateFunction" + idx.toString()))
                        .findFirst().get();
                // An exception inside an update arrives wrapped in InvocationTargetException and
                // ends the whole run before its "DONE" line is written, so that update and all
                // later ones run again next time.
                method.invoke(this);
                logger.info(doneString);
                // Keeps the in-memory record in step with the file for this run; the builder
                // itself is never written back.
                logBuilder.append(doneString).append("\r\n");
            }
        }
    }

    @SuppressWarnings("unused")
    private void updateFunction1() throws IOException, Exception {
        logger.info("Update 1: replacing hu.briletix.pdfterminator.operation.tray.Config to hu.briletix.pdfterminator.operation.mediaControl.MediaControlOperation in all config xml files.");
        // The converter runs first, then the confs directory is rewritten textually; both reads
        // and writes below use the platform default encoding.
        JobConfigConverter.fromV1toV2();
        File oldConfsDir = new File("confs");
        if (oldConfsDir.exists()) {
            Collection<File> listFiles = FileUtils.listFiles(oldConfsDir,
                    new String[] { "xml" }, true);
            for (File confFile : listFiles) {
                String content = FileUtils.readFileToString(confFile);
                // Only files that contain the tray Config class name are rewritten; a file holding
                // just the SelectTrayOperation name is left as it is.
                if (content.contains(
                        "hu.briletix.pdfterminator.operation.tray.Config")) {
                    content = content.replace(
                            "hu.briletix.pdfterminator.operation.tray.Config",
                            "hu.briletix.pdfterminator.operation.mediaControl.Config");
                    content = content.replace(
                            "hu.briletix.pdfterminator.operation.tray.SelectTrayOperation",
                            "hu.briletix.pdfterminator.operation.mediaControl.MediaControlOperation");
                    FileUtils.writeStringToFile(confFile, content);
                    logger.info(
                            String.format("File updated: %s", confFile.getPath()));
                }
            }
        }
    }

    @SuppressWarnings("unused")
    private void updateFunction2() throws IOException {
        logger.info("Update 2: create rw directory for read/write files. Move sorszam.csv to rw, delete locks directory.");
        File rw = new File("rw");
        if (!rw.exists()) {
            // Only the rw directory itself is created, so its parent (the working directory) must
            // exist.
            Files.createDirectory(rw.toPath());
        }
        File sorszamCSV = new File("sorszam.csv");
        if (sorszamCSV.exists()) {
            // With createDestDir true the move also creates rw if needed; if rw already holds a
            // sorszam.csv, FileExistsException is swallowed and the working-directory copy stays
            // where it is.
            try {
                FileUtils.moveFileToDirectory(sorszamCSV, rw, true);
            } catch (FileExistsException e) {
                //do nothing
            }
        }
        File lockDir = new File("locks");
        // commons-io returns quietly when the directory does not exist, so a rerun does not fail
        // here.
        FileUtils.deleteDirectory(lockDir);
    }

    @SuppressWarnings("unused")
    private void updateFunction3() throws IOException {
        File oldTrash = new File("trash");
        logger.info(
                String.format("Update 3: move trash from working directory %s to %s.",
                        oldTrash.toString(), Application.getTrash().toString()));
        if (oldTrash.exists()) {
            // The contents are merged into Application.getTrash(), which update 1 may already have
            // created when it moved the version 1 job file to the trash.
            FileUtils.copyDirectory(oldTrash, Application.getTrash());
            // Deleting only after the copy means an interruption in between leaves both copies,
            // and a rerun copies again over the target.
            FileUtils.deleteDirectory(oldTrash);
        }
    }

    @SuppressWarnings("unused")
    private void updateFunction4() throws IOException {
        logger.info(String.format("Update 4: move update file from \"%s\" to  \"%s\".",
                oldUpdateFile.toPath(), newUpdateFile.toPath()));
        // The appender holds the old log open, so it is closed and detached before the file is
        // moved.
        appender.close();
        logger.removeAppender(appender);
        if (oldUpdateFile.exists()) {
            // moveFile throws FileExistsException if the new log already exists, which stops the
            // run before update 4 is marked done.
            FileUtils.moveFile(oldUpdateFile, newUpdateFile);
        }
        // Set even when there was nothing to move, so the rest of this run, including this
        // update's "DONE" line, goes to rw/update.hidden.log.
        updateFile = newUpdateFile;
        initAppender();
    }

    @SuppressWarnings("unused")
    private void updateFunction5() throws IOException {
        logger.info(String.format("Update 5: csekk_config kozlemeny move up by a line."));
        // Every loaded layout config gets the same absolute y value of 11.77, so running it again
        // gives the same result.
        CsekkLayoutConfig.getConfigList().stream().forEach(c -> {
            c.getPositions().getToszelveny().getKozlemeny().getRect().y = 11.77f;
        });
        // The whole list is saved in one call after all entries are changed.
        CsekkLayoutConfig.getxStreamWrapper().save(CsekkLayoutConfig.getConfigList());
    }

    @SuppressWarnings("unused")
    private void updateFunction6() throws Exception {
        logger.info(
                String.format("Update 6: job config xml-ek predicate.RegExpPredicate not found."));
        logger.info(String.format("Jobs folder: %s", Application.getJobsFolder().toString()));
        // Searched recursively, unlike updates 8 and 9, which only look at the top level of the
        // jobs folder.
        Collection<File> listFiles = FileUtils.listFiles(Application.getJobsFolder(),
                new String[] { "xml" }, true);
        for (File confFile : listFiles) {
            String content = FileUtils.readFileToString(confFile, "UTF-8");
            if (content.contains(
                    "hu.briletix.pdfterminator.predicate.RegExpPredicate")) {
                content = content.replace(
                        "hu.briletix.pdfterminator.predicate.RegExpPredicate",
                        "hu.briletix.pdfterminator.predicate.RegExpMatchPredicate");
                FileUtils.writeStringToFile(confFile, content, "UTF-8");
                logger.info(
                        String.format("File updated: %s", confFile.getPath()));
            }
        }
    }

    @SuppressWarnings("unused")
    private void updateFunction7() throws Exception {
        logger.info(
                "Update 7: csekk_miner_config módosítása a \"Számlaegyenleg\" helyes kezeléséhez");
        File csekkMinerConfigFile = new File(new File(
                new File(Application.getConfigDir(), "operations"),
                "csekk"), "csekk_miner.config.xml");
        String csekkMinerConfig = FileUtils.readFileToString(csekkMinerConfigFile,
                "UTF-8");
        // Moves the Számlaegyenleg pattern behind the following pattern and drops its trailing "0".
        csekkMinerConfig = csekkMinerConfig.replaceAll(
                "(<hataridoPatterns>\\r?\\n)(.*?<string>\\(Sz.mlaegyenleg\\).)0(</string>\\r?\\n)(.*?<string>.*?</string>\\r?\\n)",
                "$1$4$2$3");
        FileUtils.writeStringToFile(csekkMinerConfigFile, csekkMinerConfig, "UTF-8");
    }

    @SuppressWarnings("unused")
    private void updateFunction8() throws Exception {
        logger.info(
                  "Update 8: csekk_miner_config módosítása a rendezett értesítés kigyűjtéshez\n          és job config-ok módosítása az új kigyűjtés használatához");
        // The indent-amount key is honoured by the Apache/Xalan-based XSLT serializer; without it
        // INDENT alone may produce no visible indentation.
        Properties xmlOutProps = new Properties();
        xmlOutProps.setProperty(OutputKeys.INDENT, "yes");
        xmlOutProps.setProperty("{http://xml.apache.org/xslt}indent-amount", "4");

        File csekkMinerConfigFile = new File(new File(
                new File(Application.getConfigDir(), "operations"),
                "csekk"), "csekk_miner.config.xml");
        logger.info(
                "Update 8: updating " + csekkMinerConfigFile + " ...");
        Document csekkMinerConfigXml = XmlUtils.xml2Dom(FileUtils.readFileToString(csekkMinerConfigFile, "UTF-8"));
        // A run that failed after saving the miner config left the new config behind: it is
        // replaced, so a rerun does not add it twice.
        Node oldCsmConfig = (Node) XmlUtils.xpathValue(csekkMinerConfigXml.getDocumentElement(),
                "config[@name='ASP egyenlegközlő (rendezett kigyűjtéssel)']", XPathConstants.NODE);
        if (oldCsmConfig != null) {
            oldCsmConfig.getParentNode().removeChild(oldCsmConfig);
        }
        // The root element must exist and the name attribute is what job configs reference in
        // csekkMinerConfigName.
        Node csmConfig = XmlUtils.appendChild(csekkMinerConfigXml.getDocumentElement(),
                "config", null, new String[][] { { "name", "ASP egyenlegközlő (rendezett kigyűjtéssel)" } });

        // The new config is appended at the end of the root element.
        XmlUtils.appendChild(csmConfig, "textOrdered", "true", null);
        XmlUtils.appendChild(csmConfig,
                "tableHeaderPattern", "(.*?)\\(([\\d-]*)\\) egyenlegéről[\\s\\S]*?Számla.befizetőazonosító:.(\\d+)", null);
        XmlUtils.appendChild(csmConfig,
                "azonosito", "AdozoMutato:(\\d+)", null);
        Node csmConfigHataridoPatterns = XmlUtils.appendChild(csmConfig,
                "hataridoPatterns", null, null);
        XmlUtils.appendChild(csmConfigHataridoPatterns, "string",
                "(Számlaegyenleg(?: \\(.*?\\))?)(.*)", null);
        XmlUtils.appendChild(csmConfigHataridoPatterns, "string",
                "(Értesítés kézhezvételekor fizetendő)(.*)", null);
        XmlUtils.appendChild(csmConfigHataridoPatterns, "string",
                "([\\d\\.]+) napjáig pótlékmentesen fizethető(.*)", null);
        XmlUtils.appendChild(csmConfig,
                "minimumOsszeg", "1", null);
        XmlUtils.appendChild(csmConfig,
                "functionName", "processEgyenlegkozloCsekkAdatokSorted", null);
        FileUtils.writeStringToFile(csekkMinerConfigFile,
                XmlUtils.dom2Xml(csekkMinerConfigXml, xmlOutProps),
                "UTF-8");

        logger.info(
                "Update 8: updating job config files ...");
        File jobConfigDir = Application.getJobsFolder();
        logger.info(
                String.format("Updating job config files from dir: %s", jobConfigDir.toString()));
        // Only files directly in the jobs folder with an "xml" extension, in any letter case, are
        // processed; subfolders are not searched.
        for (File jfFile : jobConfigDir.listFiles(new FilenameFilter() {
            public boolean accept(File dir, String name) {
                return FilenameUtils.getExtension(name).toLowerCase().equals("xml");
            }
        })) {
            logger.info("Update 8: updating " + jfFile + " ...");
            Document jobConfigXml = XmlUtils.xml2Dom(FileUtils.readFileToString(jfFile,
                    "UTF-8"));
            // Selects criteria elements directly under criteriaList whose operationClassName child
            // equals the ASP check operation class.
            NodeList opNodes = XmlUtils.selectNodes(jobConfigXml.getDocumentElement(),
                    "criteriaList/criteria[operationClassName='hu.briletix.pdfterminator.operation.csekk.asp.AddAspCsekkOperation']");
            for (int i = 0; i < opNodes.getLength(); i++) {
                // Each matched criteria must have operationConfig/csekkMinerConfigName, or
                // getTextContent below fails with a NullPointerException.
                Element operationConfigNameElem = (Element) XmlUtils.xpathValue(opNodes.item(i),
                        "operationConfig/csekkMinerConfigName", XPathConstants.NODE);
                String csekkMinerConfigName = operationConfigNameElem.getTextContent();
                // XPath STRING evaluation yields an empty string when no config has that name, so
                // such job configs fail the comparison and stay as they are.
                String csekkMinerFunctionName = (String) XmlUtils
                        .xpathValue(
                                csekkMinerConfigXml.getDocumentElement(),
                                "config[@name='" + csekkMinerConfigName
                                        + "']/functionName",
                                XPathConstants.STRING);
                // Only jobs whose miner config uses processEgyenlegkozloCsekkAdatok2 are switched
                // to the new sorted config; the two flags beside it must exist and are set to
                // "false".
                if (csekkMinerFunctionName.equals("processEgyenlegkozloCsekkAdatok2")) {
                    operationConfigNameElem
                            .setTextContent("ASP egyenlegközlő (rendezett kigyűjtéssel)");
                    Element operationConfigElem = (Element) operationConfigNameElem
                            .getParentNode();
                    Element addLuhnToBefazonElem = (Element) XmlUtils.xpathValue(
                            operationConfigElem, "addLuhnToBefazon", XPathConstants.NODE);
                    addLuhnToBefazonElem.setTextContent("false");
                    Element computeOnkAdoBefAzonElem = (Element) XmlUtils.xpathValue(
                            operationConfigElem, "computeOnkAdoBefAzon", XPathConstants.NODE);
                    computeOnkAdoBefAzonElem.setTextContent("false");
                }
            }
            // Each job file is re-serialized with indentation even when no criteria matched.
            FileUtils.writeStringToFile(jfFile, XmlUtils.dom2Xml(jobConfigXml,
                    xmlOutProps), "UTF-8");
        }
    }

    @SuppressWarnings("unused")
    private void updateFunction9() throws Exception {
        logger.info(
                "Update 9: job config-ok módosítása az system.field.pageContents(Sorted) => system.field.documentContent(Sorted)");
        Properties xmlOutProps = new Properties();
        xmlOutProps.setProperty(OutputKeys.INDENT, "yes");
        xmlOutProps.setProperty("{http://xml.apache.org/xslt}indent-amount", "4");

        logger.info(
                "Update 9: updating job config files ...");
        File jobConfigDir = Application.getJobsFolder();
        logger.info(
                String.format("Updating job config files from dir: %s", jobConfigDir.toString()));
        for (File jfFile : jobConfigDir.listFiles(new FilenameFilter() {
            public boolean accept(File dir, String name) {
                return FilenameUtils.getExtension(name).toLowerCase().equals("xml");
            }
        })) {
            logger.info("Update 9: updating " + jfFile + " ...");
            String jobConfigContent = FileUtils.readFileToString(jfFile, "UTF-8");
            // Example: ">system.field.pageContentsSorted<" becomes
            // ">system.field.documentContentSorted<" and ">system.field.pageContents<" becomes
            // ">system.field.documentContent<". The "<" and ">" anchors limit the change to whole
            // element text, and the unescaped dots match any character.
            FileUtils.writeStringToFile(jfFile, jobConfigContent.replaceAll(
                    "(>system.field.)page(Content)s((?:Sorted)?<)", "$1document$2$3"), "UTF-8");
        }
    }

    @SuppressWarnings("unused")
    private void updateFunction10() throws Exception {
        logger.info(
                "Update 10: posta QR libek áthelyezése ext/ -be");
        File extDir = new File("ext");
        if (!extDir.exists()) {
            // The mkdir result is not checked; if ext cannot be created, the move below fails
            // instead.
            extDir.mkdir();
        }
        for (String jarName : "bcprov-1.5.0.jar;j4lqrcode-2.0.1.jar;pngencoder-1.0.jar;rsaqrgen-1.0.jar".split(";")) {
            File jarFile = new File(new File("lib"), jarName);
            // A jar no longer in lib was moved by an earlier, interrupted run or ships in ext.
            if (jarFile.exists()) {
                // moveFile throws FileExistsException when ext already has a jar of that name,
                // which stops the run before this update is marked done.
                FileUtils.moveFile(jarFile, new File(extDir, jarName));
            }
        }
    }

    @SuppressWarnings("unused")
    private void updateFunction11() throws Exception {
        logger.info(
                "Update 11: csekk_layout.config.xml módosítása (structType hozzáadása minden számlához P1 értékkel)");
        Properties xmlOutProps = new Properties();
        xmlOutProps.setProperty(OutputKeys.INDENT, "yes");
        xmlOutProps.setProperty("{http://xml.apache.org/xslt}indent-amount", "4");

        File layoutConfigFile = new File(new File(new File(Application.getConfigDir(), "operations"), "csekk"),
                "csekk_layout.config.xml");
        Document xml = XmlUtils.xml2Dom(FileUtils.readFileToString(layoutConfigFile, "UTF-8"));
        // Only config elements directly under the root are changed.
        NodeList configs = XmlUtils.selectNodes(xml.getDocumentElement(), "config");
        for(int i=0; i < configs.getLength(); i++) {
            // A new structType element is appended without checking for one already present; the
            // "DONE" line in the log is what keeps this from running twice.
            XmlUtils.appendChild(configs.item(i), "structType", "P1", null);
        }
        FileUtils.writeStringToFile(layoutConfigFile, XmlUtils.dom2Xml(xml, xmlOutProps), "UTF-8");
        logger.info("Update 11: Finished");
    }
}
