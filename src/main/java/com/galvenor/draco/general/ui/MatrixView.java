/*
 * Shows a two-dimensional array of doubles as a table inside a child frame. Each value is turned
 * into text with Double.toString when the model is built, and the frame never reads the array
 * again after that. Every constructor calls initialize(), which builds the content pane, then the
 * scroll pane, then the table, and only then installs a MatrixViewModel. Column headers are either
 * the supplied names or the indexes "0", "1", "2" and so on. The constructor that takes a title,
 * row names and column names also adds a fixed row header that lists the row names.
 */
package com.galvenor.draco.general.ui;

import com.galvenor.draco.application.ChildFrame;
import com.galvenor.draco.datamodel.IndepListModel;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListCellRenderer;
import javax.swing.UIManager;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;

/**
 * Child window that displays a matrix of numbers in a table.
 *
 */
public class MatrixView extends ChildFrame 
{
    /**
     * Title used by the constructor that takes no title argument.
     */
    private static final String DIALOG_NAME = "Matrix Viewer";

    private static final String HELP_KEY = "matrixview";
    
    private JPanel jContentPane = null;
    
    private JScrollPane jScrollPane = null;
    
    private MatrixViewModel matrixModel = null;
    
    private JTable matrixview_table = null;

   
    
    /**
     * Only the length of rowNames is used here, to size the rows; no row header is shown.
     */
    public MatrixView(String [] rowNames, String [] columnNames, double matrix[][])
    {
        super(DIALOG_NAME, true, true, true, true);
        // Must run before setModel, because initialize() is what creates matrixview_table.
        initialize();
        
        // The matrix needs at least rowNames.length rows, each with at least columnNames.length
        // entries, or building the model throws ArrayIndexOutOfBoundsException.
        matrixModel = new MatrixViewModel(columnNames, matrix, rowNames.length);
        matrixview_table.setModel(matrixModel);
        
    }
    /**
     * Initializes where no row data availible 
     *
     */
    public MatrixView(double matrix [][])
    {
        super(DIALOG_NAME, true, true, true, true);
        
        initialize();
        
        // Column names are generated from the column indexes, because none are supplied.
        matrixModel = new MatrixViewModel(matrix);
        matrixview_table.setModel(matrixModel);
        
        this.setTitle(DIALOG_NAME);
    }
    
    /**
     * Initializes where no row data availible 
     *
     */
    public MatrixView(String title, double matrix [][])
    {
        super(title, true, true, true, true);
        
        initialize();
        
        matrixModel = new MatrixViewModel(matrix);
        matrixview_table.setModel(matrixModel);
        
        this.setTitle(title);
    }
    
    /**
     * Initializes with a title and a row header listing the row names
     */
    public MatrixView(String title, String [] rowNames, String [] columnNames, double matrix[][])
    {
        super(title, true, true, true, true);
        initialize();
        
        matrixModel = new MatrixViewModel(columnNames, matrix, rowNames.length);
        matrixview_table.setModel(matrixModel);
        
        IndepListModel listmdl = new IndepListModel(rowNames);
        // With auto-resize off, columns keep their own widths, so a wide matrix scrolls sideways
        // instead of being squeezed into the viewport.
        matrixview_table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        JList rowHeader = new JList(listmdl);
        rowHeader.setBackground(jContentPane.getBackground());
        rowHeader.setFixedCellWidth(75);  
        // The list's rows are given the table's row height, so each name lines up with its table
        // row.
        rowHeader.setFixedCellHeight(matrixview_table.getRowHeight());
        // A row header view stays in place when the viewport scrolls sideways, so the names stay
        // visible.
        jScrollPane.setRowHeaderView(rowHeader);
        
        // The renderer copies the table header's look, so row names match the column headers.
        rowHeader.setCellRenderer(new RowHeaderRenderer(matrixview_table));
        
        this.setTitle(title);
    }
    
    
    @Override
    public JMenu[] getMenuItems()
    {
        return null;
    }
    
    @Override
    public Component[] getToolbarButtons()
    {
        return null;
    }

    /**
     * This method initializes this
     * 
     */
    private void initialize() 
    {
        this.setSize(300, 200);
        this.setContentPane(getJContentPane());
        // Closing the frame disposes it instead of hiding it.
        this.setDefaultCloseOperation(JInternalFrame.DISPOSE_ON_CLOSE);
    }

    /**
     * This method initializes jContentPane	
     * 	
     * @return javax.swing.JPanel	
     */
    private JPanel getJContentPane() 
    {
        // Built lazily; this call creates the scroll pane, which in turn creates the table, so the
        // single call in initialize() builds the whole chain.
        if(jContentPane == null) {
            jContentPane = new JPanel();
            jContentPane.setLayout(new BorderLayout());
            jContentPane.add(getJScrollPane(), java.awt.BorderLayout.CENTER);
        }
        return jContentPane;
    }

    /**
     * This method initializes jScrollPane	
     * 	
     * @return javax.swing.JScrollPane	
     */
    private JScrollPane getJScrollPane() 
    {
        if(jScrollPane == null) {
            jScrollPane = new JScrollPane();
            jScrollPane.setViewportView(getMatrixview_table());
        }
        return jScrollPane;
    }

    /**
     * This method initializes matrixview_table	
     * 	
     * @return javax.swing.JTable	
     */
    private JTable getMatrixview_table() 
    {
        if(matrixview_table == null) {
            matrixview_table = new JTable();
            // Lets the user select single cells instead of whole rows.
            matrixview_table.setCellSelectionEnabled(true);
        }
        return matrixview_table;
    }
    
    /**
     * Table model that holds each cell as preformatted text.
     */
    private class MatrixViewModel extends AbstractTableModel
    {
        private String [][] celldata = null;
        private String [] columnNames = null;
        private int numberRows = 0;

        /**
         * The parameter is indexed as rows, then columns. The column count comes from the first
         * row, so an empty array throws at columns[0]; a 2x3 array gives the column names "0", "1"
         * and "2".
         */
        public MatrixViewModel(double [][] columns)
        {
            numberRows = columns.length;
            columnNames = new String[columns[0].length];
            celldata = new String[numberRows][columnNames.length];
            for(int i = 0; i < columns[0].length; i++)
                columnNames[i] = new Integer(i).toString();
            
            for(int i = 0; i < numberRows; i++)
                for(int j = 0; j < columnNames.length; j++)
                    celldata[i][j] = new Double(columns[i][j]).toString();
        }
        
        /**
         * The row count is taken from rows, not from data.length, and the column count from
         * columnNames.length.
         */
        public MatrixViewModel(String [] columnNames, double [][] data, int rows)
        {
            this.columnNames = columnNames;
            celldata = new String[rows][this.columnNames.length];
            
            for(int i = 0; i < rows; i++)
            {
                for(int j = 0; j < columnNames.length; j++)
                    celldata[i][j] = new Double(data[i][j]).toString();
            }
            
            numberRows = rows;
        }

        @Override
        public String getColumnName(int col)
        {
            return columnNames[col].toString();
        }
        
        @Override
        public int getRowCount() { return numberRows;}

        @Override
        public int getColumnCount() { return columnNames.length; }
        
        @Override
        public Object getValueAt(int row, int col) {
            return celldata[row][col];
        }
        
        @Override
        public boolean isCellEditable(int row, int col) { return true; }
        
        @Override
        public void setValueAt(Object aValue, int row, int column)
        {
            fireTableCellUpdated(row, column);
        }
    }

    /**
     * Renders each entry of the row header JList as a label styled like a table header cell, using
     * the look and feel's TableHeader.cellBorder.
     */
    private class RowHeaderRenderer extends JLabel implements ListCellRenderer
    {

        RowHeaderRenderer(JTable table)
        {
            JTableHeader header = table.getTableHeader();
            setOpaque(true);
            setBorder(UIManager.getBorder("TableHeader.cellBorder"));
            setHorizontalAlignment(CENTER);
            setForeground(header.getForeground());
            setBackground(header.getBackground());
            setFont(header.getFont());
        }
        
        public Component getListCellRendererComponent(JList list,
                Object value, int index, boolean isSelected, boolean cellHasFocus)
        {
            // A null entry shows as empty text; the same label instance is reused for every row.
            setText((value == null) ? "" : value.toString());
            return this;
        }
       
    }

    @Override
    public boolean isRenameable()
    {
        return true;
    }
    
    @Override
    public String getHelpKey()
    {
        return MatrixView.HELP_KEY;
    }
}
