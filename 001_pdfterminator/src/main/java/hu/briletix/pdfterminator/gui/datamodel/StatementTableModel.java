/*
 * Shows a list of criteria as a read-only six-column table of name, field caption, predicate
 * caption, value, operation caption and operation settings. setTable builds the column model and
 * installs it on the given table, and must run before getColumnCount or getColumnName, which read
 * that model. refresh swaps in a new list and fires a data change. Captions are looked up again on
 * every getValueAt call, and the stored names are shown when a lookup fails.
 */
package hu.briletix.pdfterminator.gui.datamodel;

import hu.briletix.pdfterminator.criteria.Criteria;
import hu.briletix.pdfterminator.datasource.DataSourceXml;
import hu.briletix.pdfterminator.datasource.FieldDef;
import hu.briletix.pdfterminator.gui.JobConfigWizardDialog;
import hu.briletix.pdfterminator.operation.OperationBaseConfig;
import hu.briletix.pdfterminator.operation.OperationManager;
import hu.briletix.pdfterminator.predicate.PredicateManager;
import hu.briletix.pdfterminator.predicate.PredicateNotFoundException;

import java.util.List;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;

import org.apache.log4j.Logger;

public class StatementTableModel extends AbstractTableModel
{
    private static final Logger logger = Logger.getLogger( StatementTableModel.class.getName() );

    private JTable table;
    private DefaultTableColumnModel tcm;

    /**
     * Null until refresh is first called; until then getRowCount reports 0.
     */
    private List<Criteria> statementList;

    public void setTable( JTable table )
    {
        this.table = table;
        this.tcm = new DefaultTableColumnModel();

        // Model indices 0 to 5 match the case numbers in getValueAt, and each column gets a
        // maximum width rather than a preferred one.
        TableColumn col = new TableColumn( 0 );
        col.setHeaderValue( "Feltétel neve" );
        col.setMaxWidth( 150 );
        tcm.addColumn( col );
        col = new TableColumn( 1 );
        col.setHeaderValue( "Vizsgálandó mező" );
        col.setMaxWidth( 150 );
        tcm.addColumn( col );
        col = new TableColumn( 2 );
        col.setHeaderValue( "Feltétel" );
        col.setMaxWidth( 100 );
        tcm.addColumn( col );
        col = new TableColumn( 3 );
        col.setHeaderValue( "Érték" );
        col.setMaxWidth( 100 );
        tcm.addColumn( col );
        col = new TableColumn( 4 );
        col.setHeaderValue( "Művelet" );
        col.setMaxWidth( 150 );
        tcm.addColumn( col );
        col = new TableColumn( 5 );
        col.setHeaderValue( "Beállítás" );
        col.setMaxWidth( 200 );
        tcm.addColumn( col );

        table.setColumnModel( tcm );
    }

    @Override
    public String getColumnName( int col )
    {
        return tcm.getColumn( col ).getHeaderValue().toString();
    }

    @Override
    public int getRowCount()
    {
        if( statementList != null )
        {
            return statementList.size();
        }

        return 0;
    }

    @Override
    public Object getValueAt( int row, int col )
    {
        // Rows index straight into the list given to refresh; no sorting or filtering is applied
        // here.
        Criteria statement = statementList.get( row );
        switch( col )
        {
            case 0:

                return statement.getName();

            case 1:

                try
                {
                    // Field definitions are fetched from the wizard's current job config on every
                    // call, so the lookup repeats for each row shown.
                    List<FieldDef> fieldDefList = DataSourceXml.getFieldDefList( JobConfigWizardDialog.getInstance().getCurrentJobConfig() );
                    // If no field matches, the exception is logged and the stored field name is
                    // shown instead.
                    return fieldDefList
                        .stream()
                        .filter( fd -> fd.getFieldName().equals( statement.getFieldName() ) )
                        .findFirst()
                        .get()
                        .getCaption();
                }
                catch( Exception ex )
                {
                    logger.error( ex, ex );
                }
                return statement.getFieldName();

            case 2:

                try
                {
                    // Only PredicateNotFoundException is caught here; other exceptions reach the
                    // caller.
                    return PredicateManager.getCurrentInstance().getPredicateByClassName( statement.getPredicateClassName() ).getCaption();
                }
                catch( PredicateNotFoundException ex )
                {
                    logger.error( ex, ex );
                }
                return statement.getValue();

            case 3:

                return statement.getValue();

            case 4:

                try
                {
                    // On failure the stored operation class name is shown instead.
                    return OperationManager.getCurrentInstance().getOperationByClassName( statement.getOperationClassName() ).getCaption();
                }
                catch( Exception ex )
                {
                    logger.error( ex, ex );
                }
                return statement.getOperationClassName();

            case 5:

                // If reading the settings fails, the error is logged and control falls through to
                // the default case, so the cell shows null.
                try
                {
                    OperationBaseConfig config = statement.getOperationConfig();
                    return config.getConfigString();
                }
                catch( Exception ex )
                {
                    logger.error( ex, ex );
                }

            default:

                return null;
        }
    }

    @Override
    public void setValueAt( Object value, int row, int col )
    {
    }

    @Override
    public int getColumnCount()
    {
        return tcm.getColumnCount();
    }

    @Override
    public boolean isCellEditable( int row, int col )
    {
        return false;
    }

    /**
     * Keeps the caller's list rather than a copy, so later changes to that list alter what the
     * table reads.
     */
    public void refresh( List<Criteria> statementList )
    {
        this.statementList = statementList;
        fireTableDataChanged();
    }
}
