package hu.briletix.pdfterminator.predicate;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * Stringeket feldolgozó művelet, "tartalmazza" esetén tér vissza igaz értékkel.
 *
 * @see Predicate
 */
public class ContainsPredicate extends Predicate {

    /**
     *
     * @param v az érték, amelynek szöveges alakjában keresünk
     * @param e a keresett szöveg (String, Java escape-ekkel)
     * @return true, ha v tartalmazza e-t
     */
    @Override
    public boolean evaluate(Object v, Object e) {
        // Escapes such as \t or \n in the condition become real characters before the search. The
        // condition must be a String.
        e = StringEscapeUtils.unescapeJava((String) e);
        // An empty condition is contained in every value.
        return v.toString().contains(e.toString());
    }

    @Override
    public void setUuid() {
        uuid = "386271a0-3406-4945-a648-84b89e52562a";
    }

    @Override
    public void setCaption() {
        caption = "tartalmazza";
    }
}
