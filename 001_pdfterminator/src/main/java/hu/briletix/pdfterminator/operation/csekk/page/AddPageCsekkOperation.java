/*
 * Adds a payment slip for each document page that passes the amount check, filling it with values
 * cut from the page text or from data fields. operate reads the page text twice, plain and sorted,
 * and builds a CsekkData by calling getCsekkDataValue once per slip field, each time with a key
 * that names a Field, Pattern and Replacement triple in Config. Pages whose amount is under the
 * configured minimum get no slip. Depending on OnPage, the slip is drawn on the current page or on
 * a new A4 page, which is added to both the PDF and the page control list. lastSlips is shared
 * across the calls for one operation instance, so that slip pages appended at the end are skipped
 * when the page walk reaches them.
 */
package hu.briletix.pdfterminator.operation.csekk.page;

import hu.briletix.pdfterminator.application.Application;
import hu.briletix.pdfterminator.application.RunStage;
import hu.briletix.pdfterminator.exception.PDFTerminatorException;
import hu.briletix.pdfterminator.gui.datamodel.DocumentTableModel;
import hu.briletix.pdfterminator.operation.Operation;
import hu.briletix.pdfterminator.operation.SetupContext;
import hu.briletix.pdfterminator.operation.WrongConfigNameException;
import hu.briletix.pdfterminator.operation.csekk.CDV;
import hu.briletix.pdfterminator.operation.csekk.CsekkData;
import hu.briletix.pdfterminator.operation.csekk.CsekkOnPdf;
import hu.briletix.pdfterminator.operation.csekk.config.SzamlaszamConfig;
import hu.briletix.pdfterminator.operation.csekk.layout.CsekkLayoutConfig;
import hu.briletix.pdfterminator.print.PageControl;
import hu.briletix.pdfterminator.print.RunTaskContext;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

import org.apache.commons.lang3.SerializationUtils;
import org.apache.log4j.Logger;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;

public class AddPageCsekkOperation extends Operation {

	private static final Logger logger = Logger.getLogger(AddPageCsekkOperation.class.getName());

	/** The page controls of the slips put last: the page walk reaches them too, and they get no slip. */
	private final Set<PageControl> lastSlips = Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<>()));

	public AddPageCsekkOperation() {
		super("csekk hozzáadása (oldalankénti)", "d40223ff-a567-4009-8a82-d8d370baf9bc", new File("confs/operations/csekk/csekk.page.config.xml"), Config.class);
		// The run stage is per document page, which matches operate's use of
		// context.currentPageIndex.
		setRunStage(RunStage.ON_DOCUMENT_PAGE);
	}

	@Override
	public void operate(RunTaskContext context) throws WrongConfigNameException, PDFTerminatorException {
		// The set is weak-keyed, so a page control dropped elsewhere does not stay in it. The set
		// is synchronized for calls from more than one thread.
		if (lastSlips.contains(context.currentPageControl)) {
			return;
		}
		SzamlaszamConfig szamlaszamConfig;
		// Both texts start as "", so a failed extraction leaves empty text rather than null.
		String currentPageContentSorted, currentPageContent = currentPageContentSorted = "";
		PDDocument pdfDocument = context.pdfBoxProcessor.getDocument();
		PDPage page = pdfDocument.getPage(context.currentPageIndex);
		
		try {
			// currentPageIndex is zero-based for getPage, and extraction is called with index + 1;
			// index 0 asks for page 1.
			currentPageContent = context.pdfBoxProcessor.extractPageContent(context.currentPageIndex + 1);
			currentPageContentSorted = context.pdfBoxProcessor.extractPageContent(context.currentPageIndex + 1, true);
		} catch (IOException ex) {
			logger.error(ex);
		}

		CsekkData csekkData = new CsekkData();

		DocumentTableModel.getCurrentInstance().getDs();

		Config config = (Config) context.currentCriteria.getOperationConfig();
		CsekkLayoutConfig csekkLayout = CsekkLayoutConfig.getConfig(config.getCsekkLayoutConfigName());

		csekkData.setTcKod(CsekkData.TCKod.valueOf(csekkLayout.getTckod()));

		// Dots and spaces are stripped before parsing, so "12 345" becomes 12345.0 and "1.500"
		// becomes 1500.0.
		Float osszeg = Float.parseFloat(getCsekkDataValue("Fizetendo", context, currentPageContent, currentPageContentSorted).replace(".", "").replace(" ", ""));

		// This returns before any CsekkOnPdf is built or any page is inserted, so a skipped page
		// leaves the document unchanged.
		if (osszeg < config.getMinValue()) {
			logger.debug(String.format("Csekk value too small: %f. Limit is: %f", osszeg, config.getMinValue()));
			return;
		}

		CsekkOnPdf csekk;
		try {
			csekk = new CsekkOnPdf(csekkLayout, pdfDocument, context);
		} catch (Exception ex) {
			throw new PDFTerminatorException(ex.toString(), ex);
		}

		csekkData.setOsszeg(osszeg);

		String befizetoAzonosito = getCsekkDataValue("Befazon", context, currentPageContent, currentPageContentSorted);

		if (config.getAddLuhnToBefazon()) {
			// The Luhn check digit is appended to the extracted identifier before it is stored.
			befizetoAzonosito += CDV.computeLuhn(befizetoAzonosito);
		}

		csekkData.setBefAzon(befizetoAzonosito);

		csekkData.setKozlemeny(getCsekkDataValue("Kozlemeny", context, currentPageContent, currentPageContentSorted));

		try {
			// If no config has the configured name, findFirst().get() throws, and the page fails
			// with a message naming the missing config.
			csekkData.setSzamlaszamConfig(SzamlaszamConfig.getSzamlaszamCondfigList().stream().filter(c -> c.getName().equals(config.getSzamlaszamConfigName())).findFirst().get());
		} catch (Exception ex) {
			throw new PDFTerminatorException(String.format("A számlaszám config: \"%s\", nem található!", config.getSzamlaszamConfigName()), ex);
		}

		// Number
		try {
			String szamlaszam = getCsekkDataValue("Bszsz", context, currentPageContent, currentPageContentSorted);
			// A config found by the account number replaces the named one. If that lookup throws,
			// the named one stays.
			szamlaszamConfig = SzamlaszamConfig.getConfigBySzamlaszam(szamlaszam);
			csekkData.setSzamlaszamConfig(szamlaszamConfig);
		} catch (Exception ex) {
		}

		// The page's account name and owner go on a copy, so the shared config keeps its own.
		csekkData.setSzamlaszamConfig(SerializationUtils.clone(csekkData.getSzamlaszamConfig()));
		// Name
		try {
			String szamlanev = getCsekkDataValue("Szlanev", context, currentPageContent, currentPageContentSorted);
			csekkData.getSzamlaszamConfig().setSzamlaNev(szamlanev);
		} catch (Exception ex) {
		}

		// Owner
		try {
			String szamlatulajdonos = getCsekkDataValue("Szlatul", context, currentPageContent, currentPageContentSorted);
			csekkData.getSzamlaszamConfig().setTulajdonosNev(szamlatulajdonos);
		} catch (Exception ex) {
		}

		// Azonosito
		try {
			String szamlaAzonosito = getCsekkDataValue("Azonosito", context, currentPageContent, currentPageContentSorted);
			csekkData.setSzamlaAzonosito(szamlaAzonosito);
		} catch (Exception ex) {
			csekkData.setSzamlaAzonosito("");
		}

		// Kelte
		try {
			csekkData.setSzamlaKelte(getCsekkDataValue("Kelte", context, currentPageContent, currentPageContentSorted));
		} catch (Exception ex) {
			csekkData.setSzamlaKelte("");
		}

		// Befizetés határideje
		try {
			csekkData.setBefizHatIdo(getCsekkDataValue("Fizhat", context, currentPageContent, currentPageContentSorted));
		} catch (Exception ex) {
			csekkData.setBefizHatIdo("");
		}

		try {
			// Unlike the optional fields above, a failure in any of these five fields aborts the
			// page with a PDFTerminatorException.
			csekkData.setBefNev(getCsekkDataValue("Bn", context, currentPageContent, currentPageContentSorted));
			csekkData.setBefTelepules(getCsekkDataValue("Bt", context, currentPageContent, currentPageContentSorted));
			csekkData.setBefCim(getCsekkDataValue("Bc", context, currentPageContent, currentPageContentSorted));
			csekkData.setBefIrsz(getCsekkDataValue("Bi", context, currentPageContent, currentPageContentSorted));
			csekkData.setJogcim(getCsekkDataValue("Jogcim", context, currentPageContent, currentPageContentSorted));
		} catch (Exception ex) {
			throw new PDFTerminatorException(ex.getMessage(), ex);
		}

		// For BEFORE, the control and the PDF page both go in at the current index. For example,
		// at index 1 the source page moves to 2, and the increment keeps the index on it. For
		// LAST, the new control is recorded in lastSlips so that operate returns at once when the
		// walk reaches the appended page.
		if (config.getOnPage() != Config.OnPage.CURRENT) {
			PDPage newPage = new PDPage(PDRectangle.A4);
			PageControl newPageControl = new PageControl();

			switch (config.getOnPage()) {

				case BEFORE:
					context.documentPrintControl.getPageControllList().add(context.currentPageIndex, newPageControl);
					context.pdfBoxProcessor.getDocument().getPages().insertBefore(newPage, page);
					context.currentPageIndex++;
					break;
				case AFTER:
					context.documentPrintControl.getPageControllList().add(context.currentPageIndex + 1, newPageControl);
					context.pdfBoxProcessor.getDocument().getPages().insertAfter(newPage, page);
					// The page walk goes on after the inserted page, as with BEFORE and FIRST.
					context.currentPageIndex++;
					break;
				case FIRST:
					// The control goes in at index 0, as the PDF page does, so every page keeps its control.
					context.documentPrintControl.getPageControllList().add(0, newPageControl);
					context.pdfBoxProcessor.getDocument().getPages().insertBefore(newPage, context.pdfBoxProcessor.getDocument().getPages().get(0));
					context.currentPageIndex++;
					break;
				case LAST:
					context.documentPrintControl.getPageControllList().add(newPageControl);
					context.pdfBoxProcessor.getDocument().getPages().add(newPage);
					lastSlips.add(newPageControl);
					break;
				default:
					break;
			}

			// From here on, the slip is drawn on the inserted page instead of the source page.
			page = newPage;
		}


		try {
			csekk.putOnPdfPage(csekkData, page, 0);
			// The reload uses the folder that holds the job's data XML, after environment
			// variables and VM properties in its path have been expanded.
			context.pdfBoxProcessor.dummyReload(new File(Application.expandEnvVarsAndVMProps(context.jobConfigDocument.getDataXml())).getParentFile());
		} catch (Exception ex) {
			throw new PDFTerminatorException(ex.getMessage(), ex);
		}
	}

	@Override
	public List<String> getSelectableValueList() {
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

		return configDialog.result;
	}

	/**
	 * Builds getter names from the key, so "Fizetendo" calls getFizetendoField,
	 * getFizetendoPattern and getFizetendoReplacement on the current Config. With a non-empty
	 * pattern, the source text is chosen by field name: the two system names give the page text,
	 * and any other name is read from the data source. Then every match in that text is replaced,
	 * so data "A-12" with pattern "-" and replacement "" gives "A12". With an empty or null
	 * pattern, the replacement is returned as a fixed value, or "" if it too is null. Reflection
	 * failures are logged, and null is returned.
	 */
	public String getCsekkDataValue(String key, RunTaskContext context, String currentPageContent, String currentPageContentSorted) {
		String result = null;
		try {
			Config config = (Config) context.currentCriteria.getOperationConfig();
			Method getterField = config.getClass().getMethod("get" + key + "Field");
			Method getterPattern = config.getClass().getMethod("get" + key + "Pattern");
			Method getterReplacement = config.getClass().getMethod("get" + key + "Replacement");

			String fieldName = (String) getterField.invoke(config);
			String pattern = (String) getterPattern.invoke(config);
			String replacement = (String) getterReplacement.invoke(config);

			if ((pattern != null) && !pattern.equals("")) {
				String data;

				if (fieldName.equals("system.field.documentContent")) {
					data = currentPageContent;
				} else if (fieldName.equals("system.field.documentContentSorted")) {
					data = currentPageContentSorted;
				} else {
					data = context.ds.getFieldByName(context.dd, fieldName).getAsString();
				}

				result = data.replaceAll(pattern, replacement);
			} else {
				if (replacement == null) {
					replacement = "";
				}

				result = replacement;
			}

		} catch (NoSuchMethodException | SecurityException | IllegalAccessException | IllegalArgumentException | InvocationTargetException ex) {
			Logger.getLogger(Config.class.getName()).error(ex);
		}

		return result;
	}
}
