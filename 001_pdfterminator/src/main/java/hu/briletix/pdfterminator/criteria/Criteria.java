/*
 * Holds one job criterion as a plain XStream-serialised bean: the field name, the predicate class
 * name, the compared value, the operation class name and that operation's config. Each getter and
 * setter reads or writes its field directly, with no check or conversion.
 */
package hu.briletix.pdfterminator.criteria;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import hu.briletix.pdfterminator.operation.OperationBaseConfig;
import java.io.Serializable;

/**
 * One criterion of a job: when the predicate holds for the value of the field, the operation runs
 * with the embedded operation config.
 */
@XStreamAlias("criteria")
public class Criteria implements Serializable {
    private String name;
    private String fieldName;
    /**
     * Kept as text; nothing in this class loads or checks the named class.
     */
    private String predicateClassName;
    private String value;
    private String operationClassName;
    /**
     * Typed as the abstract base, so the config subclass of any operation can be held here.
     */
    private OperationBaseConfig operationConfig;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getPredicateClassName() {
        return predicateClassName;
    }

    public void setPredicateClassName(String predicateClassName) {
        this.predicateClassName = predicateClassName;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getOperationClassName() {
        return operationClassName;
    }

    public void setOperationClassName(String operationClassName) {
        this.operationClassName = operationClassName;
    }

    public OperationBaseConfig getOperationConfig() {
        return operationConfig;
    }

    public void setOperationConfig(OperationBaseConfig operationConfig) {
        this.operationConfig = operationConfig;
    }

    public String getAsString() {
        return "";
    }
}
