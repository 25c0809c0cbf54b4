package hu.briletix.pdfterminator.operation.export.csv;

import com.thoughtworks.xstream.annotations.XStreamAlias;

import hu.briletix.pdfterminator.operation.OperationBaseConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Target folder and file name of the CSV export, and the field names written as columns, in order.
 */
@XStreamAlias("config")
public class Config extends OperationBaseConfig {

    private String folderName = "";
    /**
     * A timestamp is inserted before the extension at export time.
     */
    private String fileName = "export.csv";
    /**
     * List order is the column order. The list starts empty.
     */
    private List<String> fieldNameList = new ArrayList<>();

    public String getFolderName() {
        return folderName;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public List<String> getFieldNameList() {
        return fieldNameList;
    }

    public void setFieldNameList(List<String> fieldNameList) {
        this.fieldNameList = fieldNameList;
    }

    @Override
    public String getConfigString() {
        // With the defaults this gives " export.csv []". The empty folder name leaves a leading
        // space.
        return String.format("%s %s %s", folderName, fileName, fieldNameList);
    }
}
