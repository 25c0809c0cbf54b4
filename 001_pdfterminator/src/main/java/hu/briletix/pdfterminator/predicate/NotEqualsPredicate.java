package hu.briletix.pdfterminator.predicate;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * "Nem equals", azaz nem egyenlő-e a feltétel, amely a string típusra
 * vonatkozik.
 *
 * @see Predicate
 */
public class NotEqualsPredicate extends Predicate {

    @Override
    public boolean evaluate(Object v, Object e) {
        // v is compared with a String, so a non-String v is always "not equal".
        e = StringEscapeUtils.unescapeJava((String) e);
        return !v.equals(e);
    }

    @Override
    public void setUuid() {
        uuid = "c4ca4e87-171a-40eb-8539-e37fa4d1768b";
    }

    @Override
    public void setCaption() {
        caption = "nem egyenlő";
    }
}
