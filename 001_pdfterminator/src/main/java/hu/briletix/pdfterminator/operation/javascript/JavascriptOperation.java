/*
 * Runs a user-chosen JavaScript file against the processing context after the merge stage. operate
 * reads the file named in the current criterion's Config and evaluates it in a fresh Nashorn
 * engine. It then calls the script's top-level operate function, passing the context as its only
 * argument. Failures from reading, evaluating or calling are rethrown as PDFTerminatorException,
 * and showConfigDialog edits the Config through ConfigDialog.
 */
package hu.briletix.pdfterminator.operation.javascript;

import hu.briletix.pdfterminator.application.RunStage;
import hu.briletix.pdfterminator.exception.PDFTerminatorException;
import hu.briletix.pdfterminator.job.ProcessContext;
import hu.briletix.pdfterminator.operation.Operation;
import hu.briletix.pdfterminator.operation.SetupContext;

import java.util.ArrayList;
import java.util.List;

import javax.script.Invocable;
import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;

public class JavascriptOperation extends Operation {

    private final static Logger LOGGER = Logger.getLogger(JavascriptOperation.class.getName());

    public JavascriptOperation() {
        super("javascript futtatása", "96e6fa0c-ace5-4d9b-a73f-b5b444d8cd7e", null, Config.class);
        setRunStage(RunStage.AFTER_MERGE);
    }

    @Override
    public List<String> getSelectableValueList() {
        return new ArrayList<>();
    }

    @Override
    public void operate(ProcessContext context) throws PDFTerminatorException {

        Config config = (Config) context.currentCriteria.getOperationConfig();
        LOGGER.debug(String.format("Running javascript: %s", config.getJsFile() == null ? "" : config.getJsFile().getPath()));
        try
        {
            // A null, missing, non-file or unreadable path returns before any engine is created,
            // so the step silently does nothing instead of throwing.
            if( config.getJsFile() == null || ! config.getJsFile().exists() || ! config.getJsFile().isFile() || !config.getJsFile().canRead() ){
                return;
            }
            // A new manager and engine on every call mean no script globals carry over from one
            // run to the next.
            ScriptEngineManager manager = new ScriptEngineManager();
            ScriptEngine jsEngine = manager.getEngineByName( "nashorn" );
            jsEngine.eval( FileUtils.readFileToString( config.getJsFile() ) );
            Invocable invocable = (Invocable)jsEngine;
            try {
                // The script must define a global function named operate; if it does not, the
                // error is only logged and the step ends normally.
                invocable.invokeFunction("operate", context );
            } catch (NoSuchMethodException ex) {
                LOGGER.error(ex);
            }
        } catch (Exception ex  )  {
            throw new PDFTerminatorException(ex.getMessage(), ex);
        }

    }

    @Override
    public boolean showConfigDialog(SetupContext setupContext) throws PDFTerminatorException {
        ConfigDialog configDialog = new ConfigDialog(null, true);
        Config config = (Config) setupContext.getConfig();
        try {
            configDialog.showDialog(config);
        } catch (Exception ex) {
            throw new PDFTerminatorException(ex.getMessage(), ex);
        }
        return configDialog.result;
    }
}
