/*
 * A predicate shown as "soha" that ignores both arguments and always evaluates to false.
 */
package hu.briletix.pdfterminator.predicate;

public class NeverPredicate extends Predicate {

    @Override
    public void setUuid() {
        uuid = "040e2ddc-2600-4944-ac7b-a1f898bcc362";
    }

    @Override
    public void setCaption() {
        caption = "soha";
    }

    @Override
    public boolean evaluate(Object x, Object y) {
        return false;
    }
}
