/*
 * Internal dialog that lets the user tick variables in a table, runs a one-way ANOVA on them, and
 * shows the HTML results in a separate info window. The "Compute Analysis..." item checks that at
 * least two variables are selected, builds one RunANOVA and locks the table. Later clicks reuse
 * that analysis and only reopen its results. setAnalysis instead restores a saved analysis from an
 * AnalysisLoadStore, reusing its stored results and variables without recomputing. Menus and
 * panels are created lazily and cached.
 */
package com.galvenor.draco.analysis.ui;

import com.galvenor.draco.analysis.RunANOVA;
import com.galvenor.draco.analysis.StandardAnalysis;
import com.galvenor.draco.datamodel.StatTableModel;
import com.galvenor.draco.datamodel.VariableSelectTableModel;
import com.galvenor.draco.general.ui.InfoWindow;
import com.galvenor.draco.io.XMLio.AnalysisLoadStore;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

/**
 * This creates a dialog used to get information needed from the user to perform
 * a one-way analysis of variance using the given data.
 *
 */
public class ANOVADialog extends AnalysisChildDialog
{
	private static final String DIALOG_NAME = "One-Factor Analysis of Variance";
	private static final String RESULTS_DIALOG = "ANOVA Results";
        private static final String HELP_KEY = "anova";
	private static final String PATH_TO_ICON = "/com/galvenor/draco/" +
						   "main/ui/images/icons/anova.png";
	private static final long serialVersionUID = 1L;
	private JPanel jContentPane = null;
	private JMenuBar menubar = null;
	private JScrollPane jScrollPane = null;
	private JTable jTable = null;
	private JMenu perform_menu = null;
	private JMenuItem m_compute = null;
	private JMenu options_menu = null;
	
	/**
	 * Data source handed to RunANOVA; it is assigned only after initialize(), so it is still null
	 * while the components are built.
	 */
	private StatTableModel model = null;
        
        /**
         * Null until the first compute or a restore; once set, the compute action skips the
         * selection checks and only redisplays results.
         */
        private StandardAnalysis analysis = null;

	/**
	 * Creates the dialog for the columns of the given model
	 */
	public ANOVADialog(StatTableModel model) {
		super(ANOVADialog.DIALOG_NAME, true, true, true, true);
		initialize();
		this.model = model;
		// The compute action later casts the table model back to VariableSelectTableModel, so
		// swapping in another model type would fail there.
		this.getJTable().setModel(new VariableSelectTableModel(model.getColumnNames()));
	}

	/**
	 * This method initializes this
	 * 
	 * @return void
	 */
	private void initialize() {
		this.setSize(300, 200);
		this.setTitle(ANOVADialog.DIALOG_NAME);
		this.setContentPane(getJContentPane());
		super.setIcon(ANOVADialog.PATH_TO_ICON);
	}

	/**
	 * This method initializes jContentPane
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJContentPane() {
		// Built once; initialize() calls this, which builds the scroll pane and table, so the
		// table exists before the constructor sets its model.
		if (jContentPane == null) {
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
	private JScrollPane getJScrollPane() {
		if (jScrollPane == null) {
			jScrollPane = new JScrollPane();
			jScrollPane.setViewportView(getJTable());
		}
		return jScrollPane;
	}

	/**
	 * This method initializes jTable
	 * 
	 * @return javax.swing.JTable
	 */
	private JTable getJTable() {
		if (jTable == null) {
			jTable = new JTable();
		}
		return jTable;
	}

	/**
	 * This method initializes perform_menu	
	 * 	
	 * @return javax.swing.JMenu	
	 */
	private JMenu getPerform_menu() 
	{
		if (perform_menu == null) 
		{
			perform_menu = new JMenu();
			perform_menu.setText("Analysis");
			perform_menu.add(getM_compute());
		}
		return perform_menu;
	}

	/**
	 * This method initializes m_compute	
	 * 	
	 * @return javax.swing.JMenuItem	
	 */
	private JMenuItem getM_compute() 
	{
		if (m_compute == null) {
			m_compute = new JMenuItem();
			m_compute.setText("Compute Analysis...");
			m_compute.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
                            
                            if (analysis == null)
                            {
                                // the analysis hasn't been performed yet
                                VariableSelectTableModel model = (VariableSelectTableModel)ANOVADialog.this.getJTable().getModel();
				
                                // A null selection and a single selection get the same message;
                                // with fewer than two variables RunANOVA would have zero numerator
                                // degrees of freedom.
                                if (model.getSelected() == null) 
				{
                                    JOptionPane.showMessageDialog (jContentPane, "At least two variables must be selected", 
					    "Data Error", JOptionPane.ERROR_MESSAGE);
				
                                    return; //no analysis performed
                                }
                                if (model.getSelected().length < 2) 
				{
                                    JOptionPane.showMessageDialog (jContentPane, "At least two variables must be selected", 
					    "Data Error", JOptionPane.ERROR_MESSAGE);
                                
                                    return;
                                }
			
                                //do the analysis
                                analysis = new RunANOVA(ANOVADialog.this.model, model.getSelected());
                                // Locking the table keeps the visible selection matching the
                                // analysis already computed, since later clicks never rebuild it.
                                ANOVADialog.this.getJTable().setEnabled(false); //be sure the user knows no more analysis

                            }
			
			//now show the results
			
                            ANOVADialog.this.getMainWindow().openWindow(new InfoWindow(
					    ANOVADialog.RESULTS_DIALOG, ANOVADialog.this.analysis.getResults(), false, true));

			}
		});
		}
		return m_compute;
	}

	/**
	 * This method initializes options_menu	
	 * 	
	 * @return javax.swing.JMenu	
	 */
	private JMenu getOptions_menu() {
		if (options_menu == null) {
			options_menu = new JMenu();
			// Shown but disabled, so the dialog offers no settings.
			options_menu.setEnabled(false);
			options_menu.setText("Options");
		}
		return options_menu;
	}

        @Override
	public StandardAnalysis getAnalysis() 
        {
            return analysis;
        }
        
        @Override
        public void setAnalysis(AnalysisLoadStore store)
        {
            // A blank RunANOVA starts as failed; success is forced true and the stored results
            // string is set, so getResults returns that text without reading the null data model.
            this.analysis = new RunANOVA();
            this.analysis.setSuccess(true);
            this.analysis.setResults(store.getResults());
            this.analysis.setVariables(store.getIndependentVariables());
            
            VariableSelectTableModel model = (VariableSelectTableModel)this.getJTable().getModel();
            // Shows the restored variables as the selection and then locks the table, matching the
            // state after a live compute.
            model.setSelected(store.getIndependentVariables());
            
            this.getJTable().setEnabled(false);
        }
	
        @Override
	public JMenu[] getMenuItems() {
		// menuItems is inherited; the array is built once, Analysis menu before Options, and
		// reused on later calls.
		if (menuItems == null)
		{
			ArrayList <JMenu> items = new ArrayList<JMenu>();
			
			items.add(this.getPerform_menu());
			items.add(this.getOptions_menu());
			
			menuItems = new JMenu[items.size()];
			items.toArray(menuItems);
		}
		return menuItems;
		
	}

        @Override
	public Component[] getToolbarButtons() 
        {
		// Callers get null, not an empty array.
		return null;
	}
        
        @Override
        public String getHelpKey()
        {
            return ANOVADialog.HELP_KEY;
        }

}
