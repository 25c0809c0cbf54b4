/*
 * Backs a Swing table of documents read from an XML data source, with one column for each field
 * definition that has a nonzero preferred size. loadXml builds the column model and restores saved
 * column widths from the current job config. It also restores the saved sort column and creates a
 * new row sorter whose listener writes later sort changes back into that config. refreshData and
 * applyFilter replace only the row list and keep the columns. Each column's identifier holds its
 * field definition's index, which getValueAt uses to find the value; numeric fields yield Integer
 * or Float, so sorting compares numbers.
 */
package hu.briletix.pdfterminator.gui.datamodel;

import hu.briletix.pdfterminator.common.Snippet;
import hu.briletix.pdfterminator.datasource.DataSourceXml;
import hu.briletix.pdfterminator.datasource.DocumentData;
import hu.briletix.pdfterminator.datasource.FieldDef;
import hu.briletix.pdfterminator.exception.PDFTerminatorException;
import hu.briletix.pdfterminator.job.config.v2.JobConfigManagerV2;
import hu.briletix.pdfterminator.job.config.v2.JobConfigV2;
import hu.briletix.pdfterminator.print.SortAndFilterConfig;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.RowSorterEvent;
import javax.swing.event.RowSorterListener;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableRowSorter;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class DocumentTableModel extends AbstractTableModel implements TableColumnModelListener
{
    private static Logger logger = Logger.getLogger(DocumentTableModel.class.getName());

    /**
     * Single shared instance, created lazily by getCurrentInstance; the constructor is private, so
     * every caller sees the same loaded data and column model.
     */
    private static DocumentTableModel instance;

    public static DocumentTableModel getCurrentInstance()
    {
        if( instance == null )
        {
            instance = new DocumentTableModel();
        }
        return instance;
    }

    /**
     * Replaced by each loadXml call, so views must fetch it again through getTcm after loading
     * rather than keep an older reference.
     */
    private DefaultTableColumnModel tcm = new DefaultTableColumnModel();

    /**
     * Also created anew by each successful loadXml, so a reference kept from before a load points
     * to the previous sorter.
     */
    private TableRowSorter<DocumentTableModel> sorter;

    public TableRowSorter<DocumentTableModel> getSorter()
    {
        return sorter;
    }

    public void setSorter( TableRowSorter<DocumentTableModel> sorter )
    {
        this.sorter = sorter;
    }

    private RowSorterListener sortChangeListener;

    public DefaultTableColumnModel getTcm()
    {
        return tcm;
    }

    private DataSourceXml ds;

    public DataSourceXml getDs()
    {
        return ds;
    }

    /**
     * Remembered by loadXml so applyFilter can reload the same file from disk.
     */
    private File xmlFile;

    private DocumentTableModel()
    {
    }

    /**
     * When DataSourceXml.load returns null, the column model is emptied and a structure change is
     * fired, but ds stays null, so getRowCount returns 0.
     */
    public void loadXml( File xmlFile ) throws Exception
    {
        this.xmlFile = xmlFile;

        ds = DataSourceXml.load( xmlFile );
        if( ds != null )
        {
            // Csoporttaggal rendelkező dokumentumok kiszűrése

            ds.setDocumentDataList( ds.getDocumentDataList()
                    .stream()
                    .filter( dd -> !dd.getMemberOfGroup() )
                    .collect( Collectors.toList() ) );

            tcm = new DefaultTableColumnModel();
            for( int i = 0; i < ds.getFieldDefList().size(); i++ )
            {
                FieldDef fieldDef = ds.getFieldDefList().get( i );
                if( fieldDef.getPreferredSize() != 0 )
                {
                    // The model index is the count of columns added so far, while the identifier
                    // is the field's position in the full list. With preferred sizes 100, 0 and 80
                    // the columns get model indices 0 and 1 and identifiers 0 and 2.
                    TableColumn column = new TableColumn( tcm.getColumnCount() );
                    column.setPreferredWidth( fieldDef.getPreferredSize() );
                    column.setHeaderValue( fieldDef.getCaption() );
                    column.setIdentifier( i );

                    tcm.addColumn( column );
                }
            }

            // Runs after all columns exist, so saved widths overwrite the field definitions'
            // preferred widths position by position.
            loadColumnWidths();

            sorter = new TableRowSorter<>( this );
            sortChangeListener = new RowSorterListener()
            {
                @Override
                public void sorterChanged( RowSorterEvent e )
                {
                    // Only the first sort key is stored, as the column caption plus a direction
                    // flag, so the config names a column by caption rather than by index.
                    if( e.getType().equals( RowSorterEvent.Type.SORT_ORDER_CHANGED ) )
                    {
                        if( !sorter.getSortKeys().isEmpty() )
                        {
                            logger.debug( String.format( "Column: %s (%s)",
                                    getColumnName( sorter.getSortKeys().get( 0 ).getColumn() ),
                                    sorter.getSortKeys().get( 0 ).getSortOrder().toString() ) );

                            SortAndFilterConfig sfc = JobConfigManagerV2.getCurrentInstance().getCurrentJobConfig().getSortAndFilterConfig();
                            sfc.setOrderBySnippetCaption( getColumnName( sorter.getSortKeys().get( 0 ).getColumn() ) );
                            sfc.setAscending( sorter.getSortKeys().get( 0 ).getSortOrder().equals( SortOrder.ASCENDING ) );
                        }
                    }

                    if( e.getType().equals( RowSorterEvent.Type.SORTED ) )
                    {
                    }
                }
            };

            // Restoring the sort is best effort: any exception is logged and the sorter keeps no
            // sort keys.
            try
            {
                SortAndFilterConfig sfc = JobConfigManagerV2.getCurrentInstance().getCurrentJobConfig().getSortAndFilterConfig();
                if( StringUtils.isNotEmpty( sfc.getOrderBySnippetCaption() ) )
                {
                    ArrayList<RowSorter.SortKey> sortKeys = new ArrayList<>();
                    // Every column whose caption matches gets a key, so duplicate captions produce
                    // several keys in column order.
                    for( int i = 0; i < getTcm().getColumnCount(); i++ )
                    {
                        if( sfc.getOrderBySnippetCaption().equals( getColumnName( i ) ) )
                        {
                            sortKeys.add( new RowSorter.SortKey( i, sfc.getAscending() ? SortOrder.ASCENDING : SortOrder.DESCENDING ) );
                        }
                    }

                    sorter.setSortKeys( sortKeys );
                }
            }
            catch( Exception ex )
            {
                logger.error( ex, ex );
            }

            // Added only after the saved keys are set, so applying them does not trigger the
            // listener and write the same values back into the config.
            sorter.addRowSorterListener( sortChangeListener );

            // Tells listening tables the column set changed; the column model listener is
            // registered afterwards, and all of its callbacks are empty.
            fireTableStructureChanged();
            tcm.addColumnModelListener( this );
        }
        else
        {
            tcm = new DefaultTableColumnModel();
            fireTableStructureChanged();
        }
    }

    /**
     * Clears and refills the existing list in place, skipping group members as loadXml does;
     * columns and field definitions stay from the last load.
     */
    public void refreshData( DataSourceXml newDataXml )
    {
        if( ds == null )
            return;

        ds.getDocumentDataList().clear();
        newDataXml.getDocumentDataList()
                .stream()
                .forEach( dd ->
                {
                    if( !dd.getMemberOfGroup() )
                    {
                        ds.getDocumentDataList().add( dd );
                    }
                });

        fireTableDataChanged();
    }

    @Override
    public int getRowCount()
    {
        if( ds == null )
            return 0;

        return ds.getDocumentDataList().size();
    }

    @Override
    public int getColumnCount()
    {
        return tcm.getColumnCount();
    }

    /**
     * Reads the header of the column at this position in the column model.
     */
    @Override
    public String getColumnName( int col )
    {
        return tcm.getColumn( col ).getHeaderValue().toString();
    }

    /**
     * Throws IndexOutOfBoundsException for a row outside the list and needs ds to be loaded.
     */
    public DocumentData getDocumentDataAt( int row )
    {
        return ds.getDocumentDataList().get( row );
    }

    @Override
    public Object getValueAt( int row, int column )
    {
        // This initial empty string is returned only when a Throwable that is not an Exception
        // occurs; any Exception, such as a missing field or a bad index, yields the text n.a.
        Object value = "";
        try
        {
            DocumentData dd = getDocumentDataAt( row );
            Integer index = (Integer) tcm.getColumn( column ).getIdentifier();

            FieldDef fieldDef = ds.getFieldDefList().get( index );
            if( fieldDef.getDataType() == Snippet.DataType.INTEGER || fieldDef.getDataType() == Snippet.DataType.FLOAT )
            {
                // Unparsable numbers become -1 or -1.0f, so the cell keeps the same numeric class
                // as other rows and sorts before non-negative values in ascending order.
                try
                {
                    if( fieldDef.getDataType() == Snippet.DataType.INTEGER )
                    {
                        value = ds.getFieldByName( dd, fieldDef.getFieldName() ).getAsInteger();
                    }
                    if( fieldDef.getDataType() == Snippet.DataType.FLOAT )
                    {
                        value = ds.getFieldByName( dd, fieldDef.getFieldName() ).getAsFloat();
                    }
                }
                catch( NumberFormatException ex )
                {
                    if( fieldDef.getDataType() == Snippet.DataType.INTEGER )
                    {
                        value = -1;
                    }
                    if( fieldDef.getDataType() == Snippet.DataType.FLOAT )
                    {
                        value = -1.0f;
                    }
                }
            }
            else
            {
                value = ds.getFieldByName( dd, fieldDef.getFieldName() ).getAsString();
                if( value == null )
                {
                    value = "";
                }
            }

            return value;
        }
        catch( Exception ex )
        {
            return "n.a.";
        }
        catch( Throwable e )
        {
            return value;
        }
    }

    @Override
    public Class getColumnClass( int c )
    {
        // The class comes from row 0's value, so a column counts as Integer or Float only if row 0
        // produced a number; if row 0 yields n.a., the whole column is treated as String.
        if( getRowCount() == 0 )
            return Object.class;

        return getValueAt( 0, c ).getClass();
    }

    @Override
    public boolean isCellEditable( int row, int col )
    {
        return false;
    }

    @Override
    public void setValueAt( Object value, int row, int col )
    {
    }

    @Override
    public void columnAdded( TableColumnModelEvent e )
    {
    }

    @Override
    public void columnRemoved( TableColumnModelEvent e )
    {
    }

    @Override
    public void columnMoved( TableColumnModelEvent e )
    {
    }

    @Override
    public void columnMarginChanged( ChangeEvent e )
    {
    }

    @Override
    public void columnSelectionChanged( ListSelectionEvent e )
    {
    }

    /**
     * Reloads the file from disk so each filter starts from the full data, then replaces ds with
     * the filtered list without rebuilding columns. Needs a prior loadXml so xmlFile is set, and
     * does nothing if the file no longer exists.
     */
    public void applyFilter( SortAndFilterConfig sortAndFilterConfig ) throws PDFTerminatorException
    {
        if( xmlFile.exists() )
        {
            ds = DataSourceXml.load( xmlFile );
            List<DocumentData> filteredDataList = ds.applyFilter( sortAndFilterConfig );

            ds.setDocumentDataList( filteredDataList );

            fireTableDataChanged();
        }
    }

    /**
     * Applies saved widths to columns in order: with three columns and saved widths 120 and 90,
     * the third keeps its field preferred size, and extra saved widths are ignored. Errors are
     * logged, not thrown.
     */
    private void loadColumnWidths()
    {
        try
        {
            JobConfigV2 currentJobConfig = JobConfigManagerV2.getCurrentInstance().getCurrentJobConfig();
            ArrayList<Integer> columnWidths = currentJobConfig.getDataTableColumnWidths();
            if( columnWidths != null )
            {
                int i = 0;
                Enumeration<TableColumn> cols = tcm.getColumns();
                while( cols.hasMoreElements() )
                {
                    TableColumn col = cols.nextElement();
                    if( i < columnWidths.size() )
                    {
                        col.setPreferredWidth( columnWidths.get( i++ ) );
                    }
                }
            }
        }
        catch( Exception ex )
        {
            logger.error( ex, ex );
        }
    }

    /**
     * Records each column's current actual width, in column model order, into the current job
     * config; loadColumnWidths reads them back in the same order.
     */
    public void saveColumnWidths() throws IOException, Exception
    {
        JobConfigV2 config = JobConfigManagerV2.getCurrentInstance().getCurrentJobConfig();
        ArrayList<Integer> columnWidths = new ArrayList<>();
        Enumeration<TableColumn> columns = tcm.getColumns();
        while( columns.hasMoreElements() )
        {
            TableColumn column = columns.nextElement();
            columnWidths.add( column.getWidth() );
        }
        config.setDataTableColumnWidths( columnWidths );
    }
}
