/*
 * Modal dialog that merges pasted tabular text into a StatTableModel by linear interpolation. The
 * constructor fills one combo box with the model's column names and another with the pasted
 * headers. The Paste button runs paste(), which reads the chosen model column as x values and
 * converts the pasted rows to doubles. It then interpolates the pasted columns onto those x values
 * and appends each non-x pasted column to the model. Cancel and the end of paste() both go through
 * close_window(), which reports any failure recorded in the shared success flag before disposing.
 */
package com.galvenor.draco.io.ui;

import com.galvenor.draco.datamodel.DateObject;
import com.galvenor.draco.datamodel.ParseDate;
import com.galvenor.draco.datamodel.StatTableModel;
import com.galvenor.draco.io.InterpolationSupport;
import com.galvenor.draco.io.PastedData;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * A dialog that gives the options to paste new data to Draco with interpolation
 * 
 */
public class PasteWithInterpDialog extends JDialog
{
    private JPanel jContentPane = null;
    private JPanel jPanel = null;
    private JButton paste_button = null;
    private JButton cancel_button = null;
    private JPanel jPanel1 = null;
    private JLabel jLabel = null;
    private JLabel jLabel1 = null;
    private JComboBox existing_combo = null;
    StatTableModel current_model = null;
    private PastedData new_data = null;
    private JComboBox pasted_combo = null;
    private boolean dialog_is_ready = true;
    /**
     * Starts true and is cleared by an unparsable pasted number or a null interpolation result;
     * once false, paste() adds no columns and close_window() shows an error.
     */
    private boolean success = true;

    /**
     * Draco Constructor
     * 
     * @param owner - The owner frame of this dialog
     * @param clipboard_text - The pasted data
     * @param model - The contents of the model that the new data is to be added to.
     */
    public PasteWithInterpDialog (JFrame owner, String clipboard_text, StatTableModel model)
    {
        super(owner, true); //modal
        initialize();
        // Comes after initialize() so the centering uses the 424 by 132 size set there.
        this.setLocationRelativeTo(owner);
        current_model = model;
        
        // existing_combo already exists here because initialize() built it through getJPanel1();
        // running this loop before initialize() would dereference null.
        for (int i=0; i<current_model.getColumnCount(); i++)
        {
            existing_combo.addItem(current_model.getColumnName(i));
        }
        
        new_data = new PastedData (clipboard_text);
        String headers[] = new_data.getHeaders();
        // Headers are added in order, so the index selected in pasted_combo is also the column
        // index within each pasted row.
        for (int i=0; i<headers.length; i++)
            pasted_combo.addItem(headers[i]);
    }
	
	/**
	 * This method initializes this
	 * 
	 */
    private void initialize()
    {
        this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        this.setTitle("Paste Data with Interpolation");
        this.setSize(424, 132);
		this.setContentPane(getJContentPane());
		
    }

	/**
	 * This method initializes jContentPane
	 * 
	 * @return javax.swing.JPanel
	 */
    private JPanel getJContentPane()
    {
        // Lazy getter that builds the pane once and returns the same instance on later calls; the
        // other get methods below follow the same pattern.
        if (jContentPane == null)
        {
            jContentPane = new JPanel();
			jContentPane.setLayout(new BorderLayout());
			// Buttons sit along the bottom edge and the two labelled combo boxes fill the centre.
			jContentPane.add(getJPanel(), BorderLayout.SOUTH);
			jContentPane.add(getJPanel1(), BorderLayout.CENTER);
        }
        return jContentPane;
    }

	/**
	 * This method initializes jPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
    private JPanel getJPanel()
    {
        if (jPanel == null)
        {
            FlowLayout flowLayout;
			flowLayout = new FlowLayout();
			jPanel = new JPanel();
			jPanel.setLayout(flowLayout);
			flowLayout.setAlignment(FlowLayout.RIGHT);
			jPanel.add(getPaste_button(), null);
			jPanel.add(getCancel_button(), null);
        }
        return jPanel;
    }

	/**
	 * This method initializes paste_button	
	 * 	
	 * @return javax.swing.JButton	
	 */
    private JButton getPaste_button()
    {
        if (paste_button == null)
        {
            paste_button = new JButton();
			paste_button.setText("Paste");
			paste_button.addActionListener(new java.awt.event.ActionListener()
			{
			    public void actionPerformed(java.awt.event.ActionEvent e)
			    {
			        paste();
			    }
			});
        }
        return paste_button;
    }

	/**
	 * This method initializes cancel_button	
	 * 	
	 * @return javax.swing.JButton	
	 */
    private JButton getCancel_button()
    {
        if (cancel_button == null)
        {
            cancel_button = new JButton();
			cancel_button.setText("Cancel");
			cancel_button.addActionListener(new java.awt.event.ActionListener()
			{
				public void actionPerformed(java.awt.event.ActionEvent e)
				{
					// Cancel uses the same close path; success is still true then, so no error
					// message appears.
					close_window();
				}
			});
        }
        return cancel_button;
    }
    
    private void close_window()
    {
        // The dialog is hidden first, and any error message is parented to the owner window
        // because this dialog is about to be disposed.
        this.setVisible(false);
        if (!success)
            JOptionPane.showMessageDialog(getParent(), "Error during data parsing", "Draco Error", JOptionPane.ERROR_MESSAGE);
        this.dispose();
    }

	/**
	 * This method initializes jPanel1	
	 * 	
	 * @return javax.swing.JPanel	
	 */
    private JPanel getJPanel1()
    {
        if (jPanel1 == null)
        {
            jLabel1 = new JLabel();
			jLabel = new JLabel();
			GridBagConstraints gridBagConstraints = new GridBagConstraints();
			GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
			GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
			GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
			jPanel1 = new JPanel();
			jPanel1.setLayout(new GridBagLayout());
			// Row 0 holds the pasted-column label and pasted_combo, and row 1 holds the model
			// label and existing_combo. Only the combo boxes in column 1 get weightx 1.0 and
			// horizontal fill, so they take any extra width.
			gridBagConstraints.gridx = 0;
			gridBagConstraints.gridy = 0;
			jLabel.setText("Pasted Data Interpolation Column:");
			gridBagConstraints1.gridx = 0;
			gridBagConstraints1.gridy = 1;
			jLabel1.setText("Current Model Values for Interpolation: ");
			gridBagConstraints2.gridx = 1;
			gridBagConstraints2.gridy = 1;
			gridBagConstraints2.weightx = 1.0;
			gridBagConstraints2.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints3.gridx = 1;
			gridBagConstraints3.gridy = 0;
			gridBagConstraints3.weightx = 1.0;
			gridBagConstraints3.fill = GridBagConstraints.HORIZONTAL;
			jPanel1.add(jLabel, gridBagConstraints);
			jPanel1.add(jLabel1, gridBagConstraints1);
			jPanel1.add(getExisting_combo(), gridBagConstraints2);
			jPanel1.add(getPasted_combo(), gridBagConstraints3);
        }
        return jPanel1;
    }

	/**
	 * This method initializes existing_combo	
	 * 	
	 * @return javax.swing.JComboBox	
	 */
    private JComboBox getExisting_combo()
    {
        if (existing_combo == null)
        {
            existing_combo = new JComboBox();
        }
        return existing_combo;
    }

	/**
	 * This method initializes pasted_combo	
	 * 	
	 * @return javax.swing.JComboBox	
	 */
    private JComboBox getPasted_combo()
    {
        if (pasted_combo == null)
        {
            pasted_combo = new JComboBox();
        }
        return pasted_combo;
    }
    
    public boolean isReady()
    {
        return dialog_is_ready;
    }
    
    private void paste()
    {
        // The index, not the name, identifies the x column of the pasted rows, matching the header
        // order used to fill the combo.
        int selected_column_int = pasted_combo.getSelectedIndex();
        String selected_model_column = (String)existing_combo.getSelectedItem();
        
        //gather information from current model
        int model_column_int = current_model.getColumnNumber(selected_model_column);
        // Only rows where the chosen model column is non-null supply x values: model_x[k] comes
        // from model row non_null_rows[k], and the same mapping is used again when results are
        // written back.
        int[] non_null_rows = current_model.getNonNullRows(selected_model_column);
        double[] model_x = current_model.getDataDouble (non_null_rows, model_column_int);
        int date_type = current_model.getDateType();
        DateObject base_date = null;
        
        // Dates are converted only when the chosen model column is the model's date column. Pasted
        // x values are then parsed with the model's date type and turned into a count from the
        // model's base date, so they are numeric like model_x.
        if (current_model.getDateColumn() == model_column_int)
            base_date = current_model.getDateBase();
        
        //parse string from paste
        //read information into pasted data
        ArrayList raw_paste_data = new_data.getData();
        // With no pasted rows nothing is added, success stays true and the dialog simply closes.
        if (raw_paste_data.size() > 0)
        {
            // One row per pasted line and one column per header.
            double[][] pasted_data = new double[raw_paste_data.size()][new_data.getHeaders().length];

            for (int i=0; i<raw_paste_data.size(); i++) //Add all of the lines
            {
                String[] values_str = (String[])raw_paste_data.get(i);
                
                //go through the string list making Numbers
                Number[] values = new Number[values_str.length];
                
                for (int j=0; j<values_str.length; j++)
                {
                    if ((j == selected_column_int) && (base_date != null))
                    {
                        values[j] = new Double(ParseDate.ParseTextToDate(values_str[j],date_type).getCountFrom(base_date));
                    }
                    else
                    {
                        if (j == selected_column_int)
                        {
                            try
                            {
                                values[j] = new Double(values_str[j]);
                            }
                            catch (NumberFormatException e)
                            {
                                // An unparsable value becomes 0.0 only to keep the array filled;
                                // clearing success stops the merge, so no partial data reaches the
                                // model.
                                success = false;
                                values[j] = new Double(0.0);
                            }
                        }
                        else
                        {
                            try
                            {
                                values[j] = new Double(values_str[j]);
                            }
                            catch (NumberFormatException e)
                            {
                                success = false;
                                values[j] = new Double(0.0);
                            }
                        }
                    }
                }
                
                for (int j=0; j<values.length; j++)
                {
                    pasted_data[i][j] = values[j].doubleValue();
                }
            }

            //put the pasted data and the document data together
            if (success)
            {
                // The pasted column at selected_column_int is the x axis, and the other pasted
                // columns are linearly interpolated at each model_x value.
                double[][] merged_data = InterpolationSupport.Interpolate(model_x, pasted_data, selected_column_int, InterpolationSupport.LINEAR);
                
                // A null result clears success, which also keeps the loop below from running.
                if (merged_data == null)
                    success = false;
                
                for (int i=0; (i<new_data.getHeaders().length) && (success); i++)
                {
                    if (i != selected_column_int)
                    {
                        // Sized to the whole model and left null except at the rows that supplied
                        // x values. For example, non_null_rows {0, 2, 5} in a 6-row model gives
                        // {r0, null, r1, null, null, r2}, where rN is merged_data[N][i].
                        Object[] new_model_col = new Object[current_model.getRowCount()];
                        
                        for (int j=0; j<new_model_col.length; j++)
                        {
                            new_model_col[j] = null;
                        }
                        
                        
                        for (int j=0; j<non_null_rows.length; j++)
                            new_model_col[non_null_rows[j]] = new Double(merged_data[j][i]);
                        
                        // Each appended column takes its pasted header as its name; the x column
                        // itself is never added.
                        current_model.addColumn(new_model_col, new_data.getHeaders()[i]);
                    }
                }
            }
        }//end if raw_paste_data has something
        
        // Runs whether or not anything was added, so a failure is reported here through the error
        // message.
        close_window();
    }
        
}
