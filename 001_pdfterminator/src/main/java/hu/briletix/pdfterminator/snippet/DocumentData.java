/*
 * Holds what was extracted for one document: its file, its start and end page numbers, the text of
 * each page, and the snippet results keyed by snippet name in insertion order. Each new instance
 * gets an id built from its creation time and a counter.
 */
package hu.briletix.pdfterminator.snippet;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DocumentData {
    static DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
    /**
     * Shared by every instance in the JVM and incremented in the constructor, so it counts
     * DocumentData objects created since the class was loaded, starting at 1.
     */
    private static Integer orderNo = 1;

    private String id;
    private int startPageNumber;
    private int endPageNumber;
    private File file;
    private LinkedHashMap<String, SnippetResult> snippetResultList = new LinkedHashMap<String, SnippetResult>();
    private List<String> pageTextList = new ArrayList<>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public LinkedHashMap<String, SnippetResult> getSnippetResultList() {
        return snippetResultList;
    }

    public void setSnippetResultList(LinkedHashMap<String, SnippetResult> snippetResultList) {
        this.snippetResultList = snippetResultList;
    }

    public List<String> getPageTextList() {
        return pageTextList;
    }

    public void setPageTextList(List<String> pageTextList) {
        this.pageTextList = pageTextList;
    }

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public DocumentData() {
        // The id is the current time in the pattern above (to the second, with zone offset)
        // followed by the counter padded to eight digits. For example, the fifth object created
        // gets the suffix "-00000005", which keeps ids made within the same second distinct.
        this.id = String.format("%s-%08d", df.format(Calendar.getInstance().getTimeInMillis()), orderNo++);
    }

    public int getStartPageNumber() {
        return startPageNumber;
    }

    public void setStartPageNumber(int startPageNumber) {
        this.startPageNumber = startPageNumber;
    }

    public int getEndPageNumber() {
        return endPageNumber;
    }

    public void setEndPageNumber(int endPageNumber) {
        this.endPageNumber = endPageNumber;
    }

    /**
     * Returns the data of the named snippet result, or null when no result is stored under that
     * name.
     */
    public String getSnippetData(String snippetName) {
        SnippetResult snippetResult = snippetResultList.get(snippetName);
        if (snippetResult != null) {
            return snippetResult.getData();
        } else {
            return null;
        }

    }

    @Override
    public String toString() {
        String out = String.format("DocumentData: %s (page: %d-%d)\n", getFile(), startPageNumber, endPageNumber);
        for (Map.Entry<String, SnippetResult> entry : snippetResultList.entrySet()) {
            String snippetName = entry.getKey();
            SnippetResult snippetResult = entry.getValue();

            out += snippetResult + "\n";
        }
        // Every newline becomes a newline plus a tab, including the one after the last line, so
        // the snippet lines are indented under the header. With results A and B the text is
        // "DocumentData: f (page: 1-3)\n\tA\n\tB\n\t".
        return out.replace("\n", "\n\t");
    }
}
