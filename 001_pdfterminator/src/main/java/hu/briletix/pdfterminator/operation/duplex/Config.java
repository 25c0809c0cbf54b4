/*
 * XStream-mapped config naming one duplex mode, which SelectDuplexOperation writes onto a page's
 * PageControl.
 */
package hu.briletix.pdfterminator.operation.duplex;

import com.thoughtworks.xstream.annotations.XStreamAlias;

import hu.briletix.pdfterminator.operation.OperationBaseConfig;

@XStreamAlias("config")
public class Config extends OperationBaseConfig {
    private String duplexMode;

    public Config() {
    }


    public String getDuplexMode() {
        return duplexMode;
    }

    public void setDuplexMode(String duplexMode) {
        this.duplexMode = duplexMode;
    }


    @Override
    public String getConfigString() {
        // An unset mode prints as "null".
        return String.format("%s", duplexMode);
    }
}
