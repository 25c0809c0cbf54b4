/*
 * Tests PostScriptPrinter against a small PPD written into the test's temporary folder before each
 * test. The tests cover three things: reading the model name, the defaults and the option
 * commands; converting a generated PDF to PostScript with the configured converter; and writing
 * per-page duplex, media and transformation commands into each page's setup block. Every test
 * relies on readPpd having loaded the config and passed the PPD to the instance that
 * getCurrentInstance returns, so the getters and applyPrinterSpecificCommands see this PPD's
 * options.
 */
package hu.briletix.pdfterminator.print;

import hu.briletix.pdfterminator.application.Application;
import hu.briletix.pdfterminator.job.config.v2.JobConfigV2;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The printer's PPD file read by PostScriptPrinter, and its commands put into the PostScript that
 * pdftops makes of a group PDF.
 */
class PostScriptPrinterTest {

    /**
     * The Manual Feed entry spreads its quoted code over two lines, so the reader has to keep the
     * line break and indent inside the command. No Duplex option is named None, so the off option
     * can only be found from its code.
     */
    static final String PPD = String.join("\n",
            "*PPD-Adobe: \"4.3\"",
            "*ModelName: \"Office Printer PS\"",
            "*OpenUI *Duplex/Duplex: PickOne",
            "*DefaultDuplex: DuplexNoTumble",
            "*Duplex DuplexNoTumble/Long Edge: \"<</Duplex true/Tumble false>>setpagedevice\"",
            "*Duplex Simplex/1-Sided: \"<</Duplex false>>setpagedevice\"",
            "*CloseUI: *Duplex",
            "*OpenUI *InputSlot/Source: PickOne",
            "*DefaultInputSlot: Upper",
            "*InputSlot Upper/Upper Tray: \"<</MediaPosition 0>>setpagedevice\"",
            "*InputSlot Manual/Manual Feed: \"",
            "  <</ManualFeed true>>setpagedevice\"",
            "*CloseUI: *InputSlot",
            "*OpenUI *MediaType/Paper Type: PickOne",
            "*DefaultMediaType: Plain",
            "*MediaType Plain/Plain: \"<</MediaType (Plain)>>setpagedevice\"",
            "*MediaType Letterhead/Letterhead: \"<</MediaType (Letterhead)>>setpagedevice\"",
            "*CloseUI: *MediaType",
            "*OpenUI *MediaColor/Paper Color: PickOne",
            "*DefaultMediaColor: White",
            "*MediaColor White/White: \"<</MediaColor (White)>>setpagedevice\"",
            "*MediaColor Blue/Blue: \"<</MediaColor (Blue)>>setpagedevice\"",
            "*CloseUI: *MediaColor",
            "*DefaultPageSize: A4",
            "*PageSize A4/A4: \"<</PageSize[595 842]>>setpagedevice\"",
            "");

    /**
     * As a non-static field, the folder is new for each test, so the fixed file names used by the
     * tests never collide.
     */
    @TempDir
    Path tmp;
    PostScriptPrinter printer;

    @BeforeEach
    void readPpd() throws Exception {
        Application.loadConfig();
        Path ppd = tmp.resolve("office.ppd");
        Files.writeString(ppd, PPD);
        // The PPD is read into this instance, and that state is what all later calls in the test
        // use.
        printer = PostScriptPrinter.getCurrentInstance();
        printer.processPpdFile(ppd.toFile());
    }

    @Test
    void readsTheOptionsOfThePpd() {
        assertEquals("Office Printer PS", printer.getModelName());
        assertEquals("DuplexNoTumble", printer.getDefaultDuplex());
        assertEquals("Upper", printer.getDefaultInputSlot());
        assertEquals("A4", printer.getDefaultPageSize());
        // Commands are keyed by the option's label after the slash ("Long Edge"), not by its
        // keyword ("DuplexNoTumble").
        assertEquals("<</Duplex true/Tumble false>>setpagedevice", printer.getDuplexCommands().get("Long Edge"));
        // No option name starts with "None": the off option is the one whose code turns duplex off.
        assertEquals("1-Sided", printer.getDuplexOff());
        assertEquals("<</Duplex false>>setpagedevice", printer.getDuplexOffCommand());
        // setMediaControlCommands chooses which PPD group getMediaControlCommands returns, so the
        // type must be switched before each read.
        printer.setMediaControlCommands(MediaControlCommandType.TRAY);
        // The keys come back in name order: "Manual Feed" comes before "Upper Tray", although the
        // PPD lists Upper first.
        assertEquals(Arrays.asList("Manual Feed", "Upper Tray"), List.copyOf(printer.getMediaControlCommands().keySet()));
        // The continuation line keeps the newline and the two-space indent that came before the
        // code.
        assertEquals("\n  <</ManualFeed true>>setpagedevice", printer.getMediaControlCommands().get("Manual Feed"));
        printer.setMediaControlCommands(MediaControlCommandType.MEDIA_TYPE);
        assertEquals("<</MediaType (Letterhead)>>setpagedevice", printer.getMediaControlCommands().get("Letterhead"));
        printer.setMediaControlCommands(MediaControlCommandType.MEDIA_COLOR);
        assertEquals("<</MediaColor (Blue)>>setpagedevice", printer.getMediaControlCommands().get("Blue"));
        assertEquals("<</PageSize[595 842]>>setpagedevice", printer.getPageSizeCommands().get("A4"));
    }

    /**
     * Builds a blank A4 PDF with the given number of pages, converts it with the configured
     * converter and requires exit code 0. Both files reuse fixed names in the test's folder.
     */
    File postScript(int pages) throws Exception {
        File pdf = tmp.resolve("group.pdf").toFile();
        try (PDDocument doc = new PDDocument()) {
            for (int i = 0; i < pages; i++) {
                doc.addPage(new PDPage(PDRectangle.A4));
            }
            doc.save(pdf);
        }
        File ps = tmp.resolve("group.ps").toFile();
        assertEquals(0, printer.convertToPostScript(pdf, ps));
        return ps;
    }

    @Test
    void putsEachPagesCommandsIntoItsPageSetup() throws Exception {
        File ps = postScript(3);
        PrintControl printControl = new PrintControl();
        // With MEDIA_TYPE, "Letterhead" and "Plain" are looked up among the MediaType options, not
        // the trays.
        printControl.setMediaControlCommandType(MediaControlCommandType.MEDIA_TYPE);
        PageControl first = new PageControl();
        first.setDuplexModeName("Long Edge");
        first.setMediaControlCommand("Letterhead");
        Transformation transformation = new Transformation();
        transformation.setMoveRight(10f);
        transformation.setMoveDown(5f);
        transformation.setScaleX(0.5f);
        transformation.setScaleY(0.5f);
        first.setTransformation(transformation);
        printControl.addPageControll(first);
        // The second page control sets nothing, so that page's setup must stay empty.
        printControl.addPageControll(new PageControl());
        PageControl third = new PageControl();
        third.setDuplexModeName("1-Sided");
        third.setMediaControlCommand("Plain");
        printControl.addPageControll(third);
        File out = tmp.resolve("group.ps.ctrl.ps").toFile();

        printer.applyPrinterSpecificCommands(new JobConfigV2(), ps, printControl, out);

        // The second setup is empty because a page control with no duplex or media setting adds no
        // setpagedevice line.
        List<String> setups = PrintProcessorTest.pageSetups(Files.readString(out.toPath()));
        assertEquals(Arrays.asList(
                "<</Duplex true/Tumble false>>setpagedevice <</MediaType (Letterhead)>>setpagedevice",
                "",
                "<</Duplex false>>setpagedevice <</MediaType (Plain)>>setpagedevice"), setups);
        // The move (10 mm right, 5 mm down) and the scale close the first page's setup.
        String page1 = Files.readString(out.toPath()).split("%%Page: 2 2")[0];
        // 10 mm is 10 × 72 / 25.4 = 28.346457 points. Moving 5 mm down gives −14.173228, because
        // the PostScript y axis grows upward. The output lines end with CRLF.
        int translate = page1.indexOf("\r\n28.346457 -14.173228 translate\r\n");
        int scale = page1.indexOf("\r\n0.500000 0.500000 scale\r\n");
        // The transformation has to come after pdfStartPage and close the setup, with the
        // translate written before the scale.
        assertTrue(page1.indexOf("pdfStartPage") < translate && translate < scale && scale < page1.indexOf("%%EndPageSetup"), page1);
    }

    @Test
    void aConverterWritingMuchToStandardErrorStillFinishes() throws Exception {
        Path converter = tmp.resolve("converter.sh");
        // The script writes 100000 bytes to standard error before copying $1 to $2. If standard
        // error were left unread while the process is awaited, a full pipe would block the child
        // forever.
        Files.writeString(converter, "head -c 100000 /dev/zero | tr '\\0' e >&2\ncp \"$1\" \"$2\"\n");
        Application.getConfig().setPdfToPostScriptExecutablePath("/bin/sh");
        // The two format placeholders take the PDF path and the PostScript path, in that order,
        // matching the script's $1 and $2.
        Application.getConfig().setPdfToPostScriptCmd(converter + " %1$s %2$s");
        File pdf = tmp.resolve("group.pdf").toFile();
        // The input only has to exist for cp to copy it; it is not a valid PDF.
        Files.writeString(pdf.toPath(), "%PDF");

        // The preemptive timeout turns a converter that hangs into a failure instead of a stalled
        // build.
        assertEquals(0, assertTimeoutPreemptively(Duration.ofSeconds(20),
                () -> printer.convertToPostScript(pdf, tmp.resolve("group.ps").toFile())));
    }

    @Test
    void bytesOutsideAsciiPassThroughUnchanged() throws Exception {
        File ps = tmp.resolve("group.ps").toFile();
        Files.write(ps.toPath(), "%!PS\n%%Page: 1 1\n%%BeginPageSetup\n%%EndPageSetup\n(caf\u00e9 \u0080) show\n".getBytes(StandardCharsets.ISO_8859_1));
        PrintControl printControl = new PrintControl();
        printControl.addPageControll(new PageControl());
        File out = tmp.resolve("out.ps").toFile();

        printer.applyPrinterSpecificCommands(new JobConfigV2(), ps, printControl, out);

        // Decoding as ISO-8859-1 maps each byte to one char, so the match holds only if those
        // bytes pass unchanged. The LF line ending is rewritten to CRLF.
        assertTrue(new String(Files.readAllBytes(out.toPath()), StandardCharsets.ISO_8859_1).contains("(caf\u00e9 \u0080) show\r\n"));
    }

    @Test
    void aCommandNotInThePpdFailsTheConversion() throws Exception {
        File ps = postScript(1);
        PrintControl printControl = new PrintControl();
        PageControl page = new PageControl();
        // "Tray 9" names no option in the PPD, so the lookup cannot find a command for it.
        page.setMediaControlCommand("Tray 9");
        printControl.addPageControll(page);

        assertThrows(PostScriptPrinterException.class,
                () -> printer.applyPrinterSpecificCommands(new JobConfigV2(), ps, printControl, tmp.resolve("out.ps").toFile()));
    }
}
