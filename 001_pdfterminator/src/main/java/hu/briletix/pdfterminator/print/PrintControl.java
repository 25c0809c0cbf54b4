/*
 * Holds an ordered list of page controls and edits the duplex and tray commands they carry. Pages
 * are added in print order and numbered from 1. normalize drops repeated commands and ends odd
 * duplex sections with 'duplex off'. It then calls calculateSheetCount, which sets sheet numbers,
 * front flags and page numbers. The reverse methods rebuild the list for output in the opposite
 * order and move the commands so each sheet still starts with the right mode and tray;
 * reversePages chains normalize, reversePageControlsV3 and normalize again. The class also keeps
 * the job's file paths, error message, sheet count and stage.
 */
package hu.briletix.pdfterminator.print;

import hu.briletix.pdfterminator.job.config.v2.JobConfigV2;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

public class PrintControl {

    /**
     * Pages in print order: list positions are 0-based, while the page numbers stored on the pages
     * are 1-based.
     */
    private ArrayList<PageControl> pageControllList;
    /**
     * Package-private, so classes in this package can read and set it directly; a new control
     * starts at CREATED.
     */
    Stage stage = Stage.CREATED;
    private File pdfFile;
    private File psFile;
    private File psCtrlFile;
    private String errorMessage;
    /**
     * Written only by calculateSheetCount, so it stays 0 until that has run.
     */
    private int sheetCount;
    private MediaControlCommandType mediaControlCommandType;

    public MediaControlCommandType getMediaControlCommandType() {
        // A missing command type reads as TRAY, and the default is stored so later reads return
        // the same value.
        if (mediaControlCommandType==null) mediaControlCommandType=MediaControlCommandType.TRAY;
        return mediaControlCommandType;
    }

    public void setMediaControlCommandType(MediaControlCommandType mediaControlCommandType) {
        this.mediaControlCommandType=mediaControlCommandType;
    }

    public int getSheetCount() {
        return sheetCount;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public File getPdfFile() {
        return pdfFile;
    }

    public void setPdfFile(File pdfFile) {
        this.pdfFile = pdfFile;
    }

    public File getPsFile() {
        return psFile;
    }

    public void setPsFile(File psFile) {
        this.psFile = psFile;
    }

    public File getPsCtrlFile() {
        return psCtrlFile;
    }

    public void setPsCtrlFile(File psCtrlFile) {
        this.psCtrlFile = psCtrlFile;
    }

    public PrintControl() {
        pageControllList = new ArrayList();
    }

    public void addPageControll(PageControl pageControll) {
        // The number is the 1-based position at the time of adding, so the third page added gets
        // 3.
        pageControll.setPageNumber(pageControllList.size() + 1);
        pageControllList.add(pageControll);
    }

    /**
     * Takes a 0-based index, unlike removePageContol.
     */
    public PageControl getPageControll(int pageIndex) {
        return pageControllList.get(pageIndex);
    }

    public int getPageCount() {
        return pageControllList.size();
    }

    /**
     * Takes a 1-based page number; the pages after it keep their old numbers until
     * calculateSheetCount renumbers them.
     */
    public void removePageContol(int pageNumber) {
        pageControllList.remove(pageNumber - 1);
    }

    public Stage getStage() {
        return stage;
    }

    public void setStage(Stage stage) {
        this.stage = stage;
    }

    /**
     * A duplex és tálca parancsokat átteszi a fordított sorrendnek megfelelő
     * oldalra, majd megfordítja a lista sorrendjét.
     */
    public void reversePageControls() {
        // The two last* values hold the commands of the section being walked; duplexPageCount
        // counts that section's pages, command page included, while the section is duplex.
        String lastDuplexMode = null;
        String lastMediaControlCommand = null;
        Boolean duplexMode = false;
        Integer duplexPageCount = 0;
        for (int i = 0; i < pageControllList.size(); i++) {
            PageControl pc = pageControllList.get(i);
            // A duplex or tray command ends the previous section, so that section's command moves
            // onto the page before, which leads the section once the list is reversed.
            if (StringUtils.isNoneEmpty(pc.getDuplexModeName()) || (StringUtils.isNoneEmpty(pc.getMediaControlCommand()))) {
                if (lastDuplexMode != null) {
                    // Example: a duplex section on pages 0 to 2 that ends at page 3 has a count of
                    // 3, so page 2 gets 'duplex off' and prints alone, and page 1 gets the mode,
                    // pairing pages 1 and 0 after the reverse.
                    if (duplexPageCount % 2 == 1) {
                        pageControllList.get(i - 1).setDuplexModeName(PostScriptPrinter.getCurrentInstance().getDuplexOff());
                        if (i > 1) {
                            pageControllList.get(i - 2).setDuplexModeName(lastDuplexMode);
                        }
                    } else {
                        pageControllList.get(i - 1).setDuplexModeName(lastDuplexMode);
                    }
                }
                if (StringUtils.isNoneEmpty(pc.getDuplexModeName())) {
                    lastDuplexMode = pc.getDuplexModeName();
                    duplexMode = pc.isDuplexModeCommand() && pc.isDuplex();
                }
                // The count also restarts here for a tray-only command, so pairing begins again at
                // this page.
                duplexPageCount = 0;
                pc.setDuplexModeName(null);
            }
            if (duplexMode) {
                duplexPageCount++;
            }
            // Tray commands move back one page in the same way.
            if (StringUtils.isNoneEmpty(pc.getMediaControlCommand())) {
                if (lastMediaControlCommand != null) {
                    pageControllList.get(i - 1).setMediaControlCommand(lastMediaControlCommand);
                }
                lastMediaControlCommand = pc.getMediaControlCommand();
                pc.setMediaControlCommand(null);
            }
            // The last page becomes the first after the reverse, so it takes the commands still in
            // force.
            if (i == (pageControllList.size() - 1)) {
                pc.setDuplexModeName(lastDuplexMode);
                pc.setMediaControlCommand(lastMediaControlCommand);
                // The last duplex section is closed like the others: with an odd page count its
                // last page goes alone with duplex off, and the page before it gets the mode.
                if (duplexMode && duplexPageCount % 2 == 1) {
                    pc.setDuplexModeName(PostScriptPrinter.getCurrentInstance().getDuplexOff());
                    if (duplexPageCount > 1) {
                        pageControllList.get(i - 1).setDuplexModeName(lastDuplexMode);
                    }
                }
            }
            // First and last flags swap because every position flips; pages with neither flag are
            // left as they are.
            if (pc.isFirstPage()) {
                pc.setFirstPage(false);
                pc.setLastPage(true);
            } else {
                if (pc.isLastPage()) {
                    pc.setFirstPage(true);
                    pc.setLastPage(false);
                }
            }
        }
        Collections.reverse(pageControllList);
    }

    public ArrayList<PageControl> getPageControllList() {
        return pageControllList;
    }

    /**
     * Walks the pages in order and decides for each whether it begins a new sheet. On each page it
     * stores the front flag, the 1-based sheet number and a fresh 1-based page number, and it
     * returns the total, which it also keeps.
     */
    public int calculateSheetCount(JobConfigV2 jobConfig) {
        sheetCount = 0;
        // Pages before any duplex command count as simplex, one page per sheet.
        boolean duplex = false;
        boolean frontPage = false;
        for (int i = 0; i < pageControllList.size(); i++) {
            PageControl pc = pageControllList.get(i);
            if (pc.isDuplexModeCommand()) {
                duplex = pc.isDuplex();
                frontPage = false;
            }
            // A duplex command first sets frontPage false, so its own page flips to a front.
            // Example: five pages after a duplex command have fronts on pages 1, 3 and 5, giving
            // three sheets.
            if (duplex) {
                frontPage = !frontPage;
            } else {
                frontPage = true;
            }
            // A tray command, or a document's first page when the job forces it, always starts a
            // new sheet; the alternation goes on from there, so the next duplex page is a back.
            if (pc.getMediaControlCommand() != null) {
                frontPage = true;
            }
            if (pc.firstPage && jobConfig.getForceNewSheetAtDocFirstPage()) {
                frontPage = true;
            }
            pc.setFrontPage(frontPage);
            if (frontPage) {
                sheetCount++;
            }
            pc.setSheetNumber(sheetCount);
            pc.setPageNumber(i + 1);
        }
        return sheetCount;
    }

    /**
     * Normalize: - az ismétlődő tálca parancsokat törli
     * - páratlan oldalszámú duplex szakasz végére 'duplex off' parancsot tesz
     * - csak a változó duplex parancsokat hagyja meg, majd újraszámolja a lapokat
     *
     * @param jobConfig
     */
    public void normalize(JobConfigV2 jobConfig) {
        // lastDuplexStartPageIndex is set whenever currentIsDuplex becomes true, so it is non-null
        // wherever the section length is computed.
        Integer lastDuplexStartPageIndex = null;
        String lastMediaControlCommand = null;
        boolean currentIsDuplex = false;
        // Runs one step past the last page with pc null, so the final section is closed like the
        // others.
        for (int i = 0; i <= pageControllList.size(); i++) {
            PageControl pc = i < pageControllList.size() ? pageControllList.get(i) : null;
            if (pc != null) {
                // A tray command is kept only when it differs from the last one kept; repeats are
                // cleared.
                if (pc.getMediaControlCommand() != null && (lastMediaControlCommand == null || !pc.getMediaControlCommand().equals(lastMediaControlCommand))) {
                    lastMediaControlCommand = pc.getMediaControlCommand();
                } else {
                    pc.setMediaControlCommand(null);
                }
                // Inside a document, a duplex command that repeats the mode in force is no change,
                // so it starts no new section
                if (currentIsDuplex && !pc.isFirstPage() && pc.isDuplexModeCommand() && pc.getDuplexModeName().equals(getLastDuplexMode(i))) {
                    pc.setDuplexModeName(null);
                }
            }
            // A section ends at a tray command, at a duplex command or at the end of the list.
            if (pc == null || pc.getMediaControlCommand() != null || pc.isDuplexModeCommand()) {
                if (pc != null && !pc.isDuplexModeCommand()) {
                    // Pages that only carry a tray command get the current duplex mode as
                    // well, so the printer state is restated after the media change. The mode is
                    // read before the page ahead of it may be given 'duplex off' below.
                    pc.setDuplexModeName(currentIsDuplex ? getLastDuplexMode(i) : PostScriptPrinter.getCurrentInstance().getDuplexOff());
                }
                if (currentIsDuplex) {
                    // Example: a duplex section that starts at index 2 and ends at index 5 holds 3
                    // pages, so index 4 gets 'duplex off' and prints on its own sheet.
                    int duplexSectionPageCount = i - lastDuplexStartPageIndex;
                    if (duplexSectionPageCount % 2 == 1) {
                        // páratlan oldalszám esetén a szakasz utolsó oldalára kerül a 'duplex off' parancs
                        PageControl pcLastEvenDuplexPage = pageControllList.get(i - 1);
                        pcLastEvenDuplexPage.setDuplexModeName(PostScriptPrinter.getCurrentInstance().getDuplexOff());
                    }
                }
                if (pc != null) {
                    // A media change starts a new sheet, so its page starts a new duplex section.
                    if (pc.isDuplex()) {
                        lastDuplexStartPageIndex = i;
                        currentIsDuplex = true;
                    } else {
                        currentIsDuplex = false;
                    }
                }
            }
        }
        // Second pass: a duplex command is kept only when its mode differs from the one kept
        // before it; all others are cleared.
        String lastDuplexMode = null;
        for (PageControl pc : pageControllList) {
            if (pc.isDuplexModeCommand() && !pc.getDuplexModeName().equals(lastDuplexMode)) {
                lastDuplexMode = pc.getDuplexModeName();
            } else {
                pc.setDuplexModeName(null);
            }
        }
        // Recomputes sheets, front flags and page numbers for the cleaned-up commands.
        calculateSheetCount(jobConfig);
    }

    /**
     * pageIndex is 0-based and that page keeps its command; passing -1 clears every page.
     */
    public void clearDuplexCommandsAfterPage(int pageIndex) {
        int pageCount = pageControllList.size();
        for (int i = pageIndex + 1; i < pageCount; i++) {
            PageControl pc = getPageControll(i);
            pc.setDuplexModeName(null);
        }
    }

    /**
     * Same range rule as clearDuplexCommandsAfterPage, applied to tray commands.
     */
    public void clearTrayCommandsAfterPage(int pageIndex) {
        int pageCount = pageControllList.size();
        for (int i = pageIndex + 1; i < pageCount; i++) {
            PageControl pc = getPageControll(i);
            pc.setMediaControlCommand(null);
        }
    }

    /**
     * visszaadja a legutolsó duplex parancsot kivéve az aktuális oldalt
     *
     * @param pageIndex
     */
    public String getLastDuplexMode(int pageIndex) {
        // Returns "" rather than null when no earlier page carries a mode. Example: with modes A,
        // none and B on pages 0 to 2, index 3 gives B, index 1 gives A and index 0 gives "".
        String lastDuplexMode = "";
        for (int i = 0; i < pageIndex; i++) {
            PageControl pc = getPageControll(i);
            if (pc.getDuplexModeName() != null && !lastDuplexMode.equals(pc.getDuplexModeName())) {
                lastDuplexMode = pc.getDuplexModeName();
            }
        }
        return lastDuplexMode;
    }

    /**
     * Lapok szerint fordítja meg a sorrendet: egy duplex lap két oldala együtt marad.
     */
    public void reversePageControlsV2() {
        ArrayList<PageControl> reversedList = new ArrayList();
        // First copies the commands forward so every page carries the mode and tray in force
        // before any page moves.
        unNormalize();
        for (int i = 0; i < pageControllList.size(); i++) {
            PageControl pc = pageControllList.get(i);
            PageControl pcNext = i < pageControllList.size() - 1 ? pageControllList.get(i + 1) : null;
            // Relies on sheet numbers from an earlier calculateSheetCount. The back is added
            // before its front so that reversing the whole list restores front-then-back: sheets
            // [1,2],[3] become [2,1,3], then [3,1,2].
            if (pc.isDuplex() && pcNext != null && (pc.getSheetNumber() == pcNext.getSheetNumber())) {
                reversedList.add(pcNext);
                i++;
            }
            reversedList.add(pc);
        }
        Collections.reverse(reversedList);
        pageControllList = reversedList;

        for (int i = 0; i < pageControllList.size(); i++) {
            PageControl pc = pageControllList.get(i);
            PageControl pcNext = i < pageControllList.size() - 1 ? pageControllList.get(i + 1) : null;
            // Two fronts in a row mean the first sits alone on its sheet, so it gets 'duplex off'.
            if (pcNext != null && pc.isFrontPage() && pcNext.isFrontPage()) {
                pc.setDuplexModeName(PostScriptPrinter.getCurrentInstance().getDuplexOff());
            }
            pc.setFirstPage(i == 0);
            pc.setLastPage(i == pageControllList.size() - 1);
        }
    }

    public void reversePageControlsV3() {
        ArrayList<PageControl> reversedList = new ArrayList();
        // Throws IndexOutOfBoundsException on an empty list. A first page without a duplex
        // command (no duplex default in the job) starts in simplex.
        boolean inDuplexMode = pageControllList.get(0).isDuplexModeCommand() && pageControllList.get(0).isDuplex();
        int duplexStartOnPage = 0;
        String duplexModeName = inDuplexMode ? pageControllList.get(0).getDuplexModeName() : null;
        //minden parancsot átmozgat a megfelelő oldalra
        for (int i = 0; i < pageControllList.size(); i++) {
            PageControl pc = pageControllList.get(i);
            if (pc.isDuplexModeCommand()) {
                if (pc.isDuplex()) {
                    inDuplexMode = true;
                    duplexModeName = pc.getDuplexModeName();
                    duplexStartOnPage = i;
                } else {
                    inDuplexMode = false;
                    duplexModeName = pc.getDuplexModeName();
                }
                // Command pages, including a duplex section's start page at offset 0, go to the
                // head of the new list.
                reversedList.add(0, pc);
            } else {
                if (inDuplexMode) {
                    if ((i - duplexStartOnPage) % 2 == 0) {
                        // Each front in a duplex section gets the section's mode, so every
                        // reversed sheet can restate it.
                        pc.setDuplexModeName(duplexModeName);
                    }
                    // Fronts go to index 0 and backs to index 1, just behind their front, so the
                    // sheets reverse but each keeps front-back order. Example: a duplex command on
                    // A, then B, C, D gives [A], [A,B], [C,A,B], [C,D,A,B].
                    reversedList.add((i - duplexStartOnPage) % 2, pc);
                } else {
                    reversedList.add(0, pc);
                }
            }
        }
        //minden pagecontrolra lemásolja a parancsokat, ahova azok az eredendő átmozgatás vagy normalizálás miatt nem kerültek volna
        String lastDuplexModeName = null;
        String lastMediaControlCommand = null;
        // Walks the old order over the same page objects, so the reversed list sees the filled-in
        // values.
        for (int i = 0; i < pageControllList.size(); i++) {
            PageControl pc = pageControllList.get(i);
            if (pc.getDuplexModeName() != null) {
                lastDuplexModeName = pc.getDuplexModeName();
            } else {
                pc.setDuplexModeName(lastDuplexModeName);
            }
            if (pc.getMediaControlCommand() != null) {
                lastMediaControlCommand = pc.getMediaControlCommand();
            } else {
                pc.setMediaControlCommand(lastMediaControlCommand);
            }
        }
        // a nem értelmes parancsok törlése
        lastDuplexModeName = null;
        lastMediaControlCommand = null;
        // Compares in the new order, so a command survives only where it differs from the one on
        // the page before.
        for (int i = 0; i < reversedList.size(); i++) {
            PageControl pc = reversedList.get(i);
            if ((pc.getDuplexModeName() != null) && (lastDuplexModeName != null) && lastDuplexModeName.equals(pc.getDuplexModeName())) {
                pc.setDuplexModeName(null);
            } else {
                lastDuplexModeName = pc.getDuplexModeName();
            }
            if ((pc.getMediaControlCommand() != null) && (lastMediaControlCommand != null) && lastMediaControlCommand.equals(pc.getMediaControlCommand())) {
                pc.setMediaControlCommand(null);
            } else {
                lastMediaControlCommand = pc.getMediaControlCommand();
            }
        }
        pageControllList = reversedList;
        for (int i = 0; i < pageControllList.size(); i++) {
            PageControl pc = pageControllList.get(i);
            pc.setFirstPage(i == 0);
            pc.setLastPage(i == pageControllList.size() - 1);
        }
    }

    /**
     * Copies each page's duplex and tray command onto the next page when that page has none. The
     * next page is filled before it is read, so a value carries on until a page with its own
     * command; pages before the first command stay null.
     */
    public void unNormalize() {
        for (int i = 0; i < pageControllList.size(); i++) {
            PageControl pc = pageControllList.get(i);
            PageControl pcNext = i < pageControllList.size() - 1 ? pageControllList.get(i + 1) : null;
            if (pcNext != null) {
                if (pcNext.getDuplexModeName() == null) {
                    pcNext.setDuplexModeName(pc.getDuplexModeName());
                }
                if (pcNext.getMediaControlCommand() == null) {
                    pcNext.setMediaControlCommand(pc.getMediaControlCommand());
                }
            }
        }
    }

    /**
     * Returns the original 1-based page numbers in the new print order. The first normalize sets
     * those numbers, and they are read before the second normalize renumbers the pages and
     * recounts the sheets. Example: four duplex pages give [3, 4, 1, 2].
     */
    public Integer[] reversePages(JobConfigV2 jobConfig) {
        normalize(jobConfig);
        reversePageControlsV3();
        Integer[] pageNumbers = getPageControllList().stream().map(pc -> pc.getPageNumber()).collect(Collectors.toList()).toArray(new Integer[0]);
        normalize(jobConfig);
        return pageNumbers;
    }

}
