package hu.briletix.pdfterminator.snippeteditor.snippet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hu.briletix.pdfterminator.common.Snippet;
import hu.briletix.pdfterminator.snippet.SnippetsManager;
import hu.briletix.utils.xstream.XStreamWrapper;

import java.io.File;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The snippet XML the editor saves is the file the job wizard and processing read through
 * SnippetsManager (this test sits in the editor's package to reach its save).
 */
class EditorSnippetFileTest {

    @TempDir
    Path dir;

    @Test
    void snippetsManagerReadsTheEditorsFile() throws Exception {
        SnippetService service = new SnippetService();
        Snippet s = new Snippet();
        s.setName("InvoiceNo");
        s.setCaption("Invoice number");
        s.setDataSourceType(Snippet.DataSourceType.AREA);
        s.getArea().setX(31.75f);
        s.getArea().setWidth(79.4f);
        s.setPatternString("Invoice (\\d+)");
        s.setDataType(Snippet.DataType.INTEGER);
        // snippetList is reached directly, which the shared package allows.
        service.snippetList.add(s);
        // The returned file is the one read back, not the path passed in.
        File file = service.saveSnippetsToFile(dir.resolve("snippets").toFile());

        List<Snippet> read = SnippetsManager.getCurrentInstance().loadSnippetsFile(file);
        assertEquals(1, read.size());
        // The area, pattern and types set above must come back equal, not just the name.
        assertTrue(XStreamWrapper.equals(s, read.get(0)));
    }
}
