/*
 * Serializable sort and filter settings. Each getter replaces a null field with its default and
 * stores it: sheet count range 1 to 9, print state ALL, ascending order. The filter string and
 * order caption have no default and may be null.
 */
package hu.briletix.pdfterminator.print;

import java.io.Serializable;

public class SortAndFilterConfig implements Serializable {

    public static enum PrintState {
        ALL, PRINTED, NOT_PRINTED;
    }

    private Integer sheetCountMin = 1;
    private Integer sheetCountMax = 9;
    private PrintState printState = PrintState.ALL;
    private String filterString;
    private String orderBySnippetCaption;
    private Boolean ascending = true;

    public String getOrderBySnippetCaption() {
        return orderBySnippetCaption;
    }

    public void setOrderBySnippetCaption(String orderBySnippetCaption) {
        this.orderBySnippetCaption = orderBySnippetCaption;
    }

    public Boolean getAscending() {
        if (ascending == null) {
            ascending = true;
        }
        return ascending;
    }

    /**
     * Unlike the other setters, this one turns null into true before storing it.
     */
    public void setAscending(Boolean ascending) {
        if (ascending == null) {
            ascending = true;
        }
        this.ascending = ascending;
    }

    public Integer getSheetCountMin() {
        if (sheetCountMin == null) {
            sheetCountMin = 1;
        }
        return sheetCountMin;
    }

    /**
     * A null is stored as given and read back as 1 by the getter.
     */
    public void setSheetCountMin(Integer sheetCountMin) {
        this.sheetCountMin = sheetCountMin;
    }

    public Integer getSheetCountMax() {
        if (sheetCountMax == null) {
            sheetCountMax = 9;
        }
        return sheetCountMax;
    }

    /**
     * A null, like one in deserialized state, reads as the getter's default.
     */
    public void setSheetCountMax(Integer sheetCountMax) {
        this.sheetCountMax = sheetCountMax;
    }

    public PrintState getPrintState() {
        if (printState == null) {
            // A null print state after deserialization reads as ALL, as a new object starts.
            printState = PrintState.ALL;
        }
        return printState;
    }

    public void setPrintState(PrintState printState) {
        this.printState = printState;
    }

    public String getFilterString() {
        return filterString;
    }

    public void setFilterString(String filterString) {
        this.filterString = filterString;
    }

}
