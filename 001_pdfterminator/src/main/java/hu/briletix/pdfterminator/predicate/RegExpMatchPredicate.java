package hu.briletix.pdfterminator.predicate;

import hu.briletix.pdfterminator.common.RegExpEvaluator;

import org.apache.log4j.Logger;

/**
 * {@link RegExpEvaluator#match(java.lang.String, java.lang.String)} alapú
 * predikátum.
 *
 * @see Predicate
 */
public class RegExpMatchPredicate extends Predicate {

    private static final Logger logger = Logger.getLogger(RegExpMatchPredicate.class.getName());

    /**
     * Coerces v and e to string.
     *
     * @param v String is coercible
     * @param e String is coercible
     * @return paraméterként kapott String-ek illeszkedése
     */
    @Override
    public boolean evaluate(Object v, Object e) {
        // DOTALL and MULTILINE are added unless the pattern already contains "(?sm)" somewhere,
        // e.g. "abc" becomes "(?sm)abc".
        String flags = "(?sm)";
        String regexp
                = (e.toString().contains(flags) ? "" : flags)
                + e.toString();

        // Both arguments are converted with toString, so non-String values are accepted, but not
        // nulls.
        Boolean match = RegExpEvaluator.match(regexp, v.toString());
        logger.debug(String.format("matches:%s\nparam1:\n%s\nparam2:\n%s", match.toString(), v, e));
        return match;
    }

    @Override
    public void setUuid() {
        uuid = "76660b70-d90f-4fcf-8205-a41c2be840e9";
    }

    @Override
    public void setCaption() {
        caption = "illeszkedik (regexp)";
    }

}
