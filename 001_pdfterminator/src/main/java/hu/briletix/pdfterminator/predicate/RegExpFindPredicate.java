package hu.briletix.pdfterminator.predicate;

import hu.briletix.pdfterminator.common.RegExpEvaluator;

import org.apache.log4j.Logger;

/**
 * REGEXP-es operator.
 *
 * @see Predicate
 */
public class RegExpFindPredicate extends Predicate {

    private static final Logger logger = Logger.getLogger(RegExpFindPredicate.class.getName());

    /**
     *
     * @param v String, amelyben keresünk
     * @param e String, a reguláris kifejezés
     * @return true, ha a {@link RegExpEvaluator} talált egyezést
     */
    @Override
    public boolean evaluate(Object v, Object e) {
        // The pattern comes first in the arguments. True whenever RegExpEvaluator returns a
        // non-null result.
        String result = RegExpEvaluator.find((String) e, (String) v);
        // Logs the pattern, the input and the result at debug level for tracing conditions.
        logger.debug(String.format("find:%s\nin:\n%s\nresult:%s", e, v, result));
        return result != null;
    }

    @Override
    public void setUuid() {
        uuid = "b81fa306-9786-4aad-a232-9f80e318aa85";
    }

    @Override
    public void setCaption() {
        caption = "talál (regexp)";
    }

}
