/*
 * Draws one csekk onto a PDFBox page at one of three vertical positions. It fills the toszelveny
 * and feladovevny text fields, OCR lines, a QR code image and an optional background, all placed
 * from a CsekkLayoutConfig. The constructor stores the layout, document and task context, then
 * init picks a QrGen implementation and prepares fonts and the background for that document. Each
 * putOnPdfPage call rewrites the config's offsetY for the requested position, opens an appending
 * content stream and passes layout rectangles through moveRectToOffset to get page coordinates.
 * Tckod values with the iCsekk prefix skip the background, text fields and OCR lines but always
 * get the QR code, and every call ends by appending a hidden position marker in a second stream.
 */
package hu.briletix.pdfterminator.operation.csekk;

import static hu.briletix.pdfterminator.common.MetricTransformer.convertMetric;
import static hu.briletix.utils.common.StreamUtil.stream2file;

import hu.briletix.pdfterminator.application.Application;
import hu.briletix.pdfterminator.common.MetricType;
import hu.briletix.pdfterminator.exception.PDFTerminatorException;
import hu.briletix.pdfterminator.operation.csekk.config.SzamlaszamConfig;
import hu.briletix.pdfterminator.operation.csekk.layout.CsekkLayoutConfig;
import hu.briletix.pdfterminator.operation.csekk.layout.Mentesseg;
import hu.briletix.pdfterminator.operation.csekk.layout.Rect;
import hu.briletix.pdfterminator.pdf.PdfBoxProcessor;
import hu.briletix.pdfterminator.print.RunContext;
import hu.briletix.pdfterminator.print.RunTaskContext;

import java.awt.Color;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.UUID;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.lang3.SerializationUtils;
import org.apache.log4j.Logger;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.numbertext.Numbertext;

public class CsekkOnPdf {
	
	/**
	 * Width in millimetres, added to offsetX to place the testing cross horizontally.
	 */
	public static final float FELADOVEVENY_WIDTH = 60.14f; 
	
    public static final float CSEKK_HEIGHT = 105.83f; // mm

    /**
     * Prefix of the layout's tckod that switches init and putOnPdfPage to iCsekk mode.
     */
    public static final String TC_ICSEKK = "iCsekk";
    
    /**
     * Relative directory holding the background image, resolved by FileInputStream against the
     * process working directory.
     */
    private static final String IMAGE_PATH = "images/";
    
    private final SimpleDateFormat qrCodeDateFormatter = new SimpleDateFormat("yyyy.MM.dd");
    
    private static final Logger logger = Logger.getLogger(CsekkOnPdf.class);
    
    private PDImageXObject backgroundImage;
    
    private PDDocument document;
    
    private CsekkLayoutConfig config;
    
    private QrGen qrGen;

    /**
     * Id fed into the OCR result: taken from CsekkIdGenerator, or a fixed zero in iCsekk mode.
     */
    private int nextId;

    /**
     * Like page and rect, this is written by putOnPdfPage and read by its helper methods, so it
     * only holds meaning during one call.
     */
    private PDPageContentStream cs;

    private PDPage page;

    /**
     * The config's offsetY as first seen, kept because positions 1 and 2 overwrite the config
     * value and position 0 restores it from here.
     */
    private Float offsetY;

    private Rect rect;

	private PdfBoxProcessor pdfBoxProcessor;

	private final RunTaskContext context;
	
	/**
	 * Set once in init from the tckod prefix and read throughout putOnPdfPage to choose which
	 * parts are drawn.
	 */
	private boolean iCsekk;
 
	/**
	 * Chooses the QR generator by mode: iCsekk first, otherwise structType "P1" selects the posta
	 * class and any other structType the 2048 variant, each paired with its own properties file.
	 * The whole body locks on the class, so inits of different instances run one after another.
	 */
	private void init() throws ClassNotFoundException, InstantiationException, IllegalAccessException, NoSuchMethodException, IOException {
		synchronized (CsekkOnPdf.class) {
			logger.debug("Started: init");
            iCsekk = config.getTckod().startsWith(TC_ICSEKK);
			String qrGenClassName = iCsekk ? QrGen.QR_CLASS_ICSEKK : "P1".equals(config.getStructType()) ? QrGen.QR_CLASS_POSTA : QrGen.QR_CLASS_POSTA2048;
			String qrGenPropertiesFileName = iCsekk ? "icsekkRsaQrGen.properties" : "P1".equals(config.getStructType()) ? "RsaQrGen.properties" : "RsaQrGen2048.properties";
			// A new generator is only created when none is held or the held one is of another
			// class.
			if (qrGen == null || !qrGen.getClass().getName().equals(qrGenClassName)) {
				qrGen = QrGen.getInstance(qrGenClassName, qrGenPropertiesFileName);
			}
				
			// The background is loaded once per instance and bound to this document, so every
			// position drawn afterwards reuses the same image object.
			if(Application.isPropertyTrue("csekk.background")) {
				logger.debug(String.format("Creating CSEKK image object. %s", ""));
				backgroundImage = PDImageXObject.createFromFileByContent(stream2file(new FileInputStream(IMAGE_PATH + "qrcsekk_kezi.png")), document);
			}
			
			// Fonts are prepared for this document before any drawing;
			// putDummyTextForCsekkRecognition later asks the processor for "calibri" by name.
			pdfBoxProcessor.initFonts(document);
	        logger.debug("Finished: init");
		}
      
    }

    /**
     * Fields are assigned before init runs because init reads the config, the document and the
     * processor.
     */
    public CsekkOnPdf(CsekkLayoutConfig config, PDDocument pdfDocument, RunTaskContext context) throws ClassNotFoundException, InstantiationException, IllegalAccessException, NoSuchMethodException, IOException {
        this.config = config;
        this.document = pdfDocument;
        this.context = context;
        this.pdfBoxProcessor = context.pdfBoxProcessor;
        init();
    }
    
    /**
     * Concatenates "5", the CDV.adoszamCDV value of "0" plus the six-digit padded mutato, the
     * padded mutato itself and szamlaKod, then appends CDV.computeLuhn over that whole string.
     * Example: mutato "42" is padded to "000042" and the first check runs on "0000042". %06d only
     * pads, so a mutato above 999999 keeps all its digits, and non-numeric mutato throws
     * NumberFormatException.
     */
    public static String computeBefizetoAzonosito(String mutato, String szamlaKod) {
    	mutato = String.format("%06d", Integer.parseInt(mutato));
    	String cdv = Integer.toString(CDV.adoszamCDV("0" + mutato));
    	String befizetoAzonosito = "5" + cdv + mutato + szamlaKod;

    	befizetoAzonosito += CDV.computeLuhn(befizetoAzonosito);
    	return befizetoAzonosito; 
    }

    /**
     * Position 0, 1 or 2 selects offsetY, offsetY2 or offsetY3 from the layout; any other value
     * keeps the config's current offsetY, which may be the one left by the previous call. The
     * osszeg is spelled out before drawing starts, so a value over 999999999 throws before the
     * page is touched.
     */
    public void putOnPdfPage(CsekkData csekk, PDPage page, Integer position) throws IOException, PDFTerminatorException, IllegalAccessException, InstantiationException, InvocationTargetException, NoSuchMethodException, ClassNotFoundException {
    	logger.debug(String.format("Started: putOnPdfPage, csekk position %d.", position));
    	
    	this.page = page;
    	
        if (!context.getRunContext().getRunMode().equals(RunContext.RunMode.PRINT)) {
            // outside print runs the cheque is a sample: gyartoKod 1 on a copy of the account config
        	SzamlaszamConfig szamlaszamConfig = (SzamlaszamConfig)BeanUtils.cloneBean(csekk.getSzamlaszamConfig());
        	szamlaszamConfig.setGyartoKod(1);
            csekk.setSzamlaszamConfig(szamlaszamConfig);
        }

        // A null osszeg gives an empty word form, and intValue drops any fraction before spelling.
        csekk.setOsszegBetuvel(csekk.getOsszeg() != null ? Number2Csekk(Integer.toString(csekk.getOsszeg().intValue())) : "");

        logger.debug(String.format("Creating PageContentStream. %s", ""));
        // Append mode keeps what the page already holds, so several csekks can share one page;
        // this stream is closed near the end of the method.
        cs = new PDPageContentStream(document, page, PDPageContentStream.AppendMode.APPEND, PdfBoxProcessor.COMPRESS, PdfBoxProcessor.REWRITE_CONTEXT);

        logger.debug(String.format("Drawing CSEKK image object. %s", ""));
        // Captured only on the first call, before any position has changed the config.
        if (offsetY == null)
            offsetY = config.getPositions().getOffsetY();
        if (position == 0)
        	config.getPositions().setOffsetY(offsetY);
        if (position == 1)
        	config.getPositions().setOffsetY(config.getPositions().getOffsetY2());
        if (position == 2)
        	config.getPositions().setOffsetY(config.getPositions().getOffsetY3());
        // The PDF y axis starts at the page bottom, so the image bottom is page height minus
        // (offsetY plus CSEKK_HEIGHT): with a 297 mm page and offsetY 0 that is 191.17 mm. Width
        // is fixed at 210 mm.
        if(backgroundImage != null && !iCsekk)
        	cs.drawImage(backgroundImage, 
        			convertMetric(MetricType.MM, MetricType.POINT, config.getPositions().getOffsetX()),
        			convertMetric(MetricType.MM, MetricType.POINT, config.getPositions().getPageHeightMM() - (config.getPositions().getOffsetY() + CsekkOnPdf.CSEKK_HEIGHT)),
        					convertMetric(MetricType.MM, MetricType.POINT, 210),
        							convertMetric(MetricType.MM, MetricType.POINT, CsekkOnPdf.CSEKK_HEIGHT));
        
        if(Application.isPropertyTrue("csekk.testing")){
        	drawTestingPlusSign();
        }
                
        // write content to Csekk toszelveny
        if (!iCsekk) {
	        logger.debug(String.format("Fill CSEKK toszelveny. %s", ""));
	        cs.setNonStrokingColor(PdfBoxProcessor.COLOR_VISIBLE);

	        if (config.getPrintOsszeg()) {
	            rect = moveRectToOffset(config, config.getPositions().getToszelveny().getOsszegBetuvel().getRect());
	            pdfBoxProcessor.wrapText(cs, rect, config.getPositions().getToszelveny().getOsszegBetuvel().getFont(), "*" + csekk.getOsszegBetuvel() + "*");
	        }

	        if (config.getPrintOsszeg()) {
	            rect = moveRectToOffset(config, config.getPositions().getToszelveny().getOsszeg().getRect());
	            // With a null osszeg only the six stars are printed.
	            pdfBoxProcessor.clipText(cs, rect, config.getPositions().getToszelveny().getOsszeg().getFont(), "***" + (csekk.getOsszeg() != null ? Integer.toString(csekk.getOsszeg().intValue()) : "") + "***");
	        }

	        // moveRectToOffset returns a fresh Rect, so the shifts below never alter the layout
	        // config.
	        rect = moveRectToOffset(config, config.getPositions().getToszelveny().getKozlemeny().getRect());

			// exemption name goes above the kozlemeny, which is then shifted right
	        if(csekk.getSzamlaszamConfig().getMentesseg() != Mentesseg.Modozat.JELOLES_NELKULI) {
	        	// Cloned so that lowering rectM.y by 4.23 leaves rect at the kozlemeny position.
	        	Rect rectM = SerializationUtils.clone(rect);
	        	rectM.y -= 4.23f;

	        	pdfBoxProcessor.wrapText(cs, rectM, config.getPositions().getToszelveny().getMentesseg().getFont(), csekk.getSzamlaszamConfig().getMentesseg().name());
				
	            // x grows by the same amount width shrinks, so the kozlemeny keeps its right edge.
	            rect.x += 13;
	            rect.width -= 13;
	        }

	        pdfBoxProcessor.wrapText(cs, rect, config.getPositions().getToszelveny().getKozlemeny().getFont(), csekk.getKozlemeny());

	        String postaiMegjegyzes = "";
			// Mentesseg supplies the code for the account's mentesseg mode, replacing the empty
			// default.
			postaiMegjegyzes = Mentesseg.getPostaiMegjegyzesKod(csekk.getSzamlaszamConfig().getMentesseg());

	        rect = moveRectToOffset(config, config.getPositions().getToszelveny().getPostaiMegjegyzes().getRect());
	        pdfBoxProcessor.clipText(cs, rect, config.getPositions().getToszelveny().getPostaiMegjegyzes().getFont(), postaiMegjegyzes);

	        rect = moveRectToOffset(config, config.getPositions().getToszelveny().getBefizetoAzonosito().getRect());
	        pdfBoxProcessor.clipText(cs, rect, config.getPositions().getToszelveny().getBefizetoAzonosito().getFont(), csekk.getBefAzon());

	        rect = moveRectToOffset(config, config.getPositions().getToszelveny().getSzlaTulajdonosSzamlaszam().getRect());
	        pdfBoxProcessor.clipText(cs, rect, config.getPositions().getToszelveny().getSzlaTulajdonosSzamlaszam().getFont(), csekk.getSzamlaszamConfig().getSzamlaszam());

	        rect = moveRectToOffset(config, config.getPositions().getToszelveny().getSzlaTulajdonosNev().getRect());
	        pdfBoxProcessor.wrapText(cs, rect, config.getPositions().getToszelveny().getSzlaTulajdonosNev().getFont(), csekk.getSzamlaszamConfig().getTulajdonosNev());

	        rect = moveRectToOffset(config, config.getPositions().getToszelveny().getSzlaTulajdonosSzamlaNev().getRect());
	        pdfBoxProcessor.wrapText(cs, rect, config.getPositions().getToszelveny().getSzlaTulajdonosSzamlaNev().getFont(), csekk.getSzamlaszamConfig().getSzamlaNev());

	        cs.setNonStrokingColor(PdfBoxProcessor.COLOR_VISIBLE);

	        rect = moveRectToOffset(config, config.getPositions().getToszelveny().getBefizetoNev().getRect());
	        pdfBoxProcessor.clipText(cs, rect, config.getPositions().getToszelveny().getBefizetoNev().getFont(), csekk.getBefNev());

	        rect = moveRectToOffset(config, config.getPositions().getToszelveny().getBefizetoTelepules().getRect());
	        pdfBoxProcessor.clipText(cs, rect, config.getPositions().getToszelveny().getBefizetoTelepules().getFont(), csekk.getBefTelepules());

	        rect = moveRectToOffset(config, config.getPositions().getToszelveny().getBefizetoCim().getRect());
	        pdfBoxProcessor.clipText(cs, rect, config.getPositions().getToszelveny().getBefizetoCim().getFont(), csekk.getBefCim());

	        rect = moveRectToOffset(config, config.getPositions().getToszelveny().getBefizetoIrsz().getRect());
	        pdfBoxProcessor.clipText(cs, rect, config.getPositions().getToszelveny().getBefizetoIrsz().getFont(), csekk.getBefIrsz());
        }
        
        // Stays null when neither OCR printing nor iCsekk mode applies, and is then passed as null
        // to createQrImage.
        CDV.OcrResult ocrResult = null;

        if (config.getPrintOcr() || iCsekk) {
        	// Outside iCsekk the sequence number comes from CsekkIdGenerator, keyed by gyartoKod,
        	// tcKod and szamlaszam narrowed to shorts.
        	nextId = iCsekk ? 0 : CsekkIdGenerator.getInstance().getNextId(csekk.getSzamlaszamConfig().getGyartoKod().shortValue(), csekk.getTcKodInt().shortValue(), csekk.getSzamlaszamConfig().getSzamlaszam());

            // A null osszeg is encoded as "0" here.
            ocrResult = CDV.createOcrResult(nextId, csekk.getSzamlaszamConfig().getGyartoKod().shortValue(), csekk.getTcKodInt().shortValue(), csekk.getSzamlaszamConfig().getOutputKod().shortValue(),
                    csekk.getSzamlaszamConfig().getSzamlaszam(), csekk.getBefAzon(), Integer.toString(csekk.getOsszeg() != null ? csekk.getOsszeg().intValue() : 0));
            if(!iCsekk) {
	            // write ocr content to toszelveny
	            rect = moveRectToOffset(config, config.getPositions().getToszelveny().getOcrLine1().getRect());
	            pdfBoxProcessor.clipText(cs, rect, config.getPositions().getToszelveny().getOcrLine1().getFont(), ocrResult.felso);
	
	            rect = moveRectToOffset(config, config.getPositions().getToszelveny().getOcrLine2().getRect());
	            pdfBoxProcessor.clipText(cs, rect, config.getPositions().getToszelveny().getOcrLine2().getFont(), ocrResult.also);
            }
        }

        // write qr code to toszelveny
        if(config.getPrintQrCode() || iCsekk) {
            try {
            	logger.debug(String.format("Generating QRCode image. %s", ""));
                // Each call hands the generator a new random UUID alongside the OCR result and
                // csekk data.
                String qrCodeB64 = qrGen.createQrImage(UUID.randomUUID().toString(), ocrResult, csekk);
                logger.trace(String.format("Base64 image content: %s", qrCodeB64));
                
                // The generator returns Base64; the decoded bytes go to PDFBox, which detects the
                // image format from the content.
                PDImageXObject qrImage = PDImageXObject.createFromByteArray(document, Base64.getDecoder().decode(qrCodeB64), "");
                
                logger.debug(String.format("Draw image. %s", ""));
                // Same transform as moveRectToOffset, done inline, with the rect's lineHeight used
                // as the image height.
                cs.drawImage(qrImage, convertMetric(MetricType.MM, MetricType.POINT, config.getPositions().getToszelveny().getQrCode().getRect().x + config.getPositions().getOffsetX() + config.getPositions().getPaddingX()),
                        convertMetric(MetricType.MM, MetricType.POINT, config.getPositions().getPageHeightMM() - (config.getPositions().getOffsetY() + config.getPositions().getPaddingY() + config.getPositions().getToszelveny().getQrCode().getRect().y)),
                        convertMetric(MetricType.MM, MetricType.POINT, config.getPositions().getToszelveny().getQrCode().getRect().width),
                        convertMetric(MetricType.MM, MetricType.POINT, config.getPositions().getToszelveny().getQrCode().getRect().lineHeight));
                
            } catch (Exception ex) {
                // Any failure is logged and swallowed, so the rest of the page is still drawn
                // without a QR code.
                logger.error(ex, ex);
            }
        }

        // write content to Csekk feladovevny
        if (!iCsekk) {
	        logger.debug(String.format("Fill CSEKK feladovevny. %s", ""));
	        
	        if (config.getPrintOsszeg()) {
	            rect = moveRectToOffset(config, config.getPositions().getFeladoVeveny().getOsszeg().getRect());
	            pdfBoxProcessor.clipText(cs, rect, config.getPositions().getFeladoVeveny().getOsszeg().getFont(), "***" + (csekk.getOsszeg() != null ? Integer.toString(csekk.getOsszeg().intValue()) : "") + "***");

	            rect = moveRectToOffset(config, config.getPositions().getFeladoVeveny().getOsszegBetuvel().getRect());
	            pdfBoxProcessor.wrapText(cs, rect, config.getPositions().getFeladoVeveny().getOsszegBetuvel().getFont(), "*" + csekk.getOsszegBetuvel() + "*");
	        }

	        rect = moveRectToOffset(config, config.getPositions().getFeladoVeveny().getJogcim().getRect());
	        pdfBoxProcessor.wrapText(cs, rect, config.getPositions().getFeladoVeveny().getJogcim().getFont(), csekk.getJogcim());

	        rect = moveRectToOffset(config, config.getPositions().getFeladoVeveny().getBefizetoNev().getRect());
	        pdfBoxProcessor.clipText(cs, rect, config.getPositions().getFeladoVeveny().getBefizetoNev().getFont(), csekk.getBefNev());

	        rect = moveRectToOffset(config, config.getPositions().getFeladoVeveny().getBefizetoTelepules().getRect());
	        pdfBoxProcessor.clipText(cs, rect, config.getPositions().getFeladoVeveny().getBefizetoTelepules().getFont(), csekk.getBefTelepules());

	        rect = moveRectToOffset(config, config.getPositions().getFeladoVeveny().getBefizetoCim().getRect());
	        pdfBoxProcessor.clipText(cs, rect, config.getPositions().getFeladoVeveny().getBefizetoCim().getFont(), csekk.getBefCim());

	        rect = moveRectToOffset(config, config.getPositions().getFeladoVeveny().getBefizetoIrsz().getRect());
	        pdfBoxProcessor.clipText(cs, rect, config.getPositions().getFeladoVeveny().getBefizetoIrsz().getFont(), csekk.getBefIrsz());

	        rect = moveRectToOffset(config, config.getPositions().getFeladoVeveny().getSzlaTulajdonosSzamlaszam().getRect());
	        pdfBoxProcessor.clipText(cs, rect, config.getPositions().getFeladoVeveny().getSzlaTulajdonosSzamlaszam().getFont(), csekk.getSzamlaszamConfig().getSzamlaszam());

	        rect = moveRectToOffset(config, config.getPositions().getFeladoVeveny().getSzlaTulajdonosNev().getRect());
	        pdfBoxProcessor.wrapText(cs, rect, config.getPositions().getFeladoVeveny().getSzlaTulajdonosNev().getFont(), csekk.getSzamlaszamConfig().getTulajdonosNev());

	        rect = moveRectToOffset(config, config.getPositions().getFeladoVeveny().getSzlaTulajdonosSzamlaNev().getRect());
	        pdfBoxProcessor.wrapText(cs, rect, config.getPositions().getFeladoVeveny().getSzlaTulajdonosSzamlaNev().getFont(), csekk.getSzamlaszamConfig().getSzamlaNev());

	        // ha minta allitsunk elo rajta
	        if (csekk.getSzamlaszamConfig().getGyartoKod().equals(0) || csekk.getSzamlaszamConfig().getGyartoKod().equals(1)) {
	            cs.beginText();
	            cs.setNonStrokingColor(Color.LIGHT_GRAY);
	            cs.moveTextPositionByAmount(36, 36);
	            cs.setTextRotation(45, 72, 72);
	            cs.drawString("Minta Dokumentum");
	            cs.endText();
	        }

	        if (config.getPrintOcr()) {
	            // write ocr content to feladovevny
	            rect = moveRectToOffset(config, config.getPositions().getFeladoVeveny().getOcrLine().getRect());
	            // ocrResult is non-null here: this branch only runs outside iCsekk mode, where
	            // printOcr true already built it above.
	            pdfBoxProcessor.clipText(cs, rect, config.getPositions().getFeladoVeveny().getOcrLine().getFont(), ocrResult.fv);
	        }
        }

        // The main stream is closed first because the marker method opens a second appending
        // stream on the same page.
        this.cs.close();
        putDummyTextForCsekkRecognition(position);

        logger.debug(String.format("Finished: putOnPdfPage. %s", ""));
    }

	/**
	 * Writes "CSEKK_POSITION_" plus the position at x 0 and 45 mm below the csekk's top edge,
	 * using PdfBoxProcessor.COLOR_INVISIBLE; the color is switched back to COLOR_VISIBLE before
	 * the text block ends.
	 */
	private void putDummyTextForCsekkRecognition(Integer position) throws IOException {
        cs = new PDPageContentStream(document, page, PDPageContentStream.AppendMode.APPEND, PdfBoxProcessor.COMPRESS, PdfBoxProcessor.REWRITE_CONTEXT);

        cs.beginText();
        cs.setFont(pdfBoxProcessor.getFont("calibri"), 12);
        cs.setNonStrokingColor(PdfBoxProcessor.COLOR_INVISIBLE);
        cs.moveTextPositionByAmount(0, convertMetric(MetricType.MM, MetricType.POINT, getOffsetY() - 45));
        cs.drawString("CSEKK_POSITION_" + position.toString());
        cs.setNonStrokingColor(PdfBoxProcessor.COLOR_VISIBLE);
        cs.endText();
        
        cs.close();
	}

    /**
     * Spells an integer string in words through Numbertext with the hu_HU locale, then adjusts the
     * wording with an "egy" prefix on scale words, a "két" replacement and an upper-case first
     * letter.
     */
    public static String Number2Csekk(String number) throws PDFTerminatorException {
        // Input must parse as an int; values above 999999999 raise PDFTerminatorException and
        // non-numeric text raises NumberFormatException.
        if(Integer.parseInt(number) > 999999999)
            throw new PDFTerminatorException(String.format("%s bigger than 9,999,999", number));

        String res = Numbertext.numbertext(number, "hu_HU");

        String[] scaleWords = new String[] { "száz", "ezer", "millió", "milliárd" };

        // map 'száz' and 'ezer' to 'egyszáz', 'egyezer' hungarian grammar

        for (int i = 0; i < scaleWords.length; i++) {
            // Once a prefix is added the text starts with "egy", so at most one scale word gets it
            // here.
            if (res.startsWith(scaleWords[i]))
                res = "egy" + res;
        }

        for (int i = 0; i < scaleWords.length; i++) {
            // Scale words after a hyphen get the prefix as well, so "-ezer" becomes "-egyezer".
            if (res.contains("-" + scaleWords[i]))
                res = res.replace("-" + scaleWords[i], "-" + "egy" + scaleWords[i]);
        }

        // Every occurrence of "két" is replaced, wherever it stands in the text.
        res = res.replace("két", "kettő");

        // Needs a non-empty result, since substring(0, 1) is taken unconditionally.
        res = res.substring(0, 1).toUpperCase() + res.substring(1);

        return res;
    }

    /**
     * Top edge of the current csekk measured from the page bottom in mm, e.g. 297 - 100 = 197; it
     * reflects the offsetY set by the latest putOnPdfPage.
     */
    public Float getOffsetY() {
        return config.getPositions().getPageHeightMM() - config.getPositions().getOffsetY();
    }

    /**
     * Draws a 5 mm cross centred FELADOVEVENY_WIDTH mm right of offsetX on the csekk's top edge,
     * using the stream opened by putOnPdfPage.
     */
    private void drawTestingPlusSign() throws IOException {
        cs.drawLine(convertMetric(MetricType.MM, MetricType.POINT, config.getPositions().getOffsetX() + FELADOVEVENY_WIDTH - 2.5f),
                convertMetric(MetricType.MM, MetricType.POINT, getOffsetY() + 0),
                convertMetric(MetricType.MM, MetricType.POINT, config.getPositions().getOffsetX() + FELADOVEVENY_WIDTH + 2.5f),
                convertMetric(MetricType.MM, MetricType.POINT, getOffsetY() + 0));

        cs.drawLine(convertMetric(MetricType.MM, MetricType.POINT, config.getPositions().getOffsetX() + FELADOVEVENY_WIDTH),
                convertMetric(MetricType.MM, MetricType.POINT, getOffsetY() + 0 - 2.5f),
                convertMetric(MetricType.MM, MetricType.POINT, config.getPositions().getOffsetX() + FELADOVEVENY_WIDTH),
                convertMetric(MetricType.MM, MetricType.POINT, getOffsetY() + 0 + 2.5f));
    }

    /**
     * Builds a new Rect in page coordinates, so layout rects stay as configured and can be reused
     * for every position. Example: offsetY 100, paddingY 5 and rect.y 20 on a 297 mm page give y =
     * 297 - 125 = 172; width, lineCount and lineHeight are copied unchanged.
     */
    private Rect moveRectToOffset(CsekkLayoutConfig config, Rect rect) {
        Rect r = new Rect(0f, 0f, rect.width, rect.lineCount, rect.lineHeight);

        r.x = config.getPositions().getOffsetX() + config.getPositions().getPaddingX() + rect.x;
        r.y = config.getPositions().getPageHeightMM() - (config.getPositions().getOffsetY() + config.getPositions().getPaddingY() + rect.y);

        return r;
    }
}
