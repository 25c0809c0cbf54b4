/*
 * Empty settings for the page-delete step; there are no fields, so the summary text is always an
 * empty string.
 */
package hu.briletix.pdfterminator.operation.page.delete;

import com.thoughtworks.xstream.annotations.XStreamAlias;

import hu.briletix.pdfterminator.operation.OperationBaseConfig;

@XStreamAlias("config")
public class Config extends OperationBaseConfig {

    @Override
    public String getConfigString(){
        return "";
    }
}
