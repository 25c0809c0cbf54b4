/*
 * Per-page step that sets the rotation of the current PDF page to the angle in the criterion's
 * Config. The config field is written both by showConfigDialog, before the dialog edits it, and by
 * operate, which reloads it from context.currentCriteria on every call. Whichever ran last
 * therefore leaves its Config in the field. There are no selectable values.
 */
package hu.briletix.pdfterminator.operation.page.rotate;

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
import org.apache.pdfbox.pdmodel.PDPage;

public class PageRotateOperation extends Operation {

    private final static Logger logger = Logger.getLogger(PageRotateOperation.class.getName());

    private Config config;

    public PageRotateOperation() {
        super("oldal elforgatása", "c59ea60c-a0d9-4f10-ae2d-decd6cec2013", new File("confs/operations/page_rotate/rotate.config.xml"), Config.class);
        setRunStage( RunStage.ON_DOCUMENT_PAGE );
    }

    @Override
    public void operate(RunTaskContext context) throws WrongConfigNameException, WrongOperationConfigUuid {

        final int pageIndex = context.currentPageIndex;
        config = (Config) context.currentCriteria.getOperationConfig();

        logger.debug(String.format("Rotating page: %d", pageIndex + 1));

        PDDocument pdfDocument = context.pdfBoxProcessor.getDocument();

        // Zero-based index, unlike the one-based number in the log line above.
        PDPage page = pdfDocument.getPage(pageIndex);
        // Replaces the page's existing rotation rather than adding to it: a page already at 90
        // with an angle of 180 ends at 180, not 270. The PDF format requires a multiple of 90 for
        // this entry.
        page.setRotation(config.getRotationAngle());

    }
    @Override
    public List<String> getSelectableValueList() {
        return new ArrayList<>();
    }

    @Override
    public boolean showConfigDialog( SetupContext setupContext ) throws PDFTerminatorException {
        ConfigDialog configDialog = new ConfigDialog(null, true);
        this.config = (Config) setupContext.getConfig();
        try
        {
            configDialog.showDialog(config);
        }
        catch(Exception ex)
        {
            throw new PDFTerminatorException(ex.getMessage(), ex);
        }
        return configDialog.result;
    }
}
