/*
 * Per-page step that removes the current page from the PDFBox document and drops a page control
 * from the document's print control. It needs no settings: setup skips any dialog and reports
 * success, and the only selectable value is a fixed label.
 */
package hu.briletix.pdfterminator.operation.page.delete;

import hu.briletix.pdfterminator.application.RunStage;
import hu.briletix.pdfterminator.exception.PDFTerminatorException;
import hu.briletix.pdfterminator.operation.Operation;
import hu.briletix.pdfterminator.operation.SetupContext;
import hu.briletix.pdfterminator.operation.WrongConfigNameException;
import hu.briletix.pdfterminator.operation.WrongOperationConfigUuid;
import hu.briletix.pdfterminator.print.RunTaskContext;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.apache.pdfbox.pdmodel.PDDocument;

public class DeletePageOperation extends Operation {

    private final static Logger logger = Logger.getLogger(DeletePageOperation.class.getName());

    private Config config;

    public DeletePageOperation() {
        super("oldal törlése", "68259d9f-ec80-493a-b00e-1a288e0e57c6", new File("confs/operations/delete_page/delete.config.xml"), Config.class);
        setRunStage( RunStage.ON_DOCUMENT_PAGE );
    }

    @Override
    public void operate(RunTaskContext context) throws WrongConfigNameException, WrongOperationConfigUuid {

        final int pageIndex = context.currentPageIndex;
        config = (Config) context.currentCriteria.getOperationConfig();

        // Page numbers are logged one-based, so index 0 logs Deleting page: 1.
        logger.debug(String.format("Deleting page: %d", pageIndex + 1));

        PDDocument pdfDocument = context.pdfBoxProcessor.getDocument();

        // removePage takes a zero-based index, and every later page moves down by one.
        pdfDocument.removePage( pageIndex );
        context.documentPrintControl.removePageContol( context.currentPageIndex + 1 );
        // The index is kept: the page that slid into this slot is processed next, because the
        // print group task does not advance the index after the document shrank.

    }

    @Override
    public List<String> getSelectableValueList() {
        // A single fixed label is offered, because the step always acts on the page being
        // processed.
        List<String> values = new ArrayList<>();
        values.add( "jelenlegi oldal" );
        return values;
    }

     @Override
    public boolean showConfigDialog( SetupContext setupContext ) throws PDFTerminatorException {
        // There is nothing to configure, so setup always reports success without showing a dialog.
        return true;
    }

}
