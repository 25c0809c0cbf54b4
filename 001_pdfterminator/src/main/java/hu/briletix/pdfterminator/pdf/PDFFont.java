/*
 * Pairs a PDFBox font with the name shown for it. The constructor accepts any PDFont, but setType
 * accepts only a Type 1 font.
 */
package hu.briletix.pdfterminator.pdf;

import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDType1Font;

public class PDFFont {

    PDFont font;
    String name;

    public PDFFont(PDFont type, String displayName) {
        this.font = type;
        this.name = displayName;
    }

    public PDFont getFont() {
        return font;
    }

    public void setType(PDType1Font type) {
        this.font = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

}
