package hu.briletix.pdfterminator.operation.csekk.layout;

import java.io.Serializable;

/**
 * One printed field of the slip: where it goes and which font it uses. The font may be null
 * (the QR code field has none).
 */
public class Field implements Serializable {

    /**
     * Set only in the constructor; no setters. Java serialization also needs Rect and Font to be
     * Serializable.
     */
    private Rect rect;

    private Font font;

    public Field(Rect rect, Font font) {
        this.rect = rect;
        this.font = font;
    }

    public Rect getRect() {
        return rect;
    }

    public Font getFont() {
        return font;
    }
}
