/*
 * Builds small PDFs with PDFBox, a snippet XML and two job configs, runs JobProcessor on the
 * parent job and reads back the data XML it saved. The parent merges a child job on the szamla
 * field. When the parent names the tiszaszolg module, cim_egyezik becomes cimOK for the document
 * whose billing address matches its cheque address and cimNOK otherwise. The job list and current
 * job of the shared JobConfigManagerV2 are set for each run and cleared again in a finally block.
 */
package hu.briletix.pdfterminator.customer.module.tiszaszolg;

import hu.briletix.pdfterminator.application.Application;
import hu.briletix.pdfterminator.datasource.DataSourceXml;
import hu.briletix.pdfterminator.datasource.DocumentData;
import hu.briletix.pdfterminator.job.JobProcessor;
import hu.briletix.pdfterminator.job.MergedJob;
import hu.briletix.pdfterminator.job.config.v2.JobConfigManagerV2;
import hu.briletix.pdfterminator.job.config.v2.JobConfigV2;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

/**
 * A job naming the customer module, with a merged job, is processed: after the merge every
 * document of the job gets cim_egyezik, also in the saved data XML.
 */
public class CustomerModuleTest {

    /**
     * Each pair is a snippet name and a pattern whose group reads one line of page text. No
     * generated page has an "Egyezik:" line, so without the module cim_egyezik reads as a "not
     * match" note.
     */
    private static final String[][] SNIPPETS = {
        {"szamla", "Szamla: (\\S+)"},
        {"csekk.befizeto_irsz", "Irsz: (.*)"},
        {"csekk.befizeto_telepules", "Telepules: (.*)"},
        {"csekk.befizeto_cim", "Cim: (.*)"},
        {"szamlazasi_cim", "Szamlazasi cim: (.*)"},
        {"cim_egyezik", "Egyezik: (.*)"}};

    @Test
    public void mergedJobMarksMatchingAndNonMatchingAddresses(@TempDir Path dir) throws Exception {
        Application.loadConfig();
        StringBuilder xml = new StringBuilder("<snippets>");
        for (String[] s : SNIPPETS) {
            // Captions get the prefix "C " so they differ from the names.
            xml.append(String.format("<snippet><name>%s</name><caption>%s</caption><dataSourceType>PAGE</dataSourceType>"
                    + "<patternString>%s</patternString></snippet>", s[0], "C " + s[0], s[1]));
        }
        Path snippets = dir.resolve("snippets.xml");
        Files.write(snippets, xml.append("</snippets>").toString().getBytes(StandardCharsets.UTF_8));

        // The billing address of a.pdf differs from its cheque address only in letter case, and
        // the test expects cimOK for it. The billing address of b.pdf is a different address and
        // is expected to give cimNOK.
        pdf(dir.resolve("in/a.pdf"), "Szamla: A1", "Irsz: 6000", "Telepules: Kecskemet", "Cim: Fo u. 1.", "Szamlazasi cim: 6000 KECSKEMET fo U. 1.");
        pdf(dir.resolve("in/b.pdf"), "Szamla: B2", "Irsz: 6000", "Telepules: Kecskemet", "Cim: Fo u. 1.", "Szamlazasi cim: 5000 Szolnok Fo u. 2.");
        // The child document shares szamla A1 with a.pdf, so the two fall into the same merge
        // group.
        pdf(dir.resolve("child/c.pdf"), "Szamla: A1");

        JobConfigV2 child = job("Child", dir, "child", snippets);
        JobConfigV2 parent = job("Parent", dir, "in", snippets);
        // Links the child job to the parent by its UUID, merging on the szamla field.
        parent.setMergedJobList(new ArrayList<>(List.of(new MergedJob("szamla", child.getUuid()))));
        parent.setMergeFieldName("szamla");
        // The module is given by its package name.
        parent.setCustomerModuleClassName("hu.briletix.pdfterminator.customer.module.tiszaszolg");

        Map<String, String> result = process(parent, child);
        // Keys take the form "szamla/job", for example "A1/Parent".
        assertEquals("cimOK", result.get("A1/Parent"), result.toString());
        assertEquals("cimNOK", result.get("B2/Parent"), result.toString());
        assertTrue(result.containsKey("A1/Child"), "the merged job's document is kept in the group: " + result);

        // the next job processed without the module is left as its snippets read it
        parent.setCustomerModuleClassName(null);
        // The run reuses the same input and data XML paths, so the saved XML reflects only this
        // run's result for the parent's documents.
        result = process(parent, child);
        assertTrue(result.get("A1/Parent").startsWith("not match"), result.toString());
        // also when only its merged job names the module
        child.setCustomerModuleClassName("hu.briletix.pdfterminator.customer.module.tiszaszolg");
        result = process(parent, child);
        assertTrue(result.get("A1/Parent").startsWith("not match"), result.toString());
    }

    /** Processes the job as the program does and returns cim_egyezik by "szamla/job" of the saved data XML. */
    private static Map<String, String> process(JobConfigV2 parent, JobConfigV2 child) throws Exception {
        JobConfigManagerV2 jcm = JobConfigManagerV2.getCurrentInstance();
        // The jobs are registered only for this run. The finally block removes them and clears the
        // current job, even when processing throws, so later tests do not see them.
        jcm.getConfigList().addAll(List.of(parent, child));
        jcm.setCurrentJobConfig(parent);
        try {
            JobProcessor.getCurrentInstance().doProcess(parent, Application.getBundle());
        } finally {
            jcm.getConfigList().removeAll(List.of(parent, child));
            jcm.setCurrentJobConfig(null);
        }
        DataSourceXml saved = DataSourceXml.load(new File(parent.getDataXml()));
        Map<String, String> result = new HashMap<>();
        for (DocumentData dd : saved.getDocumentDataList()) {
            // Reads each document's szamla and job name system field to build the key, and
            // cim_egyezik as the value.
            result.put(saved.getFieldByName(dd, "szamla").getAsString() + "/" + saved.getFieldByName(dd, DataSourceXml.SYSTEM_FIELD_JOBNAME).getAsString(),
                    saved.getFieldByName(dd, "cim_egyezik").getAsString());
        }
        return result;
    }

    private static JobConfigV2 job(String name, Path dir, String input, Path snippets) {
        JobConfigV2 job = new JobConfigV2();
        job.setName(name);
        job.setSnippetXml(snippets.toString());
        job.setInputFolder(dir.resolve(input).toString());
        job.setDataXml(dir.resolve("work-" + input).resolve("data.xml").toString());
        return job;
    }

    private static void pdf(Path file, String... lines) throws Exception {
        // Creates the in or child folder before saving.
        Files.createDirectories(file.getParent());
        try (PDDocument doc = new PDDocument()) {
            PDPage page = new PDPage();
            doc.addPage(page);
            try (PDPageContentStream cs = new PDPageContentStream(doc, page)) {
                cs.beginText();
                cs.setFont(PDType1Font.HELVETICA, 12);
                cs.newLineAtOffset(50, 700);
                for (String line : lines) {
                    cs.showText(line);
                    cs.newLineAtOffset(0, -20);
                }
                cs.endText();
            }
            doc.save(file.toFile());
        }
    }
}
