/*
 * XStream-mapped config that holds the page numbers to delete as one delimited string.
 */
package hu.briletix.pdfterminator.operation.delete.pages;

import com.thoughtworks.xstream.annotations.XStreamAlias;

import hu.briletix.pdfterminator.operation.OperationBaseConfig;

import org.apache.commons.lang3.StringUtils;

@XStreamAlias("config")
public class Config extends OperationBaseConfig {
    private String pageNumbers;

    public Config() {
    }

    public String getPageNumbers() {
        // Null or empty becomes "0" and is stored. DeletePagesOperation numbers pages from 1, so
        // "0" deletes nothing.
        if (StringUtils.isEmpty(pageNumbers)) {
            pageNumbers = "0";
        }
        return pageNumbers;
    }

    public void setPageNumbers(String pageNumbers) {
        this.pageNumbers = pageNumbers;
    }

    @Override
    public String getConfigString() {
        return String.format("%s", getPageNumbers());
    }

}
