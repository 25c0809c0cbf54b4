/*
 * Holds one csekk row for a document. The constructor cleans every text field with normalizeString
 * and assigns a sequence number when none is given. osszeg stays a string and is parsed by its
 * consumers.
 */
package hu.briletix.pdfterminator.operation.csekk.asp;

public class AspCsekkAdat {

    private Integer sorszam;

    private String idDocument;


    private String azonosito;
    private String befazon;
    private String szamlaNeve;
    private String szamlaszam;
    private String hatarido;
    private String osszeg;
    private String szamlaKelte;
    private String kozlemeny;

    private void validate() {

    }

    private String normalizeString(String in) {
        if (in == null) {
            in = "";
        } else {
            in = in.replaceAll("[\\s\\xA0]", " ").trim();
        }
        return in;
    }

    /**
     * Shared by all instances in the JVM and advanced only when the constructor receives a null
     * sorszam.
     */
    private static int currentSorszam = 1;

    public AspCsekkAdat(Integer sorszam,
                        String idDocument,
                        String azonosito,
                        String befazon,
                        String szamlaNeve,
                        String szamlaszam,
                        String hatarido,
                        String osszeg,
                        String szamlaKelte,
                        String kozlemeny) {
        // A given sorszam is kept as it is and does not move the counter, so explicit and
        // generated numbers can coincide.
        if (sorszam == null) {
            this.sorszam = currentSorszam++;
        } else {
            this.sorszam = sorszam;
        }
        this.idDocument = idDocument;
        this.azonosito = normalizeString(azonosito);
        this.befazon = normalizeString(befazon);
        this.szamlaNeve = normalizeString(szamlaNeve);
        this.szamlaszam = normalizeString(szamlaszam);
        this.hatarido = normalizeString(hatarido);
        this.osszeg = normalizeString(osszeg);
        this.szamlaKelte = normalizeString(szamlaKelte);
        this.kozlemeny = normalizeString(kozlemeny);

        validate();
    }

    public String getIdDocument() {
        return idDocument;
    }

    /**
     * Setters store values without normalizeString, so null or untrimmed text can enter after
     * construction.
     */
    public void setIdDocument(String idDocument) {
        this.idDocument = idDocument;
    }

    public String getSzamlaKelte() {
        return szamlaKelte;
    }

    public void setSzamlaKelte(String szamlaKelte) {
        this.szamlaKelte = szamlaKelte;
    }

    public String getKozlemeny() {
        return kozlemeny;
    }

    public void setKozlemeny(String kozlemeny) {
        this.kozlemeny = kozlemeny;
    }


    public Integer getSorszam() {
        return sorszam;
    }

    public void setSorszam(Integer sorszam) {
        this.sorszam = sorszam;
    }

    public String getAzonosito() {
        return azonosito;
    }

    public void setAzonosito(String azonosito) {
        this.azonosito = azonosito;
    }

    public String getBefazon() {
        return befazon;
    }

    public void setBefazon(String befazon) {
        this.befazon = befazon;
    }

    public String getSzamlaNeve() {
        return szamlaNeve;
    }

    public void setSzamlaNeve(String szamlaNeve) {
        this.szamlaNeve = szamlaNeve;
    }

    public String getSzamlaszam() {
        return szamlaszam;
    }

    public void setSzamlaszam(String szamlaszam) {
        this.szamlaszam = szamlaszam;
    }

    public String getHatarido() {
        return hatarido;
    }

    public void setHatarido(String hatarido) {
        this.hatarido = hatarido;
    }

    public String getOsszeg() {
        return osszeg;
    }

    public void setOsszeg(String osszeg) {
        this.osszeg = osszeg;
    }
}
