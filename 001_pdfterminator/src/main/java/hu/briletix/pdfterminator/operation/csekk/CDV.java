package hu.briletix.pdfterminator.operation.csekk;

import org.apache.commons.lang3.StringUtils;

/**
 * Check digits and OCR lines of the cheque.
 * The layout of the OCR lines (felso, also, fv) and the ragszám check digit follow this code and
 * the field widths its callers use (CsekkOnPdf, QrGen), not a published specification.
 */
public final class CDV {

	/**
	 * OCR data of one cheque. befazon is null and osszeg is "" when the TC code leaves them out.
	 */
	public static class OcrResult {
		public String felso;
		public String also;
		public String fv;
		public String befazon;
		public String osszeg;
		public String szamlaszam;
		public String gyartokod;
		public String sorszam;
		public String cdvFelso;
		public String cdvAlso;
	}

	private CDV() {
	}

	/**
	 * Luhn (mod 10) check digit to append to value. Every character counts as (c - '0'), so
	 * spaces or separators in value change the result; the result is always 0-9.
	 */
	public static int computeLuhn(String value) {
		int sum = 0;
		boolean dbl = true; // the rightmost character is doubled, as the digit goes after it
		for (int i = value.length() - 1; i >= 0; i--) {
			// A non-digit gives a value outside 0-9, which still enters the sum.
			int d = value.charAt(i) - '0';
			if (dbl) {
				d *= 2;
				// Adds the digits of the doubled value: 7 doubles to 14, which counts as 1 + 4 =
				// 5.
				if (d > 9)
					d -= 9;
			}
			sum += d;
			dbl = !dbl;
		}
		// Rounds the sum up to the next multiple of ten; a sum that is already a multiple of ten
		// gives 0. "7992739871" gives 3.
		return (10 - sum % 10) % 10;
	}

	/**
	 * Check digit of a 7 digit Hungarian tax number base (törzsszám): weights 9,7,3,1,9,7,3.
	 */
	public static int adoszamCDV(String sevenDigits) {
		int[] weights = {9, 7, 3, 1, 9, 7, 3};
		int sum = 0;
		// Throws if the string is shorter than 7; characters after the seventh are ignored.
		for (int i = 0; i < weights.length; i++)
			sum += (sevenDigits.charAt(i) - '0') * weights[i];
		return (10 - sum % 10) % 10;
	}

	/**
	 * Check digit of the 9 digit ragszám sequence number. Luhn, as the Posta's other numeric IDs;
	 * not taken from the ragszám specification.
	 */
	public static int szamCDV(String nineDigits) {
		return computeLuhn(nineDigits);
	}

	/**
	 * Builds the OCR lines. TC 51 has amount and payer ID, 52 no amount, 53 no payer ID, 54 and 55
	 * neither. Left out groups are printed as blanks and skipped by the line's Luhn digit.
	 * felso: amount(9) payer ID(24) cdv; also: account(24) TC gyartokod(3) sorszam(8) output cdv;
	 * fv: amount(9) gyartokod sorszam cdv.
	 */
	public static OcrResult createOcrResult(int id, short gyartoKod, short tcKod, short outputKod, String szamlaszam, String befAzon, String osszeg) {
		OcrResult r = new OcrResult();
		// Only the TC codes listed in the method's description count; any other code leaves both
		// groups out.
		boolean withOsszeg = tcKod == 51 || tcKod == 53;
		// An empty payer ID is treated as absent even for TC 51 or 52.
		boolean withBefazon = (tcKod == 51 || tcKod == 52) && !StringUtils.isEmpty(befAzon);

		r.osszeg = withOsszeg ? osszeg : "";
		r.befazon = withBefazon ? befAzon : null;
		// Keeps only the digits, so "11111111-22222222" becomes 16 digits.
		r.szamlaszam = szamlaszam.replaceAll("\\D", "");
		// Three digits with leading zeros: 7 becomes "007".
		r.gyartokod = String.format("%03d", gyartoKod);
		// Eight digits with leading zeros; a larger id makes the group longer.
		r.sorszam = String.format("%08d", id);

		// parseInt throws on a non-integer amount. An amount of ten digits widens the line past 9
		// characters.
		String osszeg9 = withOsszeg ? String.format("%09d", Integer.parseInt(osszeg)) : StringUtils.repeat(' ', 9);
		// Pads with zeros on the left but does not cut a longer ID.
		String befazon24 = withBefazon ? StringUtils.leftPad(befAzon, 24, '0') : StringUtils.repeat(' ', 24);
		String felso = osszeg9 + " " + befazon24;
		// Blanks are removed first, so left-out groups and separators do not count in the check
		// digit.
		r.cdvFelso = Integer.toString(computeLuhn(felso.replace(" ", "")));
		r.felso = felso + " " + r.cdvFelso;

		// The account is padded to 24 with zeros on the right: 16 digits get 8 zeros. tcKod and
		// outputKod are printed without padding.
		String also = StringUtils.rightPad(r.szamlaszam, 24, '0') + " " + tcKod + " " + r.gyartokod + " " + r.sorszam + " " + outputKod;
		r.cdvAlso = Integer.toString(computeLuhn(also.replace(" ", "")));
		r.also = also + " " + r.cdvAlso;

		String fv = osszeg9 + " " + r.gyartokod + " " + r.sorszam;
		r.fv = fv + " " + computeLuhn(fv.replace(" ", ""));
		return r;
	}
}
