/*
 * Holds the rectangle that the erase operation clears: an x and y position plus a width and
 * height, each a Float that starts at 0. It also renders them as a short summary string. The
 * XStreamAlias maps this class to an element named "config".
 */
package hu.briletix.pdfterminator.operation.erase;

import com.thoughtworks.xstream.annotations.XStreamAlias;

import hu.briletix.pdfterminator.operation.OperationBaseConfig;

@XStreamAlias("config")
public class Config extends OperationBaseConfig{
    private Float posX = 0f;
    private Float posY = 0f;
    private Float width = 0f;
    private Float height = 0f;
    
    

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

    @Override
    public String getConfigString() {
        // Each value is rounded to two decimals; for example 10, 20.5, 30 and 5 give
        // "x:10.00;y:20.50;w:30.00;h:5.00". The decimal separator follows the default locale,
        // because String.format is called without one.
        return String.format("x:%.2f;y:%.2f;w:%.2f;h:%.2f", posX, posY, width, height);
    }
    
}
