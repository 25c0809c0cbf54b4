/*
 * Hands out running serial numbers per (gyartokod, tc, szamlaszam) key and keeps them across runs
 * in rw/sorszam.csv. The single instance loads every stored record when the class loads. Each
 * getNextId call increments the matching record, rewrites the whole file and appends the record to
 * a daily log. getNextId is synchronized, so calls on the instance run one at a time.
 */
package hu.briletix.pdfterminator.operation.csekk;

import hu.briletix.pdfterminator.application.Application;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;

public class CsekkIdGenerator implements GetNextIdActionIntf {

	private static final Logger logger = Logger.getLogger(CsekkIdGenerator.class.getName());

	/**
	 * The regex turns a "+01:00" offset into "+0100" before parsing, so stored dates parse with or
	 * without a colon in the offset; format writes the offset without a colon.
	 */
	static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ") {

		@Override
		public Date parse(String source, ParsePosition pos) {
			return super.parse(source.replaceFirst(":(?=[0-9]{2}$)", ""), pos);
		};
	};

	static String DELIM = ";";
	static SimpleDateFormat sdfFileNameDate = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Computed once at class load, so a process running past midnight keeps logging to the file
	 * named for its start date.
	 */
	static String FILE_DATE = sdfFileNameDate.format(new Date());
	static String FILE_NAME_LAST_ID = "rw/sorszam.csv";
	static String FILE_NAME_LOG_ID = Application.getLogDir() + "sorszam-log-" + FILE_DATE + ".csv";

	private final ArrayList<RecordLastId> lastIdList = new ArrayList<>();
	/**
	 * Record used by the last getNextId call; a repeated key reuses it without searching the list.
	 */
	RecordLastId recordLastId;

	// static singleton
	private static CsekkIdGenerator instance;

	static {
		// Any exception, including a malformed line, leaves instance null, so getInstance throws
		// IOException.
		try {
			instance = new CsekkIdGenerator();
		} catch (Exception ex) {
			// If the stored file cannot be read, the error is logged here and getInstance throws.
			logger.error(ex, ex);
		}
	}

	public static class RecordLastId {

		private Date date;
		/**
		 * A new record starts with zeros and an empty account number until getNextId fills in its
		 * key.
		 */
		private Integer tcKod = 0;
		private Integer gyartokod = 0;
		private String szamlaszam = "";
		private Integer lastId = 0;

		public Integer getDay() {
			// Day of month of the last issue date, in the system time zone.
			return date.toInstant().atZone(ZoneId.systemDefault()).toLocalDate().getDayOfMonth();
		}

		public Date getDate() {
			return date;
		}

		public void setDate(Date date) {
			this.date = date;
		}

		public Integer getTcKod() {
			return tcKod;
		}

		public void setTcKod(Integer tcKod) {
			this.tcKod = tcKod;
		}

		public Integer getGyartokod() {
			return gyartokod;
		}

		public void setGyartokod(Integer gyartokod) {
			this.gyartokod = gyartokod;
		}

		public String getSzamlaszam() {
			return szamlaszam;
		}

		public void setSzamlaszam(String szamlaszam) {
			this.szamlaszam = szamlaszam;
		}

		public Integer getLastId() {
			return lastId;
		}

		public void setLastId(Integer lastId) {
			this.lastId = lastId;
		}

		public static RecordLastId createFromString(String line) throws ParseException {

			RecordLastId recordLastId = new RecordLastId();

			// Fields are positional: date;tc;gyartokod;szamlaszam;lastId. The trailing delimiter
			// written by getAsString yields no extra part, because split drops trailing empty
			// strings.
			String[] parts = line.split(DELIM);

			recordLastId.date = sdf.parse(parts[0]);
			recordLastId.tcKod = Integer.parseInt(parts[1]);
			recordLastId.gyartokod = Integer.parseInt(parts[2]);
			recordLastId.szamlaszam = parts[3];
			recordLastId.lastId = Integer.parseInt(parts[4]);

			return recordLastId;
		}

		String getAsString() {

			return sdf.format(date) + DELIM + tcKod + DELIM + gyartokod + DELIM + szamlaszam + DELIM + lastId.toString() + DELIM;
		}
	}

	public static CsekkIdGenerator getInstance() throws IOException {
		if (instance == null) {
			throw new IOException(String.format("Cannot read the last serial numbers from %s", FILE_NAME_LAST_ID));
		}
		return instance;
	}

	public CsekkIdGenerator() throws FileNotFoundException, IOException, ParseException {

		// read last used Ids
		File f = new File(FILE_NAME_LAST_ID);

		// A missing file means no stored records, so numbering starts fresh.
		if (f.exists()) {
			try (BufferedReader br = new BufferedReader(new FileReader(f))) {

				String line;

				while ((line = br.readLine()) != null) {

					lastIdList.add(RecordLastId.createFromString(line));
				}
			}
		}
	}

	public void writeLastIds() throws IOException {

		String lines = "";

		for (RecordLastId lastId : lastIdList) {
			lines += lastId.getAsString() + "\r\n";
		}

		// Rewrites the whole file from the list each time, with one record per line ending in
		// "\r\n".
		FileUtils.writeStringToFile(new File(FILE_NAME_LAST_ID), lines);
	}

	public void writeLog() throws IOException {

		File idLogFolder = new File(FILE_NAME_LOG_ID).getParentFile();

		if (!idLogFolder.exists()) {
			idLogFolder.mkdirs();
		}

		// Opened in append mode, so each issued id adds one line; recordLastId must already be
		// set, which getNextId ensures.
		PrintWriter out = new PrintWriter(new BufferedWriter(new FileWriter(FILE_NAME_LOG_ID, true)));
		out.println(recordLastId.getAsString());
		out.close();
	}

	@Override
	public synchronized int getNextId(short gyartokod, short tc, String szamlaszam) throws IOException {

		// Searches the list only when the key differs from the cached record.
		if (recordLastId == null || recordLastId.gyartokod != gyartokod || recordLastId.tcKod != tc ||
				!recordLastId.szamlaszam.equals(szamlaszam)) {

			recordLastId = null;

			// get or create recordLastId
			for (RecordLastId record : lastIdList) {

				if (record.gyartokod == gyartokod && record.tcKod == tc && record.szamlaszam.equals(szamlaszam)) {
					recordLastId = record;

					break;
				}
			}

			if (recordLastId == null) {
				recordLastId = new RecordLastId();

				lastIdList.add(recordLastId);

				recordLastId.gyartokod = (int) gyartokod;
				recordLastId.tcKod = (int) tc;
				recordLastId.szamlaszam = szamlaszam;
				// A new key starts at 1 and is incremented below before being returned.
				recordLastId.lastId = 1;
			}
		}

		// generate id
		recordLastId.date = new Date();
		recordLastId.lastId++;

		// The counter wraps: after 9999999 the increment reaches 10000000, which is reset to 1 and
		// returned as 1.
		if (recordLastId.lastId == 10000000) {
			recordLastId.lastId = 1;

		}

		// write to files
		writeLastIds();
		// The new value is saved to both files before it is returned, so a failed write throws
		// IOException instead of handing out an unrecorded id.
		writeLog();

		return recordLastId.lastId;
	}
}
