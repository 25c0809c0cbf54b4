package hu.briletix.utils.xstream;

import com.thoughtworks.xstream.XStream;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.util.HashMap;
import java.util.Map;

/** Simple wrapper to XStream for easier object serialization.
 *
 */
public class XStreamWrapper implements Serializable{
    private final File xmlFile;
    private final HashMap<String, Class> aliasList;
    private final XStream xstream;

    /**
     *
     * @param xmlFile target object will be serialized/deserialized from this file
     * @param aliasList alias list that Xstream uses for mapping element names to classes.
     */
    public XStreamWrapper(File xmlFile, HashMap<String,Class> aliasList) {
        xstream = new XStream();
        this.xmlFile = xmlFile;
        this.aliasList = aliasList;
        if (aliasList != null) {
            for (Map.Entry<String, Class> entrySet : aliasList.entrySet()) {
                String key = entrySet.getKey();
                Class value = entrySet.getValue();
                xstream.alias(key, value);
            }
        }
    }
    
    // No backing file
    public XStreamWrapper(HashMap<String,Class> aliasList) {
        this(null, aliasList);
    }

    public Object load() {
        return xstream.fromXML(xmlFile);
    }

    /**
     * Needs a backing file; with the file-less constructor xmlFile is null and save throws
     * NullPointerException.
     */
    public void save(Object object) throws FileNotFoundException, UnsupportedEncodingException, IOException {
        // need to create parent folders
        if(xmlFile.getParentFile() != null ) {
            xmlFile.getParentFile().mkdirs();
        }
        FileOutputStream os = new FileOutputStream(xmlFile);
        // The UTF-8 writer matches the encoding named in the header, which must be written before
        // toXML so it opens the file.
        try (Writer writer = new OutputStreamWriter(os, "UTF-8")) {
            writer.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
            xstream.toXML(object, writer);
        }
    }
    
    public String getAsXml(Object object) {
        return xstream.toXML(object);
    }
    
    // Two objects are equal when their XML serializations match
    public static boolean equals(Object o1, Object o2) {
        // A fresh XStream without this wrapper's aliases, so results ignore the alias list; as a
        // static two-argument method it does not override Object.equals.
        XStream xstr = new XStream();
        String oxml1 =  xstr.toXML(o1);
        String oxml2 = xstr.toXML(o2);
        return oxml1.equals(oxml2);
    }
    
    public int hashCode(Object o) {
        // Uses an alias-free XStream, consistent with equals; this one-argument overload does not
        // override Object.hashCode.
        XStream xstr = new XStream();
        return xstr.toXML(o).hashCode();
    }

    public XStream getXstream() {
        return xstream;
    }

    
    
}
