/*
 * Holds every value for one form drawn by CsekkOnPdf. AddCsekkOperation fills it from the data
 * source, using the SNIPPET_NAME_ constants as field names. Some values are already normalized
 * when they are set: the amount is a parsed number, dates are yyyy.MM.dd text or empty, and the
 * account config is a per-document clone. getTcKodInt gives the numeric form of the TC code.
 */
package hu.briletix.pdfterminator.operation.csekk;

import hu.briletix.pdfterminator.operation.csekk.config.SzamlaszamConfig;

import java.text.SimpleDateFormat;

public class CsekkData {

    /**
     * The layout's tckod text must equal one of these names for valueOf to work.
     */
    public enum TCKod {TC_55, TC_54, TC_53, TC_52, TC_51, iCsekk}

    /**
     * Each constant is the name of a data source field; renaming one changes which field
     * AddCsekkOperation reads.
     */
    public static String SNIPPET_NAME_FIZETENDO = "csekk.fizetendo";
    public static String SNIPPET_NAME_BEFIZETOAZONOSITO = "csekk.befizetoazonosito";
    public static String SNIPPET_NAME_AZONOSITO = "csekk.azonosito";
    public static String SNIPPET_NAME_SZAMLAKELTE = "csekk.szamla_kelte";
    public static String SNIPPET_NAME_BEFIZHATIDO = "csekk.fizetesi_hatarido";
    public static String SNIPPET_NAME_BEFIZETO_NEVE = "csekk.befizeto_neve";
    public static String SNIPPET_NAME_BEFIZETO_TELEPULES = "csekk.befizeto_telepules";
    public static String SNIPPET_NAME_BEFIZETO_CIM = "csekk.befizeto_cim";
    public static String SNIPPET_NAME_BEFIZETO_IRSZ = "csekk.befizeto_irsz";
    public static String SNIPPET_NAME_KOZLEMENY = "csekk.kozlemeny";
    public static String SNIPPET_NAME_JOGCIM = "csekk.jogcim";
    public static String SNIPPET_NAME_SZAMLA_SZAM = "csekk.szamlaszam";
    public static String SNIPPET_NAME_SZAMLA_TULAJDONOS = "csekk.szamla.tulajdonos";
    public static String SNIPPET_NAME_SZAMLA_NEV = "csekk.szamla.nev";
    /**
     * The same yyyy.MM.dd pattern that AddCsekkOperation uses when it converts the dates.
     */
    public static SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");

    private TCKod tcKod;
    /**
     * Already parsed from text with dots and spaces removed.
     */
    private Float osszeg;
    private String osszegBetuvel;
    private String qrCodeB64;
    private String kozlemeny;
    /**
     * May end with an appended Luhn digit when Config.addLuhnToBefazon is set.
     */
    private String befAzon;
    private String befNev;
    private String befTelepules;
    private String befCim;
    private String befIrsz;
    /**
     * Either yyyy.MM.dd text or an empty string when the field was missing or could not be
     * converted.
     */
    private String szamlaKelte;
    private String befizHatIdo;
    private String szamlaAzonosito;
    /**
     * A clone, so setting the account name or owner here does not change the shared
     * SzamlaszamConfig.
     */
    private SzamlaszamConfig szamlaszamConfig;
    private String ocrF;
    private String ocrA;
    private String ocrB;
    private String jogcim;

    /**
     * TC_51 and iCsekk both map to 51, and each other code maps to its own number; a null tcKod
     * falls through every branch and gives null.
     */
    public Integer getTcKodInt() {
        return
                tcKod == TCKod.TC_51 || tcKod == CsekkData.TCKod.iCsekk ? (Integer) 51 :
                        tcKod == TCKod.TC_52 ? (Integer) 52 :
                                tcKod == TCKod.TC_53 ? (Integer) 53 :
                                        tcKod == TCKod.TC_54 ? (Integer) 54 :
                                                tcKod == TCKod.TC_55 ? 55 : null;
    }

    public String getSzamlaAzonosito() {
        return szamlaAzonosito;
    }

    public void setSzamlaAzonosito(String szamlaAzonosito) {
        this.szamlaAzonosito = szamlaAzonosito;
    }

    public String getSzamlaKelte() {
        return szamlaKelte;
    }

    public void setSzamlaKelte(String szamlaKelte) {
        this.szamlaKelte = szamlaKelte;
    }

    public String getBefizHatIdo() {
        return befizHatIdo;
    }

    public void setBefizHatIdo(String befizHatIdo) {
        this.befizHatIdo = befizHatIdo;
    }

    public TCKod getTcKod() {
        return tcKod;
    }

    public void setTcKod(TCKod tcKod) {
        this.tcKod = tcKod;
    }

    public Float getOsszeg() {
        return osszeg;
    }

    public void setOsszeg(Float osszeg) {
        this.osszeg = osszeg;
    }

    public String getOsszegBetuvel() {
        return osszegBetuvel;
    }

    public void setOsszegBetuvel(String osszegBetuvel) {
        this.osszegBetuvel = osszegBetuvel;
    }

    public String getQrCodeB64() {
        return qrCodeB64;
    }

    public void setQrCodeB64(String qrCodeB64) {
        this.qrCodeB64 = qrCodeB64;
    }

    public String getKozlemeny() {
        return kozlemeny;
    }

    public void setKozlemeny(String kozlemeny) {
        this.kozlemeny = kozlemeny;
    }

    public String getBefAzon() {
        return befAzon;
    }

    public void setBefAzon(String befAzon) {
        this.befAzon = befAzon;
    }

    public String getBefNev() {
        return befNev;
    }

    public void setBefNev(String befNev) {
        this.befNev = befNev;
    }

    public String getBefTelepules() {
        return befTelepules;
    }

    public void setBefTelepules(String befTelepules) {
        this.befTelepules = befTelepules;
    }

    public String getBefCim() {
        return befCim;
    }

    public void setBefCim(String befCim) {
        this.befCim = befCim;
    }

    public String getBefIrsz() {
        return befIrsz;
    }

    public void setBefIrsz(String befIrsz) {
        this.befIrsz = befIrsz;
    }

    public String getOcrF() {
        return ocrF;
    }

    public void setOcrF(String ocrF) {
        this.ocrF = ocrF;
    }

    public String getOcrA() {
        return ocrA;
    }

    public void setOcrA(String ocrA) {
        this.ocrA = ocrA;
    }

    public String getOcrB() {
        return ocrB;
    }

    public void setOcrB(String ocrB) {
        this.ocrB = ocrB;
    }

    public String getJogcim() {
        return jogcim;
    }

    public void setJogcim(String jogcim) {
        this.jogcim = jogcim;
    }

    public SzamlaszamConfig getSzamlaszamConfig() {
        return szamlaszamConfig;
    }

    public void setSzamlaszamConfig(SzamlaszamConfig szamlaszamConfig) {
        this.szamlaszamConfig = szamlaszamConfig;
    }

}
