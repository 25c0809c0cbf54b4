package hu.briletix.pdfterminator.predicate;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * "Nem tartalmazza" művelet.
 *
 * @see Predicate
 */
public class NotContainsPredicate extends Predicate {

    /**
     * Stringeket feldolgozó művelet, "nem tartalmazza" esetén tér vissza igaz
     * értékkel.
     *
     * @param v az érték, amelynek szöveges alakjában keresünk
     * @param e a keresett szöveg (String, Java escape-ekkel)
     * @return true/false ha v nem tartalmazza e-t
     */
    @Override
    public boolean evaluate(Object v, Object e) {
        // Escapes in the condition are resolved first, the same way as in ContainsPredicate.
        e = StringEscapeUtils.unescapeJava((String) e);
        // An empty condition is contained in every value, so this always returns false for it.
        return !v.toString().contains(e.toString());
    }

    @Override
    public void setUuid() {
        uuid = "14e1eabc-92e5-4232-9809-05b44fb9d68a";
    }

    @Override
    public void setCaption() {
        caption = "nem tartalmazza";
    }
}
