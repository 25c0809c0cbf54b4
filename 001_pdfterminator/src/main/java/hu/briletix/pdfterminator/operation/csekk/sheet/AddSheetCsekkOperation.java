/*
 * Appends blank csekk sheets to the PDF before the document's pages are processed. operate clones
 * the named layout and builds one CsekkData that holds only the transaction code and the account
 * config. It then fills sheetCountMax times the per-page count of slots, adding a page sized from
 * the layout, with a duplex-off PageControl, whenever the previous page is full. CsekkOnPdf draws
 * each csekk into its slot, and afterwards the processor is reloaded against the data XML's
 * folder.
 */
package hu.briletix.pdfterminator.operation.csekk.sheet;

import hu.briletix.pdfterminator.application.Application;
import hu.briletix.pdfterminator.application.RunStage;
import hu.briletix.pdfterminator.exception.PDFTerminatorException;
import hu.briletix.pdfterminator.job.config.v2.JobConfigManagerV2;
import hu.briletix.pdfterminator.operation.Operation;
import hu.briletix.pdfterminator.operation.SetupContext;
import hu.briletix.pdfterminator.operation.csekk.CsekkData;
import hu.briletix.pdfterminator.operation.csekk.CsekkOnPdf;
import hu.briletix.pdfterminator.operation.csekk.config.SzamlaszamConfig;
import hu.briletix.pdfterminator.operation.csekk.layout.CsekkLayoutConfig;
import hu.briletix.pdfterminator.print.PageControl;
import hu.briletix.pdfterminator.print.PostScriptPrinter;
import hu.briletix.pdfterminator.print.RunTaskContext;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.function.Predicate;

import javax.xml.xpath.XPathExpressionException;

import org.apache.commons.lang3.SerializationUtils;
import org.apache.log4j.Logger;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;

public class AddSheetCsekkOperation extends Operation {
    private static final Logger logger = Logger.getLogger(AddSheetCsekkOperation.class.getName());

    public AddSheetCsekkOperation() {
        super("Csekk ív nyomtatás", "bf160ba3-878b-46fb-9141-f884cc831d3f", new File("confs/operations/csekk/csekk.sheet.config.xml"), Config.class);
        // The run stage is fixed here rather than taken from the config.
        super.setRunStage(RunStage.BEFORE_DOCUMENT_PAGES);

    }



    /**
     * Returns a stateful filter: the first element with a given key passes, and later ones with an
     * equal key fail, so keys a,b,a give true,true,false. The seen map lives inside the predicate,
     * so each predicate serves one pass only. ConcurrentHashMap rejects a null key with
     * NullPointerException.
     */
    public static <T> Predicate<T> distinctByKey(Function<? super T, ?> keyExtractor) {
        Map<Object, Boolean> seen = new ConcurrentHashMap<>();
        return t -> seen.putIfAbsent(keyExtractor.apply(t), Boolean.TRUE) == null;
    }

    @Override
    public void operate(RunTaskContext context) throws PDFTerminatorException {

        PDDocument pdfDocument = context.pdfBoxProcessor.getDocument();
        Config config = (Config) context.currentCriteria.getOperationConfig();
        // Deep copy by serialization, so changes made through CsekkOnPdf reach only this copy, not
        // the shared instance returned by getConfig.
        CsekkLayoutConfig csekkLayout = SerializationUtils.clone(CsekkLayoutConfig.getConfig(config.getCsekkLayoutConfigName()));
        CsekkOnPdf csekkOnPdf;
        try {
            csekkOnPdf = new CsekkOnPdf(csekkLayout, pdfDocument, context);
        } catch (ClassNotFoundException | InstantiationException | IllegalAccessException | NoSuchMethodException | IOException ex) {
            // Every setup failure is rethrown with an empty message, so the detail lives only in
            // the cause.
            throw new PDFTerminatorException("", ex);
        }

        // Millimetres to points (25.4 mm = 1 in = 72 pt); for example 210 mm becomes about 595.3
        // pt.
        Float csekkPageWidth = csekkLayout.getPositions().getPageWidthMM() / 25.4f * 72;
        Float csekkPageHeight = csekkLayout.getPositions().getPageHeightMM() / 25.4f * 72;


        PDPage page = null;
        Integer printedCsekkCount = 0;
        // sheetType 0..5 maps to 1,2,3,1,2,3 csekks per page. Because Java's % keeps the sign, a
        // negative value not divisible by 3 gives 0 or -1, and the loop below then prints nothing.
        Integer maxCsekkPerPage = config.getSheetType() % 3 + 1;

        // One CsekkData with blank texts is reused for every slot, so each printed csekk carries
        // only the transaction code and the account config.
        CsekkData csekkData = new CsekkData();
        csekkData.setTcKod(CsekkData.TCKod.valueOf(csekkLayout.getTckod()));
        csekkData.setBefAzon("");
        csekkData.setKozlemeny("");
        csekkData.setBefizHatIdo("");
        csekkData.setSzamlaAzonosito("");
        csekkData.setSzamlaKelte("");
        csekkData.setSzamlaszamConfig(SzamlaszamConfig.getConfigByName(config.getSzamlaszamConfigName()));
        csekkData.setBefNev("");
        csekkData.setBefTelepules("");
        csekkData.setBefCim("");
        csekkData.setBefIrsz("");
        csekkData.setJogcim("");


        // Total slots is sheetCountMax from the current job's sort/filter config times the
        // per-page count; 10 sheets at 3 per page gives 30 iterations. Zero or less leaves page
        // null and adds nothing.
        int printableCsekkCount = JobConfigManagerV2.getCurrentInstance().getCurrentJobConfig().getSortAndFilterConfig().getSheetCountMax() * maxCsekkPerPage;
        while (printedCsekkCount < printableCsekkCount) {

            printedCsekkCount++;
            // A new page starts at counts 1, 1+max, 1+2·max, for example 1, 4, 7 at three per
            // page. With one per page, count % 1 is always 0, hence the separate test.
            if ((maxCsekkPerPage == 1) || (printedCsekkCount % maxCsekkPerPage == 1)) {

                page = new PDPage(new PDRectangle(csekkPageWidth, csekkPageHeight));
                pdfDocument.addPage(page);
                PageControl pc = new PageControl();
                // Each added page gets its own PageControl, so the page list and the control list
                // stay aligned index by index.
                context.documentPrintControl.addPageControll(pc);
                pc.setDuplexModeName(PostScriptPrinter.getCurrentInstance().getDuplexOff());

            }
            // Slot within the current page, from 0 to max-1.
            Integer csekkPosition = (printedCsekkCount - 1) % maxCsekkPerPage;
            // sheet types above 2 fill the positions in reverse order
            if (config.getSheetType() > 2) {
                // Mirrors within a three-slot range: sheetType 5 uses slots 2,1,0, sheetType 4
                // uses 2,1, and sheetType 3 uses only slot 2.
                csekkPosition = 2 - csekkPosition;
            }
            try {
                csekkOnPdf.putOnPdfPage(csekkData, page, csekkPosition);

            } catch (Exception ex) {
                // A failure on any single slot aborts the whole operation.
                throw new PDFTerminatorException("", ex);
            }
        }

        try {
            // Environment variables and VM properties in the data XML path are expanded first;
            // only the parent folder is passed to dummyReload.
            context.pdfBoxProcessor.dummyReload(new File(Application.expandEnvVarsAndVMProps(context.jobConfigDocument.getDataXml())).getParentFile());


        } catch (IOException ex) {
            throw new PDFTerminatorException("Error on dummyReload.", ex);
        }

    }

    @Override
    public List<String> getSelectableValueList() {
        // The only selectable value offered is a single fixed placeholder entry.
        ArrayList<String> valueList = new ArrayList<>();
        valueList.add("nincs adat");
        return valueList;
    }

    @Override
    public boolean showConfigDialog(SetupContext setupContext) throws PDFTerminatorException {
        // The dialog edits the Config taken from setupContext, and the method returns the dialog's
        // result field as showDialog leaves it.
        ConfigDialog configDialog = new ConfigDialog(null, true);
        Config config = (Config) setupContext.getConfig();
        try {
            configDialog.showDialog(config);
        } catch (XPathExpressionException ex) {
            throw new PDFTerminatorException(ex.getMessage(), ex);
        }
        return configDialog.result;
    }


}
