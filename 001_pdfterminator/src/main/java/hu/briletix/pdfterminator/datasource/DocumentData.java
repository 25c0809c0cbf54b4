package hu.briletix.pdfterminator.datasource;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;

/**
 * One document of a data source. Its fields sit by position: the position is the FieldDef index,
 * the system fields come first and field 0 is the document id.
 */
@XStreamAlias("document-data")
public class DocumentData {
    /**
     * SimpleDateFormat is not thread-safe; this one instance is shared by all id generations.
     */
    static DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
    /**
     * Process-wide sequence of the generated ids.
     */
    static Integer orderNo = 1;

    /**
     * Positional list: index i holds the value of the FieldDef whose index is i.
     */
    private List<Field> fields;
    /**
     * The id of the group head; the head's own id for the head, null for an ungrouped document.
     */
    private String groupUuid;
    private Boolean memberOfGroup;

    public DocumentData() {
    }

    public List<Field> getFields() {
        return fields;
    }

    public void setFields(List<Field> fields) {
        this.fields = fields;
    }

    /**
     * @return the fields after the system fields: the snippet fields and those added by operations
     */
    public List<Field> getUserFields() {
        // This is a view: writes go through to fields. It throws if the list is shorter than the
        // system fields.
        return fields.subList(DataSourceXml.systemFieldDefList.size(), fields.size());
    }

    public String getGroupUuid() {
        return groupUuid;
    }

    public void setGroupUuid(String groupUuid) {
        this.groupUuid = groupUuid;
    }

    public Boolean getMemberOfGroup() {
        // A null flag, such as a missing element, reads as false.
        return memberOfGroup != null && memberOfGroup;
    }

    public void setMemberOfGroup(Boolean memberOfGroup) {
        this.memberOfGroup = memberOfGroup;
    }

    public String getId() {
        // Throws if fields is empty; the id is the text of field 0 and may itself be null.
        return fields.get(0).getAsString();
    }
}
