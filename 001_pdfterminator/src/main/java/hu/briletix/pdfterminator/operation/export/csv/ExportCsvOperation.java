/*
 * Writes a semicolon-separated export after printing. It produces one row for each document of the
 * run, in the order of the run's document data list. The file name is built from the configured
 * folder and file name plus a timestamp. Each row starts with a running number and then holds the
 * values of the configured fields, in configured order, read through the data source. Line breaks
 * inside values are escaped so that each document stays on one line. Any failure is rethrown as
 * PDFTerminatorException.
 */
package hu.briletix.pdfterminator.operation.export.csv;

import au.com.bytecode.opencsv.CSVWriter;

import hu.briletix.pdfterminator.application.RunStage;
import hu.briletix.pdfterminator.datasource.DocumentData;
import hu.briletix.pdfterminator.datasource.FieldDef;
import hu.briletix.pdfterminator.exception.PDFTerminatorException;
import hu.briletix.pdfterminator.operation.Operation;
import hu.briletix.pdfterminator.operation.SetupContext;
import hu.briletix.pdfterminator.print.RunTaskContext;

import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FilenameUtils;

public class ExportCsvOperation extends Operation {
    
    private static final org.apache.log4j.Logger logger = org.apache.log4j.Logger.getLogger(ExportCsvOperation.class.getName()); 
    /**
     * Pattern with 14 digits and no separators; it is used only to make each export's file name
     * distinct.
     */
    private SimpleDateFormat sdfFileDate = new SimpleDateFormat("yyyyMMddHHmmss");

    public ExportCsvOperation() {
        super("CSV export", "8e5f29d2-4b40-412a-95ea-f8ce1387ab14", new java.io.File("confs/operations/export/csv/export_csv.config.xml"), Config.class);
        setRunStage(RunStage.AFTER_PRINT);

    }

    @Override
    public void operate(RunTaskContext context) throws PDFTerminatorException {
        Config config = (Config)context.currentCriteria.getOperationConfig();
        // For example, folder "out" and file name "report.csv" give "out", the separator,
        // "report-", 14 timestamp digits and ".csv". If the file name has no extension,
        // getExtension returns an empty string, so the name ends with a dot.
        String fileName = config.getFolderName() + java.io.File.separatorChar
                            + FilenameUtils.getBaseName(config.getFileName()) + "-" + sdfFileDate.format(new java.util.Date())
                            + "." + FilenameUtils.getExtension(config.getFileName());
        logger.debug(String.format("Exporting CSV to file: %s", fileName));
        // append=false overwrites any existing file of the same name, and FileWriter uses the
        // platform default charset. NO_QUOTE_CHARACTER writes values unquoted, so a ';' inside a
        // value is written as it is. Try-with-resources closes and flushes the writer even when a
        // row fails.
        try (CSVWriter writer = new CSVWriter(new FileWriter(fileName, false), ';', CSVWriter.NO_QUOTE_CHARACTER)) {
            // The row number is 1-based and forms the first column.
            int counter = 1;
            for (DocumentData dd : context.getRunContext().getDocumentDataList()) {
                List<String> values = new ArrayList<>();
                values.add(Integer.toString(counter++));
                for(String fieldName: config.getFieldNameList()){
                    FieldDef fieldDef = context.ds.getFieldDef(fieldName);
                    // The field is first resolved to its FieldDef by the configured name, then
                    // read by the def's own field name.
                    String fieldValue = context.ds.getFieldByName(dd, fieldDef.getFieldName()).getAsString();
                    // CR is replaced before LF, so "a\r\nb" is written as the literal text a\r\nb.
                    values.add(fieldValue.replace("\r", "\\r").replace("\n", "\\n"));
                }
                writer.writeNext(values.toArray(new String[values.size()]));
            }
        } catch (Exception ex) {
            throw new PDFTerminatorException(ex.getMessage(), ex);
        }
    }

    @Override
    public boolean showConfigDialog(SetupContext setupContext) throws PDFTerminatorException {
        ConfigDialog configDialog = new ConfigDialog(null, true);
        Config config = (Config)setupContext.getConfig();
        try {
            configDialog.showDialog(config);
        } catch (Exception ex) {
            throw new PDFTerminatorException(ex.getMessage(), ex);
        }
        return configDialog.result;
    }
    
}
