/*
 * Builds the quoted, semicolon-separated data line that goes into a check's QR code and turns it
 * into a base64 image through an external generator class. RsaQrGenWrapper loads that class by
 * name through Application.getUcl() and calls its three methods by reflection. Crypto is set up
 * once, when a QrGen is built. getInstance keeps one QrGen per supported class name. createQrImage
 * picks one of three line layouts by that class name, encrypts the line, renders the image and
 * appends both to rw/qrgen.log.
 */
package hu.briletix.pdfterminator.operation.csekk;

import hu.briletix.pdfterminator.application.Application;
import hu.briletix.pdfterminator.operation.csekk.layout.Mentesseg;

import java.io.File;
import java.io.PrintWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

/**
 * Szolgáltató osztály a QR kód generáló függvények használatához
 */
public class QrGen {
	/**
	 * createQrImage normalises dates to this form. QRCODE_REGEXP checks only the digit shape, e.g.
	 * 1234.56.78, not whether the date is valid.
	 */
	public final static String QRCODE_DATE_FORMAT = "yyyy.MM.dd";
	/**
	 * Used by the 2048 layout. Reformatting a yyyy.MM.dd value into it drops the century digits.
	 */
	public final static String QRCODE2048_DATE_FORMAT = "yyMMdd";
	public final static String QRCODE_REGEXP = "\\d{4}\\.\\d{2}\\.\\d{2}";

	/**
	 * Each of these names selects both the class to load and the CSV layout in createQrImage.
	 */
	public static final String QR_CLASS_ICSEKK = "hu.icsekk.rsaqrgen.RsaQrGen";
	public static final String QR_CLASS_POSTA = "hu.posta.rsaqrgen.RsaQrGen";
	public static final String QR_CLASS_POSTA2048 = "hu.posta.rsaqrgen2048.RsaQrGen";
	public final static String QR_LOG_FILE_NAME = "rw/qrgen.log";


	/**
	 * Külsõ QR osztály elérése reflection felhasználásával
	 */
	private class RsaQrGenWrapper {
		// QR interface osztály típusa
		private final Class rsaQrGenClass;
		// interface class példány
		private final Object instance;
		// init crypto
		private final Method rsaQRInitCrypto;
		// encrypt csv
		private final Method rsaQREncryptCsvInvoice;
		// create img
		private final Method rsaQRCreateImgBase64;

		/**
		 * The loaded class needs a public no-argument constructor and public methods with these
		 * names, each taking one String. Otherwise the reflective exception propagates and no
		 * instance is built.
		 */
		public RsaQrGenWrapper(String className) throws ClassNotFoundException, InstantiationException, IllegalAccessException, NoSuchMethodException, MalformedURLException {
			rsaQrGenClass = Application.getUcl().loadClass(className);
			instance = this.rsaQrGenClass.newInstance();
			rsaQRInitCrypto = this.rsaQrGenClass.getMethod("rsaQRInitCrypto", new Class[] { String.class });
			rsaQREncryptCsvInvoice = this.rsaQrGenClass.getMethod("rsaQREncryptCsvInvoice", new Class[] { String.class });
			rsaQRCreateImgBase64 = this.rsaQrGenClass.getMethod("rsaQRCreateImgBase64", new Class[] { String.class });
		}

		/**
		 * Szinkronizált hívás a külső generátor felé.
		 */
		public synchronized String rsaQRInitCrypto(String confFileName) {
			// Reflection failures, including exceptions thrown inside the generator, are logged
			// and turned into a null result here and in the two methods below.
			String result = null;
			try {
				result = (String) rsaQRInitCrypto.invoke(instance, confFileName);
			} catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException ex) {
				Logger.getLogger(getClass().getName()).error(ex, ex);
			}
			return result;
		}

		/**
		 * Szinkronizált hívás a külső generátor felé.
		 */
		public synchronized String rsaQREncryptCsvInvoice(String csv) {
			String result = null;
			try {
				result = (String) rsaQREncryptCsvInvoice.invoke(instance, csv);
			} catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException ex) {
				Logger.getLogger(getClass().getName()).error(ex, ex);
			}
			return result;
		}

		/**
		 * Szinkronizált hívás a külső generátor felé.
		 */
		public synchronized String rsaQRCreateImgBase64(String encryptedCsv) {
			String result = null;
			try {
				result = (String) rsaQRCreateImgBase64.invoke(instance, encryptedCsv);
			} catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException ex) {
				Logger.getLogger(getClass().getName()).error(ex, ex);
			}
			return result;
		}

		public Class getRsaQrGenClass() {
			return this.rsaQrGenClass;
		}
	}


	private final Logger logger = Logger.getLogger(QrGen.class);

	private GetNextIdActionIntf nextIdAction;

	/*
	Osztály példányosítása a minden QR kódhoz, amelyet használni szeretnénk.
	Kijelöli, hogy melyik QR osztály célkulcsfájlját szeretnénk betölteni
	 */
	private final RsaQrGenWrapper rsaQrGen;

	/**
	 * SimpleDateFormat is not thread-safe. createQrImage is synchronized on the instance, which
	 * serialises use of both formatters.
	 */
	private final SimpleDateFormat qrCodeDateFormatter = new SimpleDateFormat(QRCODE_DATE_FORMAT);
	private final SimpleDateFormat qrCode2048DateFormatter = new SimpleDateFormat(QRCODE2048_DATE_FORMAT);

	/**
	 * One lazily created instance per generator class, shared by every caller.
	 */
	private static QrGen qrICsekk;
	private static QrGen qrPosta;
	private static QrGen qrPosta2048;

	/**
	 * QR generátor
	 */
	private QrGen(String confFileName, String className) throws ClassNotFoundException, InstantiationException, IllegalAccessException, NoSuchMethodException, MalformedURLException {
		rsaQrGen = new RsaQrGenWrapper(className);
		rsaQrGen.rsaQRInitCrypto(confFileName);
	}

	/**
	 * confFileName only matters on the first call for a class name. Later calls return the cached
	 * instance whatever file they pass. A name other than the three constants returns null.
	 */
	public static QrGen getInstance(String qrClassName, String confFileName) throws ClassNotFoundException, InstantiationException, IllegalAccessException, NoSuchMethodException, MalformedURLException {
		QrGen result = null;
		switch(qrClassName) {
			case QR_CLASS_ICSEKK:
				if(qrICsekk == null) {
					qrICsekk = new QrGen(confFileName, QR_CLASS_ICSEKK);
				}
				result = qrICsekk;
				break;
			case QR_CLASS_POSTA:
				if(qrPosta == null) {
					qrPosta = new QrGen(confFileName, QR_CLASS_POSTA);
				}
				result = qrPosta;
				break;
			case QR_CLASS_POSTA2048:
				if(qrPosta2048 == null) {
					qrPosta2048 = new QrGen(confFileName, QR_CLASS_POSTA2048);
				}
				result = qrPosta2048;
				break;
		}
		return result;
	}

	/**
	 * Tetel egyedi azonositoja alapjan kiollitja a csv QR kodot
	 */
	public synchronized String createQrImage(String tetelAzonosito, CDV.OcrResult ocrResult, CsekkData csekkData) throws Exception {
		String base64QrImage = "";
		// ha nincs QR generátor példány, nem hoz létre a szoftver QRkódot
		if(rsaQrGen != null) {
			// For tc code 51, an empty invoice date is set to today in yyyy.MM.dd form. The value
			// is written into csekkData, so the caller sees it.
			if(StringUtils.isEmpty(csekkData.getSzamlaKelte()) && csekkData.getTcKodInt().equals(51)) {
				csekkData.setSzamlaKelte(qrCodeDateFormatter.format(new Date()));
			}

			String befizHatIdo = csekkData.getBefizHatIdo();
			// Joins year, month and day with dots and drops separators after them, so 1234/56/78
			// or 1234-56-78 becomes 1234.56.78. The class [. -/] is a range from space to slash,
			// so any character in that range counts as a separator. Text without a 4-2-2 digit
			// shape is left unchanged.
			befizHatIdo = befizHatIdo.replaceAll("(\\d{4})[\\. -/]*(\\d{2})[\\. -/]*(\\d{2})[\\. -/]*", "$1.$2.$3");

			// Null or empty fields become "" so the trims and concatenations below never meet
			// null.
			if(StringUtils.isEmpty(ocrResult.befazon)) {
				ocrResult.befazon = "";
			}
			if(StringUtils.isEmpty(csekkData.getSzamlaAzonosito())) {
				csekkData.setSzamlaAzonosito("");
			}
			if(StringUtils.isEmpty(csekkData.getKozlemeny())) {
				csekkData.setKozlemeny("");
			}

			String csv = "";
			// getInstance only builds instances for the three constants, and the loaded class has
			// that exact name, so exactly one branch runs.
			switch(rsaQrGen.getRsaQrGenClass().getName()) {
				case QR_CLASS_ICSEKK:
					// Fourteen fields in this order: item id, P1, invoice id cut to 20 characters,
					// invoice date, and the deadline (today if it is not in yyyy.MM.dd form). Then
					// payment id, amount, 348 and the account. Then fixed tc code, manufacturer
					// code, serial and output code, and last the note cut to 40 characters.
					csv = "\"" + tetelAzonosito + "\";\"P1\";\"" + (
							csekkData.getSzamlaAzonosito().trim().length() > 20
									? csekkData.getSzamlaAzonosito().trim().substring(0, 20)
									: csekkData.getSzamlaAzonosito().trim()) + "\";\"" + csekkData.getSzamlaKelte() + "\";\"" + (
							!befizHatIdo.matches(QRCODE_REGEXP)
									? qrCodeDateFormatter.format(new Date())
									: befizHatIdo) + "\";\"" + ocrResult.befazon + "\";\"" + ocrResult.osszeg + "\";\"348\";\"" + ocrResult.szamlaszam + "\";\"51\";\"000\";\"00000000\";\"31\";\"" + (
							csekkData.getKozlemeny().trim().length() > 40
									? csekkData.getKozlemeny().trim().substring(0, 40)
									: csekkData.getKozlemeny().trim()) + "\"";
					break;
				case QR_CLASS_POSTA:
					// Same layout as the ICSEKK branch, except that the tc code, manufacturer
					// code, serial and output code come from the data instead of fixed values.
					csv = "\"" + tetelAzonosito + "\";\"P1\";\"" + (
							csekkData.getSzamlaAzonosito().trim().length() > 20
									? csekkData.getSzamlaAzonosito().trim().substring(0, 20)
									: csekkData.getSzamlaAzonosito().trim()) + "\";\"" + csekkData.getSzamlaKelte() + "\";\"" + (
							!befizHatIdo.matches(QRCODE_REGEXP)
									? qrCodeDateFormatter.format(new Date())
									: befizHatIdo) + "\";\"" + ocrResult.befazon + "\";\"" + ocrResult.osszeg + "\";\"348\";\"" + ocrResult.szamlaszam + "\";\"" + csekkData.getTcKodInt().toString() + "\";\"" + ocrResult.gyartokod + "\";\"" + ocrResult.sorszam + "\";\"" + csekkData.getSzamlaszamConfig().getOutputKod().toString() + "\";\"" + (
							csekkData.getKozlemeny().trim().length() > 40
									? csekkData.getKozlemeny().trim().substring(0, 40)
									: csekkData.getKozlemeny().trim()) + "\"";
					break;
				case QR_CLASS_POSTA2048:
					// The exemption code is 0 for M, 2 for FM, and 4 for anything else, null
					// included.
					String mentesseg = Mentesseg.Modozat.M.equals(csekkData.getSzamlaszamConfig().getMentesseg())
							? "0"
							: Mentesseg.Modozat.FM.equals(csekkData.getSzamlaszamConfig().getMentesseg())
							? "2"
							: "4";
					// The amount is zero-padded to nine digits, so 1500 becomes 000001500; an
					// empty amount stays empty. The deadline and invoice date are rewritten from
					// yyyy.MM.dd to yyMMdd. A deadline in any other form becomes today, and an
					// empty one stays empty. In the note, carriage returns, newlines, tabs and
					// question marks become spaces. Payer name and address are filled only for tc
					// codes 51 and 52; otherwise four empty fields keep the column count.
					csv = "\"" + tetelAzonosito + "\";\"MP01\";\""
							+ ocrResult.cdvFelso + "\";\""
							+ ocrResult.cdvAlso + "\";\""
							+ (ocrResult.osszeg.isEmpty() ? ocrResult.osszeg : String.format("%09d", Integer.parseInt(ocrResult.osszeg))) + "\";\""
							+ csekkData.getTcKodInt().toString() + "\";\""
							+ ocrResult.gyartokod + "\";\""
							+ ocrResult.sorszam + "\";\""
							+ csekkData.getSzamlaszamConfig().getOutputKod().toString() + "\";\""
							+ mentesseg + "\";\""
							+ (!befizHatIdo.equals("")
							? !befizHatIdo.matches(QRCODE_REGEXP)
							? qrCode2048DateFormatter.format(new Date())
							: qrCode2048DateFormatter.format(qrCodeDateFormatter.parse(befizHatIdo))
							: befizHatIdo) + "\";\""
							+ "0\";\""
							+ StringUtils.left(csekkData.getSzamlaszamConfig().getTulajdonosNev(), 20) + "\";\""
							+ StringUtils.left(csekkData.getKozlemeny().trim().replaceAll("[\\r?\\n\\t]", " ").trim(), 40) + "\";"
							+ ((csekkData.getTcKodInt()==51)||(csekkData.getTcKodInt()==52)
								? "\"" + StringUtils.left(csekkData.getBefNev().trim(), 50)
										+ "\";\"" + StringUtils.left(csekkData.getBefIrsz().trim(), 4)
										+ "\";\"" + StringUtils.left(csekkData.getBefTelepules().trim(), 20)
										+ "\";\"" + StringUtils.left(csekkData.getBefCim().trim(), 40)
										+ "\";"
								: "\"\";\"\";\"\";\"\";")
							+ "\"" + (
								!csekkData.getSzamlaKelte().equals("")
							 	? qrCode2048DateFormatter.format(qrCodeDateFormatter.parse(csekkData.getSzamlaKelte()))
							 	: ""
							)
							+ "\";\"" + StringUtils.left(csekkData.getSzamlaAzonosito().trim(), 20) + "\";\""
							+ ocrResult.befazon + "\";\""
							+ ocrResult.szamlaszam + "\";\""
							+ "Tartalék" + "\"";
					break;
			}
			logger.debug("QRCode CSV: " + csv);
			// A null or empty result, which the wrapper returns on failure, raises an exception
			// that carries the unencrypted CSV.
			String csvEncrypted = rsaQrGen.rsaQREncryptCsvInvoice(csv);
			if (csvEncrypted == null || csvEncrypted.isEmpty()) {
				throw (new Exception("QR-kód adat kódolás sikertelen (" + rsaQrGen.getRsaQrGenClass().getName() + "): " + csv));
			} else {
				base64QrImage = rsaQrGen.rsaQRCreateImgBase64(csvEncrypted);
				if (base64QrImage == null) {
					throw (new Exception("QR-kód kép készítés sikertelen (" + rsaQrGen.getRsaQrGenClass().getName() + "): " + csv));
				}
				// Each successful image appends one windows-1250 line (the CSV, a semicolon, then
				// the base64) and creates the file if it is absent.
				PrintWriter out = new PrintWriter(Files.newBufferedWriter(new File(QR_LOG_FILE_NAME).toPath(),
						Charset.forName("windows-1250"), StandardOpenOption.CREATE, StandardOpenOption.APPEND));
				out.println(csv + ";" + base64QrImage);
				out.close();
			}
		}
		return base64QrImage;
	}

	public GetNextIdActionIntf getNextIdAction() {
		return nextIdAction;
	}

	public void setNextIdAction(GetNextIdActionIntf nextIdAction) {
		this.nextIdAction = nextIdAction;
	}

	private static String convertStringCharset(String input, Charset fromCharset, Charset toCharset) {
		if (input == null) return null;

		String text = new String(input.getBytes(fromCharset));
		byte[] bytes = text.getBytes(toCharset);
		return new String(bytes, toCharset);
	}
}
