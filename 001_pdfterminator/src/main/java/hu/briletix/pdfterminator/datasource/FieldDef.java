/*
 * Describes one field as an immutable value. All six properties are fixed by the constructor and
 * only read afterwards, with no defaults or checks, so any of them is null if it was passed as
 * null.
 */
package hu.briletix.pdfterminator.datasource;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import hu.briletix.pdfterminator.common.Snippet;

/**
 * The definition of a field: its name, caption, column width, type and its index in every
 * document's field list.
 */
@XStreamAlias("fieldDef")
public class FieldDef {
    /**
     * With no setters, a changed definition needs a new instance.
     */
    private final String fieldName;
    private final String caption;
    private final Integer preferredSize;
    private final Snippet.DataType dataType;
    private final String dataFormat;
    /**
     * The position at which each document keeps this field's value in its field list.
     */
    private final Integer index;

    public FieldDef(String fieldName, String caption, Integer preferredSize, Snippet.DataType dataType, String dataFormat, Integer index) {
        this.fieldName = fieldName;
        this.caption = caption;
        this.preferredSize = preferredSize;
        this.dataType = dataType;
        this.dataFormat = dataFormat;
        this.index = index;
    }

    public String getFieldName() {
        return fieldName;
    }

    public String getCaption() {
        return caption;
    }

    public Integer getPreferredSize() {
        return preferredSize;
    }

    public Snippet.DataType getDataType() {
        return dataType;
    }

    public String getDataFormat() {
        return dataFormat;
    }

    public Integer getIndex() {
        return index;
    }
}
