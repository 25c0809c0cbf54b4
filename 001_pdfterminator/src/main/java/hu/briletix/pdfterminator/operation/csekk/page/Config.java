/*
 * Holds the per-page slip settings that AddPageCsekkOperation reads for each page, and XStream
 * maps the class to a "config" element. Beside the layout name, account config name, Luhn flag,
 * minimum amount and placement, it keeps fourteen Field, Pattern and Replacement triples, one per
 * slip value. The operation never calls these triple getters directly: it builds their names by
 * reflection from a key, so each getter must keep the form get + key + Field, Pattern or
 * Replacement. Some getters fill in a default on first read and store it in the field.
 */
package hu.briletix.pdfterminator.operation.csekk.page;

import com.thoughtworks.xstream.annotations.XStreamAlias;

import hu.briletix.pdfterminator.operation.OperationBaseConfig;

/**
 * XStream uses the alias as the element name for this class instead of the fully qualified class
 * name.
 */
@XStreamAlias("config")
public class Config extends OperationBaseConfig {

    /**
     * CURRENT draws on the source page. BEFORE and AFTER add an A4 page next to it. FIRST adds one
     * at the start of the document, and LAST adds one at the end.
     */
    public static enum OnPage {
        CURRENT,
        BEFORE,
        AFTER,
        FIRST,
        LAST
    }

    public OnPage getOnPage() {
        // A config read without this value is treated as CURRENT, and the default is written back
        // through the setter so later reads agree.
        if (onPage == null) {
            setOnPage(OnPage.CURRENT);
        }
        return onPage;
    }

    public void setOnPage(OnPage onPage) {
        this.onPage = onPage;
    }
    /**
     * The layout name is resolved with CsekkLayoutConfig.getConfig. The account config name is
     * matched against the names in the SzamlaszamConfig list, and a missing name fails the page.
     */
    private String csekkLayoutConfigName;
    private String szamlaszamConfigName;
    /**
     * This is boxed so that an absent value can be told apart. getAddLuhnToBefazon turns null into
     * false.
     */
    private Boolean addLuhnToBefazon;
    /**
     * This is compared with a strict less-than, so with the default 1000, an amount of 999.0 is
     * skipped and 1000.0 gets a slip.
     */
    private Float minValue;
    private OnPage onPage;

    /**
     * In each triple, Field names the source: the two system.field.documentContent names select
     * the plain or sorted page text, and any other name is looked up in the data source. Pattern
     * is a regular expression applied with replaceAll, and Replacement is its replacement text, or
     * the fixed value when Pattern is empty. This triple gives the amount, which is parsed as a
     * number after dots and spaces are removed.
     */
    private String fizetendoField;
    private String fizetendoPattern;
    private String fizetendoReplacement;

    /**
     * This gives the payer identifier, to which the Luhn digit is appended when the flag is on.
     */
    private String befazonField;
    private String befazonPattern;
    private String befazonReplacement;

    /**
     * This gives the payment deadline, which falls back to "" if its lookup throws.
     */
    private String fizhatField;
    private String fizhatPattern;
    private String fizhatReplacement;

    /**
     * The Bn, Bt, Bc and Bi triples give the payer's name, town, address and postal code. A
     * failure in any of them aborts the page.
     */
    private String bnField;
    private String bnPattern;
    private String bnReplacement;

    private String btField;
    private String btPattern;
    private String btReplacement;

    private String bcField;
    private String bcPattern;
    private String bcReplacement;

    private String biField;
    private String biPattern;
    private String biReplacement;

    /**
     * This gives the note text. Its lookup is not guarded, so an exception here propagates out of
     * operate.
     */
    private String kozlemenyField;
    private String kozlemenyPattern;
    private String kozlemenyReplacement;

    private String jogcimField;
    private String jogcimPattern;
    private String jogcimReplacement;

    /**
     * This gives the account number used to find an account config. If that lookup fails, the
     * config chosen by name stays.
     */
    private String bszszField;
    private String bszszPattern;
    private String bszszReplacement;

    /**
     * The Szlatul and Szlanev values set the owner and account name on the page's copy of the
     * account config. A failure keeps the copied values.
     */
    private String szlatulField;
    private String szlatulPattern;
    private String szlatulReplacement;

    private String szlanevField;
    private String szlanevPattern;
    private String szlanevReplacement;

    /**
     * The Azonosito and Kelte triples give the invoice identifier and date, and each falls back to
     * "" if its lookup throws.
     */
    private String azonositoField;
    private String azonositoPattern;
    private String azonositoReplacement;

    private String kelteField;
    private String keltePattern;
    private String kelteReplacement;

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
     * Like getOnPage, this stores its default, so after the first read the field is no longer
     * null.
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

    public Float getMinValue() {
        if (minValue == null) {
            minValue = 1000F;
        }

        return minValue;
    }

    public void setMinValue(Float minValue) {
        this.minValue = minValue;
    }

    /**
     * This getter's name must stay in sync with the "Fizetendo" key in AddPageCsekkOperation,
     * because a renamed getter makes the reflective lookup fail and return null.
     */
    public String getFizetendoField() {
        return fizetendoField;
    }

    public void setFizetendoField(String fizetendoField) {
        this.fizetendoField = fizetendoField;
    }

    public String getFizetendoPattern() {
        return fizetendoPattern;
    }

    public void setFizetendoPattern(String fizetendoPattern) {
        this.fizetendoPattern = fizetendoPattern;
    }

    public String getFizetendoReplacement() {
        return fizetendoReplacement;
    }

    public void setFizetendoReplacement(String fizetendoReplacement) {
        this.fizetendoReplacement = fizetendoReplacement;
    }

    public String getBefazonField() {
        return befazonField;
    }

    public void setBefazonField(String befazonField) {
        this.befazonField = befazonField;
    }

    public String getBefazonPattern() {
        return befazonPattern;
    }

    public void setBefazonPattern(String befazonPattern) {
        this.befazonPattern = befazonPattern;
    }

    public String getBefazonReplacement() {
        return befazonReplacement;
    }

    public void setBefazonReplacement(String befazonReplacement) {
        this.befazonReplacement = befazonReplacement;
    }

    public String getFizhatField() {
        return fizhatField;
    }

    public void setFizhatField(String fizhatField) {
        this.fizhatField = fizhatField;
    }

    public String getFizhatPattern() {
        return fizhatPattern;
    }

    public void setFizhatPattern(String fizhatPattern) {
        this.fizhatPattern = fizhatPattern;
    }

    public String getFizhatReplacement() {
        return fizhatReplacement;
    }

    public void setFizhatReplacement(String fizhatReplacement) {
        this.fizhatReplacement = fizhatReplacement;
    }

    public String getBnField() {
        return bnField;
    }

    public void setBnField(String bnField) {
        this.bnField = bnField;
    }

    public String getBnPattern() {
        return bnPattern;
    }

    public void setBnPattern(String bnPattern) {
        this.bnPattern = bnPattern;
    }

    public String getBnReplacement() {
        return bnReplacement;
    }

    public void setBnReplacement(String bnReplacement) {
        this.bnReplacement = bnReplacement;
    }

    public String getBtField() {
        return btField;
    }

    public void setBtField(String btField) {
        this.btField = btField;
    }

    public String getBtPattern() {
        return btPattern;
    }

    public void setBtPattern(String btPattern) {
        this.btPattern = btPattern;
    }

    public String getBtReplacement() {
        return btReplacement;
    }

    public void setBtReplacement(String btReplacement) {
        this.btReplacement = btReplacement;
    }

    public String getBcField() {
        return bcField;
    }

    public void setBcField(String bcField) {
        this.bcField = bcField;
    }

    public String getBcPattern() {
        return bcPattern;
    }

    public void setBcPattern(String bcPattern) {
        this.bcPattern = bcPattern;
    }

    public String getBcReplacement() {
        return bcReplacement;
    }

    public void setBcReplacement(String bcReplacement) {
        this.bcReplacement = bcReplacement;
    }

    public String getBiField() {
        return biField;
    }

    public void setBiField(String biField) {
        this.biField = biField;
    }

    public String getBiPattern() {
        return biPattern;
    }

    public void setBiPattern(String biPattern) {
        this.biPattern = biPattern;
    }

    public String getBiReplacement() {
        return biReplacement;
    }

    public void setBiReplacement(String biReplacement) {
        this.biReplacement = biReplacement;
    }

    public String getKozlemenyField() {
        return kozlemenyField;
    }

    public void setKozlemenyField(String kozlemenyField) {
        this.kozlemenyField = kozlemenyField;
    }

    public String getKozlemenyPattern() {
        return kozlemenyPattern;
    }

    public void setKozlemenyPattern(String kozlemenyPattern) {
        this.kozlemenyPattern = kozlemenyPattern;
    }

    public String getKozlemenyReplacement() {
        return kozlemenyReplacement;
    }

    public void setKozlemenyReplacement(String kozlemenyReplacement) {
        this.kozlemenyReplacement = kozlemenyReplacement;
    }

    public String getJogcimField() {
        return jogcimField;
    }

    public void setJogcimField(String jogcimField) {
        this.jogcimField = jogcimField;
    }

    public String getJogcimPattern() {
        return jogcimPattern;
    }

    public void setJogcimPattern(String jogcimPattern) {
        this.jogcimPattern = jogcimPattern;
    }

    public String getJogcimReplacement() {
        return jogcimReplacement;
    }

    public void setJogcimReplacement(String jogcimReplacement) {
        this.jogcimReplacement = jogcimReplacement;
    }

    /**
     * The key here is "Bszsz", so the operation finds this triple through getBszszField,
     * getBszszPattern and getBszszReplacement.
     */
    public String getBszszField() {
        return bszszField;
    }

    public void setBszszField(String bszszField) {
        this.bszszField = bszszField;
    }

    public String getBszszPattern() {
        return bszszPattern;
    }

    public void setBszszPattern(String bszszPattern) {
        this.bszszPattern = bszszPattern;
    }

    public String getBszszReplacement() {
        return bszszReplacement;
    }

    public void setBszszReplacement(String bszszReplacement) {
        this.bszszReplacement = bszszReplacement;
    }

    public String getSzlatulField() {
        return szlatulField;
    }

    public void setSzlatulField(String szlatulField) {
        this.szlatulField = szlatulField;
    }

    public String getSzlatulPattern() {
        return szlatulPattern;
    }

    public void setSzlatulPattern(String szlatulPattern) {
        this.szlatulPattern = szlatulPattern;
    }

    public String getSzlatulReplacement() {
        return szlatulReplacement;
    }

    public void setSzlatulReplacement(String szlatulReplacement) {
        this.szlatulReplacement = szlatulReplacement;
    }

    public String getSzlanevField() {
        return szlanevField;
    }

    public void setSzlanevField(String szlanevField) {
        this.szlanevField = szlanevField;
    }

    public String getSzlanevPattern() {
        return szlanevPattern;
    }

    public void setSzlanevPattern(String szlanevPattern) {
        this.szlanevPattern = szlanevPattern;
    }

    public String getSzlanevReplacement() {
        return szlanevReplacement;
    }

    public void setSzlanevReplacement(String szlanevReplacement) {
        this.szlanevReplacement = szlanevReplacement;
    }

    public String getAzonositoField() {
        return azonositoField;
    }

    public void setAzonositoField(String azonositoField) {
        this.azonositoField = azonositoField;
    }

    public String getAzonositoPattern() {
        return azonositoPattern;
    }

    public void setAzonositoPattern(String azonositoPattern) {
        this.azonositoPattern = azonositoPattern;
    }

    public String getAzonositoReplacement() {
        return azonositoReplacement;
    }

    public void setAzonositoReplacement(String azonositoReplacement) {
        this.azonositoReplacement = azonositoReplacement;
    }

    public String getKelteField() {
        return kelteField;
    }

    public void setKelteField(String kelteField) {
        this.kelteField = kelteField;
    }

    public String getKeltePattern() {
        return keltePattern;
    }

    public void setKeltePattern(String keltePattern) {
        this.keltePattern = keltePattern;
    }

    public String getKelteReplacement() {
        return kelteReplacement;
    }

    public void setKelteReplacement(String kelteReplacement) {
        this.kelteReplacement = kelteReplacement;
    }

    /**
     * With onPage unset, layout "A" and account config "B", this gives "CURRENT A->B". Because it
     * calls getOnPage, a null placement is stored as CURRENT as a side effect, while a null name
     * prints as "null".
     */
    @Override
    public String getConfigString() {
        return String.format("%s %s->%s", getOnPage().name(), csekkLayoutConfigName, szamlaszamConfigName);
    }
    
}
