/*
 * Loads, holds and saves the list of Snippet definitions from one XML file through a lazily
 * created single instance. loadSnippetsFile remembers the file, builds the XStream wrapper with
 * the element aliases and reads the list. save writes the current list back through that same
 * wrapper, so loading must come before saving. The lookups search the list in memory.
 */
package hu.briletix.pdfterminator.snippet;

import hu.briletix.pdfterminator.common.Snippet;
import hu.briletix.utils.xstream.XStreamWrapper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.apache.log4j.Logger;

public class SnippetsManager {
    private static final Logger logger = Logger.getLogger(SnippetsManager.class.getName());

    private static SnippetsManager instance;
    private File snippetFile;
    private List<Snippet> snippetList;
    private XStreamWrapper xStreamWrapper;
    private LinkedHashMap<String, String> fixedSnippetsProps;

    private SnippetsManager() {
    }


    public static SnippetsManager getCurrentInstance() {
        if (instance == null) {
            instance = new SnippetsManager();
        }
        return instance;
    }

    public File getSnippetFile() {
        return snippetFile;
    }

    /**
     * Gives an empty list instead of null before any file is loaded; the list returned here is the
     * one that later lookups and save use.
     */
    public List<Snippet> getSnippetList() {
        if (snippetList == null) {
            snippetList = new ArrayList<Snippet>();
        }
        return snippetList;
    }

    public List<Snippet> loadSnippetsFile(File xmlSnippetFile) {
        logger.debug(String.format("Loading snippet file: %s", xmlSnippetFile.getAbsolutePath()));
        snippetFile = xmlSnippetFile;

        HashMap<String, Class> aliases = new HashMap<>();

        aliases.put("snippet", Snippet.class);
        aliases.put("snippets", List.class);
        xStreamWrapper = new XStreamWrapper(xmlSnippetFile, aliases);
        // A missing file gives an empty list, which save() writes to that file.
        if (!snippetFile.exists()) {
            snippetList = new ArrayList<Snippet>();
        } else {
            // Elements that the Snippet class does not know are skipped instead of making the load
            // fail.
            xStreamWrapper.getXstream().ignoreUnknownElements();
            snippetList = (List<Snippet>) xStreamWrapper.load();
        }

        return snippetList;
    }

    public void save() throws FileNotFoundException, UnsupportedEncodingException, IOException {
        // The copy is what gets serialised, so the file receives an ArrayList snapshot of the
        // current list.
        List<Snippet> list = new ArrayList<>(snippetList);
        xStreamWrapper.save(list);
    }

    /**
     * Searches the list in order and returns the first snippet with an equal name, or null when
     * none matches.
     */
    public Snippet getSnippetByName(String name) {
        for (Snippet snippet : snippetList) {
            if (snippet.getName().equals(name)) {
                return snippet;
            }
        }
        return null;
    }

    public Snippet getSnippetByCaption(String snippetCaption) {
        // Returns the first snippet with the given caption; when no snippet matches, Optional.get
        // throws NoSuchElementException.
        return snippetList.stream().filter(s -> s.getCaption().equals(snippetCaption)).findFirst().get();
    }
}
