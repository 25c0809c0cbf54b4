/*
 * Builds the fixed print layout for two side-by-side sections whose widths add up to 210
 * millimetres. Every field's rectangle and font are created once, during construction, by the
 * instance initializer block. Most Toszelveny fields sit at feladovevenyWidth plus an inch offset
 * converted to millimetres, while Feladoveveny fields start near the left edge. The QR field is
 * the exception: it is converted from millimetres to points and has a null font. Derived values
 * such as offsetY2, offsetY3 and feladovevenyWidth are computed only at construction, so later
 * setter calls do not move anything already built from them.
 */
package hu.briletix.pdfterminator.operation.csekk.layout;

import hu.briletix.pdfterminator.common.MetricTransformer;
import hu.briletix.pdfterminator.common.MetricType;

import java.io.Serializable;

public class Positions implements Serializable {

    // Start position in points, x axis
    private Float offsetX = 0f;

    // Start position in points, y axis
    private Float offsetY = 192.75f;
    /**
     * Worked through: 192.75 - 105.83 = 86.92. This reads offsetY, so it must stay declared after
     * offsetY, because Java runs field initializers in textual order.
     */
    private Float offsetY2 = offsetY - 105.83f;
    /**
     * This is one more 105.83 step down: 86.92 - 105.83 = -18.91, so the third offset is negative.
     */
    private Float offsetY3 = offsetY2 - 105.83f;

    // MM unit
    private Float pageHeightMM = 297f;
    private Float pageWidthMM = 210f;
    private Float paddingX = MetricTransformer.convertMetric(MetricType.INCH, MetricType.MM, 0.1f);
    private Float paddingY = 0f;
    /**
     * At construction the two widths sum to 210. That matches pageWidthMM's default, but
     * feladovevenyWidth is computed from the literal 210, not from pageWidthMM.
     */
    private Float toszelvenyWidth = MetricTransformer.convertMetric(MetricType.INCH, MetricType.MM, 5.9f);
    /**
     * This must stay declared after toszelvenyWidth. The initializer block below reads it as the x
     * origin for most Toszelveny fields.
     */
    private Float feladovevenyWidth = 210f - toszelvenyWidth;

    private Toszelveny toszelveny = new Toszelveny();
    /**
     * It is left null here and created inside the initializer block. Both sections are therefore
     * non-null after construction unless a setter replaces them.
     */
    private Feladoveveny feladoVeveny;

    {
        /* ********************************************
         * Tőszelvény
         * ********************************************/
        toszelveny.setOsszeg(new Field(new Rect(feladovevenyWidth + MetricTransformer.convertMetric(MetricType.INCH, MetricType.MM, 0.3f), MetricTransformer.convertMetric(MetricType.INCH, MetricType.MM, 0.41666667f), 43f, 1, 0f), new Font("calibri", 12f)));

        // This field has two lines spaced 0.25 inch apart. Single-line fields pass 0 as lineHeight
        // instead.
        toszelveny.setOsszegBetuvel(new Field(new Rect(feladovevenyWidth + MetricTransformer.convertMetric(MetricType.INCH, MetricType.MM, 0.3f), MetricTransformer.convertMetric(MetricType.INCH, MetricType.MM, 0.83333333f), 50f, 2, MetricTransformer.convertMetric(MetricType.INCH, MetricType.MM, 0.25f)), new Font("ubuntu-c", 10f)));

        toszelveny.setKozlemeny(new Field(new Rect(feladovevenyWidth + MetricTransformer.convertMetric(MetricType.INCH, MetricType.MM, 3.75f), MetricTransformer.convertMetric(MetricType.INCH, MetricType.MM, 0.41666667f), MetricTransformer.convertMetric(MetricType.INCH, MetricType.MM, 1.75f), 4, MetricTransformer.convertMetric(MetricType.INCH, MetricType.MM, 0.16666667f)), new Font("ubuntu-c", 10f)));


        toszelveny.setBefizetoAzonosito(new Field(new Rect(feladovevenyWidth + MetricTransformer.convertMetric(MetricType.INCH, MetricType.MM, 0.3125f), MetricTransformer.convertMetric(MetricType.INCH, MetricType.MM, 1.75f), MetricTransformer.convertMetric(MetricType.INCH, MetricType.MM, 3f), 1, 0f), new Font("calibri", 12f)));

        // The three szlaTulajdonos fields use literal x and y values (72, and 60/64/68) instead of
        // feladovevenyWidth plus a converted offset. They therefore ignore the section width, and
        // their y steps by 4 per field.
        toszelveny.setSzlaTulajdonosSzamlaszam(new Field(new Rect(72f, 60f, MetricTransformer.convertMetric(MetricType.INCH, MetricType.MM, 2.75f), 1, 0f), new Font("ubuntu-c", 10f)));

        toszelveny.setSzlaTulajdonosNev(new Field(new Rect(72f, 64f, MetricTransformer.convertMetric(MetricType.INCH, MetricType.MM, 2.75f), 1, 0f), new Font("ubuntu-c", 10f)));

        // This field has four lines at 0.1875-inch spacing and a literal width of 45.
        toszelveny.setSzlaTulajdonosSzamlaNev(new Field(new Rect(72f, 68f, 45f, 4, MetricTransformer.convertMetric(MetricType.INCH, MetricType.MM, 0.1875f)), new Font("ubuntu-c", 10f)));

        // The four befizeto fields share x and width and step down through 2.25, 2.41666667,
        // 2.58333333 and 2.91666667 inches. The last gap is twice the others.
        toszelveny.setBefizetoNev(new Field(new Rect(feladovevenyWidth + MetricTransformer.convertMetric(MetricType.INCH, MetricType.MM, 3f), MetricTransformer.convertMetric(MetricType.INCH, MetricType.MM, 2.25f), MetricTransformer.convertMetric(MetricType.INCH, MetricType.MM, 2.5f), 1, 0f), new Font("ubuntu-c", 12f)));

        toszelveny.setBefizetoTelepules(new Field(new Rect(feladovevenyWidth + MetricTransformer.convertMetric(MetricType.INCH, MetricType.MM, 3f), MetricTransformer.convertMetric(MetricType.INCH, MetricType.MM, 2.41666667f), MetricTransformer.convertMetric(MetricType.INCH, MetricType.MM, 2.5f), 1, 0f), new Font("ubuntu-c", 12f)));

        toszelveny.setBefizetoCim(new Field(new Rect(feladovevenyWidth + MetricTransformer.convertMetric(MetricType.INCH, MetricType.MM, 3f), MetricTransformer.convertMetric(MetricType.INCH, MetricType.MM, 2.58333333f), MetricTransformer.convertMetric(MetricType.INCH, MetricType.MM, 2.5f), 1, 0f), new Font("ubuntu-c", 12f)));

        toszelveny.setBefizetoIrsz(new Field(new Rect(feladovevenyWidth + MetricTransformer.convertMetric(MetricType.INCH, MetricType.MM, 3f), MetricTransformer.convertMetric(MetricType.INCH, MetricType.MM, 2.91666667f), MetricTransformer.convertMetric(MetricType.INCH, MetricType.MM, 2.5f), 1, 0f), new Font("ubuntu-c", 12f)));

        // Both OCR lines share this x so they align. They sit 0.33333333 inch apart and use the
        // "ocrb" font string.
        float ocrX = feladovevenyWidth + MetricTransformer.convertMetric(MetricType.INCH, MetricType.MM, 0.2f);
        toszelveny.setOcrLine1(new Field(new Rect(ocrX, MetricTransformer.convertMetric(MetricType.INCH, MetricType.MM, 3.5f), MetricTransformer.convertMetric(MetricType.INCH, MetricType.MM, 5.5f), 1, 0f), new Font("ocrb", 10f)));
        toszelveny.setOcrLine2(new Field(new Rect(ocrX, MetricTransformer.convertMetric(MetricType.INCH, MetricType.MM, 3.83333333f), MetricTransformer.convertMetric(MetricType.INCH, MetricType.MM, 5.5f), 1, 0f), new Font("ocrb", 10f)));

        // QR

        toszelveny.setQrCode(new Field(new Rect(MetricTransformer.convertMetric(MetricType.MM, MetricType.POINT, 128f), MetricTransformer.convertMetric(MetricType.MM, MetricType.POINT, 78f), MetricTransformer.convertMetric(MetricType.MM, MetricType.POINT, 20f), 1, MetricTransformer.convertMetric(MetricType.MM, MetricType.POINT, 20f)), null));


        /* ********************************************
         * Feladóvevény
         * ********************************************/
        feladoVeveny = new Feladoveveny();

        // Fields in this section use small absolute x offsets (0.1 or 0.2 inch, or a literal 4 or
        // 36), with no feladovevenyWidth term.
        feladoVeveny.setOsszeg(new Field(new Rect(MetricTransformer.convertMetric(MetricType.INCH, MetricType.MM, 0.1f), MetricTransformer.convertMetric(MetricType.INCH, MetricType.MM, 0.41666667f), MetricTransformer.convertMetric(MetricType.INCH, MetricType.MM, 1.5f), 1, 0f), new Font("calibri", 12f)));

        // This has the same y, width and two-line spacing as the matching Toszelveny field, moved
        // into the left section.
        feladoVeveny.setOsszegBetuvel(new Field(new Rect(MetricTransformer.convertMetric(MetricType.INCH, MetricType.MM, 0.1f), MetricTransformer.convertMetric(MetricType.INCH, MetricType.MM, 0.83333333f), 50f, 2, MetricTransformer.convertMetric(MetricType.INCH, MetricType.MM, 0.25f)), new Font("ubuntu-c", 10f)));

        // This field has four lines at 0.16666667-inch spacing and uses 8, the smallest font size
        // in this layout.
        feladoVeveny.setJogcim(new Field(new Rect(36f, MetricTransformer.convertMetric(MetricType.INCH, MetricType.MM, 1.41666667f), MetricTransformer.convertMetric(MetricType.INCH, MetricType.MM, 0.75f), 4, MetricTransformer.convertMetric(MetricType.INCH, MetricType.MM, 0.16666667f)), new Font("ubuntu-c", 8f)));

        // Width here is 2.125 inches, against 2.5 in the other section. The befizetoIrsz field
        // starts at 0.2 inch, while the other three befizeto fields start at 0.1.
        feladoVeveny.setBefizetoNev(new Field(new Rect(MetricTransformer.convertMetric(MetricType.INCH, MetricType.MM, 0.1f), MetricTransformer.convertMetric(MetricType.INCH, MetricType.MM, 2.25f), MetricTransformer.convertMetric(MetricType.INCH, MetricType.MM, 2.125f), 1, 0f), new Font("ubuntu-c", 12f)));

        feladoVeveny.setBefizetoTelepules(new Field(new Rect(MetricTransformer.convertMetric(MetricType.INCH, MetricType.MM, 0.1f), MetricTransformer.convertMetric(MetricType.INCH, MetricType.MM, 2.41666667f), MetricTransformer.convertMetric(MetricType.INCH, MetricType.MM, 2.125f), 1, 0f), new Font("ubuntu-c", 12f)));

        feladoVeveny.setBefizetoCim(new Field(new Rect(MetricTransformer.convertMetric(MetricType.INCH, MetricType.MM, 0.1f), MetricTransformer.convertMetric(MetricType.INCH, MetricType.MM, 2.58333333f), MetricTransformer.convertMetric(MetricType.INCH, MetricType.MM, 2.125f), 1, 0f), new Font("ubuntu-c", 12f)));

        feladoVeveny.setBefizetoIrsz(new Field(new Rect(MetricTransformer.convertMetric(MetricType.INCH, MetricType.MM, 0.2f), MetricTransformer.convertMetric(MetricType.INCH, MetricType.MM, 2.91666667f), MetricTransformer.convertMetric(MetricType.INCH, MetricType.MM, 2.125f), 1, 0f), new Font("ubuntu-c", 12f)));

        // The literal y values 82, 86 and 90 repeat the step of 4 used for the same fields in
        // Toszelveny.
        feladoVeveny.setSzlaTulajdonosSzamlaszam(new Field(new Rect(4f, 82f, MetricTransformer.convertMetric(MetricType.INCH, MetricType.MM, 2.125f), 1, 0f), new Font("ubuntu-c", 10f)));

        feladoVeveny.setSzlaTulajdonosNev(new Field(new Rect(4f, 86f, MetricTransformer.convertMetric(MetricType.INCH, MetricType.MM, 2.125f), 1, 0f), new Font("ubuntu-c", 10f)));

        // Width is a literal 51 here, against 45 for the matching Toszelveny field.
        feladoVeveny.setSzlaTulajdonosSzamlaNev(new Field(new Rect(4f, 90f, 51f, 4, MetricTransformer.convertMetric(MetricType.INCH, MetricType.MM, 0.1875f)), new Font("ubuntu-c", 10f)));

        // This section has a single OCR line, placed 4 inches down, below both Toszelveny OCR
        // lines.
        feladoVeveny.setOcrLine(new Field(new Rect(MetricTransformer.convertMetric(MetricType.INCH, MetricType.MM, 0.1f), MetricTransformer.convertMetric(MetricType.INCH, MetricType.MM, 4f), MetricTransformer.convertMetric(MetricType.INCH, MetricType.MM, 5.5f), 1, 0f), new Font("ocrb", 10f)));
    }

    public Float getOffsetX() {
        return offsetX;
    }

    public void setOffsetX(Float offsetX) {
        this.offsetX = offsetX;
    }

    public Float getOffsetY() {
        return offsetY;
    }

    /**
     * This does not update offsetY2 or offsetY3, which stay derived from the initial 192.75.
     */
    public void setOffsetY(Float offsetY) {
        this.offsetY = offsetY;
    }

    public Float getOffsetY2() {
        return offsetY2;
    }

    public void setOffsetY2(Float offsetY2) {
        this.offsetY2 = offsetY2;
    }

    public Float getOffsetY3() {
        return offsetY3;
    }

    public void setOffsetY3(Float offsetY3) {
        this.offsetY3 = offsetY3;
    }

    public Float getPageHeightMM() {
        return pageHeightMM;
    }

    public void setPageHeightMM(Float pageHeightMM) {
        this.pageHeightMM = pageHeightMM;
    }

    public Float getPageWidthMM() {
        return pageWidthMM;
    }

    public void setPageWidthMM(Float pageWidthMM) {
        this.pageWidthMM = pageWidthMM;
    }

    public Float getPaddingX() {
        return paddingX;
    }

    public void setPaddingX(Float paddingX) {
        this.paddingX = paddingX;
    }

    public Float getPaddingY() {
        return paddingY;
    }

    public void setPaddingY(Float paddingY) {
        this.paddingY = paddingY;
    }

    public Float getToszelvenyWidth() {
        return toszelvenyWidth;
    }

    /**
     * This neither recomputes feladovevenyWidth nor moves any rectangle whose x was built from the
     * old width.
     */
    public void setToszelvenyWidth(Float toszelvenyWidth) {
        this.toszelvenyWidth = toszelvenyWidth;
    }

    public Float getFeladovevenyWidth() {
        return feladovevenyWidth;
    }

    /**
     * Rectangles keep the x values computed from the width at construction, so this only changes
     * the stored number.
     */
    public void setFeladovevenyWidth(Float feladovevenyWidth) {
        this.feladovevenyWidth = feladovevenyWidth;
    }

    public Toszelveny getToszelveny() {
        return toszelveny;
    }

    /**
     * This replaces the whole section, including the positions built at construction, and null is
     * accepted.
     */
    public void setToszelveny(Toszelveny toszelveny) {
        this.toszelveny = toszelveny;
    }

    public Feladoveveny getFeladoVeveny() {
        return feladoVeveny;
    }

    /**
     * This replaces the whole section without checks, and null is accepted.
     */
    public void setFeladoVeveny(Feladoveveny feladoVeveny) {
        this.feladoVeveny = feladoVeveny;
    }
}
