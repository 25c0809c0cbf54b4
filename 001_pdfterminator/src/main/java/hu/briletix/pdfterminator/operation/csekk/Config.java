/*
 * Settings for AddCsekkOperation, read from the XML element named config: layout and account
 * config names, Luhn digit flag, minimum amount and placement of the form. The getters for onPage,
 * addLuhnToBefazon and minValue store a default in the field when it is null, so configs without
 * those elements still load.
 */
package hu.briletix.pdfterminator.operation.csekk;

import com.thoughtworks.xstream.annotations.XStreamAlias;

import hu.briletix.pdfterminator.operation.OperationBaseConfig;

@XStreamAlias("config")
public class Config extends OperationBaseConfig {

    private String csekkLayoutConfigName;

    private String szamlaszamConfigName;
    private Boolean addLuhnToBefazon;
    private Float minValue;

    public enum OnPage {
        CURRENT, BEFORE, AFTER, FIRST, LAST
    }

    private OnPage onPage;

    public OnPage getOnPage() {
        if (onPage == null) setOnPage(OnPage.CURRENT);
        return onPage;
    }

    public void setOnPage(OnPage onPage) {
        this.onPage = onPage;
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

    public Boolean getAddLuhnToBefazon() {
        if (addLuhnToBefazon == null) addLuhnToBefazon = false;
        return addLuhnToBefazon;
    }

    public void setAddLuhnToBefazon(Boolean addLuhnToBefazon) {
        this.addLuhnToBefazon = addLuhnToBefazon;
    }

    public Float getMinValue() {
        // Without a configured value, amounts under 1000 are skipped.
        if (minValue == null) minValue = 1000f;
        return minValue;
    }

    public void setMinValue(Float minValue) {
        this.minValue = minValue;
    }

    @Override
    public String getConfigString() {
        // For example, AFTER with layout "L1" and account "A1" gives "AFTER L1->A1".
        return String.format("%s %s->%s", getOnPage().name(), csekkLayoutConfigName, szamlaszamConfigName);
    }

}
