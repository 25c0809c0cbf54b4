/*
 * Gives the current record a number built from the criterion's Config and stores it in a
 * data-source field before the print group runs. operate first makes sure the field definition
 * exists. If the record's field is null or empty, it formats tipus, irsz, the zero-padded sorszam
 * and a CDV check digit, advances sorszam and saves the job config group so the counter persists.
 * The selectable values are the base list plus the config names, sorted.
 */
package hu.briletix.pdfterminator.operation.ragszam;

import hu.briletix.pdfterminator.application.RunStage;
import hu.briletix.pdfterminator.common.Collators;
import hu.briletix.pdfterminator.common.Snippet;
import hu.briletix.pdfterminator.datasource.FieldDef;
import hu.briletix.pdfterminator.exception.PDFTerminatorException;
import hu.briletix.pdfterminator.job.config.v2.JobConfigManagerV2;
import hu.briletix.pdfterminator.operation.Operation;
import hu.briletix.pdfterminator.operation.SetupContext;
import hu.briletix.pdfterminator.operation.csekk.CDV;
import hu.briletix.pdfterminator.print.RunTaskContext;

import java.io.File;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.log4j.Logger;

public class AddRagszamOperation extends Operation {

    private final static Logger LOGGER = Logger.getLogger(AddRagszamOperation.class.getName());

    /**
     * Name of the field added to the data source; the value is read and written per record under
     * this name.
     */
    public static String FIELD_RAGSZAM = "AddRagszamOperation.ragszam";
    /**
     * Resource-bundle key for that field's caption.
     */
    public static String FIELD_RAGSZAM_CAPTION = "AddRagszamOperation.ragszam.caption";

    public AddRagszamOperation() {
        super("ragszám hozzárendelés", "a6461046-6d33-42a8-bb2a-851f45a840a6", new File("confs/operations/ragszam/ragszam.config.xml"), Config.class);
        setRunStage( RunStage.BEFORE_PRINT_GROUP );
    }

    @Override
    public void operate(RunTaskContext context) throws PDFTerminatorException {

        Config config = (Config) context.currentCriteria.getOperationConfig();

        // The definition is added only when missing, so later records reuse it; its last argument
        // is the field count at that moment.
        if (context.ds.getFieldDef(FIELD_RAGSZAM) == null) {
            context.ds.addFieldDef(new FieldDef( FIELD_RAGSZAM,
                    getBundle().getString(FIELD_RAGSZAM_CAPTION),
                    0,
                    Snippet.DataType.STRING,
                    "",
                    context.ds.getFieldDefList().size()));
        }
        // Records that already hold a value keep it and take no number from the counter.
        if( context.ds.getFieldByName(context.dd, FIELD_RAGSZAM).getAsString() == null ||
            context.ds.getFieldByName(context.dd, FIELD_RAGSZAM).getAsString().equals("")){
            // The check digit is computed over the 9-digit padded counter only, not over tipus or
            // irsz.
            Integer cdv = CDV.szamCDV(String.format("%09d", config.getSorszam()));
            // For example, tipus T, irsz 12 and sorszam 42 give T12000000042 followed by the check
            // digit. A counter above 999999999 prints more than nine digits and lengthens the
            // number.
            String ragszam = String.format("%s%s%09d%d", config.getTipus(), config.getIrsz(), config.getSorszam(), cdv);
            LOGGER.debug( String.format("ragszam: %s", ragszam));
            // The counter is advanced right after use, so the next record gets the following
            // value.
            config.setSorszam(config.getSorszam() + 1);
            context.ds.getFieldByName(context.dd, FIELD_RAGSZAM).setAsString(ragszam);
            // Keeps the check digit of the most recently issued number in the config.
            config.setCdv(cdv.toString());
            try {
                // Saved after every assignment so issued numbers are never reused; if the save
                // fails, the record already holds the number. The counter is in the criterion of
                // the group's job, which need not be the job selected in the main window.
                JobConfigManagerV2.getCurrentInstance().saveConfig(context.jobConfigGroup);
            } catch (Exception ex) {
                throw new PDFTerminatorException(ex.getLocalizedMessage(), ex );
            }
        }
    }

    @Override
    public boolean showConfigDialog( SetupContext setupContext ) throws PDFTerminatorException {
        ConfigDialog configDialog = new ConfigDialog(null, true);
        Config config = (Config) setupContext.getConfig();
        try
        {
            configDialog.showDialog(config);
        }
        catch(Exception ex)
        {
            throw new PDFTerminatorException(ex.getMessage(), ex);
        }
        return configDialog.result;
    }

    @Override
    public List<String> getSelectableValueList() {
        List<String> list = super.getSelectableValueList();
        getConfigList().stream().forEach( c -> list.add(c.getName()) );
        // Duplicates are not removed; names are ordered by the collator from
        // Collators.getHungarian().
        return list.stream().sorted(Collators.getHungarian()).collect(Collectors.toList());
    }

    @Override
    public List<String> getFieldsCaptionList() {
        List<String> list = super.getFieldsCaptionList();
        // Adds the new field's caption to the base captions.
        list.add(getBundle().getString(FIELD_RAGSZAM_CAPTION));
        return list;
    }
}
