/*
 * Groups eleven Field values for one printed form: the amount in figures and in words, a jogcim,
 * the account holder's name, account number and account name, the payer's name, settlement,
 * address and postcode, and an OCR line. It only stores and returns them, with no checks or
 * defaults. Every field stays null until its setter runs.
 */
package hu.briletix.pdfterminator.operation.csekk.layout;

import java.io.Serializable;

public class Feladoveveny implements Serializable
{

    /**
     * The two amount fields are independent, and nothing keeps the figures and the words in step.
     */
    private Field osszeg;
    private Field osszegBetuvel;
    private Field jogcim;
    /**
     * The three szlaTulajdonos fields cover the receiving account, while the befizeto fields that
     * follow cover the payer.
     */
    private Field szlaTulajdonosNev;
    private Field szlaTulajdonosSzamlaszam;
    private Field szlaTulajdonosSzamlaNev;
    private Field befizetoNev;
    private Field befizetoTelepules;
    private Field befizetoCim;
    private Field befizetoIrsz;
    /**
     * Null unless set, like every other field here, so callers must check before use.
     */
    private Field ocrLine;

    /**
     * Leaves all eleven fields null. Callers fill them through the setters one by one.
     */
    public Feladoveveny()
    {

    }

    public Field getOsszeg()
    {
        return osszeg;
    }

    public void setOsszeg( Field osszeg )
    {
        this.osszeg = osszeg;
    }

    public Field getOsszegBetuvel()
    {
        return osszegBetuvel;
    }

    public void setOsszegBetuvel( Field osszegBetuvel )
    {
        this.osszegBetuvel = osszegBetuvel;
    }

    public Field getJogcim()
    {
        return jogcim;
    }

    public void setJogcim( Field jogcim )
    {
        this.jogcim = jogcim;
    }

    public Field getSzlaTulajdonosNev()
    {
        return szlaTulajdonosNev;
    }

    public void setSzlaTulajdonosNev( Field szlaTulajdonosNev )
    {
        this.szlaTulajdonosNev = szlaTulajdonosNev;
    }

    public Field getSzlaTulajdonosSzamlaszam()
    {
        return szlaTulajdonosSzamlaszam;
    }

    public void setSzlaTulajdonosSzamlaszam( Field szlaTulajdonosSzamlaszam )
    {
        this.szlaTulajdonosSzamlaszam = szlaTulajdonosSzamlaszam;
    }

    public Field getSzlaTulajdonosSzamlaNev()
    {
        return szlaTulajdonosSzamlaNev;
    }

    public void setSzlaTulajdonosSzamlaNev( Field szlaTulajdonosSzamlaNev )
    {
        this.szlaTulajdonosSzamlaNev = szlaTulajdonosSzamlaNev;
    }

    public Field getBefizetoNev()
    {
        return befizetoNev;
    }

    public void setBefizetoNev( Field befizetoNev )
    {
        this.befizetoNev = befizetoNev;
    }

    public Field getBefizetoTelepules()
    {
        return befizetoTelepules;
    }

    public void setBefizetoTelepules( Field befizetoTelepules )
    {
        this.befizetoTelepules = befizetoTelepules;
    }

    public Field getBefizetoCim()
    {
        return befizetoCim;
    }

    public void setBefizetoCim( Field befizetoCim )
    {
        this.befizetoCim = befizetoCim;
    }

    public Field getBefizetoIrsz()
    {
        return befizetoIrsz;
    }

    public void setBefizetoIrsz( Field befizetoIrsz )
    {
        this.befizetoIrsz = befizetoIrsz;
    }

    public Field getOcrLine()
    {
        return ocrLine;
    }

    public void setOcrLine( Field ocrLine )
    {
        this.ocrLine = ocrLine;
    }



}
