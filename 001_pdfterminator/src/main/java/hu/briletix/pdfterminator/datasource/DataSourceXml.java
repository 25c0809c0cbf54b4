/*
 * Holds a tabular data source: a list of field definitions, the system fields followed by one per
 * snippet, and a list of documents whose values sit by position, each definition's index pointing
 * into every document's field list. An instance is built from a job config or read back from its
 * XML file with XStream. Two maps, one by field name and one by document id, are rebuilt by
 * reIndex and serve every lookup through getFieldByName. A static per-path cache holds instances
 * parsed from only the part of the file before the document list. applyFilter selects and orders
 * documents using a sort-and-filter config.
 */
package hu.briletix.pdfterminator.datasource;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamOmitField;

import hu.briletix.pdfterminator.application.Application;
import hu.briletix.pdfterminator.common.Collators;
import hu.briletix.pdfterminator.common.Snippet;
import hu.briletix.pdfterminator.exception.PDFTerminatorException;
import hu.briletix.pdfterminator.job.JobProcessor;
import hu.briletix.pdfterminator.job.config.v2.JobConfigV2;
import hu.briletix.pdfterminator.operation.OperationManager;
import hu.briletix.pdfterminator.operation.OperatorNotFoundException;
import hu.briletix.pdfterminator.print.SortAndFilterConfig;
import hu.briletix.pdfterminator.snippet.SnippetsManager;
import hu.briletix.utils.xstream.XStreamWrapper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.apache.log4j.Logger;

/**
 * The root element name must match the closing tag that loadFieldDefs appends by hand.
 */
@XStreamAlias("document-dataXml")
public class DataSourceXml {

    private static final Logger logger = Logger.getLogger(DataSourceXml.class.getName());

    public static final String SYSTEM_FIELD_ID = "system.field.id";
    public static final String SYSTEM_FIELD_STARTPAGE = "system.field.startPage";
    public static final String SYSTEM_FIELD_STARTPAGE_CAPTION = "system.field.startPage.caption";
    public static final String SYSTEM_FIELD_PRINTDATE = "system.field.printedAt";
    public static final String SYSTEM_FIELD_PRINTDATE_CAPTION = "system.field.printedAt.caption";
    public static final String SYSTEM_FIELD_DOCUMENT_CONTENT = "system.field.documentContent";
    public static final String SYSTEM_FIELD_DOCUMENT_CONTENT_CAPTION = "system.field.documentContent.caption";
    public static final String SYSTEM_FIELD_DOCUMENT_CONTENT_SORTED = "system.field.documentContentSorted";
    public static final String SYSTEM_FIELD_DOCUMENT_CONTENT_SORTED_CAPTION = "system.field.documentContentSorted.caption";
    public static final String SYSTEM_FIELD_LASTPAGE = "system.field.lastPage";
    public static final String SYSTEM_FIELD_LASTPAGE_CAPTION = "system.field.lastPage.caption";
    public static final String SYSTEM_FIELD_FILENAME = "system.field.fileName";
    public static final String SYSTEM_FIELD_FILENAME_CAPTION = "system.field.fileName.caption";
    public static final String SYSTEM_FIELD_PAGECOUNT = "system.field.pageCount";
    public static final String SYSTEM_FIELD_PAGECOUNT_CAPTION = "system.field.pageCount.caption";
    public static final String SYSTEM_FIELD_SHEETCOUNT = "system.field.sheetCount";
    public static final String SYSTEM_FIELD_SHEETCOUNT_CAPTION = "system.field.sheetCount.caption";
    public static final String SYSTEM_FIELD_SETDOCCOUNT = "system.field.setDocCount";
    public static final String SYSTEM_FIELD_SETDOCCOUNT_CAPTION = "system.field.setDocCount.caption";
    public static final String SYSTEM_FIELD_JOBNAME = "system.field.jobName";
    public static final String SYSTEM_FIELD_JOBNAME_CAPTION = "system.field.jobName.caption";
    public static final String SYSTEM_FIELD_INPUTFILENAME = "system.field.inputFileName";
    public static final String SYSTEM_FIELD_INPUTFILENAME_CAPTION = "system.field.inputFileName.caption";
    public static final String SYSTEM_FIELD_PRINTCOUNT = "system.field.printCount";
    public static final String SYSTEM_FIELD_PRINTCOUNT_CAPTION = "system.field.printCount.caption";
    /**
     * Filled once by the static block; the constructor and the static getFieldDefList copy its
     * entries first, so system fields take indices 0 to 12 there.
     */
    public static List<FieldDef> systemFieldDefList = new ArrayList<FieldDef>();

    /*
     * Fieldek meghatározásai DefaulField ill. Snippetekből
     */
    private List<FieldDef> fieldDefList = new ArrayList<FieldDef>();
    /*
     * A dokumentumonkénti snippetek listája. 
     * Minden dokumentumnak az adatforráshoz tartozó xml-ben 
     * tartalma szerint pozíciója szerint azonos számú field tartozik
     */
    private List<DocumentData> documentDataList;

    /**
     * Not serialized; reIndex rebuilds it after loading, and createDocumentData adds each new
     * document to it.
     */
    @XStreamOmitField
    private HashMap<String, DocumentData> indexDocumentId;

    @XStreamOmitField
    private HashMap<String, FieldDef> indexFieldDef;

    @XStreamOmitField
    private static HashMap<String, DataSourceXml> fieldDefDsCache;    // Statikus cache az Xml path-hez rendelt DataSourceXml példányokra

    /**
     * Az xml formájában tárolt datasource file
     */
    private File xmlFile;

    static {
        // ResourceBundle.getString throws MissingResourceException for an absent key, so every
        // *_CAPTION key must be in this bundle or class initialization fails; the ID field's
        // caption is the literal "#", which applyFilter uses as its default sort caption.
        ResourceBundle bundle = Application.getBundle();
        // Gives each system field its position in a document's field list in insertion order: ID
        // at 0, start page at 1, up to input file name at 12.
        int index = 0;
        // Rendszermezők
        // Mindegyik mező caption-je a lokalizációs bundle-ben lévő érték
        systemFieldDefList.add(new FieldDef(SYSTEM_FIELD_ID, "#", 50, Snippet.DataType.STRING, "", index++));
        systemFieldDefList.add(new FieldDef(SYSTEM_FIELD_STARTPAGE, bundle.getString(SYSTEM_FIELD_STARTPAGE_CAPTION), 0, Snippet.DataType.INTEGER, "", index++));
        systemFieldDefList.add(new FieldDef(SYSTEM_FIELD_LASTPAGE, bundle.getString(SYSTEM_FIELD_LASTPAGE_CAPTION), 0, Snippet.DataType.INTEGER, "", index++));
        systemFieldDefList.add(new FieldDef(SYSTEM_FIELD_PAGECOUNT, bundle.getString(SYSTEM_FIELD_PAGECOUNT_CAPTION), 20, Snippet.DataType.INTEGER, "", index++));
        systemFieldDefList.add(new FieldDef(SYSTEM_FIELD_SHEETCOUNT, bundle.getString(SYSTEM_FIELD_SHEETCOUNT_CAPTION), 20, Snippet.DataType.INTEGER, "", index++));
        systemFieldDefList.add(new FieldDef(SYSTEM_FIELD_SETDOCCOUNT, bundle.getString(SYSTEM_FIELD_SETDOCCOUNT_CAPTION), 20, Snippet.DataType.INTEGER, "", index++));
        systemFieldDefList.add(new FieldDef(SYSTEM_FIELD_PRINTDATE, bundle.getString(SYSTEM_FIELD_PRINTDATE_CAPTION), 20, Snippet.DataType.STRING, "", index++));
        systemFieldDefList.add(new FieldDef(SYSTEM_FIELD_PRINTCOUNT, bundle.getString(SYSTEM_FIELD_PRINTCOUNT_CAPTION), 20, Snippet.DataType.INTEGER, "", index++));
        systemFieldDefList.add(new FieldDef(SYSTEM_FIELD_FILENAME, bundle.getString(SYSTEM_FIELD_FILENAME_CAPTION), 50, Snippet.DataType.STRING, "", index++));
        systemFieldDefList.add(new FieldDef(SYSTEM_FIELD_DOCUMENT_CONTENT, bundle.getString(SYSTEM_FIELD_DOCUMENT_CONTENT_CAPTION), 0, Snippet.DataType.STRING, "", index++));
        systemFieldDefList.add(new FieldDef(SYSTEM_FIELD_DOCUMENT_CONTENT_SORTED, bundle.getString(SYSTEM_FIELD_DOCUMENT_CONTENT_SORTED_CAPTION), 0, Snippet.DataType.STRING, "", index++));
        systemFieldDefList.add(new FieldDef(SYSTEM_FIELD_JOBNAME, bundle.getString(SYSTEM_FIELD_JOBNAME_CAPTION), 0, Snippet.DataType.STRING, "", index++));
        systemFieldDefList.add(new FieldDef(SYSTEM_FIELD_INPUTFILENAME, bundle.getString(SYSTEM_FIELD_INPUTFILENAME_CAPTION), 0, Snippet.DataType.STRING, "", index++));
    }

    /**
     * System definitions go first and each snippet definition takes the list size at insertion as
     * its index, so with 13 system fields the first snippet gets 13 and the next 14. Loading the
     * job's snippet file replaces what SnippetsManager's current instance holds. The document list
     * starts empty, so reIndex here only indexes definitions.
     */
    public DataSourceXml(JobConfigV2 jobConfig) {
        fieldDefList.addAll(systemFieldDefList);

        // A job-hoz definiált snippet xml betöltése a SnippetsManager-be
        String snippetXml = Application.expandEnvVarsAndVMProps(jobConfig.getSnippetXml());
        SnippetsManager.getCurrentInstance().loadSnippetsFile(new File(snippetXml));

        List<Snippet> snippetList = SnippetsManager.getCurrentInstance().getSnippetList();
        snippetList.stream()
                .forEach(s
                        ->
                        fieldDefList.add(new FieldDef(
                                        s.getName(),
                                        s.getCaption(),
                                        s.getPreferredSize(),
                                        s.getDataType(),
                                        s.getDataFormat(),
                                        fieldDefList.size()))); // index

        documentDataList = new ArrayList<DocumentData>();

        // Only the path is recorded; nothing is read from it here, and save later writes to it.
        xmlFile = new File(Application.expandEnvVarsAndVMProps(jobConfig.getDataXml()));
        reIndex();
    }

    public List<FieldDef> getFieldDefList() {
        return fieldDefList;
    }

    /**
     * Builds a new list the same way as the constructor, but from whatever snippets
     * SnippetsManager currently holds; a null snippet list yields only the 13 system definitions.
     */
    public static List<FieldDef> getFieldDefList(JobConfigV2 jobConfig) {
        ArrayList<FieldDef> fieldDefList = new ArrayList<FieldDef>();
        fieldDefList.addAll(systemFieldDefList);
        List<Snippet> snippetList = SnippetsManager.getCurrentInstance().getSnippetList();
        if (snippetList != null) {
            snippetList.stream()
                    .forEach(s -> fieldDefList.add(new FieldDef( 
                            s.getName(), 
                            s.getCaption(), 
                            s.getPreferredSize(), 
                            s.getDataType(), 
                            s.getDataFormat(), 
                            fieldDefList.size())));  // index
        }
        Collator hungarian = Collators.getHungarian();
        fieldDefList.stream().sorted(new Comparator<FieldDef>() {
            @Override
            public int compare(FieldDef o1, FieldDef o2) {
                return hungarian.compare(o1.getCaption(), o2.getCaption());
            }
        }).collect(Collectors.toList());

        return fieldDefList;
    }

    public void setFieldDefList(List<FieldDef> fieldDefList) {
        this.fieldDefList = fieldDefList;
    }

    public List<DocumentData> getDocumentDataList() {
        return documentDataList;
    }

    public void setDocumentDataList(List<DocumentData> documentDataList) {
        this.documentDataList = documentDataList;
    }

    /**
     * Writes the whole object, documents included, to xmlFile. If the definition cache has been
     * created, this path's entry is dropped and reloaded from the file just written, so later
     * loadFieldDefs calls see the saved definitions.
     */
    public void save() throws UnsupportedEncodingException, IOException {
        HashMap<String, Class> aliases = new HashMap<>();
        XStreamWrapper xStreamWrapper = new XStreamWrapper(xmlFile, aliases);
        xStreamWrapper.getXstream()
                .processAnnotations(new Class[]{Field.class, DataSourceXml.class, DocumentData.class, FieldDef.class});
        xStreamWrapper.save(this);

        // Ha aktuális cache azon xmlFile-jai közt szerepel ezt az elemet, ami az xmlFile, akkor friss cache-t kell létrehozni
        if (fieldDefDsCache != null) {
            if (fieldDefDsCache.containsKey(xmlFile.getPath())) {
            fieldDefDsCache.remove(xmlFile.getPath());
            }
            loadFieldDefs(xmlFile);
        }
    }

    /**
     * Az Xml adatok mentése az Xml fájlba
     * @param xmlFile Az Xml fájl, ahova mentek
     * @throws java.io.FileNotFoundException 
     * @throws java.io.IOException 
     */
    public void saveToXml(File xmlFile) throws FileNotFoundException, IOException {
        // The new file replaces xmlFile for good, so any later save also writes there.
        this.xmlFile = xmlFile;
        logger.debug(String.format("Saving data to XML file: %s", xmlFile));
        save();
    }

    /**
     * DocumentData újabb, üres fielddel való bővítése.
     */
    public Field addField(DocumentData dd, String fieldName) {
        // The blank field is appended, so it lands at the old list size; it lines up with a new
        // definition only if the document already had one field per existing definition.
        Field field = new Field();
        dd.getFields().add(field);
        return field;
    }

    /**
     * The caller must give fieldDef an index equal to its position in fieldDefList. reIndex runs
     * first so the name resolves, then every existing document gets one blank field at that
     * position.
     */
    public void addFieldDef(FieldDef fieldDef) {
        fieldDefList.add(fieldDef);
        reIndex();
        // Field létrehozás a DocumentData-kban az új mezőhöz a fieldDef alapján
        documentDataList.stream().forEach(dd-> addField(dd, fieldDef.getFieldName()));
    }

    /**
     * A field neve alapján keresi meg a DocumentData Field objektumát
     *
     * @param dd
     * @param fieldName
     * @return a megtalált field, ha az index kívül esik a DocumentData field-jein, akkor új Field az "n.a." szöveggel
     */
    public Field getFieldByName(DocumentData dd, String fieldName) {
        Field field = null;
        FieldDef fieldDef = indexFieldDef.get(fieldName);
        if (fieldDef == null) {
            logger.error(String.format("Field not found: %s", fieldName));
        }
        Integer index = fieldDef.getIndex();
        if (index == null) {
            return null;
        } 
        if (index < dd.getFields().size()) {
            // Ha a DocumentDatába belefér az index
            field = dd.getFields().get(index);
        } else {
            field = new Field("n.a.");
        }
        return field;
    }

    /**
     * Rebuilds the full definition list on each call and searches it in order; Optional.get throws
     * NoSuchElementException when no definition has the name.
     */
    public static FieldDef getFieldDefByName(JobConfigV2 jobConfig, String fieldName) {
        List<FieldDef> fieldDefList = DataSourceXml.getFieldDefList(jobConfig);
        return fieldDefList.stream()
                .filter(fd -> fd.getFieldName().equals(fieldName))
                .findFirst().get();
    }

    /**
     * Definitions are indexed before documents because the id pass calls getFieldByName, which
     * needs indexFieldDef. A later definition or document with the same name or id overwrites the
     * earlier one in its map.
     */
    private void reIndex() {
        indexFieldDef = new HashMap<>();
        getFieldDefList().stream()
                .forEach(fd -> indexFieldDef.put(fd.getFieldName(), fd));
        indexDocumentId = new HashMap<>();
        getDocumentDataList().stream()
                .forEach(dd -> indexDocumentId.put(getFieldByName(dd, SYSTEM_FIELD_ID).getAsString(), dd));
    }

    /**
     * Az Xml adatok betöltése az Xml fájlból
     *
     * @param xmlFile Az megnyitandó Xml fájl elérési útja
     * @return
     * @throws PDFTerminatorException
     */
    public static DataSourceXml load(File xmlFile) throws PDFTerminatorException {
        logger.debug(String.format("Loading datasource from XML file: \"%s\"", xmlFile));
        DataSourceXml ds = null;

        if (xmlFile.exists()) {
            try {
                HashMap<String, Class> aliases = new HashMap<>();
                XStreamWrapper xStreamWrapper = new XStreamWrapper(xmlFile, aliases);
                xStreamWrapper.getXstream()
                        .processAnnotations(new Class[]{DataSourceXml.class, DocumentData.class, FieldDef.class});

                ds = (DataSourceXml) xStreamWrapper.load();
                ds.xmlFile = xmlFile;
                ds.reIndex();
            } catch (Exception ex) {
                logger.error(ex.getMessage(), ex);
            }
        } else {
            logger.error(String.format("The given data XML not found: \"%s\"", xmlFile.toString()));
        }

        return ds;
    }

    /**
     * The cache is keyed by File.getPath, so the same file reached through two different path
     * strings is parsed and cached twice.
     */
    public static DataSourceXml loadFieldDefs(File xmlFile) {
        logger.debug(String.format("Loading datasource fieldDefs from XML file: \"%s\"", xmlFile));
        if (fieldDefDsCache == null) {
            fieldDefDsCache = new HashMap<>();
        } else {
            if (fieldDefDsCache.containsKey(xmlFile.getPath())) {
                return fieldDefDsCache.get(xmlFile.getPath());
            }
        }
        
        DataSourceXml ds = null;
        
        if (xmlFile.exists()) {
            try {
                // Lines are joined without line breaks until the first one containing exactly
                // <documentDataList>, so only the definitions and any elements before the document
                // list are parsed.
                String xmlText = "";
                try (BufferedReader bf = new BufferedReader(new InputStreamReader(
                        new FileInputStream(xmlFile), "UTF-8"))) {
                    String line;
                    while ((line = bf.readLine()) != null) {
                        if (line.matches("(?s)^.*?\\<documentDataList\\>.*$"))
                            break;
                        xmlText += line;
                    }
                    if (line.matches("(?s)^.*?\\<documentDataList\\>.*$")) {
                        // Cuts the line just after the tag and makes the tag self-closing, so "
                        // <documentDataList>" becomes "  <documentDataList/>"; anything after the
                        // tag on that line is dropped.
                        xmlText += line.replaceAll("(?s)^(.*?)(\\<documentDataList)(\\>).*$", "$1$2/$3");
                    }

                    // Closes the root element by hand, because the real closing tag lies in the
                    // skipped part of the file.
                    xmlText += "</document-dataXml>";
                }

                HashMap<String, Class> aliases = new HashMap<>();
                XStreamWrapper xStreamWrapper = new XStreamWrapper(xmlFile, aliases);
                xStreamWrapper.getXstream()
                        .processAnnotations(new Class[]{DataSourceXml.class, DocumentData.class, FieldDef.class});

                // Only the wrapper's configured XStream is used here, to parse the trimmed text
                // built above.
                ds = (DataSourceXml) xStreamWrapper.getXstream().fromXML(xmlText);
                ds.xmlFile = xmlFile;
                ds.reIndex();

            } catch (IOException ex) {
                logger.error(ex.getMessage(), ex);
            }
        } else {
            logger.error(String.format("The given data XML not found: \"%s\"", xmlFile.toString()));
        }

        fieldDefDsCache.put(xmlFile.getPath(), ds); // Ilyenkor mentem a cache-be az elkészített datasource-t
        
        return ds;

    }


    /**
     * A hash lookup in the id index; it returns null for an unknown id or for a document placed in
     * the list without createDocumentData or a reIndex.
     */
    public DocumentData getDocumentDataById(String id) {
        return indexDocumentId.get(id);
    }

    /**
     * A document without a group uuid forms a group of its own; otherwise every listed document
     * with the same uuid is returned in ascending id string order. Within the same timestamp
     * prefix, the 8-digit zero-padded counter keeps that string order numeric.
     */
    public List<DocumentData> getDocumentDataGroupList(DocumentData dd) throws IOException {
        List<DocumentData> groupList = new ArrayList<>();
        if (dd.getGroupUuid() == null) {
            groupList.add(dd);
        } else {
            groupList.addAll(getDocumentDataList().stream()
                    .filter(cdd -> cdd.getGroupUuid() != null && cdd.getGroupUuid().equals(dd.getGroupUuid()))
                    .sorted((dd1, dd2) -> getFieldByName(dd1, SYSTEM_FIELD_ID).getAsString()
                            .compareTo(getFieldByName(dd2, SYSTEM_FIELD_ID).getAsString()))
                    .collect(Collectors.toList()));
        }

        return groupList;
    }

    public DocumentData getDocumentData(String fieldName, String fieldValue) {
        // Scans in list order and returns the first match; when nothing matches, Optional.get
        // throws NoSuchElementException.
        return documentDataList.stream().filter(d -> getFieldByName(d, fieldName).getAsString().equals(fieldValue)).findFirst().get();
    }

    public FieldDef getFieldDef(String fieldName) {
        return indexFieldDef.get(fieldName);
    }

    
    public List<DocumentData> applyFilter(SortAndFilterConfig sortAndFilterConfig) {
        // The "#" default is written back into the config, so the caller sees it after the call.
        if(sortAndFilterConfig.getOrderBySnippetCaption() == null)
            sortAndFilterConfig.setOrderBySnippetCaption("#");
        
        // The sort field is the first definition, in list order, whose caption equals the
        // configured one.
        FieldDef field = getFieldDefList().stream()
                .filter(c -> c.getCaption().equals(sortAndFilterConfig.getOrderBySnippetCaption()))
                .findFirst()
                .orElseGet(() -> null);
        String sortFieldName = field.getFieldName();
        // Text is compared under Hungarian collation; number fields by value, as the document
        // table sorts them (a value that is not a number counts as -1).
        Collator collator = Collator.getInstance(new Locale("hu", "HU"));
        Comparator<DocumentData> comparator = (dd1, dd2) -> {
            String s1 = getFieldByName(dd1, sortFieldName).getAsString();
            String s2 = getFieldByName(dd2, sortFieldName).getAsString();
            if (field.getDataType() == Snippet.DataType.INTEGER || field.getDataType() == Snippet.DataType.FLOAT) {
                // NumberUtils.toFloat maps unparsable text to -1, so "" and "abc" sort before "0",
                // and "2" sorts before "10", unlike text order.
                return Float.compare(NumberUtils.toFloat(s1, -1f), NumberUtils.toFloat(s2, -1f));
            }
            return collator.compare(s1, s2);
        };
        if (!sortAndFilterConfig.getAscending()) {
            // Reversing flips the numeric and the text ordering alike.
            comparator = comparator.reversed();
        }
        
        // The filter is compiled as a regular expression, so characters like . or | keep their
        // regex meaning, and an invalid expression throws PatternSyntaxException before any
        // filtering.
        final Pattern pattern = Pattern.compile(sortAndFilterConfig.getFilterString());
        // The predicate runs on several threads and only reads document fields; sorted followed by
        // collect still returns one list in comparator order.
        return this.getDocumentDataList().parallelStream()
                .filter(dd -> { // főfilter
                    if (dd.getMemberOfGroup()) return false;
                    // Ha a dokumentumnak van lapszáma, annak a beállított határok közé kell esnie
                    if (getFieldByName(dd, DataSourceXml.SYSTEM_FIELD_SHEETCOUNT).getAsInteger() != 0) {
                        if (getFieldByName(dd, DataSourceXml.SYSTEM_FIELD_SHEETCOUNT).getAsInteger() < sortAndFilterConfig.getSheetCountMin()) return false;
                        if (getFieldByName(dd, DataSourceXml.SYSTEM_FIELD_SHEETCOUNT).getAsInteger() > sortAndFilterConfig.getSheetCountMax()) return false;
                    }
                    // Ha a kiválasztott nyomtatási állapotnak megfelel pl. NOT_PRINTED esetén ellenőrzi, hogy valóban nincs nyomtatás dátum bejegyzve, 
                    // PRINTED-nél meg hogy van bejegyzés
                    if (sortAndFilterConfig.getPrintState().equals(SortAndFilterConfig.PrintState.PRINTED) && getFieldByName(dd, DataSourceXml.SYSTEM_FIELD_PRINTDATE).getAsString().equals("")) {
                        return false;
                    }
                    if (sortAndFilterConfig.getPrintState().equals(SortAndFilterConfig.PrintState.NOT_PRINTED) && !getFieldByName(dd, DataSourceXml.SYSTEM_FIELD_PRINTDATE).getAsString().equals("")) {
                        return false;
                    }
                    // With one argument, isNoneEmpty is true for a non-null, non-empty string.
                    if (StringUtils.isNoneEmpty(sortAndFilterConfig.getFilterString())) {
                        // Each user field value is followed by "|" and the whole is wrapped in ^
                        // and $, so values A and B give the text "^A|B|$"; find matches the
                        // pattern anywhere in it.
                        String concatenatedFieldValues = "^" + dd.getUserFields().stream().map(f -> f.getValue())
                            .reduce("", (a, f) -> a.concat(f).concat("|")) + "$";
                        logger.debug(String.format("Search in: %s", concatenatedFieldValues));
                        if (!pattern.matcher(concatenatedFieldValues).find()) {
                            return false;
                        }
                    }
                    return true;
                })
                .sorted(comparator) // Rendezés mezőérték alapján
                .collect(Collectors.toList());
    }
    
    /**
     * Gives the document one blank field per definition before setting defaults, so every
     * getFieldByName call below hits a stored field. It is then registered in both the id index
     * and the list. The current job config must be set on JobProcessor's current instance, since
     * the job name is read from it.
     */
    public DocumentData createDocumentData() throws OperatorNotFoundException, IOException, PDFTerminatorException, IllegalAccessException, InvocationTargetException {
        DocumentData dd = new DocumentData();
        dd.setFields(new ArrayList<Field>());
        for (int i=0; i<fieldDefList.size(); i++) {
            dd.getFields().add(new Field());
        }
        
        // Egyedi azonosító és néhány mező alapértékének beállítása
        String id = String.format("%s-%08d", DocumentData.df.format(Calendar.getInstance().getTimeInMillis()), DocumentData.orderNo++);
        getFieldByName(dd, DataSourceXml.SYSTEM_FIELD_ID).setAsString(id);
        getFieldByName(dd, DataSourceXml.SYSTEM_FIELD_PRINTDATE).setAsString("");
        getFieldByName(dd, DataSourceXml.SYSTEM_FIELD_PRINTCOUNT).setAsInteger(0);
        getFieldByName(dd, DataSourceXml.SYSTEM_FIELD_SHEETCOUNT).setAsInteger(0);
        getFieldByName(dd, DataSourceXml.SYSTEM_FIELD_SETDOCCOUNT).setAsInteger(1);
        getFieldByName(dd, DataSourceXml.SYSTEM_FIELD_DOCUMENT_CONTENT).setAsString("");
        getFieldByName(dd, DataSourceXml.SYSTEM_FIELD_JOBNAME).setAsString(JobProcessor.getCurrentInstance().getCurrentJobConfig().getName());

        indexDocumentId.put(id, dd);
        documentDataList.add(dd);
        return dd;
    
    }

    /**
     * Searches a freshly built definition list in order; the first caption match wins, and a
     * caption that is not found makes Optional.get throw NoSuchElementException.
     */
    public static FieldDef getFieldDefByCaption(JobConfigV2 jobConfig, String caption) {
        List<FieldDef> fieldDefList = DataSourceXml.getFieldDefList(jobConfig);
        return fieldDefList.stream()
                .filter(fd -> fd.getCaption().equals(caption))
                .findFirst().get();
    }

    /**
     * Same caption search, but over this instance's own definitions.
     */
    public FieldDef getFieldDefByCaption(String fieldCaption) {
        return fieldDefList.stream()
                .filter(fd -> fd.getCaption().equals(fieldCaption))
                .findFirst().get();
    }
    
    
    /**
     * Lists the system captions, then the snippets SnippetsManager currently holds, then the
     * operation field captions from OperationManager; the list is built anew on each call.
     */
    public static List<String> getFieldCaptionList() {
        List<String> fieldCaptionList = new ArrayList<>();
        DataSourceXml.systemFieldDefList.stream()
                .forEach(c -> {
                    fieldCaptionList.add(String.format("%s", c.getCaption()));
                });
        SnippetsManager.getCurrentInstance().getSnippetList().stream()
                .forEach(snippet -> {
                    fieldCaptionList.add(String.format("%s", snippet.getCaption()));
                });
        fieldCaptionList.addAll(OperationManager.getCurrentInstance().getOperationsFieldsCaptionList());
        
        return fieldCaptionList;
    }


    /**
     * Looks up this instance's document carrying the same ID field value as dd, which may come
     * from another instance.
     */
    public DocumentData getDocumentDataByDd(DocumentData dd) {
        String id = getFieldByName(dd, DataSourceXml.SYSTEM_FIELD_ID).getAsString();
        return getDocumentDataById(id);
    }

    public List<DocumentData> getDocumentDatasByDdList(List<DocumentData> dds) {
        // Keeps the input order, and an unknown id gives a null entry at its position.
        return dds.stream().map(dd -> getDocumentDataById(dd.getId())).collect(Collectors.toList());
    }

    public Field getFieldByCaption(DocumentData dd, String caption) {
        // Resolves the caption through a linear search of this instance's definitions, then looks
        // the field up by name.
        String fieldName = getFieldDefByCaption(caption).getFieldName();
        return getFieldByName(dd, fieldName);
    }

    public HashMap<String, String> getFieldValueMap(DocumentData dd) {
        HashMap<String, String> map = new HashMap<>();
        // Reads each field straight by definition index, so a document with fewer fields than
        // definitions throws IndexOutOfBoundsException instead of yielding "n.a."; if two
        // definitions share a name, the later one's value is kept.
        for (FieldDef fieldDef:fieldDefList) {
            Field field = dd.getFields().get(fieldDef.getIndex());
            map.put(fieldDef.getFieldName(), field.getAsString());
        }
        return map;
    }
}
