/*
 * Checks that a DataSourceXml written to its job's data XML reads back with the same documents,
 * field definitions, field values and group links, and how a Field converts between integer,
 * string and float values. Both tests build their objects directly, and only the first writes a
 * file, inside a JUnit temporary folder.
 */
package hu.briletix.pdfterminator.datasource;

import hu.briletix.pdfterminator.application.Application;
import hu.briletix.pdfterminator.job.JobProcessor;
import hu.briletix.pdfterminator.job.config.v2.JobConfigV2;
import java.io.File;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

public class DataSourceXmlTest {

    @Test
    public void savedDataSourceLoadsBackWithItsDocumentsAndFields(@TempDir Path dir) throws Exception {
        Application.loadConfig();
        JobConfigV2 job = new JobConfigV2();
        job.setName("roundtrip");
        job.setSnippetXml(dir.resolve("none.snippets.xml").toString());
        job.setDataXml(dir.resolve("data.xml").toString());
        // The job gets a name and is made current before any document exists. The reloaded member
        // document is expected to carry "roundtrip" in its job-name system field.
        JobProcessor.getCurrentInstance().setCurrentJobConfig(job);

        DataSourceXml ds = new DataSourceXml(job);
        DocumentData head = ds.createDocumentData();
        DocumentData member = ds.createDocumentData();
        ds.getFieldByName(head, DataSourceXml.SYSTEM_FIELD_PAGECOUNT).setAsInteger(3);
        // The head's group id is its own id, and the member points at that same id and is flagged
        // as a member. This is why the reloaded group list of the head has two entries.
        head.setGroupUuid(head.getId());
        member.setGroupUuid(head.getId());
        member.setMemberOfGroup(true);
        ds.save();

        DataSourceXml back = DataSourceXml.load(new File(job.getDataXml()));
        assertEquals(2, back.getDocumentDataList().size());
        // A reload must keep every field definition, not only the ones that hold values.
        assertEquals(ds.getFieldDefList().size(), back.getFieldDefList().size());
        DocumentData head2 = back.getDocumentDataById(head.getId());
        DocumentData member2 = back.getDocumentDataById(member.getId());
        assertEquals(3, back.getFieldByName(head2, DataSourceXml.SYSTEM_FIELD_PAGECOUNT).getAsInteger());
        assertEquals("roundtrip", back.getFieldByName(member2, DataSourceXml.SYSTEM_FIELD_JOBNAME).getAsString());
        assertFalse(head2.getMemberOfGroup());
        assertTrue(member2.getMemberOfGroup());
        assertEquals(2, back.getDocumentDataGroupList(head2).size());
    }

    @Test
    public void fieldConversions() {
        Field field = new Field();
        assertTrue(field.isNull());
        field.setAsInteger(42);
        assertEquals(42, field.getAsInteger());
        assertEquals("42", field.getAsString());
        assertEquals(42f, field.getAsFloat());
        // A text that is not a number makes both numeric getters throw NumberFormatException. A
        // fresh Field with no value throws it from getAsFloat as well.
        field.setAsString("n.a.");
        assertThrows(NumberFormatException.class, field::getAsInteger);
        assertThrows(NumberFormatException.class, field::getAsFloat);
        assertThrows(NumberFormatException.class, new Field()::getAsFloat);
    }
}
