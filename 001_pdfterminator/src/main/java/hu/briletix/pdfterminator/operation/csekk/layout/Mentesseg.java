/*
 * Maps each Modozat to a fixed bracketed code string and carries one Font. M and FM each get their
 * own code, and any other value, null included, gets the third code.
 */
package hu.briletix.pdfterminator.operation.csekk.layout;

import java.io.Serializable;

public class Mentesseg implements Serializable
{

    public enum Modozat
    {
        M,
        FM,
        JELOLES_NELKULI,
    }

    public static String getPostaiMegjegyzesKod(Modozat modozat)
    {
        return modozat == Modozat.M ? "<000>" : modozat == Modozat.FM ? "<222>" : "<444>";
    }

    private Font font;

    public Font getFont()
    {
        return font;
    }

    public void setFont( Font font )
    {
        this.font = font;
    }


}
