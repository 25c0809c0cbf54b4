/*
 * Checks that CriteriaManager evaluates a Criteria against a field value with the predicate class
 * named in it, both for each predicate class and for a class name that is not a predicate.
 */
package hu.briletix.pdfterminator.criteria;

import hu.briletix.pdfterminator.predicate.AlwaysPredicate;
import hu.briletix.pdfterminator.predicate.ContainsPredicate;
import hu.briletix.pdfterminator.predicate.EqualsPredicate;
import hu.briletix.pdfterminator.predicate.NeverPredicate;
import hu.briletix.pdfterminator.predicate.NotContainsPredicate;
import hu.briletix.pdfterminator.predicate.NotEqualsPredicate;
import hu.briletix.pdfterminator.predicate.PredicateNotFoundException;
import hu.briletix.pdfterminator.predicate.RegExpFindPredicate;
import hu.briletix.pdfterminator.predicate.RegExpMatchPredicate;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

public class CriteriaManagerTest {

    /**
     * Builds a Criteria from the predicate's class name and comparison value, then evaluates it
     * through the shared CriteriaManager instance.
     */
    private static boolean evaluate(Class<?> predicate, String value, String fieldValue) throws PredicateNotFoundException {
        Criteria criteria = new Criteria();
        criteria.setPredicateClassName(predicate.getName());
        criteria.setValue(value);
        return CriteriaManager.getCurrentInstance().evaluate(criteria, fieldValue);
    }

    @Test
    public void eachPredicateDecides() throws Exception {
        assertTrue(evaluate(AlwaysPredicate.class, null, "x"));
        assertFalse(evaluate(NeverPredicate.class, null, "x"));
        // The Java literal "a\\tb" holds a backslash followed by t, yet it equals a real tab. So
        // escape sequences in the criteria value are turned into characters before comparing.
        assertTrue(evaluate(EqualsPredicate.class, "a\\tb", "a\tb"));
        assertFalse(evaluate(EqualsPredicate.class, "ab", "abc"));
        assertTrue(evaluate(NotEqualsPredicate.class, "ab", "abc"));
        assertTrue(evaluate(ContainsPredicate.class, "b", "abc"));
        assertFalse(evaluate(NotContainsPredicate.class, "b", "abc"));
        // RegExpMatch must match the whole value ("b" fails on "abc"), while RegExpFind accepts a
        // match anywhere in it.
        assertTrue(evaluate(RegExpMatchPredicate.class, "a.c", "abc"));
        assertFalse(evaluate(RegExpMatchPredicate.class, "b", "abc"));
        assertTrue(evaluate(RegExpFindPredicate.class, "b", "abc"));
        assertFalse(evaluate(RegExpFindPredicate.class, "x", "abc"));
    }

    @Test
    public void anUnknownPredicateIsReported() {
        // String is a loadable class but not a predicate, and that also ends in
        // PredicateNotFoundException.
        assertThrows(PredicateNotFoundException.class, () -> evaluate(String.class, "", "x"));
    }
}
