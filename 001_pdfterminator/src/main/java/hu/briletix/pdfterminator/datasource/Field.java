package hu.briletix.pdfterminator.datasource;

import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * One value of a document, stored as text; null until it is filled.
 */
@XStreamAlias("field")
public class Field {
    private String value;

    public Field() {
    }

    public Field(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getAsString() {
        return value;
    }

    public void setAsString(String value) {
        this.value = value;
    }

    /**
     * @throws NumberFormatException if the value is not an integer
     */
    public Integer getAsInteger() {
        // A null value also throws NumberFormatException here, so both numeric getters fail the
        // same way.
        return Integer.valueOf(value);
    }

    public void setAsInteger(Integer value) {
        // Null stays null instead of becoming the text "null".
        this.value = value == null ? null : value.toString();
    }

    /**
     * @throws NumberFormatException if the value is not a number
     */
    public Float getAsFloat() {
        if (value == null) {
            // Float.valueOf(null) would throw NullPointerException; this keeps the exception type
            // the same as getAsInteger.
            throw new NumberFormatException("null");
        }
        return Float.valueOf(value);
    }

    public boolean isNull() {
        return value == null;
    }

    @Override
    public String toString() {
        // May return null.
        return value;
    }
}
