/*
 * Serializable holder for one statement's settings, all strings. It holds a name, the caption of a
 * snippet, a predicate given by caption, uuid and comparison value, and an operation given by
 * caption, uuid and configuration uuid. Getters and setters do no checks, so any field may be null
 * until it is set.
 */
package hu.briletix.pdfterminator.criteria;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java serialization derives one from the class shape; adding,
 * removing or renaming members stops instances written earlier from being read back.
 */
public class Statement implements Serializable {
    private String name;
    private String snippetCaption;
    private String predicateCaption;
    private String predicateValue;
    private String predicateUuid;
    private String operationCaption;
    private String operationConfigUuid;
    private String operationUuid;

    public String getOperationCaption() {return operationCaption; }

    public void setOperationCaption(String operationCaption) {
        this.operationCaption = operationCaption;
    }

    public String getPredicateUuid() {
        return predicateUuid;
    }

    public void setPredicateUuid(String predicateUuid) {
        this.predicateUuid = predicateUuid;
    }

    public String getOperationUuid() {
        return operationUuid;
    }

    public void setOperationUuid(String operationUuid) {
        this.operationUuid = operationUuid;
    }

    public String getOperationConfigUuid() {
        return operationConfigUuid;
    }

    public void setOperationConfigUuid(String operationConfigUuid) {
        this.operationConfigUuid = operationConfigUuid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSnippetCaption() {
        return snippetCaption;
    }

    public void setSnippetCaption(String snippetCaption) {
        this.snippetCaption = snippetCaption;
    }

    public String getPredicateCaption() {
        return predicateCaption;
    }

    public void setPredicateCaption(String predicateCaption) {
        this.predicateCaption = predicateCaption;
    }

    public String getPredicateValue() {
        return predicateValue;
    }

    public void setPredicateValue(String predicateValue) {
        this.predicateValue = predicateValue;
    }

    public String getAsString() {
        return "";
    }


}
