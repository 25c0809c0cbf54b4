/*
 * Per-page step that hands the configured media-control command and Transformation to the page
 * control of the current page. The selectable values are the command names known to the current
 * PostScriptPrinter. The config dialog edits the Config held in the SetupContext, and its result
 * flag is returned.
 */
package hu.briletix.pdfterminator.operation.mediaControl;

import hu.briletix.pdfterminator.application.RunStage;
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

public class MediaControlOperation extends Operation {

    public MediaControlOperation() {
        super("média típus váltás", "31a4f48d-a370-4836-b187-3d29c1ab1f3a", new File("confs/operations/mediaControl/mediaControl.config.xml"), Config.class);
        setRunStage( RunStage.ON_DOCUMENT_PAGE );
    }

    @Override
    public void operate(RunTaskContext context) throws WrongConfigNameException, WrongOperationConfigUuid {

        Config config = (Config) context.currentCriteria.getOperationConfig();

        context.currentPageControl.setMediaControlCommand( config.getMediaControlCommand() );
        if( config.getTransformation() != null ){
            context.currentPageControl.setTransformation( config.getTransformation() );
        }

    }


    @Override
    public List<String> getSelectableValueList() {
        List<String> list = new ArrayList<>();
        // Built from the keys of the current printer instance's media-control command map, so the
        // list reflects that printer at the moment of the call.
        list.addAll(PostScriptPrinter.getCurrentInstance().getMediaControlCommands().keySet());
        return list;
    }

    @Override
    public boolean showConfigDialog(SetupContext setupContext) throws PDFTerminatorException {
        ConfigDialog configDialog = new ConfigDialog(null, true);
        Config config = (Config) setupContext.getConfig();
        try
        {
            configDialog.showDialog(config);
        }
        catch(Exception ex)
        {
            // Any dialog failure is wrapped, so callers only have to handle
            // PDFTerminatorException.
            throw new PDFTerminatorException(ex.getMessage(), ex);
        }
        return configDialog.result;
    }
}
