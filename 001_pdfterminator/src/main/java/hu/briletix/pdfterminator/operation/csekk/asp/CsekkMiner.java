/*
 * Extracts payment slip records (AspCsekkAdat) from document text with regular expressions taken
 * from a named CsekkMinerConfig, and keeps the records in an XML file. processDataXml reads each
 * document's text field and hands it to processString, which calls the extraction method whose
 * name the config gives. It then stamps each record with the document id and saves the grown list.
 * The extraction methods either scan the text line by line, pairing headers, deadlines and amounts
 * through queues, or run a header pattern over the whole text and read its groups. The file path
 * and the last built object are static and shared by all instances; getInstance and loadCsekkekXml
 * point the path at a directory and reload the list from it.
 */
package hu.briletix.pdfterminator.operation.csekk.asp;

import hu.briletix.pdfterminator.application.Application;
import hu.briletix.pdfterminator.common.UpdateListenerIntf;
import hu.briletix.pdfterminator.datasource.DataSourceXml;
import hu.briletix.pdfterminator.datasource.DocumentData;
import hu.briletix.pdfterminator.exception.PDFTerminatorException;
import hu.briletix.utils.xstream.XStreamWrapper;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

public class CsekkMiner implements UpdateListenerIntf {

    /**
     * Last value given to setProcessPercentage; starts at 0 and is sent as the old value in the
     * next progress event.
     */
    private Integer processPercentage = 0;
    static private final Logger logger = Logger.getLogger(CsekkMiner.class.getName());

    public PropertyChangeSupport getPropertyChangeSupport() {
        return propertyChangeSupport;
    }

    @Override
    public int getProcessPercentage() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public String getStatusMessage() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void setStatusMessage(String statusMessage) {
        throw new UnsupportedOperationException("Not supported yet.");
    }
    /**
     * Holds the listeners that receive the progress events; transient keeps it out of Java
     * serialization.
     */
    private final transient PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        propertyChangeSupport.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        propertyChangeSupport.removePropertyChangeListener(listener);
    }

    /**
     * PropertyChangeSupport sends no event when the old and new values are equal, so repeating the
     * same percentage notifies nobody.
     */
    public void setProcessPercentage(int processPercentage) {
        int oldProcessPercentage = this.processPercentage;
        this.processPercentage = processPercentage;
        propertyChangeSupport.firePropertyChange("processPercentage", oldProcessPercentage, processPercentage);
    }
    /**
     * Shared by every instance: the static block sets a default under the application temp dir,
     * loadCsekkekXml replaces it, and processDataXml loads from and saves to whatever it points at
     * last.
     */
    static private File csekkekXml;
    private static HashMap aliasList;

    static {
        // The same map goes to every XStreamWrapper built here, both for the config file and for
        // the stored csekk list, tying the element names "config"/"configs" and "csekkek"/"csekk"
        // to their classes.
        aliasList = new HashMap();
        aliasList.put("config", CsekkMinerConfig.class);
        aliasList.put("configs", List.class);

        aliasList.put("csekkek", List.class);
        aliasList.put("csekk", AspCsekkAdat.class);
        csekkekXml = new File(Application.getTempDir() + "/pdfterminator/" + CsekkMiner.class.getName() + "/csekkek.xml");
    }
    /**
     * Last CsekkMiner constructed; the constructor sets it, so any new CsekkMiner() also replaces
     * what getInstance returns.
     */
    private static CsekkMiner instance;

    /**
     * The first call, and a call for another directory, loads from the given directory. Later calls
     * for the same directory return the same instance.
     */
    public static CsekkMiner getInstance(File csekkekXmlDir) {
        // File.equals compares path names, so the same directory given by another path string,
        // such as a relative and an absolute form, counts as different and causes a new object and
        // a reload.
        if (instance == null || !csekkekXmlIn(csekkekXmlDir).equals(csekkekXml)) {
            instance = new CsekkMiner();
            instance.loadCsekkekXml(csekkekXmlDir);
        }
        return instance;
    }

    public File getCsekkekXml() {
        return csekkekXml;
    }

    private static File csekkekXmlIn(File csekkekXmlDir) {
        // Resolves to <dir>/<fully qualified class name>/csekkek.xml, the same layout the static
        // default uses below the temp dir's pdfterminator folder.
        return new File(csekkekXmlDir, CsekkMiner.class.getName() + "/csekkek.xml");
    }
    /**
     * Records known so far; loadCsekkekXml and processDataXml replace it as a whole, and
     * getCsekkList hands out this same list object.
     */
    private ArrayList<AspCsekkAdat> csekkList;

    public ArrayList<AspCsekkAdat> getCsekkList() {
        return csekkList;
    }

    public void setCsekkList(ArrayList<AspCsekkAdat> csekkList) {
        this.csekkList = csekkList;
    }

    /**
     * Result of findSubMatch: subMatch is group 1 of the first find, "" when the pattern has no
     * groups, or null when nothing matched; matcher is kept so callers can read group(0), except
     * in the no-group case where it is null.
     */
    private class Match {

        String subMatch;
        Matcher matcher;
    }

    /**
     * Only the first occurrence in the text counts. group(1) can itself be null when the match
     * succeeded but an optional first group took no part, and callers then treat it like no match.
     */
    private Match findSubMatch(String line, Pattern pattern) {
        Matcher matcher = pattern.matcher(line);
        Match match = new Match();
        match.matcher = matcher;
        if (matcher.find()) {
            if (matcher.groupCount() > 0) {
                match.matcher = matcher;
                match.subMatch = matcher.group(1);
            } else {
                match.matcher = null;
                match.subMatch = "";
            }
        }
        return match;
    }

    /**
     * Callers pass the previous value as default to carry a field forward across lines, e.g.
     * azonosito stays the last seen identifier on lines where its pattern misses, or pass null to
     * reset the field on each line.
     */
    private Match findSubMatch(String line, Pattern pattern, String defaultValue) {
        Match match = findSubMatch(line, pattern);
        if (match.subMatch == null) {
            match.subMatch = defaultValue;
        }
        return match;
    }

    public CsekkMiner() {
        // Registers the new object as the shared instance without loading anything; csekkList
        // stays null until loadCsekkekXml or processDataXml fills it.
        instance = this;
    }
    private List<CsekkMinerConfig> configList;

    public List<AspCsekkAdat> processDataXml(DataSourceXml ds, String csekkMinerConfigName) throws UnsupportedEncodingException, IOException, PDFTerminatorException {
        XStreamWrapper xStreamWrapper = new XStreamWrapper(csekkekXml, aliasList);
        csekkList = new ArrayList<>();
        // Starts from what the file already holds, so each run appends to earlier results rather
        // than replacing them; an absent file means an empty start.
        if (csekkekXml.exists()) {
            csekkList = (ArrayList) xStreamWrapper.load();
        }
        configList = getConfigList();
        // Picks the first config whose name equals the argument ignoring case; with no such
        // config, get() throws NoSuchElementException before any document is read, outside the try
        // below.
        CsekkMinerConfig csekkMinerConfig = configList.stream().filter(c -> c.getName().equalsIgnoreCase(csekkMinerConfigName)).findFirst().get();
        int index = 1;
        for (DocumentData dd : ds.getDocumentDataList()) {
            try {
                String pageText;
                // isTextOrdered chooses the sorted text field over the raw content field; both are
                // read as strings.
                if (csekkMinerConfig.isTextOrdered()) {
                    pageText = ds.getFieldByName(dd, "system.field.documentContentSorted").getAsString();
                } else {
                    pageText = ds.getFieldByName(dd, "system.field.documentContent").getAsString();
                }
                List<AspCsekkAdat> csekkListTmp = processString(pageText, csekkMinerConfig);
                // The extraction methods leave idDocument null, so it is set here from the
                // document's system id field for every record of this page.
                csekkListTmp.stream().forEach(cs -> cs.setIdDocument(ds.getFieldByName(dd, "system.field.id").getAsString()));
                csekkList.addAll(csekkListTmp);
            } catch (Exception ex) {
                logger.error(ex, ex);
                throw new PDFTerminatorException(ex.getMessage(), ex);
            }
            // Integer percentage of documents done: with 3 documents the values are 33, 66 and
            // 100. index is incremented after use, so the last document reaches 100; an empty list
            // never enters the loop.
            setProcessPercentage(100 * (index++) / ds.getDocumentDataList().size());
        }
        // Writes the earlier and the new records together back to the shared file path.
        xStreamWrapper.save(csekkList);
        return csekkList;
    }

    public static String replaceChars(String text) {
        text = text
                .replace("\u00c2\u00a0", "")
                .replace("\u00a0", "");
        return text;
    }

    /**
     * Keeps digits, '-', ',' and '.', so "Ft -1 200,00" becomes "-1200,00"; nothing is parsed or
     * rounded here.
     */
    public static String cleanNumberText(String text) {
        text = text.replaceAll("[^\\d-,\\.]", "");
        return text;
    }

    /**
     * Reads all configs on each call, from a path relative to the working directory;
     * processAnnotations lets the annotations on CsekkMinerConfig shape the mapping before load.
     */
    public static List<CsekkMinerConfig> getConfigList() {
        XStreamWrapper xstream = new XStreamWrapper(new File("confs/operations/csekk/csekk_miner.config.xml"), aliasList);
        xstream.getXstream().processAnnotations(CsekkMinerConfig.class);
        return (List<CsekkMinerConfig>) xstream.load();
    }

    /**
     * Calls by reflection the method named by config.getFunctionName(); getMethod finds only
     * public methods, so the target must be public and take (CsekkMinerConfig, String), as the
     * process...CsekkAdat... methods below do. Exceptions thrown inside arrive wrapped in
     * InvocationTargetException.
     */
    public List<AspCsekkAdat> processString(String textContent, CsekkMinerConfig config) throws UnsupportedEncodingException, IOException, NoSuchMethodException, IllegalAccessException, IllegalArgumentException, InvocationTargetException {
        // e.g. "processHatarozatokCsekkAdatok"
        Method method = this.getClass().getMethod(config.getFunctionName(), CsekkMinerConfig.class, String.class);
        // The target receives config first and text second, the reverse of this method's own
        // parameters.
        return (List<AspCsekkAdat>) method.invoke(this, config, textContent);
    }

    /**
     * Points the shared path at the directory and reloads from it; a missing file gives a new
     * empty list.
     */
    public void loadCsekkekXml(File csekkekXmlDir) {
        csekkekXml = csekkekXmlIn(csekkekXmlDir);
        if (csekkekXml.exists()) {
            XStreamWrapper xStreamWrapper = new XStreamWrapper(csekkekXml, aliasList);
            csekkList = (ArrayList) xStreamWrapper.load();
        } else {
            csekkList = new ArrayList<>();
        }
    }

    /**
     * Returns a new list of this document's records in ascending sorszam order; the stored list
     * keeps its own order.
     */
    public List<AspCsekkAdat> getCsekkListByIdDocument(String idDocument) {
        return getCsekkList().stream().
                filter(cs -> cs.getIdDocument().equals(idDocument)).
                sorted((cs1, cs2) -> Integer.compare(cs1.getSorszam(), cs2.getSorszam())).
                collect(Collectors.toList());
    }

    /**
     * One table header, a tax type and an account number, queued by the line-based methods until a
     * deadline line takes it.
     */
    class Fejlec {

        String adoNem;
        String szamlaszam;

        public Fejlec(String adoNem, String szamlaszam) {
            this.adoNem = adoNem;
            this.szamlaszam = szamlaszam;
        }
    }

    /**
     * A deadline text queued in processEgyenlegkozloCsekkAdatok2 until a line with an amount pairs
     * with it.
     */
    class Hatarido {

        String hatarido;
        String osszeg;

        public Hatarido(String hatarido, String osszeg) {
            this.hatarido = hatarido;
            this.osszeg = osszeg;
        }

    }

    public List<AspCsekkAdat> processHatarozatokCsekkAdatok(CsekkMinerConfig config, String textContent) {
        // Line-based extraction where every field of a record lies on one line: lines are skipped
        // until the header pattern matches, then each following line that has an amount becomes
        // one record.
        Pattern patternHeader = Pattern.compile(config.getTableHeaderPattern());
        Pattern patternAdonem = Pattern.compile(config.getAdonemPattern());
        Pattern patternSzamlaszam = Pattern.compile(config.getSzamlaszamPattern());
        Pattern patternfizetendo = Pattern.compile(config.getFizetendoPattern());
        Pattern patternAzonosito = Pattern.compile(config.getAzonosito());
        Pattern patternHatarido = Pattern.compile(config.getHataridoPattern());
        Pattern patternSzamlaKelte = Pattern.compile(config.getSzamlaKeltePattern()); // "(Számlakelte: \\d{4}\\. \\d{2}\\. \\d{2})"
        Pattern patternKozlemeny = Pattern.compile(config.getKozlemenyPattern()); // "Közlemény: (\\d.*?)\\r$"

        String headerText = null;
        String adonem = null;
        String szamlaszam = null;
        String osszeg = null;
        String azonosito = null;
        String hatarido = null;
        String szamlaKelte = null;
        String kozlemeny = null;

        // Scanner splits on line endings; an empty text yields no lines and an empty list.
        Scanner scanner = new Scanner(textContent);
        int lineCount = StringUtils.countMatches(textContent, "\n"); // newlines 
        int lineIndex = 1;
        List<AspCsekkAdat> csekkListTmp = new ArrayList<>();
        while (scanner.hasNextLine()) {
            String line = scanner.nextLine();
            // Entity-like sequences such as "&#xA0;" are removed before matching.
            line = line.replaceAll("&#x.*?;", "");
            logger.debug(line);
            // Until a header is found, lines are only tested for it; the continue also skips the
            // header line itself, so data on that line is never read. A header pattern without
            // groups counts as found through the "" subMatch.
            if (headerText == null) {
                headerText = findSubMatch(line, patternHeader, null).subMatch;
                continue;
            }
            // Every field is matched afresh with a null default, so nothing carries over between
            // lines: a field missing on the amount line is stored as null.
            azonosito = findSubMatch(line, patternAzonosito, null).subMatch;
            adonem = findSubMatch(line, patternAdonem, null).subMatch;
            szamlaszam = normalizeSzamlaszam(findSubMatch(line, patternSzamlaszam, null).subMatch);
            hatarido = findSubMatch(line, patternHatarido, null).subMatch;
            osszeg = findSubMatch(line, patternfizetendo, null).subMatch;
            szamlaKelte = findSubMatch(line, patternSzamlaKelte, null).subMatch;
            kozlemeny = findSubMatch(line, patternKozlemeny, null).subMatch;

            // Only the amount decides that a line is a record; a line holding just a deadline
            // produces nothing.
            if (osszeg != null) {
                osszeg = cleanNumberText(osszeg);
                // azonosito fills both the utalasiCim and the befizetesiAzonosito slot, following
                // the argument order marked in the methods below.
                csekkListTmp.add(new AspCsekkAdat(null, null, azonosito, azonosito, adonem, szamlaszam, hatarido, osszeg, szamlaKelte, kozlemeny));
            }
        }
        scanner.close();
        return csekkListTmp;
    }

    public List<AspCsekkAdat> processEgyenlegkozloCsekkAdatokSorted(CsekkMinerConfig config, String textContent) throws PDFTerminatorException {
        Pattern patternHeader = Pattern.compile(config.getTableHeaderPattern());
        Pattern patternAzonosito = Pattern.compile(config.getAzonosito());
        List<Pattern> fizetendoList = new ArrayList<>();
        // Configured deadline patterns replace the defaults entirely; an empty list counts as
        // none.
        if (config.getHataridoPatterns() == null || config.getHataridoPatterns().isEmpty()) {
            // Group 2 of each default is the amount, as the loop below reads it.
            fizetendoList.add(Pattern.compile("(Számlaegyenleg) (0.*)"));
            fizetendoList.add(Pattern.compile("(Számlaegyenleg \\(.*?\\)) (.*)"));
            fizetendoList.add(Pattern.compile("(Értesítés kézhezvételekor fizetendő) (.*)"));
            fizetendoList.add(Pattern.compile("([\\d\\.]+) napjáig pótlékmentesen fizethető(.*)"));
        } else {
            config.getHataridoPatterns().stream().forEach(s -> fizetendoList.add(Pattern.compile(s)));
        }

        String adonem = null;
        String szamlaszam = null;
        String azonosito = null;
        String befazon = null;
        List<AspCsekkAdat> csekkListTmp = new ArrayList<>();

        // The identifier is group 1 of its first match anywhere in the text and must be found,
        // since every block's payment identifier is compared with it below.
        azonosito = findSubMatch(textContent, patternAzonosito, azonosito).subMatch;
        // Works on the whole text: each header match is one tax block whose groups 1, 2 and 3 are
        // tax type, account number and payment identifier, and whose full matched text is searched
        // for deadlines.
        Matcher matcherHeader = patternHeader.matcher(textContent);
        while (matcherHeader.find()) {
            String adonemText = matcherHeader.group();
            adonem = matcherHeader.group(1).trim();
            szamlaszam = normalizeSzamlaszam(matcherHeader.group(2));
            befazon = matcherHeader.group(3).trim();
            // Characters 2 to 11 of the payment identifier are read as an integer, which drops
            // leading zeros: "120000123456" gives "123456". A shorter identifier throws
            // StringIndexOutOfBoundsException, and non-digits or a value above Integer.MAX_VALUE
            // throw NumberFormatException.
            String befazonPart = Integer.valueOf(befazon.substring(2, 12)).toString();
            // A mismatch aborts the whole page with an exception instead of skipping the block.
            if (!azonosito.equals(befazonPart)) {
                throw new PDFTerminatorException(String.format("A kigyűjtött azonosító (mutató) '%s' nem egyezik a befizetőazonosítóval '%s'.", azonosito, befazonPart));
            }
            // Within each block, records come out grouped by pattern in list order, not in text
            // order.
            for (Pattern pattern : fizetendoList) {
                Matcher matcherHatarido = pattern.matcher(adonemText);
                while (matcherHatarido.find()) {
                    // Here group 1 of each deadline pattern is the deadline and group 2 the
                    // amount. Amounts below the configured minimum are skipped. The check reads
                    // the decimal comma as a point, while the stored amount keeps only the digits
                    // and '-' before it.
                    if (Float.parseFloat(matcherHatarido.group(2).trim().replaceAll("[^-\\d,]", "").replace(',', '.')) >= config.getMinimumOsszeg()) {
                        // For the amount text "12 345,50 Ft" the check sees 12345.5 and the record
                        // stores "12345"; utalasiCim gets the text-wide identifier and
                        // befizetesiAzonosito the block's own one.
                        csekkListTmp.add(new AspCsekkAdat(
                                null, // String id, 
                                null, // String idDocument, 
                                azonosito,  //String utalasiCim, 
                                befazon,  //String befizetesiAzonosito, 
                                adonem,  //String adonem, 
                                szamlaszam,  //String szamlaszam, 
                                matcherHatarido.group(1).trim(),  //String hatarido, 
                                matcherHatarido.group(2).trim().replaceAll(",.*", "").replaceAll("[^-\\d]", ""),  //String osszeg, 
                                null, // String szamlaKelte, 
                                null // String kozlemeny
                        ));
                    }
                }

            }
        }
        return csekkListTmp;
    }

    public List<AspCsekkAdat> processEgyenlegkozloCsekkAdatok2(CsekkMinerConfig config, String textContent) {
        Pattern patternHeader = Pattern.compile(config.getTableHeaderPattern());
        Pattern patternAdonem = Pattern.compile(config.getAdonemPattern());
        Pattern patternSzamlaszam = Pattern.compile(config.getSzamlaszamPattern());
        Pattern patternAzonosito = Pattern.compile(config.getAzonosito());

        List<Pattern> fizetendoList = new ArrayList<>();
        // The defaults here capture only the deadline or label in group 1; the amount is looked
        // for separately with patternFizetendo.
        if (config.getHataridoPatterns() == null || config.getHataridoPatterns().isEmpty()) {
            fizetendoList.add(Pattern.compile("(Számlaegyenleg) 0"));
            fizetendoList.add(Pattern.compile("(Számlaegyenleg \\(.*?\\)) "));
            fizetendoList.add(Pattern.compile("(Értesítés kézhezvételekor fizetendő) "));
            fizetendoList.add(Pattern.compile("([\\d\\.]+) napjáig pótlékmentesen fizethető"));
        } else {
            config.getHataridoPatterns().stream().forEach(s -> fizetendoList.add(Pattern.compile(s)));
        }

        String fizetendoPattern = config.getFizetendoPattern();
        if (StringUtils.isEmpty(fizetendoPattern)) {
            // Default amount: an optional minus followed by a run of digits, searched in the line
            // after its spaces are removed.
            fizetendoPattern = "([-]?[\\d]+)";
        }
        Pattern patternFizetendo = Pattern.compile(fizetendoPattern);

        String headerText = null;
        String adonem = null;
        String szamlaszam = null;
        String osszeg = null;
        String azonosito = null;

        Scanner scanner = new Scanner(textContent);
        int lineCount = StringUtils.countMatches(textContent, "\n"); // newlines 
        int lineIndex = 1;
        // Two FIFO queues: headers wait for a balance line or the first deadline, deadlines wait
        // for the next line with an amount.
        List<Fejlec> fejlecList = new ArrayList<>();
        List<Hatarido> hataridoList = new ArrayList<>();

        Fejlec fejlec = null;
        List<AspCsekkAdat> csekkListTmp = new ArrayList<>();
        while (scanner.hasNextLine()) {
            String line = scanner.nextLine();
            logger.debug(line);
            line = line.replaceAll("&#x.*?;", "");
            // Turning \xA0 into a normal space lets the later space removal also join digit groups
            // split by non-breaking spaces.
            line = line.replaceAll("[\\xA0]", " ");

            // BEGIN
            azonosito = findSubMatch(line, patternAzonosito, azonosito).subMatch;
            headerText = findSubMatch(line, patternHeader, null).subMatch;
            if (StringUtils.isNotBlank(headerText)) {
                adonem = findSubMatch(line, patternAdonem, null).subMatch;
                szamlaszam = normalizeSzamlaszam(findSubMatch(line, patternSzamlaszam, null).subMatch);
                fejlecList.add(new Fejlec(adonem, szamlaszam));
            }

            // Only the first matching pattern in list order counts per line. Each pattern needs a
            // capturing group: group 1 is the deadline, and match.matcher is null for a group-less
            // pattern.
            for (Pattern pattern : fizetendoList) {
                Match match = findSubMatch(line, pattern, null);
                String hatarido = match.subMatch;
                if (hatarido == null) {
                    continue;
                }
                // A balance line begins a new block, so the oldest unused header becomes the
                // current one; so does the first deadline when no balance line came before it.
                // Later deadlines reuse it until the next balance line. These lines need a header
                // on an earlier or the same line, otherwise get(0) throws.
                if (hatarido.contains("Számlaegyenleg") || fejlec == null) {
                    fejlec = fejlecList.get(0);
                    fejlecList.remove(0);
                }
                // Queued so the amount may follow on this line or a later one.
                hataridoList.add(new Hatarido(hatarido, null));
                // A már feldolgozott tartalmat el kell távolítani a stringből, mert a másikkal összekeveri
                line = line.replace(match.matcher.group(0),"");
                break;
            }

            if (!hataridoList.isEmpty()) {
                // replaceAll(" ", "") miatt el lehet tűnni, ezért utána kell keresni a fizetendopattern-t
                osszeg = findSubMatch(replaceChars(line).replace(" ",""), patternFizetendo, null).subMatch;
                if (osszeg != null) {
                    osszeg = cleanNumberText(osszeg);
                    // When no line so far carried the identifier, its first match in the whole
                    // text is used, so an identifier printed after the amounts is still found.
                    if (azonosito == null || azonosito.isEmpty()) {
                        Matcher m = patternAzonosito.matcher(textContent);
                        if (m.find()) {
                            azonosito = m.group(1);
                        }
                    }
                    // The oldest pending deadline takes this amount, so deadlines and amounts pair
                    // up in order of appearance; the header is whatever fejlec is current when the
                    // amount is found.
                    Hatarido oldestHatarido = hataridoList.get(0);
                   csekkListTmp.add(new AspCsekkAdat(
                            null, // String id, 
                            null, // String idDocument, 
                            azonosito,  //String utalasiCim, 
                            null,  //String befizetesiAzonosito, 
                            fejlec.adoNem,  // String adonem, 
                            fejlec.szamlaszam,  //String szamlaszam, 
                            oldestHatarido.hatarido,  //String hatarido, 
                            osszeg,  //String osszeg, 
                            null, // String szamlaKelte, 
                            null // String kozlemeny
                    ));
                    // Only a line with an amount dequeues a deadline; an amount with no pending
                    // deadline is never looked for, because of the isEmpty check.
                    hataridoList.remove(0);
                }
            }
            // END
        }
        scanner.close();
        return csekkListTmp;
    }

    /**
     * sorrendben fejléc, fizetendő és csekk... lista összeállítása
     * 
     * @param config
     * @param textContent
     * @return List<AspCsekkAdat>
     */
    public List<AspCsekkAdat> processEgyenlegkozloCsekkAdatok1(CsekkMinerConfig config, String textContent) {
        Pattern patternHeader = Pattern.compile(config.getTableHeaderPattern());
        Pattern patternAdonem = Pattern.compile(config.getAdonemPattern());
        Pattern patternSzamlaszam = Pattern.compile(config.getSzamlaszamPattern());
        Pattern patternfizetendo = Pattern.compile(config.getFizetendoPattern());
        Pattern patternAzonosito = Pattern.compile(config.getAzonosito());
        Pattern patternHatarido = Pattern.compile(config.getHataridoPattern());

        String headerText = null;
        String adonem = null;
        String szamlaszam = null;
        String osszeg = null;
        String azonosito = null;
        String hatarido = null;
        String szamlaKelte = null;
        String kozlemeny = null;

        Scanner scanner = new Scanner(textContent);
        int lineCount = StringUtils.countMatches(textContent, "\n"); // newlines 
        int lineIndex = 1;
        List<Fejlec> headerList = new ArrayList<>();
        List<AspCsekkAdat> csekkList = new ArrayList<>();
        while (scanner.hasNextLine()) {
            String line = scanner.nextLine();
            logger.debug(line);
            line = line.replaceAll("&#x.*?;", "");

            // BEGIN
            azonosito = findSubMatch(line, patternAzonosito, azonosito).subMatch;
            headerText = findSubMatch(line, patternHeader, null).subMatch;
            if (StringUtils.isNotBlank(headerText)) {
                adonem = findSubMatch(line, patternAdonem, null).subMatch;
                szamlaszam = normalizeSzamlaszam(findSubMatch(line, patternSzamlaszam, null).subMatch);
                headerList.add(new Fejlec(adonem, szamlaszam));
            }
            // Every deadline line consumes the oldest header, so the headers and deadline lines
            // must alternate in document order. A deadline with no header before it makes get(0)
            // throw. A line whose amount pattern misses is no deadline line and leaves the
            // header queued.
            hatarido = findSubMatch(line, patternHatarido, null).subMatch;
            osszeg = findSubMatch(line, patternfizetendo, null).subMatch;
            if (hatarido != null && osszeg != null) {
                osszeg = cleanNumberText(osszeg);
                Fejlec header = headerList.get(0);
                headerList.remove(0);
                // szamlaKelte and kozlemeny are never assigned in this method and go in as null,
                // as does befizetesiAzonosito.
                AspCsekkAdat csekk = new AspCsekkAdat(null, null, azonosito, null, header.adoNem, header.szamlaszam, hatarido, osszeg, szamlaKelte, kozlemeny);
                csekkList.add(csekk);
            }
            // END
        }
        scanner.close();
        return csekkList;
    }

    /**
     * Cell határolok előtt és után ne legyen szóköz !
     *
     * @param config
     * @param textContent
     * @return
     * @throws hu.briletix.pdfterminator.exception.PDFTerminatorException
     */
    public List<AspCsekkAdat> processFelszolitoCsekkAdatok(CsekkMinerConfig config, String textContent) throws PDFTerminatorException {
        Pattern patternHeader = Pattern.compile(config.getTableHeaderPattern());
        // The payment identifier pattern is optional; without it, befizetesiAzonosito stays null
        // in every record.
        Pattern patternBefazon = config.getAzonosito() != null ? Pattern.compile(config.getAzonosito()) : null;
        Pattern patternMutato = Pattern.compile(config.getMutatoPattern());

        String adonem = null;
        String szamlaszam = null;
        String mutato = null;
        String befazon = null;
        String osszeg = null;
        String hatarido = null;

        List<AspCsekkAdat> csekkListTmp = new ArrayList<>();

        // Both identifiers are group 1 of their first match in the whole text and are shared by
        // all records of the page.
        mutato = findSubMatch(textContent, patternMutato, mutato).subMatch;
        if (patternBefazon != null) {
            befazon = findSubMatch(textContent, patternBefazon, befazon).subMatch;
        }
        // BEGIN 
        if (config.getHataridoPattern() != null) {
            // The config's deadline pattern string is itself stored as the deadline value; it is
            // not compiled or matched.
            hatarido = config.getHataridoPattern();
        }
        Matcher matcherHeader = patternHeader.matcher(textContent);
        // Each header match is one record: group 1 is the amount, group 2 the tax type and group 3
        // the account number.
        while (matcherHeader.find()) {
            adonem = matcherHeader.group(2).trim();
            szamlaszam = normalizeSzamlaszam(matcherHeader.group(3));
            // Only digits and '-' remain, e.g. "12 345 Ft" becomes "12345".
            osszeg = matcherHeader.group(1).trim().replaceAll("[^-\\d]", "");
            csekkListTmp.add(new AspCsekkAdat(
                    null, // String id, 
                    null, // String idDocument, 
                    mutato,  //String utalasiCim, 
                    befazon,  //String befizetesiAzonosito, 
                    adonem,  //String adonem, 
                    szamlaszam,  //String szamlaszam, 
                    hatarido,  //String hatarido, 
                    osszeg,  //String osszeg, 
                    null, // String szamlaKelte, 
                    null // String kozlemeny
            ));
        }
        // END
        return csekkListTmp;
    }

    /**
     * Cell határolok előtt és után ne legyen szóköz !
     * @param config
     * @param textContent
     * @return
     * @throws hu.briletix.pdfterminator.exception.PDFTerminatorException
     */
    public List<AspCsekkAdat> processFelszolitoCsekkAdatokTablazat(CsekkMinerConfig config, String textContent) throws PDFTerminatorException {
        Pattern patternHeader = Pattern.compile(config.getTableHeaderPattern());
        Pattern patternBefazon = config.getAzonosito() != null ? Pattern.compile(config.getAzonosito()) : null;
        Pattern patternMutato = Pattern.compile(config.getMutatoPattern());

        String adonem = null;
        String szamlaszam = null;
        String mutato = null;
        String befazon = null;
        String osszeg = null;
        String hatarido = null;

        List<AspCsekkAdat> csekkListTmp = new ArrayList<>();

        mutato = findSubMatch(textContent, patternMutato, mutato).subMatch;
        if (patternBefazon != null) {
            befazon = findSubMatch(textContent, patternBefazon, befazon).subMatch;
        }
        // BEGIN 
        if (config.getHataridoPattern() != null) {
            hatarido = config.getHataridoPattern();
        }
        Matcher matcherHeader = patternHeader.matcher(textContent);
        // Works like processFelszolitoCsekkAdatok except for the group order: 1 is the tax type, 2
        // the account number and 3 the amount.
        while (matcherHeader.find()) {
            adonem = matcherHeader.group(1).trim();
            szamlaszam = normalizeSzamlaszam(matcherHeader.group(2));
            osszeg = matcherHeader.group(3).trim().replaceAll("[^-\\d]", "");
            csekkListTmp.add(new AspCsekkAdat(
                    null, // String id, 
                    null, // String idDocument, 
                    mutato,  //String utalasiCim, 
                    befazon,  //String befizetesiAzonosito, 
                    adonem,  //String adonem, 
                    szamlaszam,  //String szamlaszam, 
                    hatarido,  //String hatarido, 
                    osszeg,  //String osszeg, 
                    null, // String szamlaKelte, 
                    null // String kozlemeny
            ));
        }
        // END
        return csekkListTmp;
    }

    /**
     * Keeps only the digits and joins them in 8-digit blocks with hyphens. Matches do not overlap,
     * so the first pass splits only the first 16 of 24 digits: "111111112222222233333333" becomes
     * "11111111-2222222233333333", and the second pass gives "11111111-22222222-33333333". With 16
     * digits the second pass finds nothing, and fewer than 16 digits stay without hyphens.
     */
    public String normalizeSzamlaszam(String szamlaszam) {
        if (szamlaszam != null) {
            // csak a számokat hagyjuk meg
            return szamlaszam
                    .replaceAll("[^\\d]", "")
                    .replaceAll("(\\d{8})(\\d{8})", "$1-$2")
                    .replaceAll("(\\d{8})(\\d{8})", "$1-$2");
        }
        // A missing account number stays null, so a failed match passes through unchanged.
        return null;
    }
}
