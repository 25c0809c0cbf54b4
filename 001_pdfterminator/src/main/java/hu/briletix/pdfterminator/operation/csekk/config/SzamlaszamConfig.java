/*
 * Keeps the list of account entries from the csekk_szamlaszamok.config.xml file under the
 * application's config directory, shared through static fields. Loading happens once, in the
 * static block, in this order: build the XStream wrapper, load the file or start empty, keep only
 * active entries, add one default entry if none remain, fill fields missing from older entries,
 * and save when anything was filled. Lookups by account number or by name search the in-memory
 * list and turn any failure into PDFTerminatorException. saveConfigList writes that same in-memory
 * list. The getters for active, cim, nyilatkozott and mentesseg swap null for a default.
 */
package hu.briletix.pdfterminator.operation.csekk.config;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;
import com.thoughtworks.xstream.annotations.XStreamOmitField;

import hu.briletix.pdfterminator.application.Application;
import hu.briletix.pdfterminator.exception.PDFTerminatorException;
import hu.briletix.pdfterminator.operation.csekk.layout.Mentesseg;
import hu.briletix.utils.xstream.XStreamWrapper;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.log4j.Logger;

@XStreamAlias( "szamla" )
public class SzamlaszamConfig implements Serializable
{

    private final static Logger logger = Logger.getLogger( SzamlaszamConfig.class.getName() );
    public enum Nyilatkozott
    {
        IGEN, NEM
    }

    /**
     * These initializers apply to entries built with the constructor, such as the default entry
     * added when no active entry remains. Loaded entries can still carry nulls, which the static
     * block and the null-checking getters handle.
     */
    @XStreamAsAttribute
    private String name = "Csekk - ExampleCorp Számla";
    @XStreamAsAttribute
    private Boolean active = Boolean.TRUE;
    private String szamlaszam = "12345678-12345678";
    private String szamlaNev = "ExampleCorp főszámla";
    private String tulajdonosNev = "ExampleCorp Kft.";
    private Integer tcKod = 51;
    private Integer outputKod = 31;
    private Integer gyartoKod = 230;
    private String cim = "";
    private Nyilatkozott nyilatkozott = Nyilatkozott.NEM;
    private Mentesseg.Modozat mentesseg = Mentesseg.Modozat.JELOLES_NELKULI;

    /**
     * Shared by the load, by the repair save and by saveConfigList. It stays null if its
     * construction throws.
     */
    private static XStreamWrapper xStreamWrapper;
    @XStreamAlias( "szamlaszamok" )
    private static List<SzamlaszamConfig> szamlaszamConfigList;
    /**
     * The file read at class load and written by both save paths.
     */
    @XStreamOmitField
    private static File cf = new File( Application.getConfigDir() + "operations/csekk/csekk_szamlaszamok.config.xml" );

    static
    {
        try
        {

            // Maps the element names to types before the wrapper is built.
            HashMap<String, Class> aliases = new HashMap<String, Class>();
            aliases.put( "szamla", SzamlaszamConfig.class );
            aliases.put( "szamlak", List.class );

            xStreamWrapper = new XStreamWrapper( cf, aliases );
            xStreamWrapper.getXstream().processAnnotations( new Class[]
            {
                SzamlaszamConfig.class
            } );
            // With no file the list starts empty and gets the default entry below. That entry
            // already has cim "" and active TRUE, so nothing counts as modified and no file is
            // created at load.
            if ( cf.exists() )
            {
                szamlaszamConfigList = (List<SzamlaszamConfig>) xStreamWrapper.load();
            }
            else
            {
                szamlaszamConfigList = new ArrayList<SzamlaszamConfig>();
            }
            // Inactive entries are dropped from memory only; a repair below saves the loaded list,
            // so they stay in the file.
            List<SzamlaszamConfig> loadedList = szamlaszamConfigList;
            // getActive turns a null flag into TRUE, so entries without the flag are kept. The
            // filtered list holds the same objects as loadedList, so the repairs below also change
            // the entries that are saved.
            szamlaszamConfigList = szamlaszamConfigList.stream().filter( c -> c.getActive() ).collect( Collectors.toList() );
            if (szamlaszamConfigList.isEmpty()) {
                szamlaszamConfigList.add( new SzamlaszamConfig() );
            }

            // Fill in fields missing from the loaded config and save it if anything changed
            boolean modified = false;
            for ( SzamlaszamConfig szamlaszamConfig : szamlaszamConfigList )
            {
                // A null cim marks an entry that also gets its mentesseg and nyilatkozott reset to
                // defaults, even if those were set.
                if ( szamlaszamConfig.cim == null )
                {   // Set default values
                    modified = true;
                    szamlaszamConfig.setCim( "" );
                    szamlaszamConfig.setMentesseg( Mentesseg.Modozat.JELOLES_NELKULI );
                    szamlaszamConfig.setNyilatkozott( Nyilatkozott.NEM );

                }
                if ( szamlaszamConfig.active == null )
                {
                    modified = true;
                    szamlaszamConfig.active = Boolean.TRUE;
                }
            }
            try
            {
                // Writes only when a repair happened. A save failure is logged and loading still
                // completes.
                if ( modified )
                    xStreamWrapper.save( loadedList );
            }
            catch ( IOException ex )
            {
                logger.error( ex, ex );
            }
        }
        catch ( Exception e )
        {
            // Any failure is only logged. The list can then stay null, and every lookup ends in
            // PDFTerminatorException via the NullPointerException it causes.
            logger.error( e, e );
        }

    }


    /**
     * Stores TRUE in place of null, so the flag never reads as null.
     */
    public Boolean getActive()
    {
        if (  active == null ) {
            active = Boolean.TRUE;
        }
        return active;
    }

    public void setActive( Boolean active )
    {
        this.active = active;
    }

    public String getCim()
    {
        if ( cim == null ) cim = "";
        return cim;
    }

    public void setCim( String cim )
    {
        this.cim = cim;
    }

    public Nyilatkozott getNyilatkozott()
    {
        if ( nyilatkozott == null ) nyilatkozott = Nyilatkozott.NEM;
        return nyilatkozott;
    }

    public void setNyilatkozott( Nyilatkozott nyilatkozott )
    {
        this.nyilatkozott = nyilatkozott;
    }

    public Mentesseg.Modozat getMentesseg()
    {
        if ( mentesseg == null ) mentesseg = Mentesseg.Modozat.JELOLES_NELKULI;
        return mentesseg;
    }

    public void setMentesseg( Mentesseg.Modozat mentesseg )
    {
        this.mentesseg = mentesseg;
    }


    public String getName()
    {
        return name;
    }

    public void setName( String name )
    {
        this.name = name;
    }

    public String getSzamlaszam()
    {
        return szamlaszam;
    }

    public void setSzamlaszam( String szamlaszam )
    {
        this.szamlaszam = szamlaszam;
    }

    public String getSzamlaNev()
    {
        return szamlaNev;
    }

    public void setSzamlaNev( String szamlaNev )
    {
        this.szamlaNev = szamlaNev;
    }

    public String getTulajdonosNev()
    {
        return tulajdonosNev;
    }

    public void setTulajdonosNev( String tulajdonosNev )
    {
        this.tulajdonosNev = tulajdonosNev;
    }

    public Integer getTcKod()
    {
        return tcKod;
    }

    public void setTcKod( Integer tcKod )
    {
        this.tcKod = tcKod;
    }

    public Integer getOutputKod()
    {
        return outputKod;
    }

    public void setOutputKod( Integer outputKod )
    {
        this.outputKod = outputKod;
    }

    public Integer getGyartoKod()
    {
        return gyartoKod;
    }

    public void setGyartoKod( Integer gyartoKod )
    {
        this.gyartoKod = gyartoKod;
    }

    /**
     * Returns the live list itself. Changes made through it affect later lookups and
     * saveConfigList.
     */
    public static List<SzamlaszamConfig> getSzamlaszamCondfigList()
    {
        return szamlaszamConfigList;
    }

    /**
     * Exact, case-sensitive match, and the first entry in file order wins for duplicates. No match
     * makes get() throw, and that is rethrown with a message naming the config file. An entry with
     * a null account number also ends here.
     */
    public static SzamlaszamConfig getConfigBySzamlaszam( String szamlaszam ) throws PDFTerminatorException {
        try {
            return szamlaszamConfigList.stream().filter( c -> c.getSzamlaszam().equals( szamlaszam ) ).findFirst().get();
        } catch ( Exception ex ) {
            String msg = String.format( "Nem létező számlaszám: %s.\n Ellenőrizze a confs/operations/csekk/csekk_szamlaszamok.config.xml fájlt!", szamlaszam );
            logger.error( msg );
            throw new PDFTerminatorException( msg, ex );
        }
    }

    /**
     * Same search and error path as the lookup by account number, but matching on name.
     */
    public static SzamlaszamConfig getConfigByName( String name ) throws PDFTerminatorException {
        try {
            return szamlaszamConfigList.stream().filter( c -> c.getName().equals( name ) ).findFirst().get();
        } catch ( Exception ex ) {
            String msg = String.format( "Nem létező számlaszám: %s.\n Ellenőrizze a confs/operations/csekk/csekk_szamlaszamok.config.xml fájlt!", name );
            logger.error( msg );
            throw new PDFTerminatorException( msg, ex );
        }
    }


    /**
     * Writes only what the list holds in memory: the active entries, any default entry added at
     * load and caller changes made through the returned list.
     */
    public static void saveConfigList() throws UnsupportedEncodingException, IOException
    {
        xStreamWrapper.save( szamlaszamConfigList );
    }


}
