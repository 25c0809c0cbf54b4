package hu.briletix.pdfterminator.predicate;

/**
 * Feltétel, utasítás logikai kifejezésként. <p> Ezen logikai kifejezéseket a
 * {@link PredicateManager#getPredicateList()} eléri.
 *
 * @see PredicateManager
 *
 */
public abstract class Predicate {

    /**
     * Feltételt leíró felirat.
     */
    protected String caption;
    /**
     * Objektum GUID.
     */
    protected String uuid;

    /**
     * Az absztrakt objektum konstruktora.
     */
    public Predicate() {
        // These run from the base constructor before subclass field initializers, so
        // implementations must only assign the fields and must not read their own fields.
        setCaption();
        setUuid();
    }

    /**
     * Feltételt leíró felirat.
     *
     * @return felirat
     */
    public String getCaption() {
        return caption;
    }

    /**
     * Megadja a Predicate példány GUID-ját.
     *
     * @return GUID
     */
    public String getUuid() {
        return uuid;
    }

    /**
     * Beállítja a Predicate példányra érvényes GUID-t, leszármazásnál
     * kötelezően elkészítendő az objektum létrehozásánál.
     */
    public abstract void setUuid();

    /**
     * Beállítja a feliratot.
     */
    public abstract void setCaption();

    /**
     * Leellenőrzi, hogy a v érték kielégíti-e az e feltételt.
     *
     * @param v az a dinamikusan meghatározott érték, amelyre vonatkozik e.
     * @param e a feltétel.
     *
     * @return true/false
     */
    public abstract boolean evaluate(Object v, Object e);

}
