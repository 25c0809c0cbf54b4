/*
 * Holds one field's placement: a start point, a width, a line count and the spacing between lines.
 * Its public fields are assigned by the constructor without checks.
 */
package hu.briletix.pdfterminator.operation.csekk.layout;

import java.io.Serializable;

public class Rect implements Serializable {
    // x axis / left-right
    public Float x;
    // y axis / height
    public Float y;
    // width
    public Float width;

    public int lineCount;
    public Float lineHeight;

    public Rect(Float x, Float y, Float width, int lineCount, Float lineHeight) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.lineCount = lineCount;
        this.lineHeight = lineHeight;
    }
}
