package com.galvenor.draco.general.ui;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

/**
 * <p>
 * The JCSelectTable class extends JTable and adds column
 * selection functionality.</p>
 */
public class JCSelectTable extends javax.swing.JTable implements MouseListener
{

    public JCSelectTable( )
    {
        super( );
        // This model class is what lets mouseClicked send an extra notification after a header
        // click.
        this.setSelectionModel(new NotQuiteDefaultListSelectionModel( ));
        initializeHeaders( );
    }

    public JCSelectTable(javax.swing.table.TableModel dm)
    {
        super(dm);
        this.setSelectionModel(new NotQuiteDefaultListSelectionModel( ));
        initializeHeaders( );
    }

    public JCSelectTable(javax.swing.table.TableModel dm, javax.swing.table.TableColumnModel cm)
    {
        super(dm, cm);
        this.setSelectionModel(new NotQuiteDefaultListSelectionModel( ));
        initializeHeaders( );
    }

    public JCSelectTable(javax.swing.table.TableModel dm, javax.swing.table.TableColumnModel cm, javax.swing.ListSelectionModel lsm)
    {
        super(dm, cm, lsm);
        // The caller's model is kept, so mouseClicked sends no extra notification for this table.
        this.setSelectionModel(lsm);
        initializeHeaders( );
    }

    public JCSelectTable(int rows, int cols)
    {
        super(rows, cols);
        this.setSelectionModel(new NotQuiteDefaultListSelectionModel( ));
        initializeHeaders( );
    }

    public JCSelectTable(java.util.Vector rows, java.util.Vector colNames)
    {
        super(rows, colNames);
        this.setSelectionModel(new NotQuiteDefaultListSelectionModel( ));
        initializeHeaders( );
    }

    public JCSelectTable(Object[ ][ ] data, Object[ ] colNames)
    {
        super(data, colNames);
        this.setSelectionModel(new NotQuiteDefaultListSelectionModel( ));
        initializeHeaders( );
    }

    private void initializeHeaders( )
    {
        // While the table is still being built it has no parent, so these scroll pane calls find
        // nothing to change.
        unconfigureEnclosingScrollPane( );

        javax.swing.table.JTableHeader header = super.getTableHeader( );
        // The table listens on its own header so that clicks on column titles reach mouseClicked.
        header.addMouseListener(this);
        super.setTableHeader(header);

        configureEnclosingScrollPane( );
    }

    public void mousePressed(MouseEvent e)
    {
    }

    public void mouseReleased(MouseEvent e)
    {
    }

    public void mouseEntered(MouseEvent e)
    {
    }

    public void mouseExited(MouseEvent e)
    {
    }

    /**
     * A header click selects whole columns: shift extends from the anchor, ctrl toggles one
     * column, and a plain click selects only that column.
     */
    public void mouseClicked(MouseEvent e)
    {
        // select column of table

        javax.swing.table.JTableHeader header = getTableHeader( );
        javax.swing.table.TableColumnModel columnModel = header.getColumnModel( );

        // get out if it's not allowed
        if (!columnModel.getColumnSelectionAllowed( ))
        {
            // With column selection off, a header click changes nothing, not even the rows.
            return;
        }

        // get out if column is not returned
        int col = header.columnAtPoint(e.getPoint( ));
        // columnAtPoint gives -1 for a point to the right of the last column.
        if (col == -1)
        {
            return;
        }

        // select all rows so that whole columns are highlighted
        int rowCount = getRowCount( );
        // setRowSelectionInterval rejects -1, which an empty table would give as the last row.
        if (rowCount != 0)
        {
            // Selecting every row makes the chosen columns highlight from top to bottom; any
            // earlier row selection is replaced.
            setRowSelectionInterval(0, rowCount - 1);
        }

        javax.swing.ListSelectionModel selectionModel = columnModel.getSelectionModel( );
        if (e.isShiftDown( ))
        {
            // handle contiguous (range) selection

            // set anchor for intervals
            int anchor = selectionModel.getAnchorSelectionIndex( );
            int lead = selectionModel.getLeadSelectionIndex( );
            // An anchor of -1 means no column was selected before, so the shift-click acts as a
            // plain click.
            if (anchor != -1)
            {
                boolean anchorSelected = selectionModel.isSelectedIndex(anchor);

                // hold off on sending events for the selection model
                boolean prevValue = selectionModel.getValueIsAdjusting( );
                // Adjusting mode makes the undo and the redo reach listeners as one change. The
                // caller's earlier flag is restored afterwards rather than forced to false.
                selectionModel.setValueIsAdjusting(true);

                // Example: anchor 2 is selected and the lead is 5 from an earlier shift-click.
                // Removing 2..5 and then adding 2..col means a new shift-click on 3 leaves 2..3
                // instead of 2..5. The add and remove calls also move the lead to col, so the next
                // shift-click undoes this range.
                if (lead != -1)
                {
                    // undo the previous anchor-to-lead range
                    if (anchorSelected)
                    {
                        selectionModel.removeSelectionInterval(anchor, lead);
                    }
                    else
                    {
                        // When the anchor column was unselected, the earlier range was a
                        // deselection, so it is selected again before the new range is cleared.
                        selectionModel.addSelectionInterval(anchor, lead);
                    }
                }

                // select or unselect based on the anchor column
                if (anchorSelected)
                {
                    selectionModel.addSelectionInterval(anchor, col);
                }
                else
                {
                    selectionModel.removeSelectionInterval(anchor, col);
                }

                selectionModel.setValueIsAdjusting(prevValue);
            }
            else
            {
                // select only the clicked column
                selectionModel.setSelectionInterval(col, col);
            }
        }
        else if (e.isControlDown( ))
        {
            // handle discontiguous selection

            boolean isSelected = selectionModel.isSelectedIndex(col);

            // Ctrl toggles one column. The call also moves the anchor to it, so a later
            // shift-click extends from here.
            if (isSelected)
            {
                selectionModel.removeSelectionInterval(col, col);
            }
            else
            {
                selectionModel.addSelectionInterval(col, col);
            }
        }
        else
        {
            // set the column to be by itself
            selectionModel.setSelectionInterval(col, col);
        }

        // notify the table's selection listeners (a selection model given to the
        // constructor notifies them itself when the row selection changes)
        if (getSelectionModel( ) instanceof NotQuiteDefaultListSelectionModel)
        {
            ((NotQuiteDefaultListSelectionModel)getSelectionModel( )).fireValueChanged(false);
        }
    }

    /**
     * <p>Returns the index of the column in the model for the specified
     * index of a view.</p>
     *
     * <p>When table columns are swapped in the GUI, the output of this method
     * will differ from an input of the same value.</p>
     * 
     * @param index
     *      the index of one of the view's columns
     * @return 
     *      the corresponding index of the column in the model, or -1 if it
     *      was not found
     * @see #toViewIndex
     */
    public int toModelIndex(int index)
    {
        // Indexes at or past the column count give -1.
        if (index >= this.getColumnCount( ))
        {
            return -1;
        }

        return this.getColumnModel( ).getColumn(index).getModelIndex( );
    }

    /**
     * <p>Returns the index of the view column for the specified
     * index of a model column.</p>
     *
     * <p>Each column of the model has a unique index (in contrast to the view),
     * and hence a single value is returned from an input.</p>
     *
     * <p>If the index cannot be found, then it returns -1.  If two columns are
     * found with the same index, the first (left-most) is retrieved.</p>
     *
     * @param index
     *      the index of one of the model's columns
     * @return
     *      the corresponding index of the view column, or -1 if not found
     * @see #toModelIndex
     */
    public int toViewIndex(int index)
    {
        // Linear scan over the view columns; the left-most match wins.
        for (int cntr = 0; cntr < this.getColumnCount( ); cntr++)
        {
            if (this.getColumnModel( ).getColumn(cntr).getModelIndex( ) == index)
            {
                return cntr;
            }
        }
        return -1;
    }

    /**
     * <p>Converts an array of view indices to an array of model
     * indices.</p>
     *
     * @param indices
     *      the indices of the view, with which to convert
     * @return
     *      the same indices, if they can be converted.  If the index exists in the
     *      array and it is outside the column range, the return value will be -1.
     *      <code>null</code> is returned if <code>indices</code> is <code>null</code>
     * @see #toViewIndex(int[])
     */
    public int[ ] toModelIndex(int[ ] indices)
    {
        if (indices == null)
        {
            return null;
        }

        // The result has one entry per input, in the same order, with -1 kept in place of indexes
        // that cannot be converted.
        int[ ] iter = new int[indices.length];
        for (int cntr = 0; cntr < iter.length; cntr++)
        {
            iter[cntr] = this.toModelIndex(indices[cntr]);
        }

        return iter;

    }

    /**
     * <p>Converts an array of model indices to an array of view
     * indices.</p>
     *
     * @param indices
     *      the indices of the model, with which to convert
     * @return
     *      the same indices, if they can be converted.  If the index exists in the
     *      model and no such index is found in the view, the return value will be -1.
     * @see #toModelIndex(int[])
     */
    public int[ ] toViewIndex(int[ ] indices)
    {
        if (indices == null)
        {
            return null;
        }

        int[ ] iter = new int[indices.length];
        for (int cntr = 0; cntr < iter.length; cntr++)
        {
            iter[cntr] = this.toViewIndex(indices[cntr]);
        }

        return iter;
    }

    private class NotQuiteDefaultListSelectionModel extends javax.swing.DefaultListSelectionModel
    {

        public NotQuiteDefaultListSelectionModel( )
        {
            super( );
        }

        /**
         * Listeners always receive one non-adjusting event with the fixed range 0 to 1, whatever
         * isAdjusting is, so they must read the current selection rather than trust the range. The
         * call is queued and runs after the current event handling.
         */
        public void fireValueChanged(final boolean isAdjusting)
        {
            javax.swing.SwingUtilities.invokeLater(new Runnable( )
            {

                public void run( )
                {
                    // The listener list is read when the task runs, not when it was queued.
                    javax.swing.event.ListSelectionListener[ ] listeners = getListSelectionListeners( );
                    for (int i = 0; i < listeners.length; i++)
                    {
                        listeners[i].valueChanged(new javax.swing.event.ListSelectionEvent(
                                NotQuiteDefaultListSelectionModel.this, 0, 1,
                                false));
                    }
                }
            });
        }
    }

}
