/*
 * Switches the duplex mode from the current page onward. operate writes the configured mode name
 * to the current page's PageControl. It then has documentPrintControl clear duplex commands after
 * the current page index. The names offered for selection are the keys of the current printer's
 * duplex command map.
 */
package hu.briletix.pdfterminator.operation.duplex;

import hu.briletix.pdfterminator.exception.PDFTerminatorException;
import hu.briletix.pdfterminator.operation.Operation;
import hu.briletix.pdfterminator.operation.SetupContext;
import hu.briletix.pdfterminator.operation.WrongConfigNameException;
import hu.briletix.pdfterminator.operation.WrongOperationConfigUuid;
import hu.briletix.pdfterminator.print.PostScriptPrinter;
import hu.briletix.pdfterminator.print.RunTaskContext;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SelectDuplexOperation extends Operation {


    public SelectDuplexOperation() {
        super("duplex váltás", "882de7b2-c277-4e5e-ba9c-9aa053b5ca89", new File("confs/operations/duplex/duplex.config.xml"), Config.class);
    }

    @Override
    public void operate(RunTaskContext context) throws WrongConfigNameException, WrongOperationConfigUuid {
        Config config = (Config) context.currentCriteria.getOperationConfig();
        // The mode is stored by name, and nothing here checks it against the names from
        // getSelectableValueList.
        context.currentPageControl.setDuplexModeName(config.getDuplexMode());
        context.documentPrintControl.clearDuplexCommandsAfterPage(context.currentPageIndex);
    }

    @Override
    public List<String> getSelectableValueList() {
        List<String> list = new ArrayList<>();
        // The keys are copied into a new list, so callers can modify it without touching the
        // printer's map.
        list.addAll(PostScriptPrinter.getCurrentInstance().getDuplexCommands().keySet());
        return list;
    }

    @Override
    public boolean showConfigDialog(SetupContext setupContext) throws PDFTerminatorException {

        ConfigDialog configDialog = new ConfigDialog(null, true);

        Config config =(Config)(setupContext.getConfig());
        try {
            configDialog.showDialog(config);
        } catch (Exception ex) {
            // A dialog failure is rethrown with its own message; otherwise the method returns the
            // dialog's result field.
            throw new PDFTerminatorException(ex.getMessage(), ex);
        }

        return configDialog.result;
    }
}
