package hu.briletix.pdfterminator.predicate;

import hu.briletix.pdfterminator.common.Collators;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Logikai műveletre, ellenőrző kifejezésre alkalmas funkciókat valósít meg.
 * Ezeknek listáját kezeli.<p>
 *
 * Singleton minta alapján fut.
 *
 * @see Predicate
 */
public class PredicateManager {

    /**
     * A kreáló és a kreált objektumpéldány.
     */
    private static PredicateManager instance;

    /**
     * Tárolt kiértékelhető feltételek, felirat szerint rendezve.
     *
     */
    private List<Predicate> predicateList;

    /**
     * Getter. Megadja a logikai kifejezések listájának állapotát.
     *
     * @return logikai kifejezések listája
     */
    public List<Predicate> getPredicateList() {
        return predicateList;
    }

    /**
     * Setter, beállítja a predikátum listát.
     *
     * @param predicateList a logikai kifejezések listája
     */
    public void setPredicateList(List<Predicate> predicateList) {
        this.predicateList = predicateList;
    }

    /**
     * Konstruktor, létrehozza a predikátum példányait.
     */
    private PredicateManager() {
        // Assigns the static field; getCurrentInstance assigns the same object again.
        this.instance = this;

        predicateList = new ArrayList<Predicate>();
        predicateList.add(new AlwaysPredicate());
        predicateList.add(new EqualsPredicate());
        predicateList.add(new NotEqualsPredicate());
        predicateList.add(new ContainsPredicate());
        predicateList.add(new NotContainsPredicate());
        predicateList.add(new RegExpMatchPredicate());
        predicateList.add(new RegExpFindPredicate());
        predicateList.add(new NeverPredicate());

        // predicate listát rendezzük
        List<Predicate> sortedList = predicateList.stream().sorted((o1, o2) -> {
            return Collators.getHungarian().compare(o1.caption, o2.caption);
        }).collect(Collectors.toList());

        // Refills the same list object rather than replacing it.
        predicateList.clear();
        predicateList.addAll(sortedList);
    }

    /**
     * Adott példány lekérdezése.
     *
     * @return példány
     */
    public static PredicateManager getCurrentInstance() {

        // Created lazily on first call; later calls return the same instance.
        if (instance == null) {
            instance = new PredicateManager();
        }
        return instance;

    }

    /**
     * findFirst().get() throws when no caption matches, and that is turned into
     * PredicateNotFoundException. The message says uuid even though it looks up by caption.
     */
    public Predicate getPredicateByCaption(String caption) throws PredicateNotFoundException {
        Predicate p = null;
        try {
            p = predicateList.stream().filter(p1 -> (p1.getCaption().equals(caption))).findFirst().get();
        } catch (Exception ex) {
            throw new PredicateNotFoundException(String.format("Predicate uuid not found: %s", caption));
        }
        return p;
    }

    public Predicate getPredicateByUuid(String uuid) throws PredicateNotFoundException {
        Predicate p = null;
        try {
            // Lookup by UUID is not affected by caption changes or sorting.
            p = predicateList.stream().filter(p1 -> (p1.getUuid().equals(uuid))).findFirst().get();
        } catch (Exception ex) {
            throw new PredicateNotFoundException(String.format("Predicate uuid not found: %s", uuid));
        }
        return p;
    }

    /**
     * A megadott teljes osztálynévhez tartozó predikátum példányt adja vissza.
     *
     * @param predicateClassName teljes osztálynév
     * @return példány
     * @throws PredicateNotFoundException esik ha nem található a predikátum
     *                                   példány, amit szerettünk volna lekérdezni.
     */
    public Predicate getPredicateByClassName(String predicateClassName) throws PredicateNotFoundException {
        Predicate p = null;
        try {
            // Matches the fully qualified name from Class.getName().
            p = predicateList.stream().filter(p1 -> (p1.getClass().getName().equals(predicateClassName))).findFirst().get();
        } catch (Exception ex) {
            throw new PredicateNotFoundException(String.format("Predicate class not found: %s", predicateClassName));
        }
        return p;
    }
}
