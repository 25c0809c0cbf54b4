/*
 * Runs a user-configured external program while a document is processed. The constructor registers
 * the name, id, config path and Config class, and sets the ON_DOCUMENT_PAGE stage. operate takes
 * the command string from the current criteria's Config. Commons Exec splits that string into an
 * executable and its arguments, and a DefaultExecutor runs it. showConfigDialog edits the setup's
 * Config in a ConfigDialog and returns the dialog's result.
 */
package hu.briletix.pdfterminator.operation.exec;

import hu.briletix.pdfterminator.application.RunStage;
import hu.briletix.pdfterminator.exception.PDFTerminatorException;
import hu.briletix.pdfterminator.operation.Operation;
import hu.briletix.pdfterminator.operation.SetupContext;
import hu.briletix.pdfterminator.print.RunTaskContext;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.exec.CommandLine;
import org.apache.commons.exec.DefaultExecutor;

public class ExecOperation extends Operation {
    
    private static final org.apache.log4j.Logger logger = org.apache.log4j.Logger.getLogger(ExecOperation.class.getName()); 

    public ExecOperation() {
        super("program futtatása", "925a14af-4c99-40af-9512-8f3d3f4a62cd", new java.io.File("confs/operations/exex/exec.config.xml"), Config.class);
        setRunStage(RunStage.ON_DOCUMENT_PAGE);
    }

    @Override
    public List<String> getSelectableValueList() {
        // The selectable value list holds a single empty string.
        List<String> values = new ArrayList<>();
        values.add("");
        return values;
    }

    @Override
    public void operate(RunTaskContext context) throws PDFTerminatorException {
        // Runs the configured command line once for the current page and waits for it; a
        // non-zero exit value fails the operation.
        int pageIndex = context.currentPageIndex;
        Config config = (Config)context.currentCriteria.getOperationConfig();
        // The log shows the page one-based: index 0 is logged as "page 1".
        logger.debug(String.format("Running command on page %d: %s", pageIndex + 1, config.getCmdLine()));
        try {
            // CommandLine.parse splits on whitespace and respects quotes, and no shell is
            // involved, so pipes or redirections are passed to the program as plain arguments. A
            // null or empty command makes parse throw IllegalArgumentException, which this catch
            // does not handle. ExecuteException, thrown on a non-zero exit, is an IOException and
            // is wrapped below.
            new DefaultExecutor().execute(CommandLine.parse(config.getCmdLine()));
        } catch (IOException ex) {
            throw new PDFTerminatorException(ex.getMessage(), ex);
        }
    }

    @Override
    public boolean showConfigDialog(SetupContext setupContext) throws PDFTerminatorException {
        ConfigDialog configDialog = new ConfigDialog(null, true);
        Config config = (Config)setupContext.getConfig();
        try {
            configDialog.showDialog(config);
        } catch (Exception ex) {
            throw new PDFTerminatorException(ex.getMessage(), ex);
        }
        return configDialog.result;
    }
    
}
