/*
 * Removes the configured 1-based pages from the document. operate collects the pages and
 * PageControls to keep, empties both the PDF page tree and the control list, then re-adds the kept
 * pairs in their original order. On entry, both lists must hold one entry per page.
 */
package hu.briletix.pdfterminator.operation.delete.pages;

import hu.briletix.pdfterminator.application.RunStage;
import hu.briletix.pdfterminator.exception.PDFTerminatorException;
import hu.briletix.pdfterminator.operation.Operation;
import hu.briletix.pdfterminator.operation.SetupContext;
import hu.briletix.pdfterminator.operation.WrongConfigNameException;
import hu.briletix.pdfterminator.operation.WrongOperationConfigUuid;
import hu.briletix.pdfterminator.print.PageControl;
import hu.briletix.pdfterminator.print.RunTaskContext;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.log4j.Logger;
import org.apache.pdfbox.pdmodel.PDPage;

public class DeletePagesOperation extends Operation {
    private static final Logger logger = Logger.getLogger(DeletePagesOperation.class.getName());

    public DeletePagesOperation() {
        super("oldalak törlése", "fa3c261f-3e4d-47ed-a8ff-6feac8a94d74", new File("confs/operations/delete_pages/delete.config.xml"), Config.class);

        super.setRunStage(RunStage.BEFORE_DOCUMENT_PAGES);

    }

    @Override
    public void operate(RunTaskContext context) throws WrongConfigNameException, WrongOperationConfigUuid {

        Config config = (Config) context.currentCriteria.getOperationConfig();

        // Splits on comma, space or semicolon. Matching is by string, so "01", or an empty token
        // from doubled separators, matches no page.
        List<String> pageNumbers = Arrays.asList(config.getPageNumbers().split("[, ;]"));

        ArrayList<PDPage> pages = new ArrayList<>();
        ArrayList<PageControl> pageControls = new ArrayList<>();
        // i is 0-based while the configured numbers are 1-based, so "1" deletes the first page.
        for (int i = 0; i < context.pdfBoxProcessor.getDocument().getPages().getCount(); i++) {
            if(pageNumbers.contains(Integer.toString(i+1))) {
                logger.debug(String.format("Deleting page: %d", i+1));
            } else {
                pages.add(context.pdfBoxProcessor.getDocument().getPages().get(i));
                pageControls.add(context.documentPrintControl.getPageControll(i));
            }
        }

        // the first two remaining pages keep the page controls of the original first two pages
        if(pageControls.size() > 0)
            pageControls.set(0, context.documentPrintControl.getPageControll(0));
        // Example: with four pages and "1" deleted, the kept controls c2,c3,c4 become c1,c2,c4.
        if(pageControls.size() > 1)
            pageControls.set(1, context.documentPrintControl.getPageControll(1));

        // All pages are taken out and re-added, so the page tree ends up with only the kept pages
        // in order; the kept PDPage objects stay referenced in pages meanwhile.
        while(context.pdfBoxProcessor.getDocument().getPages().getCount() > 0) {
            context.pdfBoxProcessor.getDocument().getPages().remove(0);
        }
        
        // Cleared alongside the pages, so the re-add loop keeps page i and control i paired.
        context.documentPrintControl.getPageControllList().clear();

        for (int i = 0; i < pages.size(); i++) {
            context.pdfBoxProcessor.getDocument().getPages().add(pages.get(i));
            context.documentPrintControl.addPageControll(pageControls.get(i));
        }
    }

    @Override
    public List<String> getSelectableValueList() {
        // This operation offers no selectable values.
        return new ArrayList<>();
    }

    @Override
    public boolean showConfigDialog(SetupContext setupContext) throws PDFTerminatorException {

        ConfigDialog configDialog = new ConfigDialog(null, true);

        Config config =(Config)(setupContext.getConfig());
        try {
            configDialog.showDialog(config);
        } catch (Exception ex) {
            // Any dialog failure is rethrown with its own message.
            throw new PDFTerminatorException(ex.getMessage(), ex);
        }

        return configDialog.result;
    }
}
