/*
 * Adds payment slips (csekk) built from ASP data to the document being processed, as new A4 pages.
 * operate loads the rows for the current document id through CsekkMiner. It can keep only the
 * first row per szamlaszam, then applies the dialog filters from AspPrintFilterDataModel and the
 * per-document cap. For each kept row it fills a CsekkData from the row and the document's
 * "cimzes" field, and hands it to CsekkOnPdf at a slot on the current page. A new page is added
 * whenever the slots that Config allows per page are full, and dummyReload runs at the end.
 */
package hu.briletix.pdfterminator.operation.csekk.asp;

import hu.briletix.pdfterminator.application.Application;
import hu.briletix.pdfterminator.application.RunStage;
import hu.briletix.pdfterminator.exception.PDFTerminatorException;
import hu.briletix.pdfterminator.operation.Operation;
import hu.briletix.pdfterminator.operation.SetupContext;
import hu.briletix.pdfterminator.operation.csekk.CDV;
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
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.xml.xpath.XPathExpressionException;

import org.apache.commons.lang3.SerializationUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;

/**
 * Változó számú, több számlasorú, ASP xml-ből kiolvasott számlák csekkjei
 *
 */
public class AddAspCsekkOperation extends Operation {

    private static final Logger logger = Logger.getLogger(AddAspCsekkOperation.class.getName());

    public AddAspCsekkOperation() {
        super("ASP csekkek hozzáadása",
            "644bca1c-6eb0-41a8-b9a9-7247f18525b7",
            new File("confs/operations/csekk/csekk.asp.config.xml"),
            Config.class
        );
        this.setRunStage(RunStage.BEFORE_DOCUMENT_PAGES);
    }

    /**
     * Returns a stateful predicate that passes only the first element for each key; keys a, b, a
     * give true, true, false. The seen map lives in the returned lambda, so each call starts
     * empty. ConcurrentHashMap rejects null keys, so keyExtractor must not return null.
     */
    public static <T> Predicate<T> distinctByKey(Function<? super T, ?> keyExtractor) {
        Map<Object, Boolean> seen = new ConcurrentHashMap<>();
        return t -> seen.putIfAbsent(keyExtractor.apply(t), Boolean.TRUE) == null;
    }

    /**
     * The amount must lie in the inclusive range minOsszeg..maxOsszeg (defaults 1000 and 9999999,
     * so "500" fails). Integer.parseInt throws NumberFormatException on a non-integer osszeg such
     * as "1500.50". When adonemSzures is on, szamlaNeve must also be in selectedAdonemek.
     */
    public static Boolean doPrintThisCekk(AspPrintFilterDataModel aspPrintFilterDataModel, AspCsekkAdat cs) {
        Integer osszeg = Integer.parseInt(cs.getOsszeg());
        if (aspPrintFilterDataModel.getMinOsszeg() <= osszeg && aspPrintFilterDataModel.getMaxOsszeg() >= osszeg) {
            if (aspPrintFilterDataModel.getAdonemSzures()) {
                if (!aspPrintFilterDataModel.getSelectedAdonemek().contains(cs.getSzamlaNeve())) {
                    return false;
                }
            }

            // hataridokKihagyasa turns the deadline list into an allow list or a deny list. When
            // off, only rows whose hatarido is listed pass; when on, exactly those rows are
            // dropped.
            if (!aspPrintFilterDataModel.getHataridokKihagyasa()) {
                if (!aspPrintFilterDataModel.getSelectedHataridok().contains(cs.getHatarido())) {
                    return false;
                }
            }

            if (aspPrintFilterDataModel.getHataridokKihagyasa()) {
                if (aspPrintFilterDataModel.getSelectedHataridok().contains(cs.getHatarido())) {
                    return false;
                }
            }

            return true;
        }

        return false;
    }

    @Override
    public void operate(RunTaskContext context) throws PDFTerminatorException {

        PDDocument pdfDocument = context.pdfBoxProcessor.getDocument();

        Config config = (Config) context.currentCriteria.getOperationConfig();
        // SerializationUtils.clone gives this run its own deep copy of the named layout, so
        // changes made through csekkLayout never reach the object returned by getConfig.
        CsekkLayoutConfig csekkLayout = SerializationUtils.clone(CsekkLayoutConfig.getConfig(config.getCsekkLayoutConfigName()));
        CsekkOnPdf csekkOnPdf;
        try {
            csekkOnPdf = new CsekkOnPdf(csekkLayout, pdfDocument, context);
        } catch (ClassNotFoundException | InstantiationException | IllegalAccessException |
            NoSuchMethodException | IOException ex) {
            throw new PDFTerminatorException("", ex);
        }

        // csekkadatok kiolvasása
        CsekkMiner csekkMiner;
        try {
            // The miner is chosen by the directory of the group's data xml, after environment
            // variables and VM properties in the path are expanded.
            csekkMiner = CsekkMiner.getInstance(
                new File(Application.expandEnvVarsAndVMProps(context.jobConfigGroup.getDataXml())).getParentFile()
            );
        } catch (Exception ex) {
            throw new PDFTerminatorException(ex.getMessage(), ex);
        }

        // Rows are matched to the current document by the value of its "system.field.id" field.
        String idDocument = context.ds.getFieldByName(context.dd, "system.field.id").getAsString();
        List<AspCsekkAdat> csekkListByIdDocument = csekkMiner.getCsekkListByIdDocument(idDocument);

        PDPage page = null;
        Integer printedCsekkCount = 0;
        AspPrintFilterDataModel aspPrintFilterDataModel = context.jobConfigGroup.getAspPrintFilterDataModel();

        // Only the first row per szamlaszam survives, in list order.
        if (aspPrintFilterDataModel.getAdonemenkentCsakEgyCsekk()) {
            csekkListByIdDocument = csekkListByIdDocument.stream().filter(AddAspCsekkOperation.distinctByKey(cs -> cs.getSzamlaszam())).collect(Collectors.toList());
        }

        for (AspCsekkAdat aspCsekkAdat : csekkListByIdDocument) {

            // dokumentumonkénti csekkszám limit elérése
            if (Objects.equals(printedCsekkCount, aspPrintFilterDataModel.getMaxCsekkCount())) {
                break;
            }

            // filterdialóguson beállított filterek alkalmazása
            if (!doPrintThisCekk(aspPrintFilterDataModel, aspCsekkAdat)) {
                continue;
            }

            printedCsekkCount++;
            Integer maxCsekkPerPage = config.getMaxCsekkCountPerPage();

            // új oldal, ha az előző megtelt
            if (config.getMaxCsekkCountPerPage() == 1 || printedCsekkCount % maxCsekkPerPage == 1) {
                page = new PDPage(PDRectangle.A4);
                pdfDocument.addPage(page);

                // Each new page gets its own PageControl, with duplex turned off using the current
                // PostScriptPrinter's setting.
                PageControl pc = new PageControl();
                context.documentPrintControl.addPageControll(pc);
                pc.setDuplexModeName(PostScriptPrinter.getCurrentInstance().getDuplexOff());
            }

            CsekkData csekkData = new CsekkData();
            // valueOf throws IllegalArgumentException if the layout's tckod names no TCKod
            // constant.
            csekkData.setTcKod(CsekkData.TCKod.valueOf(csekkLayout.getTckod()));
            csekkData.setOsszeg(Float.parseFloat(aspCsekkAdat.getOsszeg()));

            // The befizető azonosító is either computed from azonosito by CsekkOnPdf, or taken
            // from the row's befazon, with a Luhn digit from CDV appended when addLuhnToBefazon is
            // set.
            if (config.getComputeOnkAdoBefAzon()) {
                csekkData.setBefAzon(
                    CsekkOnPdf.computeBefizetoAzonosito(aspCsekkAdat.getAzonosito(), "99"));
            } else {
                String befizetoAzonosito = aspCsekkAdat.getBefazon();
                if (config.getAddLuhnToBefazon()) {
                    befizetoAzonosito = befizetoAzonosito + CDV.computeLuhn(befizetoAzonosito);
                }
                csekkData.setBefAzon(befizetoAzonosito);
            }

            // printMutato on, azonosito "123" and an empty hatarido give "mutató: 123". The
            // deadline part needs both printHatarido and a non-empty hatarido; & evaluates both
            // sides.
            String jogcim = "";
            if (csekkLayout.getPrintMutato()) {
                jogcim +=  "mutató: " + aspCsekkAdat.getAzonosito();
            }

            if (csekkLayout.getPrintHatarido() & StringUtils.isNoneEmpty(aspCsekkAdat.getHatarido())) {
                jogcim +=  " / határidő: " + aspCsekkAdat.getHatarido();
            }

            // A space always separates jogcim from the row's text, so with both empty the
            // közlemény is " ".
            csekkData.setKozlemeny(jogcim + " " + aspCsekkAdat.getKozlemeny());

            csekkData.setBefizHatIdo(aspCsekkAdat.getHatarido());
            csekkData.setSzamlaAzonosito(aspCsekkAdat.getAzonosito());
            csekkData.setSzamlaKelte(aspCsekkAdat.getSzamlaKelte());

            SzamlaszamConfig szamlaszamConfig = SzamlaszamConfig.getConfigBySzamlaszam(aspCsekkAdat.getSzamlaszam());
            csekkData.setSzamlaszamConfig(szamlaszamConfig);

            // Splits on LF or CRLF into name and address lines.
            String[] cimzes = context.ds.getFieldByName(context.dd, "cimzes").getAsString().split("\\r?\\n");

            int index = 0;
            csekkData.setBefNev(CsekkMiner.replaceChars(getLine(cimzes, index++)));
            if (cimzes.length >= 5) {
                csekkData.setBefNev(csekkData.getBefNev() + " " + CsekkMiner.replaceChars(getLine(cimzes, index++)));
            }
            csekkData.setBefTelepules(CsekkMiner.replaceChars(getLine(cimzes,index++)));
            csekkData.setBefCim(CsekkMiner.replaceChars(getLine(cimzes, index++)));
            csekkData.setBefIrsz(CsekkMiner.replaceChars(getLine(cimzes, index++)));

            csekkData.setJogcim(jogcim + " " + StringUtils.defaultIfEmpty(aspCsekkAdat.getKozlemeny(), ""));

            // Slot within the page, from 0 to n-1; for n = 3, counts 4, 5 and 6 map to slots 0, 1
            // and 2.
            Integer csekkPosition = (printedCsekkCount-1) % maxCsekkPerPage;

            // A "hagyományos" A4-en egyenként a tetejéről/aljáról indulnak a csekkek
            if (config.getUseA4OneCSekkUpper() || config.getUseA4TwoCSekkUpper()) {
                csekkPosition = 2 - csekkPosition;
            }


            try {
                csekkOnPdf.putOnPdfPage(csekkData, page, csekkPosition);
            } catch (Exception ex) {
                throw new PDFTerminatorException("", ex);
            }
        }

        // Runs once, after every slip page has been added, with the directory of the document
        // config's data xml.
        try {
            context.pdfBoxProcessor.dummyReload(new File(Application.expandEnvVarsAndVMProps(context.jobConfigDocument.getDataXml())).getParentFile());
        } catch (IOException ex) {
            throw new PDFTerminatorException("Error on dummyReload.", ex);
        }
    }

    @Override
    public List<String> getSelectableValueList() {
        ArrayList<String> valueList = new ArrayList<>();
        valueList.add("nincs adat");
        return valueList;
    }

    /**
     * Returns "" for a missing line, so a short address leaves fields empty instead of throwing.
     */
    private String getLine(String[] cimzes, int i) {
        if (cimzes.length > i) {
            return cimzes[i];
        } else {
            return "";
        }
    }




    @Override
    public boolean showConfigDialog(SetupContext setupContext) throws PDFTerminatorException {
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
