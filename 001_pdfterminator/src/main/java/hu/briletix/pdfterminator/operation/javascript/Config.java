/*
 * Settings for the script step: one script file, serialized by XStream under the element name
 * config. Its path is the summary text, or an empty string while no file is set.
 */
package hu.briletix.pdfterminator.operation.javascript;

import com.thoughtworks.xstream.annotations.XStreamAlias;

import hu.briletix.pdfterminator.operation.OperationBaseConfig;

import java.io.File;

@XStreamAlias("config")
public class Config extends OperationBaseConfig {

    private File jsFile;

    public File getJsFile() {
        return jsFile;
    }

    public void setJsFile(File jsFile) {
        this.jsFile = jsFile;
    }

    @Override
    public String getConfigString() {
        return String.format("%s", jsFile == null ? "" : jsFile.getPath());
    }

}
