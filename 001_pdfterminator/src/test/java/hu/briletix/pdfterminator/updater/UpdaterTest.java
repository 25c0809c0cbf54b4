/*
 * Builds a temporary run folder that looks like an old install, starts the command-line entry
 * point as a separate Java process in it, and checks the files the start-up updates leave behind.
 * oldInstall lays out the folder: a config pointing at a V1 jobs.xml, snippets, cheque and tray
 * configs, jars in lib/ and loose files in the root. startCli runs the Cli class there with HOME
 * under the temp folder and returns its exit code, and load reads a resulting job file back
 * through XStream. Each test gets its own @TempDir, so tests share nothing; within a test,
 * rw/update.hidden.log carries the done updates from one start to the next.
 */
package hu.briletix.pdfterminator.updater;

import hu.briletix.pdfterminator.criteria.Criteria;
import hu.briletix.pdfterminator.job.config.v2.JobConfigManagerV2;
import hu.briletix.pdfterminator.job.config.v2.JobConfigV2;
import hu.briletix.pdfterminator.operation.csekk.asp.Config;
import hu.briletix.utils.xstream.XStreamWrapper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

/**
 * An install of the version 1 era (V1 job list, no rw/, old files in the working folder) is
 * started once: every update runs once and is logged done, and the V1 job becomes a V2 job file.
 */
public class UpdaterTest {

    /**
     * One V1 job with two statements that share an operation uuid but differ in predicate uuid,
     * snippet caption and value. The jobConfig uuid is expected to become the V2 job's uuid, and
     * the caption Customer resolves through old.snippets.xml to the field name ugyfel. The error
     * test swaps the operation uuid for one that names no operation.
     */
    private static final String V1_JOBS = """
            <list>
              <jobConfig uuid="6f1c2a3b-0000-4000-8000-000000000001">
                <name>Old job</name>
                <snippetXml>confs/snippets/old.snippets.xml</snippetXml>
                <exportXml>work/old/data.xml</exportXml>
                <firstPageTray>Tray1</firstPageTray>
                <otherPageTray>Tray2</otherPageTray>
                <firstPageDuplexMode>None</firstPageDuplexMode>
                <otherPageDuplexMode>DuplexNoTumble</otherPageDuplexMode>
                <statementList>
                  <statement>
                    <name>Three pages</name>
                    <snippetCaption>Pages</snippetCaption>
                    <predicateValue>3</predicateValue>
                    <predicateUuid>236321eb-cdb8-4829-910f-a23b981f92fc</predicateUuid>
                    <operationUuid>68259d9f-ec80-493a-b00e-1a288e0e57c6</operationUuid>
                  </statement>
                  <statement>
                    <name>Company</name>
                    <snippetCaption>Customer</snippetCaption>
                    <predicateValue>Kft</predicateValue>
                    <predicateUuid>386271a0-3406-4945-a648-84b89e52562a</predicateUuid>
                    <operationUuid>68259d9f-ec80-493a-b00e-1a288e0e57c6</operationUuid>
                  </statement>
                </statementList>
              </jobConfig>
            </list>
            """;

    @Test
    public void oldInstallIsMigratedOnceAndItsJobFoundAsVersion2(@TempDir Path dir) throws Exception {
        Path app = oldInstall(dir, V1_JOBS);
        // the command line without options starts up (updates included) with no error logged,
        // prints its help and ends with -1, as a bad command line
        assertEquals(255, startCli(app, dir));
        // The child's standard error is merged into out.txt, so any log line containing "] ERROR "
        // from any start-up step fails this check.
        assertFalse(Files.readString(dir.resolve("out.txt")).contains("] ERROR "));

        String log = Files.readString(app.resolve("rw/update.hidden.log"));
        // Each update from 1 to 11 must be logged done exactly once: the first find must succeed
        // and a second must fail. The \R after the number requires a line break, so the pattern
        // for update 1 does not also match the lines for updates 10 and 11.
        for (int i = 1; i <= 11; i++) {
            Matcher m = Pattern.compile("DONE: Running update: " + i + "\\R").matcher(log);
            assertTrue(m.find() && !m.find(), "update " + i + " logged done once:\n" + log);
        }
        // the V1 list went to the trash, together with the old trash; old files moved to rw/ and ext/
        assertFalse(Files.exists(app.resolve("confs/jobs.xml")));
        // The old root trash/ folder is merged into the trash under the home folder, which
        // startCli set to dir/home.
        assertTrue(Files.exists(dir.resolve("home/.PDFTerminator/trash/old.txt")));
        assertTrue(Files.exists(app.resolve("rw/sorszam.csv")) && Files.exists(app.resolve("ext/rsaqrgen-1.0.jar")));
        // The layout's y of 15.0 must now read 11.77, and a structType P1 must follow it; (?s)
        // lets .* run across line breaks, and the pattern requires y to appear before structType.
        assertTrue(Files.readString(app.resolve("confs/operations/csekk/csekk_layout.config.xml")).matches("(?s).*<y>11.77</y>.*<structType>P1</structType>.*"));
        // The miner config must gain an entry whose text contains this phrase; the ASP job below
        // is expected to name that entry.
        assertTrue(Files.readString(app.resolve("confs/operations/csekk/csekk_miner.config.xml")).contains("rendezett kigyűjtéssel"));

        assertTrue(Files.readString(app.resolve("confs/operations/tray/tray.config.xml")).contains("operation.mediaControl.Config"));

        // The converted job is saved under confs/jobs, named after the V1 job's name. Its tray
        // fields become the first-page and next-pages media control commands.
        JobConfigV2 job = load(app.resolve("confs/jobs/Old job.xml"));
        assertEquals("6f1c2a3b-0000-4000-8000-000000000001", job.getUuid());
        assertEquals("work/old/data.xml", job.getDataXml());
        assertEquals("Tray1", job.getFirstPageMediaControlCommand());
        assertEquals("Tray2", job.getNextPagesMediaControlCommand());
        assertEquals("None", job.getFirstPageDuplexMode());
        assertEquals("DuplexNoTumble", job.getNextPagesDuplexMode());
        // The criteria keep the order of the V1 statements: the Pages statement comes first and
        // the Customer statement second.
        assertEquals(2, job.getCriteriaList().size());
        Criteria pages = job.getCriteriaList().get(0);
        assertEquals("system.field.pageCount", pages.getFieldName());
        assertEquals("hu.briletix.pdfterminator.predicate.EqualsPredicate", pages.getPredicateClassName());
        assertEquals("3", pages.getValue());
        assertEquals("hu.briletix.pdfterminator.operation.page.delete.DeletePageOperation", pages.getOperationClassName());
        Criteria company = job.getCriteriaList().get(1);
        assertEquals("ugyfel", company.getFieldName());
        assertEquals("hu.briletix.pdfterminator.predicate.ContainsPredicate", company.getPredicateClassName());

        // The asp.xml job, already in V2 form, is upgraded in place. The field pageContents
        // becomes documentContent, RegExpPredicate becomes RegExpMatchPredicate, and the cheque
        // config must name the new miner entry with both flags false, although the file was
        // written with both true.
        Criteria csekk = load(app.resolve("confs/jobs/asp.xml")).getCriteriaList().get(0);
        assertEquals("system.field.documentContent", csekk.getFieldName());
        assertEquals("hu.briletix.pdfterminator.predicate.RegExpMatchPredicate", csekk.getPredicateClassName());
        Config aspConfig = (Config) csekk.getOperationConfig();
        assertEquals("ASP egyenlegközlő (rendezett kigyűjtéssel)", aspConfig.getCsekkMinerConfigName());
        assertFalse(aspConfig.getAddLuhnToBefazon() || aspConfig.getComputeOnkAdoBefAzon());
    }

    /** An error logged while the old install is migrated (a statement naming no operation) ends the command line with -1; the V1 list is kept. */
    @Test
    public void errorLoggedAtStartUpEndsTheCommandLineWithMinusOne(@TempDir Path dir) throws Exception {
        // With an unknown operation uuid, conversion logs an error from JobConfigConverter. The
        // exit code is still 255, and the V1 list must still exist afterwards.
        Path app = oldInstall(dir, V1_JOBS.replace("68259d9f-ec80-493a-b00e-1a288e0e57c6", "00000000-0000-4000-8000-000000000000"));
        assertEquals(255, startCli(app, dir));
        assertTrue(Files.readString(dir.resolve("out.txt")).contains("ERROR hu.briletix.pdfterminator.job.config.common.JobConfigConverter"));
        assertTrue(Files.exists(app.resolve("confs/jobs.xml")));
    }

    /** A run folder without ext/, its updates done, starts; the command line without options, a bad command line, prints its help and ends with -1. */
    @Test
    public void runFolderWithoutExtStartsAndABadCommandLineEndsWithMinusOne(@TempDir Path dir) throws Exception {
        // The project's own confs/ folder and rw/update.hidden.log are copied from the working
        // directory, so the test must run from the project folder. The copied log marks every
        // update done, so none of them runs at this start.
        Path app = dir.resolve("app");
        FileUtils.copyDirectory(new File("confs"), app.resolve("confs").toFile());
        FileUtils.copyFile(new File("rw/update.hidden.log"), app.resolve("rw/update.hidden.log").toFile());
        assertEquals(255, startCli(app, dir));
        assertTrue(Files.readString(dir.resolve("out.txt")).contains("usage: hu.briletix.pdfterminator.cli.Cli"));
    }

    /** Updates that failed midway run again on the next start: the new miner config is not added twice, jars already in ext are kept. */
    @Test
    public void interruptedUpdatesCompleteOnTheNextStart(@TempDir Path dir) throws Exception {
        Path app = oldInstall(dir, V1_JOBS);
        Path asp = app.resolve("confs/jobs/asp.xml");
        String aspJob = Files.readString(asp);
        // update 8 saves the miner config, then fails on a cheque operation without addLuhnToBefazon
        write(asp, aspJob.replace("<addLuhnToBefazon>true</addLuhnToBefazon>", ""));
        // one jar moved by an earlier run of update 10
        write(app.resolve("ext/rsaqrgen-1.0.jar"), "jar");
        // With the jar already in ext/ and gone from lib/, update 10 must cope with a jar that an
        // earlier run has already moved.
        Files.delete(app.resolve("lib/rsaqrgen-1.0.jar"));
        // The failing update makes this start end with exit code 1 instead of the 255 of a start
        // that gets through to the help text.
        assertEquals(1, startCli(app, dir));

        // Restoring addLuhnToBefazon lets the updates that are not yet logged done run again and
        // complete on the second start.
        write(asp, aspJob);
        assertEquals(255, startCli(app, dir));
        assertTrue(Files.readString(app.resolve("rw/update.hidden.log")).contains("DONE: Running update: 11"));
        String miner = Files.readString(app.resolve("confs/operations/csekk/csekk_miner.config.xml"));
        // indexOf equal to lastIndexOf means the phrase occurs at most once; both would be -1 if
        // it were missing. This shows the second run of the update did not add the miner entry
        // again.
        assertEquals(miner.indexOf("rendezett kigyűjtéssel"), miner.lastIndexOf("rendezett kigyűjtéssel"), miner);
        assertTrue(Files.exists(app.resolve("ext/bcprov-1.5.0.jar")) && Files.exists(app.resolve("ext/rsaqrgen-1.0.jar")));
    }

    /** V1 criteria keep their operation settings, named by config uuid or, in the oldest form (captions, no uuids), by "statement@job"; an archive folder becomes a criterion. */
    @Test
    public void convertedCriteriaKeepTheirOperationConfig(@TempDir Path dir) throws Exception {
        // Three V1 forms in one list. The oldest uses captions and no uuids; another has only an
        // archive folder and no statements; the last names its predicate, operation and operation
        // config by uuid.
        Path app = oldInstall(dir, """
                <list>
                  <jobConfig>
                    <name>Oldest</name>
                    <snippetXml>confs/snippets/old.snippets.xml</snippetXml>
                    <statementList>
                      <statement>
                        <name>Two sided</name>
                        <snippetCaption>Customer</snippetCaption>
                        <predicateCaption>egyenlő</predicateCaption>
                        <predicateValue>Kft</predicateValue>
                        <operationCaption>duplex váltás</operationCaption>
                      </statement>
                    </statementList>
                  </jobConfig>
                  <jobConfig>
                    <name>Archived</name>
                    <snippetXml>confs/snippets/old.snippets.xml</snippetXml>
                    <archiveDirectoryName>archive</archiveDirectoryName>
                  </jobConfig>
                  <jobConfig uuid="6f1c2a3b-0000-4000-8000-000000000003">
                    <name>By uuid</name>
                    <snippetXml>confs/snippets/old.snippets.xml</snippetXml>
                    <statementList>
                      <statement>
                        <name>Short edge</name>
                        <snippetCaption>Customer</snippetCaption>
                        <predicateValue>Bt</predicateValue>
                        <predicateUuid>386271a0-3406-4945-a648-84b89e52562a</predicateUuid>
                        <operationUuid>882de7b2-c277-4e5e-ba9c-9aa053b5ca89</operationUuid>
                        <operationConfigUuid>c0f1a000-0000-4000-8000-000000000001</operationConfigUuid>
                      </statement>
                    </statementList>
                  </jobConfig>
                </list>
                """);
        // Two duplex configs. The first is found by the name "statement@job" (Two sided@Oldest)
        // for the caption-only form. The second is found by the uuid that the third job's
        // operationConfigUuid names. Each has a different duplex mode so the checks can tell which
        // one was picked.
        write(app.resolve("confs/operations/duplex/duplex.config.xml"), """
                <configs>
                  <config><name>Two sided@Oldest</name><duplexMode>DuplexNoTumble</duplexMode></config>
                  <config><uuid>c0f1a000-0000-4000-8000-000000000001</uuid><duplexMode>DuplexTumble</duplexMode></config>
                </configs>
                """);
        assertEquals(255, startCli(app, dir));
        assertFalse(Files.readString(dir.resolve("out.txt")).contains("] ERROR "));

        Criteria oldest = load(app.resolve("confs/jobs/Oldest.xml")).getCriteriaList().get(0);
        assertEquals("hu.briletix.pdfterminator.predicate.EqualsPredicate", oldest.getPredicateClassName());
        assertEquals("DuplexNoTumble", ((hu.briletix.pdfterminator.operation.duplex.Config) oldest.getOperationConfig()).getDuplexMode());
        Criteria byUuid = load(app.resolve("confs/jobs/By uuid.xml")).getCriteriaList().get(0);
        assertEquals("DuplexTumble", ((hu.briletix.pdfterminator.operation.duplex.Config) byUuid.getOperationConfig()).getDuplexMode());
        Criteria archive = load(app.resolve("confs/jobs/Archived.xml")).getCriteriaList().get(0);
        // The archive folder's name is kept as a relative File, so it compares equal to new
        // File("archive").
        assertEquals(new File("archive"), ((hu.briletix.pdfterminator.operation.archive.folder.Config) archive.getOperationConfig()).getFolder());
    }

    /** An install of the version 1 era with the given V1 job list; returns its run folder. */
    private static Path oldInstall(Path dir, String v1Jobs) throws Exception {
        Path app = dir.resolve("app");
        // Removes any jobsConfigFile element from the project's config, whether it has text or is
        // empty, then inserts one pointing at confs/jobs.xml in front of jobsFolder. The lazy .*?
        // stops at the first closing tag. If the project config has no jobsFolder element, nothing
        // is inserted and the V1 list is not referenced.
        String config = Files.readString(Paths.get("confs/pdfterminator.config.xml"))
                .replaceAll("<jobsConfigFile>.*?</jobsConfigFile>|<jobsConfigFile/>", "")
                .replace("<jobsFolder>", "<jobsConfigFile>confs/jobs.xml</jobsConfigFile><jobsFolder>");
        write(app.resolve("confs/pdfterminator.config.xml"), config);
        write(app.resolve("confs/log4j.xml"), Files.readString(Paths.get("confs/log4j.xml")));
        write(app.resolve("confs/jobs.xml"), v1Jobs);
        Files.createDirectories(app.resolve("confs/jobs"));
        write(app.resolve("confs/snippets/old.snippets.xml"),
                "<snippets><snippet><name>ugyfel</name><caption>Customer</caption></snippet></snippets>");
        write(app.resolve("confs/operations/csekk/csekk_layout.config.xml"),
                "<configs><config><name>L</name><positions><toszelveny><kozlemeny><rect><y>15.0</y></rect></kozlemeny></toszelveny></positions></config></configs>");
        write(app.resolve("confs/operations/csekk/csekk_miner.config.xml"), """
                <configs>
                  <config name="ASP">
                    <hataridoPatterns>
                      <string>(Számlaegyenleg) 0</string>
                      <string>(Értesítés kézhezvételekor fizetendő)(.*)</string>
                    </hataridoPatterns>
                    <functionName>processEgyenlegkozloCsekkAdatok2</functionName>
                  </config>
                </configs>
                """);
        // a version 2 job of an older release: renamed predicate and field, ASP cheque miner config
        write(app.resolve("confs/jobs/asp.xml"), """
                <hu.briletix.pdfterminator.job.config.v2.JobConfigV2 Uuid="6f1c2a3b-0000-4000-8000-000000000002" name="Asp" active="true">
                  <criteriaList>
                    <criteria>
                      <fieldName>system.field.pageContents</fieldName>
                      <predicateClassName>hu.briletix.pdfterminator.predicate.RegExpPredicate</predicateClassName>
                      <operationClassName>hu.briletix.pdfterminator.operation.csekk.asp.AddAspCsekkOperation</operationClassName>
                      <operationConfig class="hu.briletix.pdfterminator.operation.csekk.asp.Config">
                        <csekkMinerConfigName>ASP</csekkMinerConfigName>
                        <addLuhnToBefazon>true</addLuhnToBefazon>
                        <computeOnkAdoBefAzon>true</computeOnkAdoBefAzon>
                      </operationConfig>
                    </criteria>
                  </criteriaList>
                </hu.briletix.pdfterminator.job.config.v2.JobConfigV2>
                """);
        write(app.resolve("confs/operations/tray/tray.config.xml"), "<configs><config class=\"hu.briletix.pdfterminator.operation.tray.Config\"/></configs>");
        // Four jar files in lib/, each holding only the text "jar"; the tests expect bcprov and
        // rsaqrgen to be found under ext/ afterwards.
        for (String jar : "bcprov-1.5.0.jar;j4lqrcode-2.0.1.jar;pngencoder-1.0.jar;rsaqrgen-1.0.jar".split(";")) {
            write(app.resolve("lib/" + jar), "jar");
        }
        // Root-level files of the old layout: the tests expect sorszam.csv under rw/ and the trash
        // content under the home folder afterwards, while the lock file only has to be present.
        write(app.resolve("sorszam.csv"), "2020-01-01T00:00:00+0100;TC;1;12345678-12345678;5;\n");
        write(app.resolve("trash/old.txt"), "old");
        write(app.resolve("locks/x.lck"), "");

        return app;
    }

    /** Starts the command line without options (it prints its help) in the run folder, with dir/home as its home; returns its exit code. */
    private static int startCli(Path app, Path dir) throws Exception {
        Path out = dir.resolve("out.txt");
        // Uses the test JVM's own java binary and class path. The working directory is the run
        // folder, so relative paths such as confs/ and rw/ resolve inside it.
        ProcessBuilder pb = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"), "hu.briletix.pdfterminator.cli.Cli")
                .directory(app.toFile()).redirectErrorStream(true).redirectOutput(out.toFile());
        pb.environment().put("HOME", dir.resolve("home").toString());
        Process p = pb.start();
        // Waits at most 120 seconds. destroyForcibly has no effect on a process that has ended and
        // kills one that hangs. On a timeout the assertion fails and shows out.txt, before
        // exitValue is reached.
        boolean ended = p.waitFor(120, TimeUnit.SECONDS);
        p.destroyForcibly();
        assertTrue(ended, Files.readString(out));
        // On Unix-like systems only the low 8 bits of the status reach the parent, so an exit with
        // -1 shows up here as 255.
        return p.exitValue();
    }

    /** Loads a job file as the program loads its jobs. */
    private static JobConfigV2 load(Path file) throws Exception {
        // processAnnotations registers the aliases declared on JobConfigManagerV2, and
        // ignoreUnknownElements makes XStream skip elements with no matching field rather than
        // fail.
        XStreamWrapper xs = new XStreamWrapper(file.toFile(), new HashMap<>());
        xs.getXstream().processAnnotations(JobConfigManagerV2.class);
        xs.getXstream().ignoreUnknownElements();
        return (JobConfigV2) xs.load();
    }

    private static void write(Path file, String text) throws Exception {
        // Parent folders are created first so any nested path can be written. UTF-8 keeps the
        // Hungarian accented text readable for the checks that read the files back.
        Files.createDirectories(file.getParent());
        Files.write(file, text.getBytes(StandardCharsets.UTF_8));
    }
}
