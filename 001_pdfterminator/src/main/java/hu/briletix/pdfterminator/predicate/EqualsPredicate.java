package hu.briletix.pdfterminator.predicate;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * Ellenőrzi, hogy az első paraméter egyenlő-e a második (escape-elt) String
 * paraméterrel.
 *
 * @see Predicate
 */
public class EqualsPredicate extends Predicate {

    @Override
    public boolean evaluate(Object v, Object e) {
        // The condition is unescaped to a String, so a non-String v never counts as equal.
        e = StringEscapeUtils.unescapeJava((String) e);
        return v.equals(e);
    }

    @Override
    public void setUuid() {
        uuid = "236321eb-cdb8-4829-910f-a23b981f92fc";
    }

    @Override
    public void setCaption() {
        caption = "egyenlő";
    }
}
