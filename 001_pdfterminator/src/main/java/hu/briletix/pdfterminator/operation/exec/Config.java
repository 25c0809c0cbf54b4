/*
 * Stores an external command line together with the run stage chosen for it. It also formats both
 * into a one-line summary string. The XStreamAlias maps this class to an element named "config".
 */
package hu.briletix.pdfterminator.operation.exec;

import com.thoughtworks.xstream.annotations.XStreamAlias;

import hu.briletix.pdfterminator.application.RunStage;
import hu.briletix.pdfterminator.operation.OperationBaseConfig;

@XStreamAlias("config")
public class Config extends OperationBaseConfig{

    private RunStage runStage;
    private String cmdLine;
    
    /**
     * beállított futási fázis
     */
    public RunStage getRunStage() {
        return this.runStage;
    }

    /**
     * futtatási fázis beállítása
     */
    public void setRunStage(RunStage runStage) {
        this.runStage = runStage;
    }

    public String getCmdLine() {
        return this.cmdLine;
    }

    public void setCmdLine(String cmdLine) {
        this.cmdLine = cmdLine;
    }
   
    @Override
    public String getConfigString() {
        // Calls runStage.name() with no null check, so a Config whose runStage was never set
        // throws NullPointerException here. For example, ON_DOCUMENT_PAGE and "echo hi" give
        // "ON_DOCUMENT_PAGE->echo hi".
        return String.format("%s->%s", runStage.name(), this.cmdLine);
    }    
}
