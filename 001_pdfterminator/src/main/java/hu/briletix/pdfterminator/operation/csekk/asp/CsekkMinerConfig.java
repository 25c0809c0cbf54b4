/*
 * Holds the settings of one named configuration: a list and several string values, a Float
 * minimum, a Boolean flag and a function name, each with a plain getter and setter. Only
 * isTextOrdered adds logic. Every other getter returns its field exactly as set, null included,
 * and nothing checks or links the fields. When XStream processes this class's annotations, name is
 * written as an XML attribute and not as a child element.
 */
package hu.briletix.pdfterminator.operation.csekk.asp;

import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

import java.util.List;

public class CsekkMinerConfig {

    @XStreamAsAttribute
    private String name;
    /**
     * Package-private, unlike the other fields, so code in the same package can read or write it
     * without the accessors.
     */
    Float minimumOsszeg;

    private String tableHeaderPattern;
    private String azonosito;
    private String mutatoPattern;
    private String adonemPattern;
    private String szamlaszamPattern;
    private String fizetendoPattern;
    /**
     * Independent of hataridoPatterns below. Neither getter falls back to the other when one is
     * null.
     */
    private String hataridoPattern;
    private List<String> hataridoPatterns;
    private String szamlaKeltePattern;
    private String kozlemenyPattern;
    /**
     * Boxed so it can be absent. isTextOrdered is the only place that turns null into a value.
     */
    private Boolean textOrdered;
    private String functionName;

    /**
     * Turns a null flag into false and stores it. An unset flag therefore reads as false, and
     * after the first call the field is no longer null.
     */
    public Boolean isTextOrdered() {
        if ( textOrdered == null ) textOrdered = false;
        return textOrdered;
    }

    public void setTextOrdered(Boolean textOrdered) {
        this.textOrdered = textOrdered;
    }

    public String getSzamlaKeltePattern() {
        return szamlaKeltePattern;
    }

    public void setSzamlaKeltePattern(String szamlaKeltePattern) {
        this.szamlaKeltePattern = szamlaKeltePattern;
    }

    public String getKozlemenyPattern() {
        return kozlemenyPattern;
    }

    public void setKozlemenyPattern(String kozlemenyPattern) {
        this.kozlemenyPattern = kozlemenyPattern;
    }

    public String getFunctionName() {
        return functionName;
    }

    public void setFunctionName(String functionName) {
        this.functionName = functionName;
    }



    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Float getMinimumOsszeg() {
        return minimumOsszeg;
    }

    public void setMinimumOsszeg(Float minimumOsszeg) {
        this.minimumOsszeg = minimumOsszeg;
    }

    public String getTableHeaderPattern() {
        return tableHeaderPattern;
    }

    public void setTableHeaderPattern(String tableHeaderPattern) {
        this.tableHeaderPattern = tableHeaderPattern;
    }

    public String getAzonosito() {
        return azonosito;
    }

    public void setAzonosito(String azonosito) {
        this.azonosito = azonosito;
    }

    public String getMutatoPattern() {
        return mutatoPattern;
    }

    public void setMutatoPattern(String mutatoPattern) {
        this.mutatoPattern = mutatoPattern;
    }

    public String getAdonemPattern() {
        return adonemPattern;
    }

    public void setAdonemPattern(String adonemPattern) {
        this.adonemPattern = adonemPattern;
    }

    public String getSzamlaszamPattern() {
        return szamlaszamPattern;
    }

    public void setSzamlaszamPattern(String szamlaszamPattern) {
        this.szamlaszamPattern = szamlaszamPattern;
    }

    public String getFizetendoPattern() {
        return fizetendoPattern;
    }

    public void setFizetendoPattern(String fizetendoPattern) {
        this.fizetendoPattern = fizetendoPattern;
    }

    public List<String> getHataridoPatterns() {
        return hataridoPatterns;
    }

    public void setHataridoPatterns(List<String> hataridoPatterns) {
        this.hataridoPatterns = hataridoPatterns;
    }

    public String getHataridoPattern() {
        return hataridoPattern;
    }

    public void setHataridoPattern(String hataridoPattern) {
        this.hataridoPattern = hataridoPattern;
    }

}
