package com.galvenor.draco.io.sql;

import com.galvenor.charting.model.ChartDataModel;
import com.galvenor.charting.model.MultiScatterDataModel;
import com.galvenor.charting.render.AbstractChartRenderer;
import com.galvenor.charting.render.RowColorModel;
import com.galvenor.charting.swing.AbstractChartPanel;
import com.galvenor.draco.analysis.ui.AnalysisChildDialog;
import com.galvenor.draco.application.plugin.PluginData;
import com.galvenor.draco.application.plugin.PluginType;
import com.galvenor.draco.application.plugin.ui.PluginDataProvidingWindow;
import com.galvenor.draco.datamodel.Constant;
import com.galvenor.draco.datamodel.DateObject;
import com.galvenor.draco.datamodel.StatTableModel;
import com.galvenor.draco.editor.ui.RubyEditorPanel;
import com.galvenor.draco.editor.ui.RubyEditorWindow;
import com.galvenor.draco.fit.RunNLLS;
import com.galvenor.draco.fit.RunTSLS;
import com.galvenor.draco.fit.SimpleMLEFit;
import com.galvenor.draco.fit.ui.FitChildDialog;
import com.galvenor.draco.general.ui.InfoWindow;
import com.galvenor.draco.plot.ui.PlotDialog;

import java.awt.Color;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Savepoint;
import java.sql.Types;
import java.util.Iterator;
import java.util.List;

/**
 * Provides methods for dumping Draco data into a SQL database
 * using the Draco database schema.
 *
 * The constructor (re)creates the schema tables on the given connection.
 * The connection is then used for all of the save operations.  Each data
 * object is identified by a key that was generated during the save operation,
 * which ties together the entries in the different tables.
 *
 */
public class DracoSQLWrite extends DracoSQL {

	/**
	 * A negative value means no key has been handed out yet; getKey seeds it on first use.
	 */
	private int keyCount = -1;

	/**
	 * Constructing an instance drops and recreates the schema tables, so any rows already in them
	 * are lost. Variables, Data, Text and Plot are instead rebuilt by their own save methods.
	 */
	public DracoSQLWrite(String connection) {
		super(connection);
		
		initialize();
	}
	
	private boolean initialize() {
		boolean retCode = true;
		
		// Without a connection nothing is created, and the save methods that check conn return
		// false.
		if (conn == null) {
			return false;
		}
		
		// Each step runs only while all earlier ones succeeded, so after the first failure the
		// remaining tables are not created.
		retCode = retCode && createParametersTable();
		retCode = retCode && createAnalysisDataTable();
		retCode = retCode && createMatrixDataTable();
		retCode = retCode && createPlotAxisDataTable();
		retCode = retCode && createPlotSeriesTable();
		retCode = retCode && createPlotDataTable();
		retCode = retCode && createRegressionTable();
		retCode = retCode && createAnalysisTable();
		retCode = retCode && createPluginTables();
		
		return retCode;
	}
	
	private boolean createPluginTables() {
		try {
			dropTable (DracoSQLTables.PLUGIN);
			dropTable (DracoSQLTables.REGRESSION_PLUGIN);
			dropTable (DracoSQLTables.ANALYSIS_PLUGIN);
		} catch (SQLException sqle) {
			//Ignore - the tables may not previously exist
		}
		
		try {
			StringBuffer sql = new StringBuffer("CREATE TABLE ");
			sql.append(DracoSQLTables.PLUGIN);
			sql.append(" (");
			sql.append(DracoSQLTables.PI_KEY);
			sql.append(" integer not null, ");
			sql.append(DracoSQLTables.PI_NAME);
			sql.append(" text not null, ");
			sql.append(DracoSQLTables.PI_CLASS);
			sql.append(" text not null, ");
			sql.append(DracoSQLTables.PI_TYPE);
			sql.append(" text not null, ");
			sql.append(DracoSQLTables.PI_VERSION);
			sql.append(" integer not null, ");
			sql.append(DracoSQLTables.PI_ORIGIN);
			sql.append(" text, ");
			sql.append(DracoSQLTables.PI_DATA);
			sql.append(" text);");
			
			conn.createStatement().execute(sql.toString());
		} catch (SQLException sqle) {
			System.err.println("Error writing db");
			sqle.printStackTrace();
			
			return false;
		}
		
		try {
			StringBuffer sql = new StringBuffer("CREATE TABLE ");
			sql.append(DracoSQLTables.REGRESSION_PLUGIN);
			sql.append(" (");
			sql.append(DracoSQLTables.REGRPI_REGRESSION);
			sql.append(" integer not null, ");
			sql.append(DracoSQLTables.REGRPI_PLUGIN);
			sql.append(" integer not null);");
			
			conn.createStatement().execute(sql.toString());
		} catch (SQLException sqle) {
			System.err.println("Error writing db");
			sqle.printStackTrace();
			
			return false;
		}
		
		try {
			StringBuffer sql = new StringBuffer("CREATE TABLE ");
			sql.append(DracoSQLTables.ANALYSIS_PLUGIN);
			sql.append(" (");
			sql.append(DracoSQLTables.ANPI_ANALYSIS);
			sql.append(" integer not null, ");
			sql.append(DracoSQLTables.ANPI_PLUGIN);
			sql.append(" integer not null);");
			
			conn.createStatement().execute(sql.toString());
		} catch (SQLException sqle) {
			System.err.println("Error writing db");
			sqle.printStackTrace();
			
			return false;
		}
		
		return true;
	}
	
	private boolean createAnalysisDataTable() {
		
		try {
			dropTable (DracoSQLTables.ANALYSISDATA);
		} catch (SQLException sqle) {
			//Ignore - the tables may not previously exist
		}
		
		try {
			StringBuffer sql = new StringBuffer("CREATE TABLE ");
			sql.append(DracoSQLTables.ANALYSISDATA);
			sql.append(" (");
			sql.append(DracoSQLTables.AD_OWNER);
			sql.append(" integer not null, ");
			sql.append(DracoSQLTables.AD_POSITION);
			sql.append(" integer, ");
			sql.append(DracoSQLTables.AD_TYPE);
			sql.append(" integer, ");
			sql.append(DracoSQLTables.AD_VALUE);
			sql.append(" real);");
			
			conn.createStatement().execute(sql.toString());
		} catch (SQLException sqle) {
			System.err.println("Error writing db");
			sqle.printStackTrace();
			
			return false;
		}
		
		return true;
	}
	
	private boolean createPlotSeriesTable() {
		
		try {
			dropTable(DracoSQLTables.PLOTSERIES);
		} catch (SQLException sqle) {
			//Ignore - the tables may not previously exist
		}
		
		try {
			StringBuffer sql = new StringBuffer("CREATE TABLE ");
			sql.append(DracoSQLTables.PLOTSERIES);
			sql.append(" (");
			sql.append(DracoSQLTables.PS_NAME);
			sql.append(" text not null, ");
			sql.append(DracoSQLTables.PS_OWNER);
			sql.append(" integer not null, ");
			sql.append(DracoSQLTables.PS_XDATA);
			sql.append(" integer, ");
			sql.append(DracoSQLTables.PS_YDATA);
			sql.append(" integer, ");
			sql.append(DracoSQLTables.PS_COLOR);
			sql.append(" integer, ");
			sql.append(DracoSQLTables.PS_MARKER);
			sql.append(" integer, ");
			sql.append(DracoSQLTables.PS_LINE);
			sql.append(" integer);");
			
			conn.createStatement().execute(sql.toString());
		} catch (SQLException sqle) {
			System.err.println("Error writing db");
			sqle.printStackTrace();
			
			return false;
		}
				
		return true;		
	}
	
	private boolean createPlotDataTable() {
		
		try {
			dropTable(DracoSQLTables.PLOTDATA);
		} catch (SQLException sqle) {
			//Ignore - the tables may not previously exist
		}
		
		try {
			StringBuffer sql = new StringBuffer("CREATE TABLE ");
			sql.append(DracoSQLTables.PLOTDATA);
			sql.append(" (");
			sql.append(DracoSQLTables.PD_OWNER);
			sql.append(" integer not null, ");
			sql.append(DracoSQLTables.PD_POSITION);
			sql.append(" integer not null, ");
			sql.append(DracoSQLTables.PD_VALUE);
			sql.append(" text); ");
			
			conn.createStatement().execute(sql.toString());
		} catch (SQLException sqle) {
			System.err.println("Error writing db");
			sqle.printStackTrace();
			
			return false;
		}
		
		return true;
	}
	
	private boolean createParametersTable() {
		
		try {
			dropTable(DracoSQLTables.PARAMETERS);
		} catch (SQLException sqle) {
			//Ignore - the tables may not previously exist
		}
		
		try {
			StringBuffer sql = new StringBuffer("CREATE TABLE ");
			sql.append(DracoSQLTables.PARAMETERS);
			sql.append(" (");
			sql.append(DracoSQLTables.PARAM_NAME);
			sql.append(" text not null, ");
			sql.append(DracoSQLTables.PARAM_OWNER);
			sql.append(" integer not null, ");
			sql.append(DracoSQLTables.PARAM_TYPE);
			sql.append(" integer, ");
			sql.append(DracoSQLTables.PARAM_VALUE);
			sql.append(" real);");
			
			conn.createStatement().execute(sql.toString());
		} catch (SQLException sqle) {
			System.err.println("Error writing db");
			sqle.printStackTrace();
			
			return false;
		}
		
		return true;		
	}
	
	private boolean createPlotAxisDataTable() {
		
		try {
			dropTable(DracoSQLTables.PLOTAXISDATA);
		} catch (SQLException sqle) {
			//Ignore - the tables may not previously exist
		}
		
		try {
			StringBuffer sql = new StringBuffer("CREATE TABLE ");
			sql.append(DracoSQLTables.PLOTAXISDATA);
			sql.append(" (");
			sql.append(DracoSQLTables.PAD_OWNER);
			sql.append(" integer not null, ");
			sql.append(DracoSQLTables.PAD_LABEL);
			sql.append(" text, ");
			sql.append(DracoSQLTables.PAD_TYPE);
			sql.append(" integer not null, ");
			sql.append(DracoSQLTables.PAD_GRID);
			sql.append(" integer not null, ");
			sql.append(DracoSQLTables.PAD_SCALETYPE);
			sql.append(" integer not null, ");
			sql.append(DracoSQLTables.PAD_SCALEMODE);
			sql.append(" integer not null, ");
			sql.append(DracoSQLTables.PAD_SCALEMIN);
			sql.append(" real, ");
			sql.append(DracoSQLTables.PAD_SCALEMAX);
			sql.append(" real);");
			
			conn.createStatement().execute(sql.toString());
		} catch (SQLException sqle) {
			System.err.println("Error writing db");
			sqle.printStackTrace();
			
			return false;
		}
		
		return true;		
	}
	
	private boolean createMatrixDataTable() {
		
		try {
			dropTable(DracoSQLTables.MATRIXDATA);
		} catch (SQLException sqle) {
			//Ignore - the tables may not previously exist
		}
		
		try {
			StringBuffer sql = new StringBuffer("CREATE TABLE ");
			sql.append(DracoSQLTables.MATRIXDATA);
			sql.append(" (");
			sql.append(DracoSQLTables.MD_OWNER);
			sql.append(" integer not null, ");
			sql.append(DracoSQLTables.MD_X);
			sql.append(" integer not null, ");
			sql.append(DracoSQLTables.MD_Y);
			sql.append(" integer, ");
			sql.append(DracoSQLTables.MD_TYPE);
			sql.append(" integer, ");
			sql.append(DracoSQLTables.MD_VALUE);
			sql.append(" real);");
			
			conn.createStatement().execute(sql.toString());
		} catch (SQLException sqle) {
			System.err.println("Error writing db");
			sqle.printStackTrace();
			
			return false;
		}
		
		return true;		
	}
	
	private boolean createRegressionTable() {
		
		if (conn == null) {
			return false;
		}
		
		try {
			this.dropTable(DracoSQLTables.REGRESSION);
		} catch (SQLException sqle) {
			//Ignore - quite likely that this fails (and is fine)
			System.err.println("Error dropping db tables - probably fine");
		}
		
		try {
			
			StringBuffer sql = new StringBuffer("CREATE TABLE ");
			
			sql.append(DracoSQLTables.REGRESSION);
			sql.append(" (");
			sql.append(DracoSQLTables.REGR_KEY);
			// Dialog regressions and plugin regressions share this table and both draw keys from
			// getKey, so their keys do not collide within one instance.
			sql.append(" integer not null unique, ");
			sql.append(DracoSQLTables.REGR_NAME);
			sql.append(" text not null, ");
			sql.append(DracoSQLTables.REGR_RESULTS);
			sql.append(" text, ");
			sql.append(DracoSQLTables.REGR_TYPE);
			sql.append(" text not null, ");
			sql.append(DracoSQLTables.REGR_EQUATION);
			sql.append(" text, ");
			sql.append(DracoSQLTables.REGR_SUBTYPE);
			sql.append(" text);");
			
			conn.createStatement().execute(sql.toString());
		} catch (SQLException sqle) { 
			System.err.println("Error writing db");
			sqle.printStackTrace();
		} finally {
			//Commit the transaction if we are not already in autocommit mode
			try {
				if (!conn.getAutoCommit()) {
					conn.commit();
				}
			} catch (SQLException sqle) {
				System.err.println("Commit failed in createRegression");
				sqle.printStackTrace();
			}
			
			return true;
		}
	}
	
	private boolean createAnalysisTable() {
		
		if (conn == null) {
			return false;
		}
		
		try {
			this.dropTable(DracoSQLTables.ANALYSIS);
		} catch (SQLException sqle) {
			//Ignore - quite likely that this fails (and is fine)
			System.err.println("Error dropping db tables - probably fine");
		}
		
		try {
			
			StringBuffer sql = new StringBuffer("CREATE TABLE ");
			
			sql.append(DracoSQLTables.ANALYSIS);
			sql.append(" (");
			sql.append(DracoSQLTables.AN_KEY);
			// Analysis keys come from the same counter, whether written for a dialog or for a
			// plugin.
			sql.append(" integer not null unique, ");
			sql.append(DracoSQLTables.AN_NAME);
			sql.append(" text not null, ");
			sql.append(DracoSQLTables.AN_RESULTS);
			sql.append(" text, ");
			sql.append(DracoSQLTables.AN_TYPE);
			sql.append(" text not null);");
			
			conn.createStatement().execute(sql.toString());
		} catch (SQLException sqle) { 
			System.err.println("Error writing db");
			sqle.printStackTrace();
		} finally {
			//Commit the transaction if we are not already in autocommit mode
			try {
				if (!conn.getAutoCommit()) {
					conn.commit();
				}
			} catch (SQLException sqle) {
				System.err.println("Commit failed in createAnalysisTable");
				sqle.printStackTrace();
			}
			
			return true;
		}
	}
	
	/**
	 * Writes the worksheet of the current window to the
	 * database file already established.
	 * 
	 * @param model			StatTableModel contents of the worksheet
	 * @return				False if there is no connection or the tables could not be written
	 */
	public boolean saveWorksheet(StatTableModel model) {
		
		if (conn == null) {
			return false;
		}
		
		Savepoint save = setSavepoint();
		boolean success = true;
		
		// Variables and Data are dropped on every save and rebuilt from the model, so they hold
		// only the current worksheet.
		try {
			this.dropTable(DracoSQLTables.VARIABLES);
			this.dropTable(DracoSQLTables.DATA);
		} catch (SQLException sqle) {
			//Ignore - quite likely that this fails (and is fine)
			System.err.println("Error dropping db tables - probably fine");
		}
		
		try { 
			
			// Variables is filled before Data. An exception in either rolls back to the savepoint
			// and the method returns false.
			this.createAndFillVarTable(model);
			
			this.createAndFillDataTable(model);
		
		} catch (SQLException sqle) {
			rollback(save);
			success = false;
			System.err.println("Error writing db");
			sqle.printStackTrace();
		} finally {
			releaseSavepoint(save);

			//Commit the transaction if we are not already in autocommit mode
			try {
				if (!conn.getAutoCommit()) {
					conn.commit();
				}
			} catch (SQLException sqle) {
				System.err.println("Commit failed in saveWorksheet");
				sqle.printStackTrace();
			}
		}
		
		return success;
	}
	
	/**
	 * Save all constants
	 * 
	 * @param model StatTableModel to get the Constants from
	 * @return True
	 */
	public boolean saveConstants(StatTableModel model) {
		
		try {
			
			//Input the constants
			for (Constant c : model.getConstants()) {
				// Constants use the fixed owner OWNER_CONSTANTS rather than a generated key, and
				// go into the Parameters table created by the constructor.
				insertParameterValue(DracoSQLTables.OWNER_CONSTANTS, c.getName(), DracoSQLTables.TYPE_CONSTANT, c.getValue());
			}
			
		} catch (SQLException sqle) {
			System.err.println("Error writing constants");
		} finally {
			//Commit the transaction if we are not already in autocommit mode
			try {
				if (!conn.getAutoCommit()) {
					conn.commit();
				}
			} catch (SQLException sqle) {
				System.err.println("Commit failed in saveConstants");
				sqle.printStackTrace();
			}
		}
		
		return true;
	}
	
	/**
	 * Save all text contents
	 * 
	 * @param infoWindowList List of InfoWindow objects with text contents
	 * @param editorWindowList List of RubyEditorWindow objects with text contents
	 * @return True unless there is no connection
	 */
	public boolean saveTexts(List<InfoWindow> infoWindowList, List<RubyEditorWindow> editorWindowList) {
		
		Savepoint save;
		
		if (conn == null) {
			return false;
		}
		
		try {
			// Text is dropped before the empty check, so saving with both lists empty leaves no
			// Text table rather than an old one.
			this.dropTable(DracoSQLTables.TEXT);
		} catch (SQLException sqle) {
			//Ignore - quite likely that this fails (and is fine)
			System.err.println("Error dropping db tables - probably fine");
		}
				
		//If nothing is in the lists, there is nothing to write
		if (infoWindowList.size() + editorWindowList.size() == 0) {
			return true;
		}
		
		// The savepoint is set only after the empty check, so none is created when there is
		// nothing to write.
		save = setSavepoint();
		
		try { 
			
			//Create the table
			conn.createStatement().execute("CREATE TABLE Text (name text not null, content text, editable integer not null, type text);");
			
			//Input the info windows
			for (Iterator i = infoWindowList.iterator(); i.hasNext();) {
				InfoWindow window = (InfoWindow)i.next();
				
				PreparedStatement insertStatement = conn.prepareStatement("INSERT INTO Text VALUES(?, ?, ?, ?);");
			
				insertStatement.setString(1, window.getTitle());

				if (window.getText() == null) {
					insertStatement.setNull(2, Types.VARCHAR);
				} else {
					insertStatement.setString(2, window.getText());
				}
				
				if (window.isEditable()) {
					insertStatement.setInt(3,DracoSQLTables.FLAG_TRUE);
				} else {
					insertStatement.setInt(3, DracoSQLTables.FLAG_FALSE);
				}
				
				insertStatement.setString(4, window.getContentType());
				
				insertStatement.execute();
				insertStatement.close();
			}
			
			//Input the editor windows
			for (Iterator j = editorWindowList.iterator(); j.hasNext();) {
				RubyEditorWindow ewindow = (RubyEditorWindow)j.next();
				
				for (RubyEditorPanel m : ewindow.getEditorPanels()) {
					
					// Panels not flagged to be saved with the worksheet are left out.
					if (!m.isSavedWithWorksheet()) {
						continue;
					}
					
					PreparedStatement insertStatement = conn.prepareStatement("INSERT INTO Text VALUES(?, ?, ?, ?);");
				
					insertStatement.setString(1, m.getName());
	
					if (m.getText() == null) {
						insertStatement.setNull(2, Types.VARCHAR);
					} else {
						insertStatement.setString(2, m.getText());
					}
					
					//Editor windows can only be saved as editable
					insertStatement.setInt(3,DracoSQLTables.FLAG_TRUE);
					
					// Editor panels store their MIME type in the column where info windows store
					// their content type.
					insertStatement.setString(4, m.getMimeType());
					
					insertStatement.execute();
					insertStatement.close();
				}
			}
			
		} catch (SQLException sqle) {
			rollback(save);
			System.err.println("Error writing db");
			sqle.printStackTrace();
		} finally {
			releaseSavepoint(save);

			//Commit the transaction if we are not already in autocommit mode
			try {
				if (!conn.getAutoCommit()) {
					conn.commit();
				}
			} catch (SQLException sqle) {
				System.err.println("Commit failed in saveWorksheet");
				sqle.printStackTrace();
			}
		}
		
		return true;
	}
	
	/**
	 * Save all plugins in array
	 * 
	 * @param windowArray Array of windows, some of which may implement PluginDataProvidingWindow
	 * @return True unless there is no connection
	 */
	public boolean savePlugins(Object[] windowArray) {
		
		int key;
		boolean success=true;
		
		Savepoint save;
		
		if (conn == null) {
			return false;
		}
				
		//If nothing is in the array, there is nothing to write
		if (windowArray == null) {
			return true;
		} else if (windowArray.length == 0) {
			return true;
		}
		
		//Iterate over all windows one by one, each with its own savepoint
		for (int i=0;i<windowArray.length && success == true;i++) {
		
			save = setSavepoint();
			
			try {
				
				//Only care about plugin providers
				if (windowArray[i] instanceof PluginDataProvidingWindow) {
				
					PluginData pd = ((PluginDataProvidingWindow)windowArray[i]).getPluginData();
					
					//Skip plugins without results
					if (pd.getResults() == null) {
						// continue still runs the finally block, so the savepoint is released and
						// the commit done for skipped windows too.
						continue;
					}
					
					// The Plugin row takes this key. The regression or analysis row gets a second
					// key inside saveRegressionPlugin or saveAnalysisPlugin, and the link table
					// joins the two.
					key = getKey();
					
					PreparedStatement insertStatement = conn.prepareStatement("INSERT INTO Plugin VALUES(?, ?, ?, ?, ?, ?, ?);");
					
					insertStatement.setInt(1, key);
					insertStatement.setString(2, pd.getName());
					insertStatement.setString(3, pd.getScriptClass());
					insertStatement.setString(4, pd.getType().toString());
					insertStatement.setInt(5, pd.getVersion());
					if (pd.getOrigin() == null) {
						insertStatement.setNull(6, Types.VARCHAR);
					} else {
						insertStatement.setString(6, pd.getOrigin());
					}
					
					//The data column stays empty - the results are written to the regression/analysis table
					insertStatement.setNull(7, Types.VARCHAR);
					
					insertStatement.execute();
					insertStatement.close();
					
					// Plugins of any other type get only the Plugin row.
					if (pd.getType() == PluginType.regression) {
						success = saveRegressionPlugin(pd,((PluginDataProvidingWindow)windowArray[i]).getTitle(),key);
					} else if (pd.getType() == PluginType.analysis) {
						success = saveAnalysisPlugin(pd,((PluginDataProvidingWindow)windowArray[i]).getTitle(), key);
					}
				
				} //end if plugin provider
			
			} catch (SQLException sqle) {
				rollback(save);
				System.err.println("Error writing db");
				sqle.printStackTrace();
			} finally {
				releaseSavepoint(save);
	
				//Commit the transaction if we are not already in autocommit mode
				try {
					if (!conn.getAutoCommit()) {
						conn.commit();
					}
				} catch (SQLException sqle) {
					System.err.println("Commit failed in savePlugin");
					sqle.printStackTrace();
				}
			} //end try/catch
		} // end for loop
		
		return success;
	}
	
	/**
	 * Save all regression objects into the database
	 * @param windowArray Array of windows, some of which may be regression dialogs
	 * @return True unless there is no connection
	 */
	public boolean saveRegressions(Object[] windowArray) {
		
		int key;
		
		Savepoint save;
		
		if (conn == null) {
			return false;
		}
		
		//If nothing is in the array, there is nothing to write
		if (windowArray == null) {
			return true;
		} else if (windowArray.length == 0) {
			return true;
		}
		
		// One savepoint covers all dialogs, so an exception in any of them rolls back every
		// Regression, Parameters and MatrixData row written by this call. Keys already taken are
		// not reused.
		save = setSavepoint();
		
		try { 
			
			for (int i=0;i<windowArray.length;i++) {
			
				// The instanceof test runs first, so the cast only applies to fit dialogs. Dialogs
				// without an analysis are skipped entirely.
				if (windowArray[i] instanceof FitChildDialog && ((FitChildDialog)windowArray[i]).getAnalysis() != null) {
				
					FitChildDialog fcd = (FitChildDialog)windowArray[i];
					
					key = getKey();
					
					PreparedStatement insertStatement = conn.prepareStatement("INSERT INTO Regression VALUES(?, ?, ?, ?, ?, ?);");
					
					insertStatement.setInt(1, key);
					insertStatement.setString(2, fcd.getTitle());
					
					//Results may not be available
					if (fcd.getAnalysis().getResults() == null) {
						insertStatement.setNull(3,Types.VARCHAR);
					} else {
						insertStatement.setString(3, fcd.getAnalysis().getResults());
					}
					
					// The type column holds the fully qualified class name of the analysis object.
					insertStatement.setString(4, fcd.getAnalysis().getClass().getName());
					
					// The equation column is filled only for RunNLLS, and the subtype column only
					// for SimpleMLEFit, where it holds the class name of its function.
					if (fcd.getAnalysis() instanceof RunNLLS) {
						insertStatement.setString(5, ((RunNLLS)fcd.getAnalysis()).getEquation());
					} else {
						insertStatement.setNull(5, Types.VARCHAR);
					}
					
					if (fcd.getAnalysis() instanceof SimpleMLEFit) {
						insertStatement.setString(6, ((SimpleMLEFit)fcd.getAnalysis()).getFunction().getClass().getName());
					} else {
						insertStatement.setNull(6, Types.VARCHAR);
					}
					
					insertStatement.execute();
					insertStatement.close();
					
					String[] independent = fcd.getAnalysis().getIndependentVariables();
					String dependent = fcd.getAnalysis().getDependentVariable();
					String[] instrumental = null;
					
					// Only RunTSLS supplies instruments. For other fits the array stays null and
					// no TYPE_INSTRUMENT rows are written.
					if (fcd.getAnalysis() instanceof RunTSLS) {
						instrumental = ((RunTSLS)fcd.getAnalysis()).getInstruments();
					}
					
					if (independent != null) {
						for (int e=0;e<independent.length;e++) {
							insertParameter(key, independent[e], DracoSQLTables.TYPE_INDEPENDENT);
						}
					}
					
					insertParameter(key, dependent, DracoSQLTables.TYPE_DEPENDENT);
					
					if (instrumental != null) {
						for (int e=0;e<instrumental.length;e++) {
							insertParameter(key, instrumental[e], DracoSQLTables.TYPE_INSTRUMENT);
						}
					}
					
					//Insert the values
					for (int z=0;z<fcd.getAnalysis().getCoefLabels().length;z++) {
						insertParameterValue(key, fcd.getAnalysis().getCoefLabels()[z], DracoSQLTables.TYPE_ESTIMATE, fcd.getAnalysis().getCoef()[z]);
					}
					
					//Insert the matrix
					double[][] matrix = fcd.getAnalysis().getCovarianceMatrix();
					
					if (matrix != null) {
						// Row index goes to MD_X and column index to MD_Y. Each row's own length
						// bounds the inner loop, so only the elements present are written.
						for (int z=0;z<matrix.length;z++) {
							for (int t=0;t<matrix[z].length;t++) {
								insertMatrixValue(key, z, t, DracoSQLTables.TYPE_COVARIANCE, matrix[z][t]);
							}
						}
					} //end if
				
				} //end if regression dialog
			} //end for loop
		
		} catch (SQLException sqle) {
			rollback(save);
			System.err.println("Error writing db");
			sqle.printStackTrace();
		} finally {
			releaseSavepoint(save);

			//Commit the transaction if we are not already in autocommit mode
			try {
				if (!conn.getAutoCommit()) {
					conn.commit();
				}
			} catch (SQLException sqle) {
				System.err.println("Commit failed in saveWorksheet");
				sqle.printStackTrace();
			}
		}
		
		return true;
	}
	
	/**
	 * Save all analysis objects into the database
	 * @param windowArray Array of windows, some of which may be analysis dialogs
	 * @return True unless there is no connection
	 */
	public boolean saveAnalyses(Object[] windowArray) {
		
		int key;
		
		Savepoint save;
		
		if (conn == null) {
			return false;
		}
		
		//If nothing is in the array, there is nothing to write
		if (windowArray == null) {
			return true;
		} else if (windowArray.length == 0) {
			return true;
		}
		
		save = setSavepoint();
		
		try { 
			
			for (int i=0;i<windowArray.length;i++) {
			
				if (windowArray[i] instanceof AnalysisChildDialog && ((AnalysisChildDialog)windowArray[i]).getAnalysis() != null) {
				
					AnalysisChildDialog acd = (AnalysisChildDialog)windowArray[i];
					
					key = getKey();
					
					PreparedStatement insertStatement = conn.prepareStatement("INSERT INTO Analysis VALUES(?, ?, ?, ?);");
					
					insertStatement.setInt(1, key);
					insertStatement.setString(2, acd.getTitle());
					
					//Results may not be available
					if (acd.getAnalysis().getResults() == null) {
						insertStatement.setNull(3,Types.VARCHAR);
					} else {
						insertStatement.setString(3, acd.getAnalysis().getResults());
					}
					
					insertStatement.setString(4, acd.getAnalysis().getClass().getName());
					
					insertStatement.execute();
					insertStatement.close();
					
					// Every analysis variable is stored with TYPE_INDEPENDENT, owned by the
					// Analysis key.
					for (int z=0;z<acd.getAnalysis().getVariables().length;z++) {
						insertParameter(key, acd.getAnalysis().getVariables()[z], DracoSQLTables.TYPE_INDEPENDENT);
					}
					
				} //end if analysis dialog
			} //end for loop
		
		} catch (SQLException sqle) {
			rollback(save);
			System.err.println("Error writing db");
			sqle.printStackTrace();
		} finally {
			releaseSavepoint(save);

			//Commit the transaction if we are not already in autocommit mode
			try {
				if (!conn.getAutoCommit()) {
					conn.commit();
				}
			} catch (SQLException sqle) {
				System.err.println("Commit failed in saveWorksheet");
				sqle.printStackTrace();
			}
		}
		
		return true;
	}
	
	/**
	 * Save all charts in array
	 * 
	 * @param windowArray Array of windows, some of which may be chart based
	 * @return False if there is no connection or a plot has no renderer
	 */
	public boolean savePlots(Object[] windowArray) {
		
		int key;
		boolean success=true;
		
		Savepoint save;
		
		if (conn == null) {
			return false;
		}
				
		try {
			// As with Text, the table is dropped before the empty check, so an empty or null array
			// leaves no Plot table. It is recreated inside the savepoint below.
			this.dropTable(DracoSQLTables.PLOT);
		} catch (SQLException sqle) {
			//Ignore - the table may not previously exist
			System.err.println("Error dropping db tables - probably fine");
		}
		
		//If nothing is in the array, there is nothing to write
		if (windowArray == null) {
			return true;
		} else if (windowArray.length == 0) {
			return true;
		}
		
		success=true;
		save = setSavepoint();
		
		try {
			

			//Create the plot table
			StringBuffer tc = new StringBuffer("CREATE TABLE ");
			tc.append(DracoSQLTables.PLOT);
			tc.append(" (");
			tc.append(DracoSQLTables.PLOT_KEY);
			tc.append(" integer not null unique, ");
			tc.append(DracoSQLTables.PLOT_NAME);
			tc.append(" text not null, ");
			tc.append(DracoSQLTables.PLOT_TITLE);
			tc.append(" text, ");
			tc.append(DracoSQLTables.PLOT_TYPE);
			tc.append(" text not null);");
			
			conn.createStatement().execute(tc.toString());
			
			
			//Iterate over all windows one by one
			for (int i=0;i<windowArray.length;i++) {
			
				//Only care about chart windows
				if (windowArray[i] instanceof PlotDialog) {
					
					PlotDialog pd = (PlotDialog)windowArray[i];
					key = getKey();
					
					PreparedStatement insertStatement = conn.prepareStatement("INSERT INTO Plot VALUES(?, ?, ?, ?);");
					
					AbstractChartPanel p = pd.getPlotter().getPlotPanel();
					
					insertStatement.setInt(1, key);
					insertStatement.setString(2, pd.getTitle());
					
					if (p.getTitle() == null) {
						insertStatement.setNull(3,Types.VARCHAR);
					} else {
						// Only the title's text is stored; a panel without a title object gets
						// NULL.
						insertStatement.setString(3, p.getTitle().getText());
					}
					
					String type=null;
					
					RowColorModel model= null;
					
					//The type is the class of the last renderer; the color model comes from the first renderer having one
					Iterator k = p.getChartRenderer().values().iterator();
					
					while (k.hasNext()) {
					
						AbstractChartRenderer r = (AbstractChartRenderer)k.next();
						type = r.getClass().getName();
						
						if (model == null) {
							model=r.getRowColorModel();
						}
						
					}
					
					// A plot with no renderer gets no Plot row and makes the method return false.
					// Its key has already been drawn, which leaves a gap in the key sequence.
					if (type == null) {
						success=false;
						continue;
					} else {
						insertStatement.setString(4, type);
					}
					
					insertStatement.execute();
					insertStatement.close();
					
					// Starting from NONE means a model that reports neither auto nor manual scale
					// is stored as TYPE_AXIS_SCALE_NONE. Auto wins if both are reported.
					int axisScale = DracoSQLTables.TYPE_AXIS_SCALE_NONE;
					if (p.getChartDataModel().isAutoScale()) {
						axisScale=DracoSQLTables.TYPE_AXIS_SCALE_AUTO;
					} else if (p.getChartDataModel().isManualScale()) {
						axisScale=DracoSQLTables.TYPE_AXIS_SCALE_MANUAL;
					}
					
					//Insert the two axis pieces of data
					insertPlotAxis(key, p.getCoordSystem().getXAxisUnit(), DracoSQLTables.TYPE_AXIS_X, p.getCoordSystem().getPaintGrid() ? DracoSQLTables.FLAG_TRUE : DracoSQLTables.FLAG_FALSE, DracoSQLTables.TYPE_AXIS_LINEAR, axisScale, p.getChartDataModel().getManualMinimumX(),p.getChartDataModel().getManualMaximumX());
					insertPlotAxis(key, p.getCoordSystem().getYAxisUnit(), DracoSQLTables.TYPE_AXIS_Y, p.getCoordSystem().getPaintGrid() ? DracoSQLTables.FLAG_TRUE : DracoSQLTables.FLAG_FALSE, DracoSQLTables.TYPE_AXIS_LINEAR, axisScale, p.getChartDataModel().getManualMinimumY(),p.getChartDataModel().getManualMaximumY());

					ChartDataModel cdm = p.getChartDataModel();
					
					//No renderer has a color model: store the default colors
					if (model == null) {
						model = new RowColorModel(cdm);
					}
					
					//Insert the series information
					for (int z=0;z<cdm.getDataSetNumber();z++) {
						// The series index doubles as the color row, so series z is stored with
						// the model's color for row z.
						insertSeries(key, cdm, model.getColor(z), z);
					}
				} //end if plot dialog
			} //end for loop
			
		} catch (SQLException sqle) {
			rollback(save);
			System.err.println("Error writing db");
			sqle.printStackTrace();
		} finally {
			releaseSavepoint(save);

			//Commit the transaction if we are not already in autocommit mode
			try {
				if (!conn.getAutoCommit()) {
					conn.commit();
				}
			} catch (SQLException sqle) {
				System.err.println("Commit failed in saveWorksheet");
				sqle.printStackTrace();
			}
		}
		
		return success;
	}
	
	/**
	 * Helper method to save the regression plugin information
	 * 
	 * @param data 				PluginData object to save
	 * @param childTitle		Title of the window
	 * @param pluginKey			Key of the Plugin table entry (for linking)
	 * 
	 * @return	True if successful
	 */
	private boolean saveRegressionPlugin(PluginData data, String childTitle, int pluginKey) throws SQLException {
		
		PreparedStatement links; // These statements link to Plugin Table
		PreparedStatement regression; //Regression table specific
		
		int key;
		
		//Perform the binding for the regression specific items
		key = getKey();
		
		// For plugin key 20 and regression key 21, this writes a RegressionPlugin row (21, 20),
		// and the Regression row below is keyed 21.
		links = conn.prepareStatement("INSERT INTO RegressionPlugin VALUES(?, ?);");
		
		links.setInt(1,key);
		links.setInt(2, pluginKey);
		
		links.execute();
		links.close();
		
		regression = conn.prepareStatement("INSERT INTO Regression VALUES(?, ?, ?, ?, ?, ?);");
		
		regression.setInt(1,key);
		regression.setString(2,childTitle);
		
		//Results may not be available
		if (data.getResults() == null) {
			regression.setNull(3,Types.VARCHAR);
		} else {
			regression.setString(3, data.getResults());
		}
		
		//All of the regression plugins get the same type tag
		regression.setString(4, DracoSQLTables.TYPE_PLUGIN);
		// Equation and subtype stay NULL for plugin regressions.
		regression.setNull(5, Types.VARCHAR);
		regression.setNull(6, Types.VARCHAR);
		 		
		regression.execute();
		regression.close();
		
		return true;
	}
	
	/**
	 * Helper method to save the analysis plugin information
	 * 
	 * @param data 				PluginData object to save
	 * @param childTitle		Title of the window
	 * @param pluginKey			Key of the Plugin table entry (for linking)
	 * 
	 * @return	True if successful
	 */
	private boolean saveAnalysisPlugin(PluginData data, String childTitle, int pluginKey) throws SQLException {
		
		PreparedStatement links; // These statements link to Plugin Table
		PreparedStatement analysis; //Analysis table specific
		
		int key;
		
		//Perform the binding for the analysis specific items
		key = getKey();
		
		// Same linking as for regressions: the AnalysisPlugin row pairs the new Analysis key with
		// the Plugin key.
		links = conn.prepareStatement("INSERT INTO AnalysisPlugin VALUES(?, ?);");
		
		links.setInt(1,key);
		links.setInt(2, pluginKey);
		
		links.execute();
		links.close();
		
		// Parameter 4 is bound before 3; binding is by index, so the order of the set calls does
		// not matter.
		analysis = conn.prepareStatement("INSERT INTO Analysis VALUES(?, ?, ?, ?);");
		
		analysis.setInt(1,key);
		analysis.setString(2,childTitle);
		
		//All of the analysis plugins get the same type tag
		analysis.setString(4, DracoSQLTables.TYPE_PLUGIN);
		
		//Results may not be available
		if (data.getResults() == null) {
			analysis.setNull(3,Types.VARCHAR);
		} else {
			analysis.setString(3, data.getResults());
		}
		
		analysis.execute();
		analysis.close();
		
		return true;
	}
	
	/**
	 * Helper method to create the variable table
	 * 
	 * @param model	StatTableModel contents of the worksheet
	 * @return		True if successful
	 * 
	 */
	private boolean createAndFillVarTable(StatTableModel model) throws SQLException {
		
		boolean success = true;

		PreparedStatement insertStatement;
		
		// Names are unique, so two worksheet columns with the same name make an insert throw, and
		// saveWorksheet then rolls back to its savepoint.
		conn.createStatement().execute("CREATE TABLE Variables (name text not null unique, description text, type text, unit text, base text, format text);");
		
		for (int i=0;i<model.getColumnCount() && success;i++) {
			
			//Input the info
			insertStatement = conn.prepareStatement("INSERT INTO Variables VALUES(?, ?, ?, ?, ?, ?);");
			
			// The type column holds the canonical class name of the column contents. Binding 3
			// before 2 is fine, since each parameter is set by index.
			insertStatement.setString(1, model.getColumnName(i));
			//Type is required, so we do not bother with the if-check for nullity
			insertStatement.setString(3, model.getVariable(i).getContentsClass().getCanonicalName());
			
			//Description may not be available
			if (model.getDescription(i) == null) {
				insertStatement.setNull(2, Types.VARCHAR);
			} else {
				insertStatement.setString(2, model.getDescription(i));
			}
			
			//Date type is only used if this is the date column
			if (i==model.getDateColumn()) {
				insertStatement.setString(4, DateObject.getTypeString(model.getDateType()));
				// The date base gets the same '/' to ':' replacement as the cell values in the
				// Data table.
				insertStatement.setString(5, model.getDateBase().toString().replace('/', ':'));
			} else {
				insertStatement.setNull(4, Types.VARCHAR);
				insertStatement.setNull(5, Types.VARCHAR);
			}
			
			//Format may not be set
			if (model.getVariable(i).getDecimalFormatting() == null) {
				insertStatement.setNull(6, Types.VARCHAR);
			} else {
				insertStatement.setString(6, model.getVariable(i).getDecimalFormatting().toPattern());
			}
			
			insertStatement.execute();
			insertStatement.close();
		}
		
		return success;
	}
	
	/**
	 * 
	 * Helper method to create the data table
	 * 
	 * @param model	StatTableModel object that contains the data
	 * @return 		True if successful
	 * 
	 */
	private boolean createAndFillDataTable(StatTableModel model) throws SQLException {
		
		boolean success = true;
		StringBuffer dataTableCommand = new StringBuffer();
		
		dataTableCommand.append("CREATE TABLE Data (");
		
		for (int i=0; i<model.getColumnCount() && success; i++) {
			// Column names go into the CREATE statement as written, so each must already be a
			// valid column name for this database.
			dataTableCommand.append(model.getColumnName(i));
			dataTableCommand.append(" text, ");
		}
		
		// The two deletions strip the trailing ", " after the last column. For columns a and b,
		// "CREATE TABLE Data (a text, b text, " becomes "CREATE TABLE Data (a text, b text" before
		// ");" is added. This assumes at least one column; with none, they remove " (" instead.
		dataTableCommand.deleteCharAt(dataTableCommand.length()-1);
		dataTableCommand.deleteCharAt(dataTableCommand.length()-1);
		dataTableCommand.append(");");
		
		//Create table
		conn.createStatement().execute(dataTableCommand.toString());
		
		//Each row
		for (int q=0; q<model.getRowCount() && success; q++) {
			
			StringBuffer insertTableCommand = new StringBuffer("INSERT INTO Data VALUES(");
			
			//One placeholder per column
			for (int p=0; p<model.getColumnCount(); p++) {
				insertTableCommand.append("?, ");
			}
			
			// Same trimming for the placeholders: two columns give "?, ?, ", which becomes "?, ?".
			insertTableCommand.deleteCharAt(insertTableCommand.length()-1);
			insertTableCommand.deleteCharAt(insertTableCommand.length()-1);
			insertTableCommand.append(");");
			
			PreparedStatement insertStatement = conn.prepareStatement(insertTableCommand.toString());
			
			//Does every column in one row
			for (int p=0; p<model.getColumnCount(); p++) {
				
				Object data = model.getValueAt(q, p);
				
				if (data != null) {
					//Used to store dates - date is held as an integer
					if (data instanceof DateObject) {
						// Dates are stored as the string form of intValue(). Every other value has
						// '/' replaced by ':', and a reader has to reverse that.
						insertStatement.setString(p+1, Integer.toString(((DateObject)data).intValue()));
					} else {
						insertStatement.setString(p+1, data.toString().replace("/", ":"));
					}
				} else {
					insertStatement.setNull(p+1, Types.VARCHAR);
				}
			}
			
			insertStatement.execute();
			insertStatement.close();
		}
		
		return success;
	}
	
	/**
	 * Helper function to rollback a transaction to a specific Savepoint
	 * and release that Savepoint
	 * 
	 * @param savepoint Savepoint to rollback until
	 */
	private void rollback(Savepoint savepoint) {

		if (savepoint == null) {
			return;
		}
		
		try {
			conn.rollback(savepoint);
			conn.releaseSavepoint(savepoint);
		} catch (SQLException sqle) {
			System.err.println("Rollback failed");
		}
	}

	/**
	 * Helper method to release a savepoint since it got created
	 * @param savepoint Savepoint to release (may be null)
	 */
	private void releaseSavepoint(Savepoint savepoint) {
		
		if (savepoint == null) {
			return;
		}
		
		try {
			conn.releaseSavepoint(savepoint);
		} catch (SQLException sqle) {
			System.err.println("Rollback failed");
		}		
	}
	
	/**
	 * Helper method to create a new savepoint
	 */
	private Savepoint setSavepoint() {
		
		try {
			// A null savepoint means the writes go ahead with no point to roll back to. rollback
			// and releaseSavepoint both ignore null.
			return conn.setSavepoint();
		} catch (SQLException sqle) {
			System.err.println("Could not create a savepoint");
			return null;
		}
	}
	
	/**
	 * Helper method to drop tables
	 */
	private boolean dropTable(String table) throws SQLException {
		// The table name goes straight into the statement; every caller passes a DracoSQLTables
		// constant or a fixed name.
		return conn.createStatement().execute("DROP TABLE " + table + ";");
	}
	
	/**
	 * Helper method to get the next key in the sequence of unique keys
	 * (used to tie together different tables using a unique index)
	 */
	private int getKey() {
		
		// keyCount starts at -1, so the first call seeds it from KEY_START_COUNT and the first key
		// returned is KEY_START_COUNT + 1. One counter serves Plot, Regression, Analysis, Plugin
		// and series data, so a key is unique across every table written by this instance. The
		// counter starts again for each new instance.
		if (keyCount < 0) {
			keyCount = DracoSQLTables.KEY_START_COUNT;
		}
		
		keyCount++;
		
		return keyCount;
	}
	
	/**
	 * Helper method to store a parameter with a value
	 * 
	 * @param owner		ID of the owner
	 * @param name		Name of the parameter
	 * @param type		Type of the parameter	
	 * @param value		Value of the parameter
	 * 
	 */
	private boolean insertParameterValue(int owner, String name, int type, double value) throws SQLException {
		// Boxing the double routes both overloads through one insert path.
		return insertParameterValue(owner,name,type, new Double(value));
	}
	
	/**
	 * Helper method to store a parameter without a value
	 * 
	 * @param owner		ID of the owner
	 * @param name		Name of the parameter
	 * @param type		Type of the parameter	
	 * 
	 */
	private boolean insertParameter(int owner, String name, int type) throws SQLException {
		// The null literal selects the Number overload, since a double cannot hold null, and the
		// value column is then written as SQL NULL.
		return insertParameterValue(owner,name,type,null);
	}
	
	/**
	 * Helper method to store a parameter
	 * 
	 * @param owner		ID of the owner
	 * @param name		Name of the parameter
	 * @param type		Type of the parameter	
	 * @param value		Value of the parameter (can be null)
	 * 
	 */
	private boolean insertParameterValue(int owner, String name, int type, Number value) throws SQLException {
		
		PreparedStatement pst = conn.prepareStatement("INSERT INTO Parameters VALUES(?, ?, ?, ?);");
		
		//Parameter name is not nullable
		pst.setString(1, name);
		
		//Owner key is not nullable
		pst.setInt(2, owner);
		
		//Type is not nullable
		pst.setInt(3, type);
		
		//Value may be null for a regular parameter
		if (value == null) {
			pst.setNull(4,Types.VARCHAR);
		} else {
			pst.setDouble(4, value.doubleValue());
		}
		
		pst.execute();
		pst.close();
		
		return true;
	}
	
	/**
	 * Helper method to store a matrix value
	 * 
	 * @param owner			ID of the owner key
	 * @param positionX		Element X coordinate in the matrix
	 * @param positionY		Element Y coordinate in the matrix
	 * @param matType		Matrix type tag
	 * @param value			Matrix element value
	 * @return				True if insertion succeeded
	 */
	private boolean insertMatrixValue(int owner, int positionX, int positionY, int matType, double value) throws SQLException {
		
		PreparedStatement pst = conn.prepareStatement("INSERT INTO MatrixData VALUES(?, ?, ?, ?, ?);");
		
		//Owner key is not nullable
		pst.setInt(1, owner);
		
		//PositionX is not nullable
		pst.setInt(2, positionX);
		
		//PositionY is not nullable
		pst.setInt(3, positionY);
		
		//Type is not nullable
		pst.setInt(4, matType);
		
		//Value is not nullable
		pst.setDouble(5, value);
		
		pst.execute();
		pst.close();
		
		return true;
	}
	
	/**
	 * Helper method to write plot data
	 * 
	 * @param owner		Data owner ID
	 * @param value		Value to put into the plot
	 * @param position	Position in the data set for this value
	 * @return			True if plot value was stored
	 */
	private boolean insertPlotDataValue(int owner, Object value, int position) throws SQLException {
		
		// value must not be null; its toString form is stored as text, so numbers come back as
		// strings.
		PreparedStatement pst = conn.prepareStatement("INSERT INTO PlotData VALUES(?,?,?);");
		
		//Owner key is not nullable
		pst.setInt(1, owner);
		
		//Position is not nullable
		pst.setInt(2, position);
		
		//Value is not nullable
		pst.setString(3, value.toString());
		
		pst.execute();
		pst.close();
		
		return true;
	}
	
	/**
	 * Helper method to write plot series information
	 * 
	 * @param owner			Data owner ID
	 * @param model			ChartDataModel to pull information from
	 * @param color			Series color
	 * @param seriesIndex	Series index
	 * @return				True if inserted series information
	 */
	private boolean insertSeries(int owner, ChartDataModel model, Color color, int seriesIndex) throws SQLException {
		
		// The color is stored as Color.getRGB(), a packed ARGB int that includes alpha.
		PreparedStatement pst = conn.prepareStatement("INSERT INTO PlotSeries VALUES(?,?,?,?,?,?,?);");
		
		// Each series takes two fresh keys, one owning its X values and one its Y values in
		// PlotData. For a plot with key 10, series 0 gets 11 and 12 and series 1 gets 13 and 14,
		// because nothing else calls getKey between them.
		int key1 = getKey();
		int key2 = getKey();
		
		//Name is not nullable
		pst.setString(1, model.getDataSetName(seriesIndex));
		
		//Owner is not nullable
		pst.setInt(2, owner);
		
		//X Key ID is not nullable
		pst.setInt(3, key1);
		
		//Y Key ID is not nullable
		pst.setInt(4, key2);
		
		//Color is not nullable
		pst.setInt(5, color.getRGB());
		
		//Set items specific to scatter plots
		if (model instanceof MultiScatterDataModel) {
			// Parameter 7 is the line flag and 6 the marker flag, matching the column order marker
			// then line.
			pst.setInt(7, ((MultiScatterDataModel)model).getSeriesLine(seriesIndex) ? DracoSQLTables.FLAG_TRUE : DracoSQLTables.FLAG_FALSE);
			pst.setInt(6, ((MultiScatterDataModel)model).getSeriesMarker(seriesIndex) ? DracoSQLTables.FLAG_TRUE : DracoSQLTables.FLAG_FALSE);
		} else {
			// Non-scatter models have no per-series line or marker settings, so both are stored as
			// false.
			pst.setInt(7, DracoSQLTables.FLAG_FALSE);
			pst.setInt(6, DracoSQLTables.FLAG_FALSE);
		}
		
		pst.execute();
		pst.close();
		
		// Both values at index i are stored with position i, and that shared position is what
		// pairs an X value with its Y value. Neither getter may return null, since
		// insertPlotDataValue calls toString on the value.
		for (int i=0;i<model.getDataSetLength(seriesIndex);i++) {
			insertPlotDataValue(key1,model.getColumnValueAt(seriesIndex, i),i);
			insertPlotDataValue(key2,model.getValueAt(seriesIndex, i),i);
		}
		
		return true;
	}
	
	/**
	 * Helper method to insert a plot axis
	 * 
	 * @param owner			Data owner ID
	 * @param axisLabel		Axis label
	 * @param type			Axis type
	 * @param drawGrid		if grid should be drawn
	 * @param scaleType		Scale type
	 * @param scaleMode		Scale mode (auto-scale/manual)
	 * @param min			Manual minimum
	 * @param max			Manual maximum
	 * @return				True if the axis was stored
	 */
	private boolean insertPlotAxis(int owner, String axisLabel, int type, int drawGrid, int scaleType, int scaleMode, 
			Number min, Number max
			) throws SQLException {
		
		PreparedStatement pst = conn.prepareStatement("INSERT INTO PlotAxisData VALUES(?, ?, ?, ?, ?, ?, ?, ?);");
		
		//Owner key is not nullable
		pst.setInt(1, owner);
		
		//Label not necessary
		pst.setString(2, axisLabel);
				
		//Type is not nullable
		pst.setInt(3, type);
		
		//drawGrid is not nullable
		pst.setInt(4, drawGrid);
		
		//scaleType is not nullable
		pst.setInt(5, scaleType);
		
		//scaleMode is not nullable
		pst.setInt(6, scaleMode);
		
		//manual scale minimum
		if (min == null) {
			// A missing bound is written as SQL NULL rather than as a number.
			pst.setNull(7, Types.REAL);
		} else {
			pst.setDouble(7, min.doubleValue());
		}
		
		//manual scale maximum
		if (max == null) {
			pst.setNull(8,Types.REAL);
		} else {
			pst.setDouble(8, max.doubleValue());
		}
		
		pst.execute();
		pst.close();
		
		return true;
	}
	
	@Override
	public String getError() {
		// Always null; this writer keeps no error message.
		return null;
	}
}
