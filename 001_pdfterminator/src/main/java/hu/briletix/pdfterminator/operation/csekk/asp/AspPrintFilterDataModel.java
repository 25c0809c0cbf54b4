/*
 * Holds the filter dialog settings that decide which ASP slips are printed. It is one shared
 * instance, loaded from confs/aspFilterDialogData.xml through XStreamWrapper and written back by
 * save. getInstance creates it on first use and falls back to a default object when loading fails.
 * The Boolean getters replace a null field with a default and store it, so callers can unbox them
 * directly.
 */
package hu.briletix.pdfterminator.operation.csekk.asp;

import hu.briletix.utils.xstream.XStreamWrapper;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;

public class AspPrintFilterDataModel implements Serializable {
    /**
     * Cached by getInstance; the same object is returned on every later call.
     */
    private static AspPrintFilterDataModel instance = null;
    /**
     * Assigned only inside getInstance, so getAsXml and save need getInstance to have run first,
     * even on an object made with new.
     */
    private static XStreamWrapper xStreamWrapper;

    /**
     * Defaults for a constructed model: amounts 1000..9999999 and at most 10 slips per document.
     */
    private Integer minPageCount = 1;
    private Integer maxPageCount = 5;
    private Integer minOsszeg = 1000;
    private Integer maxOsszeg = 9999999;
    private Integer maxCsekkCount = 10;
    private Boolean adonemenkentCsakEgyCsekk = false;

    /**
     * No default; null unless loaded or set.
     */
    private List<String> selectedAdonemek;
    private List<String> selectedHataridok;
    private Boolean csekkNelkuliDokumentumokKihagyasa;
    private Boolean adonemSzures;
    private Boolean hataridokKihagyasa;

    /**
     * Null reads as true, so adonem filtering is on unless switched off.
     */
    public Boolean getAdonemSzures() {
        if (adonemSzures == null) {
            adonemSzures = true;
        }
        return adonemSzures;
    }

    public void setAdonemSzures(Boolean adonemSzures) {
        this.adonemSzures = adonemSzures;
    }

    /**
     * Null reads as false, which makes the selected deadlines an allow list.
     */
    public Boolean getHataridokKihagyasa() {
        if (hataridokKihagyasa == null) {
            hataridokKihagyasa = false;
        }
        return hataridokKihagyasa;
    }

    public void setHataridokKihagyasa(Boolean hataridokKihagyasa) {
        this.hataridokKihagyasa = hataridokKihagyasa;
    }

    public Boolean getCsekkNelkuliDokumentumokKihagyasa() {
        if (csekkNelkuliDokumentumokKihagyasa == null) {
            csekkNelkuliDokumentumokKihagyasa = false;
        }
        return csekkNelkuliDokumentumokKihagyasa;
    }

    public void setCsekkNelkuliDokumentumokKihagyasa(Boolean csekkNelkuliDokumentumokKihagyasa) {
        this.csekkNelkuliDokumentumokKihagyasa = csekkNelkuliDokumentumokKihagyasa;
    }

    public Boolean getAdonemenkentCsakEgyCsekk() {
        if (adonemenkentCsakEgyCsekk == null) {
            adonemenkentCsakEgyCsekk = false;
        }
        return adonemenkentCsakEgyCsekk;
    }

    public void setAdonemenkentCsakEgyCsekk(Boolean adonemenkentCsakEgyCsekk) {
        this.adonemenkentCsakEgyCsekk = adonemenkentCsakEgyCsekk;
    }

    public List<String> getSelectedHataridok() {
        return selectedHataridok;
    }

    public void setSelectedHataridok(List<String> selectedHataridok) {
        this.selectedHataridok = selectedHataridok;
    }

    public Integer getMaxCsekkCount() {
        return maxCsekkCount;
    }

    public void setMaxCsekkCount(Integer maxCsekkCount) {
        this.maxCsekkCount = maxCsekkCount;
    }

    public List<String> getSelectedAdonemek() {
        return selectedAdonemek;
    }

    public void setSelectedAdonemek(List<String> selectedAdonemek) {
        this.selectedAdonemek = selectedAdonemek;
    }

    /**
     * Uses an empty alias map. Any exception from load, such as a missing or unreadable file,
     * yields a default model instead of an error, and the wrapper keeps the same file for a later
     * save.
     */
    public static AspPrintFilterDataModel getInstance() {
        if (instance == null) {
            HashMap<String, Class> aliasList = new HashMap<String, Class>();
            xStreamWrapper = new XStreamWrapper(
                    new File("confs/aspFilterDialogData.xml"),
                    aliasList
            );
            try {
                instance = (AspPrintFilterDataModel)xStreamWrapper.load();
            } catch (Exception ex) {
                instance = new AspPrintFilterDataModel();
            }
        }

       return instance;
    }

    /**
     * Serialises this object through the shared wrapper.
     */
    public String getAsXml() {
        return xStreamWrapper.getAsXml(this);
    }

    public void save() throws UnsupportedEncodingException, IOException {
        xStreamWrapper.save(this);
    }

    public Integer getMinPageCount() {
        return minPageCount;
    }

    public void setMinPageCount(Integer minPageCount) {
        this.minPageCount = minPageCount;
    }

    public Integer getMaxPageCount() {
        return maxPageCount;
    }

    public void setMaxPageCount(Integer maxPageCount) {
        this.maxPageCount = maxPageCount;
    }

    public Integer getMinOsszeg() {
        return minOsszeg;
    }

    public void setMinOsszeg(Integer minOsszeg) {
        this.minOsszeg = minOsszeg;
    }

    public Integer getMaxOsszeg() {
        return maxOsszeg;
    }

    public void setMaxOsszeg(Integer maxOsszeg) {
        this.maxOsszeg = maxOsszeg;
    }

    /**
     * Prints the raw fields, so a Boolean never read through its getter shows as null.
     */
    @Override
    public String toString() {
        return "AspPrintFilterDataModel{" +
                "minPageCount=" + minPageCount +
                ", maxPageCount=" + maxPageCount +
                ", minOsszeg=" + minOsszeg +
                ", maxOsszeg=" + maxOsszeg +
                ", maxCsekkCount=" + maxCsekkCount +
                ", adonemenkentCsakEgyCsekk=" + adonemenkentCsakEgyCsekk +
                ", selectedAdonemek=" + selectedAdonemek +
                ", selectedHataridok=" + selectedHataridok +
                ", csekkNelkuliDokumentumokKihagyasa=" + csekkNelkuliDokumentumokKihagyasa +
                ", adonemSzures=" + adonemSzures +
                ", hataridokKihagyasa=" + hataridokKihagyasa +
                '}';
    }
}
