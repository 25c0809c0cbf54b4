/*
 * Holds where each field of one section goes, as a Field, plus one Mentesseg entry. Every
 * reference starts null and is filled through setters. The exception is postaiMegjegyzes, whose
 * getter creates a default on first read if it is still unset.
 */
package hu.briletix.pdfterminator.operation.csekk.layout;

import java.io.Serializable;

public class Toszelveny implements Serializable {

    private Field osszeg;

    private Field osszegBetuvel;

    private Field befizetoAzonosito;

    private Field kozlemeny;

    /**
     * Unlike the other members this is typed Mentesseg, not Field. Positions never sets it, so it
     * stays null unless a caller supplies one.
     */
    private Mentesseg mentesseg;

    private Field postaiMegjegyzes;

    private Field szlaTulajdonosNev;

    private Field szlaTulajdonosSzamlaszam;

    private Field szlaTulajdonosSzamlaNev;

    private Field befizetoNev;

    private Field befizetoTelepules;

    private Field befizetoCim;

    private Field befizetoIrsz;

    /**
     * Toszelveny has two OCR lines, whereas Positions gives Feladoveveny a single setOcrLine.
     */
    private Field ocrLine1;

    private Field ocrLine2;

    /**
     * Positions gives this Field a null Font and a rectangle converted to points rather than
     * millimetres, so drawing code must not expect a font here.
     */
    private Field qrCode;

    /**
     * This leaves every member null. Positions then fills all Field members except
     * postaiMegjegyzes, and never sets mentesseg.
     */
    public Toszelveny() {
    }

    public Field getOsszeg() {
        return osszeg;
    }

    public void setOsszeg(Field osszeg) {
        this.osszeg = osszeg;
    }

    public Field getOsszegBetuvel() {
        return osszegBetuvel;
    }

    public void setOsszegBetuvel(Field osszegBetuvel) {
        this.osszegBetuvel = osszegBetuvel;
    }

    public Field getBefizetoAzonosito() {
        return befizetoAzonosito;
    }

    public void setBefizetoAzonosito(Field befizetoAzonosito) {
        this.befizetoAzonosito = befizetoAzonosito;
    }

    public Field getKozlemeny() {
        return kozlemeny;
    }

    public void setKozlemeny(Field kozlemeny) {
        this.kozlemeny = kozlemeny;
    }

    public Mentesseg getMentesseg() {
        return mentesseg;
    }

    public void setMentesseg(Mentesseg mentesseg) {
        this.mentesseg = mentesseg;
    }

    public Field getPostaiMegjegyzes() {

        // On first read this builds a single-line default at x 70.3, y 37.5, width 65, with the
        // "ocrb" font string. Later calls return that same instance.
        if (postaiMegjegyzes == null) {
            postaiMegjegyzes = new Field(new Rect(70.3f, 37.5f, 65f, 1, 0f), new Font("ocrb", 10f));
        }

        return postaiMegjegyzes;
    }

    /**
     * Passing null makes the next getter call build a fresh default instead of returning null.
     */
    public void setPostaiMegjegyzes(Field postaiMegjegyzes) {
        this.postaiMegjegyzes = postaiMegjegyzes;
    }


    public Field getSzlaTulajdonosNev() {
        return szlaTulajdonosNev;
    }

    public void setSzlaTulajdonosNev(Field szlaTulajdonosNev) {
        this.szlaTulajdonosNev = szlaTulajdonosNev;
    }

    public Field getSzlaTulajdonosSzamlaszam() {
        return szlaTulajdonosSzamlaszam;
    }

    public void setSzlaTulajdonosSzamlaszam(Field szlaTulajdonosSzamlaszam) {
        this.szlaTulajdonosSzamlaszam = szlaTulajdonosSzamlaszam;
    }

    public Field getSzlaTulajdonosSzamlaNev() {
        return szlaTulajdonosSzamlaNev;
    }

    public void setSzlaTulajdonosSzamlaNev(Field szlaTulajdonosSzamlaNev) {
        this.szlaTulajdonosSzamlaNev = szlaTulajdonosSzamlaNev;
    }

    public Field getBefizetoNev() {
        return befizetoNev;
    }

    public void setBefizetoNev(Field befizetoNev) {
        this.befizetoNev = befizetoNev;
    }

    public Field getBefizetoTelepules() {
        return befizetoTelepules;
    }

    public void setBefizetoTelepules(Field befizetoTelepules) {
        this.befizetoTelepules = befizetoTelepules;
    }

    public Field getBefizetoCim() {
        return befizetoCim;
    }

    public void setBefizetoCim(Field befizetoCim) {
        this.befizetoCim = befizetoCim;
    }

    public Field getBefizetoIrsz() {
        return befizetoIrsz;
    }

    public void setBefizetoIrsz(Field befizetoIrsz) {
        this.befizetoIrsz = befizetoIrsz;
    }

    public Field getOcrLine1() {
        return ocrLine1;
    }

    public void setOcrLine1(Field ocrLine1) {
        this.ocrLine1 = ocrLine1;
    }

    public Field getOcrLine2() {
        return ocrLine2;
    }

    public void setOcrLine2(Field ocrLine2) {
        this.ocrLine2 = ocrLine2;
    }

    public Field getQrCode() {
        return qrCode;
    }

    public void setQrCode(Field qrCode) {
        this.qrCode = qrCode;
    }

}
