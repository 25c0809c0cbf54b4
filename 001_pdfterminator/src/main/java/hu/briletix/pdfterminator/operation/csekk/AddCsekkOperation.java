/*
 * Draws a CsekkOnPdf form onto one page of the PDF being processed, filling it from the document's
 * data source fields whose names are the CsekkData constants. operate first reads the amount and
 * stops when it is below the configured minimum. Otherwise it builds a CsekkData from the layout's
 * TC code, the payer identifier, the account config and the date and payer fields. It can insert a
 * new A4 page, then has CsekkOnPdf draw the form and reloads the processor. Each page inserted
 * into the PDF also gets a PageControl at the same index, so the control list and the PDF pages
 * stay index-aligned.
 */
package hu.briletix.pdfterminator.operation.csekk;

import hu.briletix.pdfterminator.application.Application;
import hu.briletix.pdfterminator.application.RunStage;
import hu.briletix.pdfterminator.converters.DateConverter;
import hu.briletix.pdfterminator.datasource.DataSourceXml;
import hu.briletix.pdfterminator.datasource.FieldDef;
import hu.briletix.pdfterminator.exception.PDFTerminatorException;
import hu.briletix.pdfterminator.operation.Operation;
import hu.briletix.pdfterminator.operation.SetupContext;
import hu.briletix.pdfterminator.operation.WrongConfigNameException;
import hu.briletix.pdfterminator.operation.csekk.config.SzamlaszamConfig;
import hu.briletix.pdfterminator.operation.csekk.layout.CsekkLayoutConfig;
import hu.briletix.pdfterminator.print.PageControl;
import hu.briletix.pdfterminator.print.RunTaskContext;

import java.io.File;
import java.util.List;

import org.apache.commons.lang3.SerializationUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;

/**
 * Operation registered under a fixed id and the csekk.config.xml file; operate reads its settings
 * from context.currentCriteria as a Config.
 */
public class AddCsekkOperation extends Operation {
    
    
    private static final Logger logger = Logger.getLogger(AddCsekkOperation.class.getName());
    
    public AddCsekkOperation() {
        super("csekk hozzáadása", "1e5ac4b2-0199-486b-a860-47f267b3369c", new File("confs/operations/csekk/csekk.config.xml"), Config.class);
        // operate relies on this stage, because it reads the page at context.currentPageIndex.
        this.setRunStage(RunStage.ON_DOCUMENT_PAGE);
    }

    @Override
    public void operate(RunTaskContext context) throws WrongConfigNameException, PDFTerminatorException {
        
        PDDocument pdfDocument = context.pdfBoxProcessor.getDocument();
        // The page is fetched before any insertion, so BEFORE and AFTER are placed relative to the
        // page being processed.
        PDPage page = pdfDocument.getPage(context.currentPageIndex);
        CsekkData csekkData = new CsekkData();
        
        DataSourceXml ds = context.ds;
        
        Config config = (Config) context.currentCriteria.getOperationConfig();
        
        // csekk layout
        CsekkLayoutConfig csekkLayout = CsekkLayoutConfig.getConfig(config.getCsekkLayoutConfigName());
        // The layout's tckod text must match a TCKod constant name exactly, otherwise valueOf
        // throws IllegalArgumentException.
        csekkData.setTcKod(CsekkData.TCKod.valueOf(csekkLayout.getTckod()));
        
        
        // csekk érték
        
        Float osszeg = Float.parseFloat(ds.getFieldByName(context.dd, CsekkData.SNIPPET_NAME_FIZETENDO)
                .getAsString().replace(".", "").replace(" ", ""));
        
        
        // Every dot and space was removed from the amount text before parsing, so "12 345" and
        // "12.345" both give 12345. Anything below getMinValue (1000 by default), for example 999,
        // ends the operation before any page is added or drawn.
        if (osszeg < config.getMinValue()) {
            logger.debug(String.format("Csekk value too small: %f. Limit is: %f", osszeg, config.getMinValue()));
            return;
        }
        
        CsekkOnPdf csekk;
        
        try {
            // CsekkOnPdf is built only after the amount check, so skipped pages never create one;
            // any construction failure is wrapped.
            csekk = new CsekkOnPdf(csekkLayout, pdfDocument, context);
        } catch (Exception ex) {
            throw new PDFTerminatorException(ex.toString(), ex);
        }
        
        csekkData.setOsszeg(osszeg);
        
        // befizető azonosító
        
        String befizetoAzonosito = ds.getFieldByName(context.dd, CsekkData.SNIPPET_NAME_BEFIZETOAZONOSITO)
                .getAsString();
        
        // When enabled, the Luhn check digit computed by CDV from the identifier is appended as
        // text to the end of that identifier.
        if (config.getAddLuhnToBefazon()) {
            befizetoAzonosito += CDV.computeLuhn(befizetoAzonosito);
        }
        
        csekkData.setBefAzon(befizetoAzonosito);
        
        // közlemény
        
        csekkData.setKozlemeny(ds.getFieldByName(context.dd, CsekkData.SNIPPET_NAME_KOZLEMENY)
                .getAsString());
        
        // számlaszám config

        try {

            // The account config is first taken by name; findFirst().get() throws
            // NoSuchElementException when no config has that name, and that is reported below with
            // the missing name.
            csekkData.setSzamlaszamConfig(SzamlaszamConfig.getSzamlaszamCondfigList().stream()
                    .filter(c -> c.getName().equals(config.getSzamlaszamConfigName()))
                    .findFirst().get());
        } catch (Exception ex) {
            throw new PDFTerminatorException(String.format("A számlaszám config: \"%s\", nem található!",
                    config.getSzamlaszamConfigName()), ex);
        }
        
        // számla szám
        try {
            // A config found from the document's own account number replaces the named one; if the
            // field is missing or the lookup throws, the named config stays in place.
            String szamlaszam = ds.getFieldByName(context.dd, CsekkData.SNIPPET_NAME_SZAMLA_SZAM).getAsString();
            
            SzamlaszamConfig configBySzamlaszam =
                    SzamlaszamConfig.getConfigBySzamlaszam(szamlaszam);
            
            csekkData.setSzamlaszamConfig(configBySzamlaszam);

        } catch (Exception ex) {
        }
        
        // számla neve
        
        // The document's account name and owner go on a copy, so the shared config keeps its own.
        csekkData.setSzamlaszamConfig(SerializationUtils.clone(csekkData.getSzamlaszamConfig()));
        // Account name and owner are optional: when a field is missing, the cloned config keeps
        // its own value.
        try {
            String szamlanev = ds.getFieldByName(context.dd, CsekkData.SNIPPET_NAME_SZAMLA_NEV).getAsString();
            csekkData.getSzamlaszamConfig().setSzamlaNev(szamlanev);
        } catch (Exception ex) {
        }
        
        try {
            String szamlatulajdonos = ds.getFieldByName(context.dd, CsekkData.SNIPPET_NAME_SZAMLA_TULAJDONOS).getAsString();            
            csekkData.getSzamlaszamConfig().setTulajdonosNev(szamlatulajdonos);
        } catch (Exception ex) {
        }
        
        // A missing identifier field gives an empty string rather than failing the operation.
        try {
            String szamlaAzonosito = ds.getFieldByName(context.dd, CsekkData.SNIPPET_NAME_AZONOSITO).getAsString();            
            csekkData.setSzamlaAzonosito(szamlaAzonosito);
        } catch (Exception ex) {
            csekkData.setSzamlaAzonosito("");
        }
        
        try {
            String val = ds.getFieldByName(context.dd, CsekkData.SNIPPET_NAME_SZAMLAKELTE).getAsString();
            FieldDef fieldDef = ds.getFieldDef(CsekkData.SNIPPET_NAME_SZAMLAKELTE);
            // The invoice date is always converted from the field's declared DataFormat to
            // yyyy.MM.dd; any failure leaves an empty string.
            DateConverter dc = new DateConverter(fieldDef.getDataFormat(), "yyyy.MM.dd");
            String szamlaKelte = dc.convertDate(val);
            
            csekkData.setSzamlaKelte(szamlaKelte);
        } catch (Exception ex) {
            csekkData.setSzamlaKelte("");
        }
        
        try {
            String val = ds.getFieldByName(context.dd, CsekkData.SNIPPET_NAME_BEFIZHATIDO).getAsString();
            FieldDef fieldDef = ds.getFieldDef(CsekkData.SNIPPET_NAME_BEFIZHATIDO);
            
            // The deadline is converted only when the field declares a format; otherwise the raw
            // text is used as is.
            if (!StringUtils.isEmpty(fieldDef.getDataFormat())) {
                DateConverter dc = new DateConverter(fieldDef.getDataFormat(), "yyyy.MM.dd");
                val = dc.convertDate(val);
            }
            
            csekkData.setBefizHatIdo(val);
        } catch (Exception ex) {
            csekkData.setBefizHatIdo("");
        }
        
        // befizető
        
        try {
            // The payer fields and jogcim are mandatory: the first one that fails aborts the whole
            // operation with a PDFTerminatorException.
            csekkData.setBefNev(ds.getFieldByName(context.dd, CsekkData.SNIPPET_NAME_BEFIZETO_NEVE).getAsString());
            csekkData.setBefTelepules(ds.getFieldByName(context.dd, CsekkData.SNIPPET_NAME_BEFIZETO_TELEPULES).getAsString());
            csekkData.setBefCim(ds.getFieldByName(context.dd, CsekkData.SNIPPET_NAME_BEFIZETO_CIM).getAsString());
            csekkData.setBefIrsz(ds.getFieldByName(context.dd, CsekkData.SNIPPET_NAME_BEFIZETO_IRSZ).getAsString());
            csekkData.setJogcim(ds.getFieldByName(context.dd, CsekkData.SNIPPET_NAME_JOGCIM).getAsString());
        } catch (Exception ex) {
            throw new PDFTerminatorException(ex.getMessage(), ex);
        }
        
        // insert into page, default - current
        
        if (config.getOnPage() != Config.OnPage.CURRENT) {
            
            // The inserted page is always A4, whatever the size of the current page.
            PDPage newPage = new PDPage(PDRectangle.A4);
            PageControl newPageControl = new PageControl();
            
            switch (config.getOnPage()) {
                case BEFORE:
                    // For example, at index 2 the new page takes position 2 and the original moves
                    // to 3; the increment keeps currentPageIndex on the original page.
                    context.documentPrintControl.getPageControllList().add(context.currentPageIndex, newPageControl);
                    context.pdfBoxProcessor.getDocument().getPages().insertBefore(newPage, page);
                    context.currentPageIndex++;
                    
                    break;
                case AFTER:
                    // Inserting after the current page leaves the current index unchanged.
                    context.documentPrintControl.getPageControllList().add(context.currentPageIndex + 1,
                            newPageControl);
                    context.pdfBoxProcessor.getDocument().getPages().insertAfter(newPage, page);
                    
                    break;
                case FIRST:
                    // The control goes in at index 0, as the PDF page does, so every page keeps its control.
                    context.documentPrintControl.getPageControllList().add(0, newPageControl);
                    context.pdfBoxProcessor.getDocument().getPages()
                            .insertBefore(newPage, context.pdfBoxProcessor.getDocument().getPages().get(0));
                    // Every existing page shifts by one, so the index moves with the page being
                    // processed.
                    context.currentPageIndex++;
                    
                    break;
                case LAST:
                    // Appending at the end keeps the control list aligned without moving any
                    // index.
                    context.documentPrintControl.getPageControllList().add(newPageControl);
                    context.pdfBoxProcessor.getDocument().getPages().add(newPage);
                    
                    break;
            }
            
            // From here the form is drawn on the inserted page; with CURRENT it goes on the
            // original page.
            page = newPage;
        }
        
        try {
            csekk.putOnPdfPage(csekkData, page, 0);
            // After drawing, the processor's dummyReload gets the directory holding the job's data
            // XML, resolved through Application.expandEnvVarsAndVMProps; a failure here or in
            // drawing is wrapped.
            context.pdfBoxProcessor.dummyReload(new File(Application.expandEnvVarsAndVMProps(
                    context.jobConfigDocument.getDataXml())).getParentFile());
            
        } catch (Exception ex) {
            throw new PDFTerminatorException(ex.getMessage(), ex);
        }
        
    }
    
    @Override
    public List<String> getSelectableValueList() {
        
        // Only delegates to the base class.
        return super.getSelectableValueList();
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
        
        // Returns the dialog's result flag once showDialog has returned; exceptions from the
        // dialog are wrapped.
        return configDialog.result;
    }
}
