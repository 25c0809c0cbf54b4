package hu.briletix.pdfterminator.operation.ragszam.asp;

import com.thoughtworks.xstream.annotations.XStreamAlias;

import hu.briletix.pdfterminator.operation.OperationBaseConfig;

/**
 * Folder of the ragszam CSV files and the name of the case-number (ügyiratszám) field they are
 * matched against.
 */
@XStreamAlias("config")
public class Config extends OperationBaseConfig {

    /**
     * dirName starts as "" while ugyiratszamFieldName starts as null, so an unset field name
     * prints as "null" in getConfigString.
     */
    private String dirName = "";
    private String ugyiratszamFieldName;

    public String getDirName() {
        return dirName;
    }

    public void setDirName(String dirName) {
        this.dirName = dirName;
    }

    public String getUgyiratszamFieldName() {
        return ugyiratszamFieldName;
    }

    public void setUgyiratszamFieldName(String ugyiratszamFieldName) {
        this.ugyiratszamFieldName = ugyiratszamFieldName;
    }

    @Override
    public String getConfigString() {
        // Folder and field name joined by one space, e.g. "/data/csv ugyiratszam".
        return String.format("%s %s", dirName, ugyiratszamFieldName);
    }
}
