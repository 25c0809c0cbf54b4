/*
 * Serializable shift and scale values, each of which reads as 0 when null. isMove and isScale
 * report whether any of their components is non-zero, so a zero scale counts as no scaling.
 */
package hu.briletix.pdfterminator.print;

import java.io.Serializable;
import java.util.Objects;

public class Transformation implements Serializable {

    private Float moveRight = 0f;
    private Float moveDown = 0f;
    private Float scaleX = 0f;
    private Float scaleY = 0f;

    public Float getMoveRight() {
        if (moveRight == null) {
            moveRight = 0f;
        }
        return moveRight;
    }

    public void setMoveRight(Float moveRight) {
        this.moveRight = moveRight;
    }

    public Float getMoveDown() {
        if (moveDown == null) {
            moveDown = 0f;
        }
        return moveDown;
    }

    public void setMoveDown(Float moveDown) {
        this.moveDown = moveDown;
    }

    public Float getScaleX() {
        if (scaleX == null) {
            scaleX = 0f;
        }
        return scaleX;
    }

    public void setScaleX(Float scaleX) {
        this.scaleX = scaleX;
    }

    public Float getScaleY() {
        if (scaleY == null) {
            scaleY = 0f;
        }
        return scaleY;
    }

    public void setScaleY(Float scaleY) {
        this.scaleY = scaleY;
    }

    /**
     * Built from the raw fields, like equals, so the hash changes once a getter replaces a null
     * field with 0f.
     */
    @Override
    public int hashCode() {
        int hash = 5;
        hash = 23 * hash + Objects.hashCode(this.moveRight);
        hash = 23 * hash + Objects.hashCode(this.moveDown);
        hash = 23 * hash + Objects.hashCode(this.scaleX);
        hash = 23 * hash + Objects.hashCode(this.scaleY);
        return hash;
    }

    /**
     * Compares the fields directly, not through the getters. A null field that has not been read
     * yet differs from 0f, but reading it through its getter stores 0f and makes the two objects
     * equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final Transformation other = (Transformation) obj;
        if (!Objects.equals(this.moveRight, other.moveRight)) {
            return false;
        }
        if (!Objects.equals(this.moveDown, other.moveDown)) {
            return false;
        }
        if (!Objects.equals(this.scaleX, other.scaleX)) {
            return false;
        }
        if (!Objects.equals(this.scaleY, other.scaleY)) {
            return false;
        }
        return true;
    }

    public boolean isMove() {
        // The Float values unbox for the comparison, so -0f also counts as zero.
        return getMoveDown() != 0f || getMoveRight() != 0f;
    }

    public boolean isScale() {
        return getScaleX() != 0f || getScaleY() != 0f;
    }
}
