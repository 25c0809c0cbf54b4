/*
 * Round-trips a fully filled snippet through saveSnippetsToFile and loadSnippetsFromFile and
 * compares the two lists with XStreamWrapper.equals. Every snippet property is set to a value
 * other than the default, so any property lost on save or load shows up as a difference.
 */
package hu.briletix.pdfterminator.snippeteditor.snippet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hu.briletix.pdfterminator.common.Area;
import hu.briletix.pdfterminator.common.Snippet;
import hu.briletix.utils.xstream.XStreamWrapper;

import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SnippetServiceTest {

    @TempDir
    Path dir;

    @Test
    void savedSnippetFileLoadsBackEqual() throws Exception {
        SnippetService service = new SnippetService();
        Area area = new Area();
        area.setX(31.75f);
        area.setY(29.1f);
        area.setWidth(79.4f);
        area.setHeight(10.6f);
        Snippet s = new Snippet();
        s.setArea(area);
        s.setName("InvoiceNo");
        s.setCaption("Invoice number");
        s.setDataSourceType(Snippet.DataSourceType.AREA_ORDERED);
        s.setPatternString("(?sm)Invoice (\\d+)\n.*");
        s.setRegExpFind("2");
        s.setRegExpReplace("X\\n");
        s.setDataType(Snippet.DataType.DATE);
        s.setDataFormat("yyyy.MM.dd");
        s.setPreferredSize(0);
        // snippetList is accessed directly from the same package, bypassing the UI.
        service.snippetList.add(s);

        // ".xml" is added to a name without it
        File file = service.saveSnippetsToFile(dir.resolve("snippets").toFile());
        // The file name returned is the one actually written, so the load below reads that file.
        assertEquals("snippets.xml", file.getName());

        SnippetService loaded = new SnippetService();
        loaded.loadSnippetsFromFile(file);
        assertTrue(XStreamWrapper.equals(service.snippetList, loaded.snippetList));
    }
}
