/*
 * Table that, when given a StatTableModel, gives each column a renderer that formats numeric cells
 * with the NumberFormat of that column's variable. After each model change, any column without
 * such a renderer gets one. If reaching a column throws ArrayIndexOutOfBoundsException, the work
 * is queued again on the event thread, with a cap on repeated failures.
 */
package com.galvenor.draco.general.ui;

import com.galvenor.draco.datamodel.StatTableModel;
import com.galvenor.draco.datamodel.VariableModel;

import java.text.NumberFormat;

import javax.swing.SwingUtilities;
import javax.swing.event.TableColumnModelListener;
import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableModel;

/**
 * A JTable extension which handles number formatting
 */
public class StatTable extends JCSelectTable implements TableColumnModelListener 
{	
    private StatTableModel stmodel = null;
    
    /**
     * Counts failed attempts and is reset by any successful renderer assignment; volatile because
     * retries run from queued Runnables.
     */
    private volatile int pass_count = 0;
	
	public StatTable(){
		super();
	}
	
	@Override
    public void setModel(TableModel tm)
	{
		// Calls super first so the column model is rebuilt for the new model before renderers are
		// installed.
		super.setModel(tm);
		
		if(!(tm instanceof StatTableModel))
			return;
		
		stmodel = (StatTableModel)tm;
		
		for(int i = 0; i < stmodel.getColumnCount(); i++)
			this.getColumnModel().getColumn(i).setCellRenderer(new VariableCellRenderer(stmodel.getVariable(i)));
	
	}
	
	@Override
    public void tableChanged(TableModelEvent te) {
	    super.tableChanged(te);
	    
		// super.setModel fires tableChanged before stmodel is assigned, so the first calls find it
		// null.
		if(stmodel == null)
		    return;
			
		this.doTableChangedWork();
	}
	
	private void doTableChangedWork()
	{
        // Gives up once more than 20 failures have built up without a success in between.
        if(pass_count > 20)
        {
            System.err.println("Exceeded attempts at tableChanged()...");
            return;
        }
        
	    for(int i = 0; i < stmodel.getColumnCount(); i++)
	    {
            try{
		        // Columns that already have a formatting renderer are left as they are.
		        if(this.getColumnModel().getColumn(i).getCellRenderer() instanceof VariableCellRenderer)
			        continue;
			    this.getColumnModel().getColumn(i).setCellRenderer(new VariableCellRenderer(stmodel.getVariable(i)));
			    pass_count = 0;
            } catch(ArrayIndexOutOfBoundsException ae)
            {
                // The loop carries on after a failure, so each failing index raises the counter
                // and queues its own retry.
                pass_count++;
                SwingUtilities.invokeLater(new Runnable()
                {

                    public void run()
                    {
                        //Reshedule the entire work
                        doTableChangedWork();
                    }});
            }
	    }
	}
	
	/**
	 * A custom cell renderer, that handles number formatting on a per-column basis
	 *
	 */
	protected class VariableCellRenderer extends DefaultTableCellRenderer 
	{
		private VariableModel column = null;
		
		public VariableCellRenderer(VariableModel column)
		{
			super();
			this.column = column;
		}
		
		@Override
        protected void setValue(Object value)
		{
			// The format is read on every render, so changes to the variable's formatting show up
			// the next time the cell is painted.
			NumberFormat nf = column.getDecimalFormatting();
			Object strvalue = value;

			//If number formatting was applied:
			//   If number formatting was not null AND the column is not empty
			//   AND the column is populated with a Number type object...
			if((nf != null) && (strvalue != null) && (strvalue instanceof Number))
				strvalue = nf.format(value);

			super.setValue(strvalue);
		}
	}
}
