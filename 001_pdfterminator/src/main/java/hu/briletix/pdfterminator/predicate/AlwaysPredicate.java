package hu.briletix.pdfterminator.predicate;

/**
 * Nem végez akármilyen műveletet, akármilyen állapotban mindig "igaz"-zal tér
 * vissza.
 *
 * @see Predicate
 */
public class AlwaysPredicate extends Predicate {

    /**
     * Akármelyik paraméter típusa és értéke mindegy, mindig igazzal tér
     * vissza.
     *
     * @param p1 nem használt
     * @param p2 nem használt
     * @return mindig true
     */
    @Override
    public boolean evaluate(Object p1, Object p2) {
        // Ignores both arguments, so it may be given nulls.
        return true;
    }

    @Override
    public void setUuid() {
        // The UUID is the stable key for lookup by getPredicateByUuid, so it must stay unchanged.
        uuid = "20bc3f44-bc1c-429a-925a-fd1db20d1c5a";
    }

    @Override
    public void setCaption() {
        caption = "mindig";
    }
}
