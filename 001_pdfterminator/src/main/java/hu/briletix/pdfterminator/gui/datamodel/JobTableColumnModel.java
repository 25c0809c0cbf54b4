/*
 * Defines the fixed seven-column layout of the job configuration table, taking each header text
 * from the main frame's resource bundle.
 */
package hu.briletix.pdfterminator.gui.datamodel;

import hu.briletix.pdfterminator.gui.MainFrame;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;

public class JobTableColumnModel extends DefaultTableColumnModel
{
    public JobTableColumnModel()
    {
        // Each model index picks which column of the table model this column displays; only the
        // name, description and print device columns get an explicit width.
        TableColumn col = new TableColumn( 0 );
        col.setHeaderValue( MainFrame.getBundle().getString( "jobconfig.column.name.caption" ) );
        col.setWidth( 150 );
        addColumn( col );

        col = new TableColumn( 1 );
        col.setHeaderValue( MainFrame.getBundle().getString( "jobconfig.column.description.caption" ) );
        col.setWidth( 150 );
        addColumn( col );

        col = new TableColumn( 2 );
        col.setHeaderValue( MainFrame.getBundle().getString( "jobconfig.column.snippetXml.caption" ) );
        addColumn( col );

        col = new TableColumn( 3 );
        col.setHeaderValue( MainFrame.getBundle().getString( "jobconfig.column.dataXml.caption" ) );
        addColumn( col );

        col = new TableColumn( 4 );
        col.setHeaderValue( MainFrame.getBundle().getString( "jobconfig.column.inputFolder.caption" ) );
        addColumn( col );

        col = new TableColumn( 5 );
        col.setHeaderValue( MainFrame.getBundle().getString( "jobconfig.column.inputPdf.caption" ) );
        addColumn( col );

        col = new TableColumn( 6 );
        col.setHeaderValue( MainFrame.getBundle().getString( "jobconfig.column.printDeviceName.caption" ) );
        col.setWidth( 100 );
        addColumn( col );
    }
}
