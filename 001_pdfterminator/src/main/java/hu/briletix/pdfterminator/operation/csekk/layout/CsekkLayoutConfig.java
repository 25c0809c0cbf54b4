/*
 * Loads the named layout configurations from csekk_layout.config.xml once, in the static block,
 * and serves them through getConfig and getConfigList. Each entry carries a name, a code, a struct
 * type, a Positions object and five print flags. Nothing is ever saved or repaired here, and no
 * default entry is created. If loading fails the error is only logged and configList stays null.
 */
package hu.briletix.pdfterminator.operation.csekk.layout;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

import hu.briletix.pdfterminator.application.Application;
import hu.briletix.utils.xstream.XStreamWrapper;

import java.io.File;
import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

import org.apache.log4j.Logger;

@XStreamAlias( "config" )
public class CsekkLayoutConfig implements Serializable {

    private final static Logger logger = Logger.getLogger( CsekkLayoutConfig.class.getName() );
    private static XStreamWrapper xStreamWrapper;

    @XStreamAsAttribute
    private String name;
    /**
     * Held as a String, unlike the Integer code kept per account entry in SzamlaszamConfig.
     */
    private String tckod;
    private String structType;
    private Positions positions;
    /**
     * The TRUE defaults apply to objects made with the constructor. Getters return the field as
     * is, so a null loaded from the file stays null.
     */
    private Boolean printOsszeg = Boolean.TRUE;
    private Boolean printHatarido = Boolean.TRUE;
    private Boolean printMutato = Boolean.TRUE;
    private Boolean printOcr = Boolean.TRUE;
    private Boolean printQrCode = Boolean.TRUE;

    private static List<CsekkLayoutConfig> configList;

    static
    {
        try
        {
            File configXML = new File( Application.getConfigDir() + "operations/csekk/csekk_layout.config.xml" );

            HashMap<String,Class> aliases = new HashMap<String,Class>();
            aliases.put( "configs", List.class );
            xStreamWrapper = new XStreamWrapper( configXML, aliases );
            xStreamWrapper.getXstream().processAnnotations( new Class[]
            {
                CsekkLayoutConfig.class
            } );

            // Set before load, so elements in the file with no matching field are skipped instead
            // of failing the whole parse.
            xStreamWrapper.getXstream().ignoreUnknownElements();
            configList = ( List<CsekkLayoutConfig> ) xStreamWrapper.load();

        }
        catch ( Exception ex )
        {
            logger.error( ex, ex );
        }
    }

    /**
     * Exposes the shared wrapper. This class itself never writes through it.
     */
    public static XStreamWrapper getxStreamWrapper()
    {
        return xStreamWrapper;
    }

    public static List<CsekkLayoutConfig> getConfigList()
    {
        return configList;
    }

    public Boolean getPrintOcr()
    {
        return printOcr;
    }

    public void setPrintOcr( Boolean printOcr )
    {
        this.printOcr = printOcr;
    }

    public Boolean getPrintQrCode()
    {
        return printQrCode;
    }

    public void setPrintQrCode( Boolean printQrCode )
    {
        this.printQrCode = printQrCode;
    }

    public String getName()
    {
        return name;
    }

    public void setName( String name )
    {
        this.name = name;
    }

    public String getTckod()
    {
        return tckod;
    }

    public void setTckod( String tckod )
    {
        this.tckod = tckod;
    }

    public String getStructType()
    {
        return structType;
    }

    public void setStructType( String structType )
    {
        this.structType = structType;
    }

    public Positions getPositions()
    {
        return positions;
    }

    public void setPositions( Positions positions )
    {
        this.positions = positions;
    }

    public Boolean getPrintOsszeg()
    {
        return printOsszeg;
    }

    public void setPrintOsszeg( Boolean printOsszeg )
    {
        this.printOsszeg = printOsszeg;
    }

    public Boolean getPrintHatarido()
    {
        return printHatarido;
    }

    public void setPrintHatarido( Boolean printHatarido )
    {
        this.printHatarido = printHatarido;
    }

    public Boolean getPrintMutato()
    {
        return printMutato;
    }

    public void setPrintMutato( Boolean printMutato )
    {
        this.printMutato = printMutato;
    }

    /**
     * Returns the first exact name match. No match throws NoSuchElementException straight to the
     * caller, unwrapped. A failed load makes this throw NullPointerException.
     */
    public static CsekkLayoutConfig getConfig( String configName )
    {
        return configList.stream().filter( c -> c.getName().equals( configName ) ).findFirst().get();

    }
}
