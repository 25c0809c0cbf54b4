/*
 * Mutable name and size pair with public fields; the constructor stores both as given, null
 * included, and there is no no-arg constructor.
 */
package hu.briletix.pdfterminator.operation.csekk.layout;

import java.io.Serializable;

public class Font implements Serializable
{


    public String name;
    public Float size;

    public Font( String name, Float size )
    {
        this.name = name;
        this.size = size;
    }



}
