/*
 * Holds the serialized settings for drawing one piece of text, which XStream maps to the element
 * "config". The text is either the literal string or the value of a field chosen by caption. The
 * class also holds a regular-expression match and replacement pair, a font name and point size,
 * and a box given by x, y, width, height and an alignment. getConfigString condenses these into a
 * one-line summary.
 */
package hu.briletix.pdfterminator.operation.text;

import com.thoughtworks.xstream.annotations.XStreamAlias;

import hu.briletix.pdfterminator.operation.OperationBaseConfig;

/**
 * Text to draw (literal text or the value of a field given by caption), its font and its box in mm.
 */
@XStreamAlias("config")
public class Config extends OperationBaseConfig {

    /**
     * The horizontal placement of the text in its box. ConfigDialog offers values() in this
     * declaration order.
     */
    public enum TextAlign {
        LEFT, CENTER, RIGHT
    }

    private String text;
    // Caption (not name) of the field whose value is drawn when text is empty.
    private String snippetName;
    private String regExpMatch;
    private String regExpReplace;
    /**
     * The initializers apply only to objects built through the constructor. XStream can leave
     * these fields null when an element is absent, which is why ConfigDialog substitutes the same
     * defaults for nulls.
     */
    private String fontName = "calibri";
    private Float fontSizeInPoints = 12f;
    private Float posX = 0f;
    private Float posY = 0f;
    private Float width = 0f;
    private Float height = 0f;
    private TextAlign textAlign = TextAlign.LEFT;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getSnippetName() {
        return snippetName;
    }

    public void setSnippetName(String snippetName) {
        this.snippetName = snippetName;
    }

    public String getRegExpMatch() {
        return regExpMatch;
    }

    public void setRegExpMatch(String regExpMatch) {
        this.regExpMatch = regExpMatch;
    }

    public String getRegExpReplace() {
        return regExpReplace;
    }

    public void setRegExpReplace(String regExpReplace) {
        this.regExpReplace = regExpReplace;
    }

    public String getFontName() {
        return fontName;
    }

    public void setFontName(String fontName) {
        this.fontName = fontName;
    }

    public Float getFontSizeInPoints() {
        return fontSizeInPoints;
    }

    public void setFontSizeInPoints(Float fontSizeInPoints) {
        this.fontSizeInPoints = fontSizeInPoints;
    }

    public Float getPosX() {
        return posX;
    }

    public void setPosX(Float posX) {
        this.posX = posX;
    }

    public Float getPosY() {
        return posY;
    }

    public void setPosY(Float posY) {
        this.posY = posY;
    }

    public Float getWidth() {
        return width;
    }

    public void setWidth(Float width) {
        this.width = width;
    }

    public Float getHeight() {
        return height;
    }

    public void setHeight(Float height) {
        this.height = height;
    }

    public TextAlign getTextAlign() {
        return textAlign;
    }

    public void setTextAlign(TextAlign textAlign) {
        this.textAlign = textAlign;
    }

    @Override
    public String getConfigString() {
        // The literal text, or the field caption in brackets, then font and position; nulls print
        // as "null".
        String what = text != null && !text.isEmpty() ? text : "[" + snippetName + "]";
        // For example, empty text, caption "Ugyfel", calibri, size 12f and position 0f, 0f give
        // "[Ugyfel] (calibri 12.0pt; x:0.0;y:0.0)". Width, height and alignment are left out of
        // the summary.
        return String.format("%s (%s %spt; x:%s;y:%s)", what, fontName, fontSizeInPoints, posX, posY);
    }

}
