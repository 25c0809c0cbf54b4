/*
 * Fills each document's ragszam field from CSV files, matching on a configurable ügyiratszám
 * field, and runs after merge. operate reads every file ending in "csv" in the configured
 * directory as semicolon-separated cp1250 text, skips each header row, and maps column one to
 * column three. It then makes sure the ragszam field is defined and writes the cleaned
 * third-column value into every document whose number appears in that map. showConfigDialog edits
 * the same Config that operate later reads back from the current criteria.
 */
package hu.briletix.pdfterminator.operation.ragszam.asp;

import au.com.bytecode.opencsv.CSVReader;

import hu.briletix.pdfterminator.application.RunStage;
import hu.briletix.pdfterminator.common.Snippet;
import hu.briletix.pdfterminator.datasource.DocumentData;
import hu.briletix.pdfterminator.datasource.FieldDef;
import hu.briletix.pdfterminator.exception.PDFTerminatorException;
import hu.briletix.pdfterminator.job.ProcessContext;
import hu.briletix.pdfterminator.operation.Operation;
import hu.briletix.pdfterminator.operation.SetupContext;
import hu.briletix.pdfterminator.operation.ragszam.AddRagszamOperation;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;
import java.util.HashMap;

import org.apache.log4j.Logger;

/**
 * Ragszám hozzáadása a {@link DocumentData} objektum "ragszam" mezőjéhez az
 * ugyiratszam mező alapján egy CSV fájlpárosításos módszerrel.
 *
 *
 */
public class AddRagszamAspOperation extends Operation {

    private static final Logger LOGGER = Logger.getLogger(AddRagszamAspOperation.class.getName());

    public AddRagszamAspOperation() {
        super("Asp ragszám hozzárendelés (CSV)",
                "da1756c4-bd91-40cc-a51f-17903b8e1462",
                new File("confs/operations/asp/ragszam-from-csv.xml"),
                Config.class);
        // AFTER_MERGE places this step after the documents are merged, so the data source it reads
        // already holds every document.
        setRunStage(RunStage.AFTER_MERGE);
    }

    @Override
    public boolean showConfigDialog(SetupContext context) throws PDFTerminatorException {

        ConfigDialog configDialog = new ConfigDialog(null, true);
        Config config = (Config) context.getConfig();
        try {
            configDialog.showDialog(config);
        } catch (Exception ex) {
            throw new PDFTerminatorException(ex.getMessage(), ex);
        }
        // The dialog's result flag is returned as is, so the caller learns whether the user
        // confirmed the edited config.
        return configDialog.result;
    }

    @Override
    public void operate(ProcessContext context) throws PDFTerminatorException {
        Config config = (Config) context.currentCriteria.getOperationConfig();
        File inputDir = new File(config.getDirName());
        // A missing or non-directory path ends the operation quietly, leaving every ragszam field
        // as it was.
        if (!(inputDir.exists() && inputDir.isDirectory())) {
            return;
        }
        File[] csvFiles = inputDir.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                // The check only looks at the ending, so "data.CSV" and "xcsv" both pass.
                return name.toLowerCase().endsWith("csv");
            }
        });

        // Keys are case numbers from column one and values are raw ragszám strings from column
        // three. Files are read in listing order, so a repeated key keeps the value from the last
        // file and row read.
        HashMap<String, String> csvData = new HashMap<>();

        for (File csvFile : csvFiles) {
           
            try (Reader fileReader = new BufferedReader(
                        new InputStreamReader(new FileInputStream(csvFile),
                                Charset.forName("cp1250")));
                    CSVReader csvReader = new CSVReader(fileReader, ';')) {
                String[] line;
                line = csvReader.readNext(); // fejlécet eldobjuk
                // An empty file has no header, so it adds nothing and the next file is read.
                if (line == null){
                    
                    continue;
                }
                

                // Rows with fewer than three columns, such as a blank line, carry no number
                while ((line = csvReader.readNext()) != null) {
                    if (line.length > 2) {
                        // Example: the row "A-12/2020;x;RL 1234 5678 HU" stores "A-12/2020" with
                        // the value "RL 1234 5678 HU".
                        csvData.put(line[0], line[2]);
                    }
                }
            } catch (FileNotFoundException ex) {
                // A read failure is only logged, and any rows already added from that file stay in
                // the map.
                LOGGER.fatal(null, ex);
            } catch (IOException ex) {
                LOGGER.fatal(null, ex);
            }

        }

        // The field is registered when the snippets do not define it, as AddRagszamOperation
        // does before printing.
        if (context.ds.getFieldDef(AddRagszamOperation.FIELD_RAGSZAM) == null) {
            context.ds.addFieldDef(new FieldDef(AddRagszamOperation.FIELD_RAGSZAM,
                    getBundle().getString(AddRagszamOperation.FIELD_RAGSZAM_CAPTION),
                    0, Snippet.DataType.STRING, "", context.ds.getFieldDefList().size()));
        }

        context.ds.getDocumentDataList().forEach(dd -> {
            String ugyiratszam = context.ds.getFieldByName(
                    dd, config.getUgyiratszamFieldName())
                    .getAsString();
            // Documents whose number has no CSV entry are skipped and keep their current ragszam
            // value.
            String ragszam = csvData.get(ugyiratszam);
            if (ragszam != null) {
                // Example: "RL 1234 5678 HU" becomes "RL12345678", and lower-case letters are
                // dropped as well.
                ragszam = ragszam.replaceAll("(?sm)[^RL\\d]", "");
                // csak az R, L betűk és a számjegyek maradnak meg

                context.ds.getFieldByName(
                        dd, AddRagszamOperation.FIELD_RAGSZAM)
                        .setAsString(ragszam);
            }
        });

    }

}
