/*
 * Builds a monthly table of check serial-number ranges from log files. readLogFiles parses each
 * line of the files under logs whose names contain the year-month prefix into logEntryList.
 * groupLogEntries nests those entries by manufacturer code, tc code, account number and day into
 * grouppedEntries. fillTemplate turns each innermost group into one row of the HTML template read
 * by loadTemplateFile. Because the methods hand data over through these fields, main calls them in
 * exactly that order.
 */
package hu.briletix.pdfterminator.operation.csekk;

import hu.briletix.pdfterminator.exception.PDFTerminatorException;
import hu.briletix.pdfterminator.operation.csekk.CsekkIdGenerator.RecordLastId;
import hu.briletix.pdfterminator.operation.csekk.config.SzamlaszamConfig;

import java.awt.Desktop;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.apache.commons.lang3.text.StrSubstitutor;
import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Logger;

public class Posta {
	private final static Logger logger = Logger.getLogger( Posta.class.getName());

	public List<RecordLastId> logEntryList;
	/**
	 * Keys from outer to inner are manufacturer code, tc code, account number and day, and the
	 * leaves hold that day's entries. groupingBy builds default HashMaps, so fillTemplate visits
	 * the groups in hash order rather than sorted order.
	 */
	public Map<Integer, Map<Integer, Map<String, Map<Integer, List<RecordLastId>>>>> grouppedEntries;
	private SzamlaszamConfig szamlaszamConfig;
	private Object lastSzamlaszam;
	private String template;

	
	public void readLogFiles(Integer year, Integer month)
			throws FileNotFoundException, IOException, ParseException {
		logEntryList = new ArrayList<>();
		String line;
		// The month is padded to two digits, so month 3 matches file names containing year +
		// "-03-".
		final String filter = year + "-" + String.format("%02d", month) + "-";
		File logDir = new File("logs");
		// Without a logs directory the list stays empty and the table gets no rows.
		if(logDir.exists()) {
			File[] logFileList = logDir.listFiles(new FilenameFilter() {
				@Override
				public boolean accept(File dir, String name) {
					return name.contains(filter);
				}
			});

			for (File file : logFileList) {
				logger.debug(String.format("Loading log file: %s", file.toString()));
				try (BufferedReader br = new BufferedReader(new FileReader(file))) {
					while ((line = br.readLine()) != null) {
						logEntryList.add(RecordLastId.createFromString(line));
					}
				}
			}
		}
	}

	public void groupLogEntries() {
		// Entries with manufacturer code 0 are left out. Every leaf list holds at least one entry,
		// because groupingBy only creates a key for a value some entry has. Needs readLogFiles
		// first, since logEntryList is null until then.
		grouppedEntries = logEntryList.stream().filter(e -> !e.getGyartokod().equals(0))
				.collect(Collectors.groupingBy(RecordLastId::getGyartokod,
						Collectors.groupingBy(RecordLastId::getTcKod,
								Collectors.groupingBy(RecordLastId::getSzamlaszam,
										Collectors.groupingBy(RecordLastId::getDay)))));
	}

	public SzamlaszamConfig getSzamlaszamConfig(String szamlaszam) throws PDFTerminatorException {
		// Reloads only when the account differs from the cached one, and the first call always
		// loads because it compares against null. On failure the error is logged and rethrown, and
		// the cache keeps its previous account.
		if (!szamlaszam.equals(lastSzamlaszam)) {
			try {
				szamlaszamConfig = SzamlaszamConfig.getConfigBySzamlaszam(szamlaszam);
				lastSzamlaszam = szamlaszam;
			} catch (Exception ex) {
				logger.error(String.format("Nem létező számlaszám: %s", szamlaszam));
				throw ex;
			}
		}
		return szamlaszamConfig;
	}

	public void loadTemplateFile() throws IOException {
		template = FileUtils.readFileToString(new File("docs/csekk/posta_sorszam_tpl.html"), "UTF-8");
	}

	public String fillTemplate() throws PDFTerminatorException {
		Map<String,String> valuesMap = new HashMap<String,String>();
		// sub reads valuesMap at the moment replace runs, so clearing and refilling the same map
		// for each row is enough.
		StrSubstitutor sub = new StrSubstitutor(valuesMap);

		String rows = "";
		String row = "                <tr >\n" +
				"                    <td>${sorszam}</td>\n" +
				"                    <td>${gyarto_kod}</td>\n" +
				"                    <td>${tc_kod}</td>\n" +
				"                    <td>${bankszanlaszama}</td>\n" +
				"                    <td>${neve}</td>\n" +
				"                    <td>${cime}</td>\n" +
				"                    <td>${kezdo}</td>\n" +
				"                    <td>${zaro}</td>\n" +
				"                    <td>${jognyilatkozat}</td>\n" +
				"                    <td>${jeloles}</td>\n" +
				"                    <td>${gyartas_idopontja}</td>\n" +
				"                </tr>\n";
		// Rows are numbered 1, 2, 3 in visit order. A group whose config lookup throws uses no
		// number, because idx only advances after the lookup succeeds.
		int idx = 1;
		SimpleDateFormat sdf = (SimpleDateFormat) SimpleDateFormat.getDateInstance();
		for(Map.Entry<Integer, Map<Integer, Map<String, Map<Integer, List<RecordLastId>>>>> entryGyartoKod:grouppedEntries.entrySet()) {
			Map<Integer, Map<String, Map<Integer, List<RecordLastId>>>> mapTcKod = entryGyartoKod.getValue();
			for(Map.Entry<Integer, Map<String, Map<Integer, List<RecordLastId>>>> entryTcKod:mapTcKod.entrySet()) {
				Map<String, Map<Integer, List<RecordLastId>>> mapSzamlaszam = entryTcKod.getValue();
				for(Map.Entry<String, Map<Integer, List<RecordLastId>>> entrySzamlaszam:mapSzamlaszam.entrySet()) {
					Map<Integer, List<RecordLastId>> mapDay = entrySzamlaszam.getValue();
					for(Map.Entry<Integer, List<RecordLastId>> entryDay:mapDay.entrySet()) {
						List<RecordLastId> logEntryDayList = entryDay.getValue();
						// This is the day's serial range: for lastIds 12, 7 and 15, kezdo is 7 and
						// zaro is 15. get() cannot fail here because leaf lists are non-empty.
						Integer kezdo = logEntryDayList.stream().map(item -> item.getLastId()).min(Integer::compare).get();
						Integer zaro = logEntryDayList.stream().map(item -> item.getLastId()).max(Integer::compare).get();
						// The first entry supplies the codes, the account and the production date
						// shown for the whole group.
						RecordLastId logEntry = logEntryDayList.get(0);
						try {
							szamlaszamConfig = getSzamlaszamConfig(logEntry.getSzamlaszam());
							valuesMap.clear();

							valuesMap.put("sorszam", Integer.toString(idx++));
							valuesMap.put("gyarto_kod", Integer.toString(logEntry.getGyartokod()));
							valuesMap.put("tc_kod", Integer.toString(logEntry.getTcKod()));
							valuesMap.put("bankszanlaszama", logEntry.getSzamlaszam());
							valuesMap.put("neve", szamlaszamConfig.getTulajdonosNev());
							valuesMap.put("cime", szamlaszamConfig.getCim());
							valuesMap.put("kezdo", Integer.toString(kezdo));
							valuesMap.put("zaro", Integer.toString(zaro));
							valuesMap.put("jognyilatkozat", szamlaszamConfig.getNyilatkozott().name());
							valuesMap.put("jeloles", szamlaszamConfig.getMentesseg().name());
							valuesMap.put("gyartas_idopontja", sdf.format(logEntry.getDate()));

							// The row is appended only when the config lookup succeeded; a
							// PDFTerminatorException from it leaves the group without a row.
							rows += sub.replace(row);
						} catch (PDFTerminatorException ex) {
						}
					}
				}
			}
		}
		// This is a plain text replace, so only the ${tableBody} marker is filled.
		return template.replace("${tableBody}", rows);
	}

	public static void main(String[] args) throws IOException, FileNotFoundException, ParseException, PDFTerminatorException {
		BasicConfigurator.configure();

		logger.info("Postai csekk statisztika keszitese...");

		Posta posta = new Posta();

		System.out.print("Kerem adja meg az évet (4 számjeggyel):");
		Calendar calendar = Calendar.getInstance();
		// Only the year and month are used; the first day keeps a shorter month from rolling over.
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		try {
			String strYear = System.console().readLine();
			// If there is no console, the exception is ignored. Non-numeric input makes toInt
			// return the current year. In both cases the year stays the current one.
			calendar.set(Calendar.YEAR, NumberUtils.toInt(strYear, calendar.get(Calendar.YEAR)));
		} catch (Exception e) {};

		System.out.print("Kerem adja meg a honapot (1-12):");
		try {
			String strMonth = System.console().readLine();
			// Calendar months are 0-based. A missing or non-numeric answer selects the previous
			// month instead, which in January also steps the year back. Because the Calendar is
			// lenient, an answer of 13 rolls over to January of the next year.
			calendar.set(Calendar.MONTH, (Integer.valueOf(strMonth) - 1));
		} catch(Exception ex) {
			calendar.add(Calendar.MONTH, -1);
		}

		posta.readLogFiles(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1);
		posta.groupLogEntries();
		posta.loadTemplateFile();
		String filledTemplate = posta.fillTemplate();
		// The file carries the .xls name but contains the filled HTML template.
		File outFile = new File("work/posta/csekkek_statisztika.xls");
		logger.info(String.format("A csekk statisztika elkeszult a %d.%d. honapra: \"%s\""
				, calendar.get(Calendar.YEAR)
				, calendar.get(Calendar.MONTH) + 1
				, outFile));
		FileUtils.writeStringToFile(outFile, filledTemplate, "UTF-8");

		// Opening the file with the desktop's default application is best effort; an IOException
		// is only logged.
		if (Desktop.isDesktopSupported()) {
			try {
				Desktop.getDesktop().open(outFile);
			} catch (IOException ex) {
				logger.error(ex, ex);
			}
		}
	}


}
