/*
 * Draws a piece of text onto the current page of each document. The text is either a fixed string
 * from the config or the value of a field chosen by caption. ${name} placeholders in it are then
 * filled from the document's field values, and an optional regex replacement follows. The result
 * goes to the PDF processor in the configured font, size, box and alignment. showConfigDialog
 * edits the Config that operate reads from the current criteria.
 */
package hu.briletix.pdfterminator.operation.text;

import hu.briletix.pdfterminator.application.RunStage;
import hu.briletix.pdfterminator.exception.PDFTerminatorException;
import hu.briletix.pdfterminator.operation.Operation;
import hu.briletix.pdfterminator.operation.SetupContext;
import hu.briletix.pdfterminator.print.RunTaskContext;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.text.StrSubstitutor;
import org.apache.log4j.Logger;

public class AddTextOperation extends Operation {

    private static final Logger logger = Logger.getLogger(AddTextOperation.class.getName());

    public AddTextOperation() {
        super(
                "szöveg hozzáadása",
                "47a19e59-cd7b-4dcc-99a6-98c49804ef7c",
                new File("confs/operations/text/text.config.xml"),
                Config.class
        );
        // ON_DOCUMENT_PAGE makes operate run with currentPageIndex set to the page being drawn on.
        setRunStage(RunStage.ON_DOCUMENT_PAGE);
    }

    @Override
    public List<String> getSelectableValueList() {
        /* 
         Egyetlen üres stringet tartalmazó listával tér vissza.
         */
        List values = new ArrayList<>();
        values.add("");
        return values;
    }

    @Override
    public void operate(RunTaskContext context) throws PDFTerminatorException {

        int pageIndex = context.currentPageIndex;

        Config config = (Config) context.currentCriteria.getOperationConfig();

        String text = "";

        // A non-empty literal text wins. Only a null or empty text falls back to the field found
        // by snippet caption.
        if (!StringUtils.isEmpty(config.getText())) {
            text = config.getText();
            
        } else {
            text = context.ds.getFieldByCaption(
                    context.dd, config.getSnippetName())
                    .getAsString();
        }
        

        // Example: "Ügy: ${ugyiratszam}" becomes "Ügy: 12/2020" when the field map holds that
        // value. Placeholders with no matching key stay in the text.
        text = StrSubstitutor.replace(text, context.ds.getFieldValueMap(context.dd));

        if (!StringUtils.isEmpty(config.getRegExpMatch())) {
            // The replacement string follows Java regex rules, so "$1" refers to a captured group.
            text = text.replaceAll(config.getRegExpMatch(), config.getRegExpReplace());
        }
        
        try {
            context.pdfBoxProcessor.addText(
                    pageIndex,
                    text,
                    config.getFontName(),
                    config.getFontSizeInPoints(),
                    config.getPosX(),
                    config.getPosY(),
                    config.getWidth(),
                    config.getHeight(),
                    config.getTextAlign());
        } catch (IOException ex) {
            // The IOException is wrapped with an empty message, so the cause carries the details.
            throw new PDFTerminatorException("", ex);
        }

    }

    @Override
    public boolean showConfigDialog(SetupContext setupContext) throws PDFTerminatorException {

        ConfigDialog configDialog = new ConfigDialog(null, true);
        Config config = (Config) setupContext.getConfig();

        try {
            configDialog.showDialog(config);
        } catch (Exception ex) {
            throw new PDFTerminatorException(ex.getMessage(), ex);
        }

        return configDialog.result;
    }

}
