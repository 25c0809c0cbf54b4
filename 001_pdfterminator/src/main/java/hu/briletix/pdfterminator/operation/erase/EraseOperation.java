/*
 * Clears a rectangular region of the page being processed. The constructor registers the display
 * name, id, config file path and Config class with Operation, and runs the operation on each
 * document page. operate reads the region from the Config of the current criteria and passes its
 * four numbers, with the page index, to pdfBoxProcessor.eraseRegion. showConfigDialog lets the
 * user edit that same Config in a ConfigDialog and returns whether the dialog reported success.
 */
package hu.briletix.pdfterminator.operation.erase;

import hu.briletix.pdfterminator.application.RunStage;
import hu.briletix.pdfterminator.exception.PDFTerminatorException;
import hu.briletix.pdfterminator.operation.Operation;
import hu.briletix.pdfterminator.operation.SetupContext;
import hu.briletix.pdfterminator.print.RunTaskContext;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class EraseOperation extends Operation {
    
    private static final org.apache.log4j.Logger logger = org.apache.log4j.Logger.getLogger(EraseOperation.class.getName()); 

    public EraseOperation() {
        super("terület törlése", "aa941034-1f53-4b20-9751-ddbaec82ead6", new java.io.File("confs/operations/erase/erase.config.xml"), Config.class);
        setRunStage(RunStage.ON_DOCUMENT_PAGE);
    }

    @Override
    public List<String> getSelectableValueList() {
        // The list of choosable values is exactly one empty string.
        List<String> values = new ArrayList<>();
        values.add("");
        return values;
    }

    @Override
    public void operate(RunTaskContext context) throws PDFTerminatorException {
        int pageIndex = context.currentPageIndex;
        // The criteria must carry an erase Config; any other config type fails this cast with a
        // ClassCastException.
        Config config = (Config)context.currentCriteria.getOperationConfig();
        logger.debug(String.format("Erasing region: %.2f:%.2f:%.2f:%.2f on page: %d", config.getPosX(), config.getPosY(), config.getWidth(), config.getHeight(), pageIndex));
        try {
            context.pdfBoxProcessor.eraseRegion(pageIndex, config.getPosX(), config.getPosY(), config.getWidth(), config.getHeight());
        } catch (IOException ex) {
            // The message is empty, so the detail is only in the wrapped IOException.
            throw new PDFTerminatorException("", ex);
        }
    }

    @Override
    public boolean showConfigDialog(SetupContext setupContext) throws PDFTerminatorException {
        ConfigDialog configDialog = new ConfigDialog(null, true);
        Config config = (Config)setupContext.getConfig();
        try {
            // Any exception from the dialog, checked or runtime, is rethrown as
            // PDFTerminatorException with the original message and cause.
            configDialog.showDialog(config);
        } catch (Exception ex) {
            throw new PDFTerminatorException(ex.getMessage(), ex);
        }
        return configDialog.result;
    }
    
}
