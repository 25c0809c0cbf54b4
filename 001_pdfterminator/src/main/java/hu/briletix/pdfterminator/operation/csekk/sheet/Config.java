/*
 * XStream-mapped settings for the csekk sheet operation: the names used to look up the layout and
 * the account config, and the sheetType that sets both slots per page and slot order.
 */
package hu.briletix.pdfterminator.operation.csekk.sheet;

import com.thoughtworks.xstream.annotations.XStreamAlias;

import hu.briletix.pdfterminator.operation.OperationBaseConfig;

@XStreamAlias("config")
public class Config extends OperationBaseConfig {
    private String csekkLayoutConfigName;
    private String szamlaszamConfigName;
    /**
     * Read by AddSheetCsekkOperation: sheetType % 3 + 1 is the number of csekks per page, and
     * values above 2 reverse the slot order. The default of 0 means one per page.
     */
    private int sheetType;

    public Config() {
    }


    public String getCsekkLayoutConfigName() {
        return csekkLayoutConfigName;
    }

    public void setCsekkLayoutConfigName(String csekkLayoutConfigName) {
        this.csekkLayoutConfigName = csekkLayoutConfigName;
    }

    public String getSzamlaszamConfigName() {
        return szamlaszamConfigName;
    }

    public void setSzamlaszamConfigName(String szamlaszamConfigName) {
        this.szamlaszamConfigName = szamlaszamConfigName;
    }

    public int getSheetType() {
        return sheetType;
    }

    public void setSheetType(int sheetType) {
        this.sheetType = sheetType;
    }

    @Override
    public String getConfigString() {
        // An account config "A" and a layout "L" give "A->L"; an unset name prints as null.
        return String.format("%s->%s", szamlaszamConfigName, csekkLayoutConfigName);
    }

}
