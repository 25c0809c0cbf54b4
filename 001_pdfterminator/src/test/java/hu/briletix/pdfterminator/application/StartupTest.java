/*
 * Runs JUnit 5 tests of Application's static start-up behaviour. They cover loading the config
 * from the confs folder, refusing a second process through a lock file, expanding %name%
 * placeholders and ordering the variable map. The tests share Application's static state, and the
 * config test expects the relative folder "confs" to resolve in the working directory the tests
 * run in. The lock test starts a separate JVM with the same class path and with HOME pointed at a
 * temporary folder, where the test itself already holds the lock.
 */
package hu.briletix.pdfterminator.application;

import hu.briletix.pdfterminator.snippet.SnippetsManager;
import hu.briletix.utils.concurrent.lock.LockFile;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Start-up rules of Application, in the run folder the tests work in (a copy of app/).
 */
public class StartupTest {

    @Test
    public void configLoadsFromConfs() throws Exception {
        // loadConfig must run first; getConfig returns what it loaded.
        Application.loadConfig();
        Config config = Application.getConfig();
        assertEquals("confs" + File.separator, Application.getConfigDir());
        // The expected value is the one the config file in confs sets.
        assertEquals("/usr/bin/pdftops", config.getPdfToPostScriptExecutablePath());
        // XStream applies no Java defaults: the shipped file writes these out
        assertNotNull(config.getPdfToPostScriptCmd());
        assertNotNull(config.getNumOfPosctScriptConverterThreads());
        assertNotNull(config.getCurrentJobConfigName());
        assertTrue(Application.getJobsFolder().isDirectory(), Application.getJobsFolder().toString());
    }

    /** A second start, while another process holds the lock in the same home, exits with -1. */
    @Test
    public void secondInstanceIsRefusedByTheLockFile(@TempDir Path home) throws Exception {
        // The test process takes the lock at the path under HOME that the child is expected to
        // check.
        LockFile running = new LockFile(home.resolve(".PDFTerminator/application.lck").toFile());
        assertTrue(running.lock());
        Path out = home.resolve("out.txt");
        // Runs Cli with the same java binary and class path. stderr is merged into stdout and both
        // go to out.txt, so every assertion message can show the child's full output.
        ProcessBuilder pb = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"), "hu.briletix.pdfterminator.cli.Cli")
                .redirectErrorStream(true).redirectOutput(out.toFile());
        // Only the child sees the changed HOME; the test's own environment is untouched.
        pb.environment().put("HOME", home.toString());
        Process p = pb.start();
        // Waits up to 120 seconds. destroyForcibly then stops a hung child and has no effect on
        // one that has already exited.
        boolean ended = p.waitFor(120, TimeUnit.SECONDS);
        p.destroyForcibly();
        String text = new String(Files.readAllBytes(out), StandardCharsets.UTF_8);
        assertTrue(ended, text);
        // An exit status of -1 is reported to the parent as 255 on POSIX systems, because only the
        // low 8 bits are kept (-1 & 0xFF = 255).
        assertEquals(255, p.exitValue(), text);
        assertTrue(text.contains("Application is already running!"), text);
    }

    @Test
    public void expandsEnvironmentVariablesThenJvmProperties() {
        String home = System.getenv("HOME");
        // environment by upper-cased name
        assertEquals(home + "/.x", Application.expandEnvVarsAndVMProps("%home%/.x"));
        // JVM property by the name as written
        System.setProperty("pdftStartupTest", "v1");
        try {
            // A JVM property is matched by the exact name, while the upper-cased name is looked up
            // only among environment variables. So "%PDFTSTARTUPTEST%" finds neither and stays as
            // written.
            assertEquals("a-v1-b", Application.expandEnvVarsAndVMProps("a-%pdftStartupTest%-b"));
            assertEquals("%PDFTSTARTUPTEST%", Application.expandEnvVarsAndVMProps("%PDFTSTARTUPTEST%"));
        } finally {
            // The property is cleared in finally so it does not reach later tests even if an
            // assertion fails.
            System.clearProperty("pdftStartupTest");
        }
        // unknown names stay as written
        assertEquals("%pdftNoSuchName%/x", Application.expandEnvVarsAndVMProps("%pdftNoSuchName%/x"));
        // A null input gives null rather than an exception.
        assertNull(Application.expandEnvVarsAndVMProps(null));
    }

    @Test
    public void variableMapHasItsSectionsInOrder(@TempDir Path dir) throws Exception {
        Path snippets = dir.resolve("s.xml");
        // One snippet whose name is "ugyfel" and caption "Customer", so the user section has
        // exactly one entry.
        Files.write(snippets, "<snippets><snippet><name>ugyfel</name><caption>Customer</caption></snippet></snippets>".getBytes(StandardCharsets.UTF_8));
        SnippetsManager.getCurrentInstance().loadSnippetsFile(snippets.toFile());

        // The order assertions below require the returned map to keep insertion order.
        List<String> keys = new ArrayList<>(Application.initVariableMap().keySet());
        // The header keys must match exactly, including the spelling "ENVIROMENT".
        int env = keys.indexOf("***ENVIROMENT VARIABLES***");
        int jvm = keys.indexOf("***JVM VARIABLES***");
        int own = keys.indexOf("***PDF TERMINATOR VARIABLES***");
        int system = keys.indexOf("***DOCUMENT SYSTEM FIELDS***");
        int user = keys.indexOf("***DOCUMENT USER (SNIPPET) FIELDS***");
        assertTrue(env == 0 && env < jvm && jvm < own && own < system && system < user, keys.toString());
        assertTrue(env < keys.indexOf("HOME") && keys.indexOf("HOME") < jvm);
        assertTrue(jvm < keys.indexOf("user.dir") && keys.indexOf("user.dir") < own);
        // One sample key from each section must fall between its header and the next one.
        assertTrue(own < keys.indexOf("counter") && keys.indexOf("originalFileName") < system);
        assertTrue(system < keys.indexOf("system.field.pageCount") && keys.indexOf("system.field.pageCount") < user);
        // The only snippet directly follows the user header.
        assertEquals(user + 1, keys.indexOf("ugyfel"));
        // System and snippet fields map to their captions, while counter maps to null.
        assertEquals("Pages", Application.getVariableMap().get("system.field.pageCount"));
        assertEquals("Customer", Application.getVariableMap().get("ugyfel"));
        assertNull(Application.getVariableMap().get("counter"));
    }
}
