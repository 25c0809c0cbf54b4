/*
 * Per-operation settings for the ASP slip operation, bound to the XML element "config" through the
 * XStream alias. It holds the names of the miner, layout and account configs. It also holds the
 * page layout flags, from which getMaxCsekkCountPerPage derives the slots per page, and the
 * switches for producing the befizető azonosító.
 */
package hu.briletix.pdfterminator.operation.csekk.asp;

import com.thoughtworks.xstream.annotations.XStreamAlias;

import hu.briletix.pdfterminator.operation.OperationBaseConfig;

@XStreamAlias("config")
public class Config extends OperationBaseConfig {

    /**
     * Name of the config to use; csekkLayoutConfigName picks the layout through
     * CsekkLayoutConfig.getConfig.
     */
    private String csekkMinerConfigName;
    private String csekkLayoutConfigName;

    private String szamlaszamConfigName;

    // Luhn ellenőrző számjegy hozzáfűzése a befizető azonosítóhoz. Alapértelmezetten false.
    private Boolean addLuhnToBefazon;

    private boolean useA4Blank;
    private boolean useA4OneCSekkUpper;
    private boolean useA4TwoCSekkUpper;

    private boolean useA4OneCSekkBottom;
    private boolean useA4TwoCSekkBottom;
    private boolean useA4ThreeCSekk;
    private boolean putCsekkOnFirstPage;


    /**
     * When true, the befizető azonosító is computed from the row's azonosito instead of taken from
     * its befazon.
     */
    private boolean computeOnkAdoBefAzon;

    public String getCsekkMinerConfigName() {
        return csekkMinerConfigName;
    }

    public void setCsekkMinerConfigName(String csekkMinerConfigName) {
        this.csekkMinerConfigName = csekkMinerConfigName;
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

    /**
     * Null reads as false and is stored back, so a null left by loading or by the setter acts as
     * the default.
     */
    public Boolean getAddLuhnToBefazon() {
        if (addLuhnToBefazon == null) {
            addLuhnToBefazon = false;
        }
        return addLuhnToBefazon;
    }

    public void setAddLuhnToBefazon(Boolean addLuhnToBefazon) {
        this.addLuhnToBefazon = addLuhnToBefazon;
    }

    /*
     *
     * Oldalszintű konfigurációs beállítások
     *
     */

    public boolean getUseA4Blank() {
        return useA4Blank;
    }

    public void setUseA4Blank(boolean useA4Blank) {
        this.useA4Blank = useA4Blank;
    }

    public boolean getUseA4OneCSekkUpper() {
        return useA4OneCSekkUpper;
    }

    public void setUseA4OneCSekkUpper(boolean useA4OneCSekkUpper) {
        this.useA4OneCSekkUpper = useA4OneCSekkUpper;
    }

    public boolean getUseA4TwoCSekkUpper() {
        return useA4TwoCSekkUpper;
    }

    public void setUseA4TwoCSekkUpper(boolean useA4TwoCSekkUpper) {
        this.useA4TwoCSekkUpper = useA4TwoCSekkUpper;
    }

    public boolean getUseA4ThreeCSekk() {
        return useA4ThreeCSekk;
    }

    public void setUseA4ThreeCSekk(boolean useA4ThreeCSekk) {
        this.useA4ThreeCSekk = useA4ThreeCSekk;
    }

    public boolean getUseA4OneCSekkBottom() {
        return useA4OneCSekkBottom;
    }

    public void setUseA4OneCSekkBottom(boolean useA4OneCSekkBottom) {
        this.useA4OneCSekkBottom = useA4OneCSekkBottom;
    }

    public boolean getUseA4TwoCSekkBottom() {
        return useA4TwoCSekkBottom;
    }

    public void setUseA4TwoCSekkBottom(boolean useA4TwoCSekkBottom) {
        this.useA4TwoCSekkBottom = useA4TwoCSekkBottom;
    }

    public boolean getPutCsekkOnFirstPage() {
        return putCsekkOnFirstPage;
    }

    public void setPutCsekkOnFirstPage(boolean putCsekkOnFirstPage) {
        this.putCsekkOnFirstPage = putCsekkOnFirstPage;
    }

    public boolean getComputeOnkAdoBefAzon() {
        return computeOnkAdoBefAzon;
    }

    public void setComputeOnkAdoBefAzon(boolean computeOnkAdoBefAzon) {
        this.computeOnkAdoBefAzon = computeOnkAdoBefAzon;
    }

    /**
     * Flags are tested from three slots down to one, so the largest wins: with useA4ThreeCSekk and
     * useA4OneCSekkUpper both set the result is 3. If none of the slot flags is set it returns
     * null; useA4Blank and putCsekkOnFirstPage play no part.
     */
    public Integer getMaxCsekkCountPerPage() {
        if (getUseA4ThreeCSekk()) {
            return 3;
        } else if (getUseA4TwoCSekkBottom() || getUseA4TwoCSekkUpper()) {
            return 2;
        } else if (getUseA4OneCSekkBottom() || getUseA4OneCSekkUpper()) {
            return 1;
        }
        return null;
    }



    /**
     * Joins the miner and layout config names; "m" and "l" give "m->l", and a null name prints as
     * "null".
     */
    @Override
    public String getConfigString() {
        return String.format("%s->%s", csekkMinerConfigName, csekkLayoutConfigName);
    }


}
