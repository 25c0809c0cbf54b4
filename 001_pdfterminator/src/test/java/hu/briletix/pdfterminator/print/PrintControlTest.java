package hu.briletix.pdfterminator.print;

import hu.briletix.pdfterminator.application.Application;
import hu.briletix.pdfterminator.job.config.v2.JobConfigV2;
import hu.briletix.pdfterminator.pdf.PdfBoxProcessor;

import java.nio.file.Files;
import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The page controls of a print group as PrintControl.normalize leaves them: the printer commands
 * kept per page, front and back sides and the sheet count.
 */
class PrintControlTest {

    @TempDir
    Path tmp;

    @BeforeEach
    void readPpd() throws Exception {
        Application.loadConfig();
        Path ppd = tmp.resolve("test.ppd");
        // The page controls resolve duplex and media names against this PPD, so it is read before
        // every test.
        Files.writeString(ppd, PrintProcessorTest.PPD);
        PostScriptPrinter.getCurrentInstance().processPpdFile(ppd.toFile());
    }

    /**
     * One page control per page, each given as "duplex mode|media command|f" (f: a document's first
     * page); empty parts are not set.
     */
    static PrintControl pages(String... pages) {
        PrintControl printControl = new PrintControl();
        for (String page : pages) {
            // The appended "| | " makes split always give at least three parts, even for "" or a
            // bare duplex mode. split drops trailing empty strings, but a single space is not
            // empty, so it survives; it then counts as blank.
            String[] parts = (page + "| | ").split("\\|");
            PageControl pc = new PageControl();
            pc.setDuplexModeName(parts[0].isBlank() ? null : parts[0]);
            pc.setMediaControlCommand(parts[1].isBlank() ? null : parts[1]);
            // Only an exact "f" marks a first page.
            pc.setFirstPage(parts[2].equals("f"));
            printControl.addPageControll(pc);
        }
        return printControl;
    }

    static List<String> duplexModes(PrintControl printControl) {
        return printControl.getPageControllList().stream().map(PageControl::getDuplexModeName).collect(Collectors.toList());
    }

    static List<Boolean> frontPages(PrintControl printControl) {
        return printControl.getPageControllList().stream().map(PageControl::isFrontPage).collect(Collectors.toList());
    }

    @Test
    void duplexSectionsAndMediaChanges() {
        JobConfigV2 job = new JobConfigV2();

        // An odd duplex section ends with 'duplex off' on its last page.
        PrintControl odd = pages("Long Edge", "", "");
        odd.normalize(job);
        // Pages 1 and 2 share a sheet, and page 3 is alone on a second sheet with duplex turned
        // off, so 2 sheets.
        assertEquals(Arrays.asList("Long Edge", null, "Off"), duplexModes(odd));
        assertEquals(Arrays.asList(true, false, true), frontPages(odd));
        assertEquals(2, odd.getSheetCount());

        // A media change starts a new sheet and a new duplex section in the same duplex mode; a
        // repeated media command is dropped.
        PrintControl media = pages("Long Edge|Tray 2", "|Tray 1", "", "|Tray 1");
        media.normalize(job);
        assertEquals(Arrays.asList("Tray 2", "Tray 1", null, null),
                media.getPageControllList().stream().map(PageControl::getMediaControlCommand).collect(Collectors.toList()));
        // Page 1 (Tray 2) is alone and gets Off. Page 2 (Tray 1) starts a Long Edge section with
        // page 3 on its back. Page 4 repeats Tray 1, so its command is dropped, and it starts the
        // third sheet with Off.
        assertEquals(Arrays.asList("Off", "Long Edge", null, "Off"), duplexModes(media));
        assertEquals(Arrays.asList(true, true, false, true), frontPages(media));
        assertEquals(3, media.getSheetCount());
    }

    /** Reversed, an odd last duplex section starts with its last page alone and keeps the other pages paired as before. */
    @Test
    void reversingAnOddLastDuplexSectionPutsItsLastPageAlone() {
        PrintControl odd = pages("Long Edge", "", "");
        odd.reversePageControls();
        // The last page now comes first and alone with Off. Pages 1 and 2 follow as the Long Edge
        // pair.
        assertEquals(Arrays.asList("Off", "Long Edge", null), duplexModes(odd));
    }

    /** PdfBoxProcessor swaps the page pairs of a duplex section with their page controls; an odd last page stays. */
    @Test
    void duplexPagePairsAreSwappedWithTheirPageControls() throws Exception {
        File pdf = tmp.resolve("duplex.pdf").toFile();
        try (PDDocument doc = new PDDocument()) {
            for (int i = 0; i < 3; i++) {
                // Each page gets its own width (100, 101, 102), so its position can be checked
                // after the swap.
                doc.addPage(new PDPage(new PDRectangle(100 + i, 100)));
            }
            doc.save(pdf);
        }
        PrintControl printControl = pages("Long Edge", "", "");
        List<PageControl> controls = new ArrayList<>(printControl.getPageControllList());
        PdfBoxProcessor processor = new PdfBoxProcessor();
        processor.openDocument(pdf);
        processor.exchangeDuplexPairPages(printControl);
        // Pages 0 and 1 change places and page 2 stays. Their controls move the same way.
        assertEquals(Arrays.asList(controls.get(1), controls.get(0), controls.get(2)), printControl.getPageControllList());
        assertEquals(Arrays.asList(101f, 100f, 102f), Arrays.asList(processor.getDocument().getPage(0).getMediaBox().getWidth(),
                processor.getDocument().getPage(1).getMediaBox().getWidth(), processor.getDocument().getPage(2).getMediaBox().getWidth()));
        processor.closeDocument();
    }

    @Test
    void newSheetAtEachDocumentsFirstPageWhenTheJobAsksForIt() {
        JobConfigV2 job = new JobConfigV2();
        job.setForceNewSheetAtDocFirstPage(false);
        PrintControl together = pages("Long Edge", "||f", "", "");
        together.normalize(job);
        // Without the flag the first page of the second document shares page 1's sheet: sheets
        // {1,2} and {3,4}.
        assertEquals(2, together.getSheetCount());

        job.setForceNewSheetAtDocFirstPage(true);
        PrintControl apart = pages("Long Edge", "||f", "", "");
        apart.normalize(job);
        assertEquals(Arrays.asList(true, true, false, true), frontPages(apart));
        // With it, page 1 is alone, pages 2 and 3 share a sheet and page 4 is alone: 3 sheets.
        assertEquals(3, apart.getSheetCount());
    }

    /** The duplex operation sets the same mode on every page of a document: the pages stay duplex, each document starts a section. */
    @Test
    void aDuplexModeRepeatedOnEachPageOfADocumentKeepsItDuplex() {
        PrintControl repeated = pages("Long Edge||f", "Long Edge", "Long Edge", "Long Edge||f", "Long Edge");
        repeated.normalize(new JobConfigV2());
        // Sheets are {1,2}, {3} with duplex off, and {4,5}: the repeated mode does not end a
        // section, but a first page does.
        assertEquals(Arrays.asList("Long Edge", null, "Off", "Long Edge", null), duplexModes(repeated));
        assertEquals(3, repeated.getSheetCount());
    }
}
