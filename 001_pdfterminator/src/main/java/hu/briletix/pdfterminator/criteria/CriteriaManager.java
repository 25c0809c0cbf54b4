/*
 * Keeps the current list of criteria and the table model that shows them in one lazily created
 * shared instance, and evaluates a single criterion against a snippet value. It evaluates by
 * looking up the predicate under the class name the criterion stores.
 */
package hu.briletix.pdfterminator.criteria;

import hu.briletix.pdfterminator.gui.datamodel.StatementTableModel;
import hu.briletix.pdfterminator.predicate.Predicate;
import hu.briletix.pdfterminator.predicate.PredicateManager;
import hu.briletix.pdfterminator.predicate.PredicateNotFoundException;

import java.util.List;

import org.apache.log4j.Logger;

public class CriteriaManager {
    private static final Logger logger = Logger.getLogger(CriteriaManager.class.getName());
    private static CriteriaManager instance;

    private List<Criteria> statementList;
    private StatementTableModel statementTableModel;

    public StatementTableModel getStatementTableModel() {
        return statementTableModel;
    }

    public void setStatementTableModel(StatementTableModel statementTableModel) {
        this.statementTableModel = statementTableModel;
    }

    private CriteriaManager() {}

    /**
     * Created on the first call, after which every caller gets the same object, so a list or table
     * model set through it is seen everywhere.
     */
    public static CriteriaManager getCurrentInstance() {
        if (instance == null)
            instance = new CriteriaManager();

        return instance;
    }

    public List<Criteria> getStatementList() {
        return statementList;
    }

    public void setStatementList(List<Criteria> statementList) {
        this.statementList = statementList;
    }


    /**
     * Passes the snippet value first and the criterion's own value second to the predicate,
     * logging both before the call and the result after it at debug level; an unknown class name
     * throws PredicateNotFoundException.
     */
    public boolean evaluate(Criteria statement, Object snippetValue) throws PredicateNotFoundException {
        logger.debug(String.format("Evaluate criteria: \"%s\" with values:\n\"%s\"\n\"%s\"", statement.getPredicateClassName(), snippetValue, statement.getValue()));
        Predicate predicate = PredicateManager.getCurrentInstance().getPredicateByClassName(statement.getPredicateClassName());
        Boolean result = predicate.evaluate(snippetValue, statement.getValue());
        logger.debug(String.format("Evaluate result: %s", result.toString()));
        return result;
    }
}
