/*
 * Reads a saved workspace from a SQLite file through the connection that the parent opens, and
 * turns its tables into a data model and desktop frames. loadModel rebuilds the variable columns
 * from the Variables table and the data table. The other load methods read the Text, Analysis,
 * Regression, Plot and Plugin tables and hand what they find to builders or to the registrar.
 * loadConstants, loadAnalyses and loadRegressions take a StatTableModel, such as the one loadModel
 * returns. Every load method swallows errors, so a bad row ends that method's loop early while the
 * rest of the load goes on. All queries go through retrieveFromTable, and the getDoubleArray
 * helpers turn position-keyed rows back into arrays.
 */
package com.galvenor.draco.io.sql;

import com.galvenor.draco.application.ChildFrameRegistrar;
import com.galvenor.draco.application.plugin.PluginType;
import com.galvenor.draco.application.plugin.UnknownPlugin;
import com.galvenor.draco.application.plugin.ui.UnknownPluginWindow;
import com.galvenor.draco.datamodel.Constant;
import com.galvenor.draco.datamodel.DateObject;
import com.galvenor.draco.datamodel.ParseDate;
import com.galvenor.draco.datamodel.StatTableModel;
import com.galvenor.draco.editor.ui.RubyEditorWindow;
import com.galvenor.draco.general.ui.InfoWindow;
import com.galvenor.draco.io.XMLio.AnalysisLoadStore;
import com.galvenor.draco.io.builders.AnalysisBuilder;
import com.galvenor.draco.io.builders.PlotBuilder;
import com.galvenor.draco.io.builders.plot.AxisStore;
import com.galvenor.draco.io.builders.plot.SeriesStore;

import java.beans.PropertyVetoException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Object to handle reading from an SQL file.
 * Provides the following methods:
 * - loadModel() -> returns the (possibly partially) loaded model
 * - getError() -> always null
 * - loadConstants, loadTexts, loadAnalyses, loadRegressions,
 *   loadPlots, loadPlugins -> always return true
 *
 */
public class DracoSQLRead extends DracoSQL
{

    /**
     * Constructor. Opens database connection.
     * @param file
     */
    public DracoSQLRead(String file)
    {
        // The parent loads the SQLite driver, opens the file with auto-commit off, and throws
        // IllegalStateException if the connection fails, so a reader always holds an open
        // connection.
        super(file);
    }

    /**
     * Populate StatTableModel with the stored variables
     * @return a StatTableModel, holding whatever was loaded before any error
     */
    public StatTableModel loadModel()
    {
        StatTableModel mod = new StatTableModel(true);

        try
        {
            // Each Variables row describes one column: its name, description, type and format,
            // plus a unit and base for date columns; the values themselves come from the data
            // table.
            ResultSet rs = this.conn.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY).executeQuery("SELECT * FROM Variables;");
            while ( rs.next() )
            {
                String colName = rs.getString("name");
                String colDesc = rs.getString("description");
                String colType = rs.getString("type");
                String colForm = null;
                // getString throws SQLException when the result has no format column; colForm then
                // stays null instead of aborting the whole load.
                try
                {
                    colForm = rs.getString("format");
                }
                catch (SQLException e) {}
                DateObject dateBase = null;

                // Create date base, if date object
                if (colType.equals(DateObject.class.getCanonicalName()))
                {
                    String unit = rs.getString("unit");
                    String baseStr = rs.getString("base");

                    // The stored base uses ':' as separator and is converted to '/' before
                    // parsing; each cell of a date column is later read as an integer offset from
                    // this base.
                    dateBase = ParseDate.ParseTextToDate( baseStr.replace(':','/'), DateObject.getTypeInt(unit) );
                }

                // The column name goes into the query text as stored, and the query fetches that
                // single column from every row of the data table.
                ResultSet data = this.conn.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY).executeQuery("SELECT " + colName + " FROM " + DracoSQLTables.DATA + ";");

                ArrayList<Object> dataObj = new ArrayList<Object>();

                // Reflect Object, create objects: only of the column types that DracoSQLWrite stores
                if (!Arrays.asList(Integer.class.getCanonicalName(), Double.class.getCanonicalName(),
                        DateObject.class.getCanonicalName()).contains(colType))
                    throw new ClassNotFoundException(colType);
                // Only the three listed types get this far; any other type throws above, and the
                // outer catch returns the columns built so far.
                Class colClass = Class.forName(colType);

                while ( data.next() )
                {
                    String str = data.getString(colName);

                    // An SQL NULL keeps its row as a null cell, so every column stays as long as
                    // the data table.
                    if (str == null)
                    {
                        dataObj.add(null);
                        continue;
                    }

                    if (dateBase != null)
                    {
                        try
                        {
                            // A cell that is not an integer gives a null cell instead of ending
                            // the column.
                            dataObj.add(new DateObject(dateBase,new Integer(str).intValue()));
                        }
                        catch (NumberFormatException e)
                        {
                            dataObj.add(null);
                        }
                        catch (NullPointerException e)
                        {
                            dataObj.add(null);
                        }
                    }
                    else
                    {
                        try
                        {
                            // Integer and Double are built through their String constructors. A
                            // value such as "abc" makes the constructor throw, which reaches this
                            // code as InvocationTargetException and becomes a null cell after a
                            // warning.
                            Constructor strCon = colClass.getConstructor(new Class[] {String.class});

                            // This is a potential bottleneck.
                            dataObj.add(strCon.newInstance(new Object[] {str}));
                        }
                        catch (InvocationTargetException e)
                        {
                            System.err.println("WARN: Error constructing object from data model load");
                            // dataObj.size() + 1 is the 1-based row number of the bad value, since
                            // every earlier row has already added exactly one cell.
                            System.err.println("      Line: " + Integer.toString(dataObj.size() + 1));
                            System.err.println("      Value: " + str);
                            dataObj.add(null);
                        }
                    }
                }

                mod.addColumn(dataObj.toArray(), colName);
                mod.setDescription(colName, colDesc);
                // The column just added is the last one, so getColumnCount() - 1 addresses it.
                mod.getVariable( mod.getColumnCount() - 1 ).setDecimalFormatting(colForm);
            }

            return mod;
        }
        catch (SQLException e)
        {
            return mod;
        }
        catch(Throwable t)
        {
            // Any other failure, such as an unknown column type, also returns the partial model,
            // so the caller never gets an exception from this method.
            return mod;
        }
    }

    /**
     * Populates the <code>StatTableModel</code> with stored constants
     *
     * @param mod
     */
    public boolean loadConstants(StatTableModel mod)
    {
        try
        {
            // Owner 0 marks constants
            ResultSet rs = this.retrieveFromTable("Parameters","owner=" + Integer.toString(DracoSQLTables.OWNER_CONSTANTS));

            while (rs.next())
            {
                String name = rs.getString("name");
                // JDBC getDouble returns 0 for an SQL NULL, so such a constant loads with value 0.
                Double value = rs.getDouble("value");

                if (value != null)
                {
                    mod.getConstants().add(new Constant(name,value));
                }
            }
        }
        catch (SQLException e)
        {
            // Ignore
        }
        catch(Throwable t)
        {
            // Ignore
        }

        // Any failure stops the loop, and constants after the failing row are not added.
        return true;
    }

    /**
     * Populate the <code>ChildFrameRegistrar</code> with Info Windows
     * representing saved text frames.
     *
     * @param reg registrar to load text frames into
     * @return always true
     */
    public boolean loadTexts(ChildFrameRegistrar reg)
    {
        try
        {
            ResultSet rs = this.retrieveFromTable("Text");
            boolean code = false;

            while (rs.next())
            {
                String title = rs.getString("name");
                String content = rs.getString("content");
                // Only the FLAG_TRUE value counts as editable; any other stored number reads as
                // read-only.
                boolean editable = rs.getInt("editable") == DracoSQLTables.FLAG_TRUE;
                String lang = rs.getString("type");
                
                if (lang != null)
                {
                	if (lang.equals("text/html"))
                	{
                		// setIcon can throw PropertyVetoException; the outer catch then ends the
                		// loop, so later texts are not loaded.
                		reg.openWindow(new InfoWindow(title, content, editable, lang)).setIcon(true);
                	}
                	else
                	{
                		// Any type other than HTML opens as a tab in the shared editor, and the
                		// flag remembers that the editor window needs iconifying once after the
                		// loop.
                		code = true;
                		RubyEditorWindow.OpenEditorTab(content, title, lang, reg);
                	}
                }
                else // No type stored: treat as code
                {
                	code = true;
                	RubyEditorWindow.OpenEditorTab(content, title, null, reg);
                }
                	
            }

            // Force the window to show up
            if (code)
        	RubyEditorWindow.GetEditorWindow(reg).setIcon(true);
        	
        }
        catch (SQLException e)
        {
            // Ignore
        }
        catch(Throwable t)
        {
            // Ignore
        }

        return true;
    }

    /**
     * Populates the <code>ChildFrameRegistrar</code> with Analysis Windows
     *
     * @param reg <code>ChildFrameRegistrar</code> to load frames into
     * @param sm <code>StatTableModel</code> to use as a basis for analyses
     * @return always true
     */
    public boolean loadAnalyses(ChildFrameRegistrar reg, StatTableModel sm)
    {
        try
        {
            ResultSet rs = this.retrieveFromTable("Analysis");

            while (rs.next())
            {
                String title = rs.getString("name");
                String results = rs.getString("results");
                String type = rs.getString("type");
                // The analysis key links it to its rows in Parameters, whose owner column holds
                // this key.
                int key = rs.getInt("key");

                AnalysisLoadStore als = new AnalysisLoadStore(type);
                als.setName(title);
                als.setResults(results);

                ResultSet params = this.retrieveFromTable("Parameters","owner=" + Integer.toString(key));
                ArrayList colNames = new ArrayList();

                while (params.next())
                {
                    // Only independent-variable rows are used; rows of other types are ignored
                    // here. Column names keep the order in which the query returns them.
                    switch(params.getInt("type"))
                    {
                        case DracoSQLTables.TYPE_INDEPENDENT: // analysis column
                            colNames.add(params.getString("name"));
                            break;
                    }
                }

                als.setIndependentVariables((String[])colNames.toArray(new String[] {}));

                // One failing build is caught by the outer catch and ends the loop for every
                // analysis after it.
                AnalysisBuilder.BuildAnalysis(als,reg,sm);
            }
        }
        catch (SQLException e)
        {
            // Ignore
        }
        catch(Throwable t)
        {
            // Ignore
        }

        return true;
    }

    /**
     * Populates the <code>ChildFrameRegistrar</code> with Regression Windows
     *
     * @param reg <code>ChildFrameRegistrar</code> to load frames into
     * @param sm <code>StatTableModel</code> to use as basis for regression analyses
     * @return always true
     */
    public boolean loadRegressions(ChildFrameRegistrar reg, StatTableModel sm)
    {
        try
        {
            ResultSet rs = this.retrieveFromTable("Regression");

            while (rs.next())
            {
                String title = rs.getString("name");
                String results = rs.getString("results");
                String type = rs.getString("type");
                String equation = rs.getString("equation");
                String subtype = rs.getString("subtype");

                // The key ties the regression to its Parameters, AnalysisData and MatrixData rows,
                // which all store it as owner.
                int key = rs.getInt("key");

                // Skip plugin regressions so a single plugin isn't loaded twice;
                // plugins are loaded by loadPlugins
                if (rs.getString("type").equals(DracoSQLTables.TYPE_PLUGIN))
                    continue;

                AnalysisLoadStore als = new AnalysisLoadStore(type);
                als.setName(title);
                als.setResults(results);
                als.setEquation(equation);
                als.setAnalysisSubType(subtype);

                ResultSet params = this.retrieveFromTable("Parameters","owner=" + Integer.toString(key));
                ArrayList colNames = new ArrayList();
                ArrayList instruments = new ArrayList();
                ArrayList coefLabels = new ArrayList();
                ArrayList coefValues = new ArrayList();
                String depVar = null;

                while (params.next())
                {
                    // A regression can have many independent variables, instruments and
                    // coefficients, but only one dependent variable; if several dependent rows
                    // exist, the last one read wins.
                    switch(params.getInt("type"))
                    {
                        case DracoSQLTables.TYPE_INDEPENDENT: // independent variable
                            colNames.add(params.getString("name"));
                            break;
                        case DracoSQLTables.TYPE_DEPENDENT: // dependent variable
                            depVar = params.getString("name");
                            break;
                        case DracoSQLTables.TYPE_INSTRUMENT: // instrument
                            instruments.add(params.getString("name"));
                            break;
                        case DracoSQLTables.TYPE_ESTIMATE: // coefficient
                            coefLabels.add(params.getString("name"));
                            // Coefficient labels and values are added in pairs, so index i of both
                            // lists refers to the same coefficient.
                            coefValues.add(new Double(params.getDouble("value")));
                    }
                }

                als.setIndependentVariables((String[])colNames.toArray(new String[] {}));
                als.setDependentVariable(depVar);
                // Instruments are set only when at least one was stored; otherwise the store keeps
                // whatever default it has.
                if (instruments.size() > 0)
                {
                    als.setInstruments((String[])instruments.toArray(new String[] {}));
                }
                als.setCoefLabels((String[])coefLabels.toArray(new String[] {}));
                als.setCoefValues((Double[])coefValues.toArray(new Double[] {}));

                // Type 5 holds regression residuals
                ResultSet resids = this.retrieveFromTable("AnalysisData","owner=" + Integer.toString(key) + " AND type=" + Integer.toString(DracoSQLTables.TYPE_RESIDUAL));
                HashMap residData = new HashMap();

                while (resids.next())
                {
                    // Residuals are keyed by position so that getDoubleArray can place them by
                    // index whatever order the rows come in; a repeated position keeps the last
                    // value read.
                    residData.put(new Integer(resids.getInt("position")), new Double(resids.getDouble("value")));
                }

                als.setResiduals(this.getDoubleArray(residData));

                // Type 6 holds the covariance matrix
                ResultSet covar = this.retrieveFromTable("MatrixData","owner=" + Integer.toString(key) + " AND type=" + Integer.toString(DracoSQLTables.TYPE_COVARIANCE));
                HashMap covData = new HashMap();
                // maxVal tracks the largest row and column index seen, so the matrix has those
                // values plus one as its size. Cells at (0,0), (0,1), (1,0) and (1,1) give {1,1}
                // and a 2x2 matrix; with no rows it stays {0,0} and the result is a 1x1 matrix
                // holding 0.
                int[] maxVal = {0,0};

                while (covar.next())
                {
                    int[] pos = {covar.getInt("position_x"),covar.getInt("position_y")};
                    maxVal[0] = Math.max(pos[0], maxVal[0]);
                    maxVal[1] = Math.max(pos[1], maxVal[1]);
                    covData.put(pos, new Double(covar.getDouble("value")));
                }

                als.setCovarianceMatrix(this.getDoubleArray(covData, maxVal));

                AnalysisBuilder.BuildAnalysis(als,reg,sm);

            }
        }
        catch (SQLException e)
        {
            // Ignore
        }
        catch(Throwable t)
        {
            // Ignore
        }

        return true;
    }

    /**
     * Populate <code>ChildFrameRegistrar</code> with Plots saved in the
     * given save file.
     *
     * @param reg <code>ChildFrameRegistrar</code> to load plots into
     * @return always true
     */
    public boolean loadPlots(ChildFrameRegistrar reg)
    {
        try
        {
            ResultSet rs = this.retrieveFromTable("Plot");

            while (rs.next())
            {
                String name = rs.getString("name");
                String title = rs.getString("title");
                String type = rs.getString("type");
                int key = rs.getInt("key");
                // Axis rows store type, scale type, scale mode, grid and label only; min and max
                // are not read, so they keep the AxisStore defaults of 0 and 1.
                ResultSet axData = this.retrieveFromTable("PlotAxisData","owner=" + Integer.toString(key));
                ArrayList axes = new ArrayList();

                while (axData.next())
                {
                    AxisStore ax = new AxisStore();
                    ax.axis = axData.getInt("type");
                    ax.scaletype = axData.getInt("scale_type");
                    ax.scaleam = axData.getInt("scale_mode");
                    ax.grid = axData.getInt("grid") == DracoSQLTables.FLAG_TRUE;
                    ax.label = axData.getString("label");

                    axes.add(ax);
                }

                ResultSet series = this.retrieveFromTable("PlotSeries","owner=" + Integer.toString(key));
                ArrayList seriesColl = new ArrayList();

                while (series.next())
                {
                    String seriesName = series.getString("name");
                    int color = series.getInt("color");
                    // x_data and y_data are not values but owner ids whose rows in PlotData hold
                    // the points of each axis.
                    int xOwn = series.getInt("x_data");
                    int yOwn = series.getInt("y_data");
                    boolean line = series.getInt("line") == DracoSQLTables.FLAG_TRUE;
                    boolean marker = series.getInt("marker") == DracoSQLTables.FLAG_TRUE;
                    SeriesStore store = this.retrieveSeries(xOwn, yOwn);
                    store.name = seriesName;
                    store.line = line;
                    store.marker = marker;
                    store.color = color;
                    seriesColl.add(store);
                }

                // The built plot gets axes and series in the order their rows were read.
                PlotBuilder.BuildPlot(name, title, type, axes, seriesColl, reg);
            }
        }
        catch (SQLException e)
        {
            // Ignore
        }
        catch(Throwable t)
        {
            // Ignore
        }

        return true;
    }

    public boolean loadPlugins(ChildFrameRegistrar reg)
    {
        try
        {
            ResultSet rs = this.retrieveFromTable("Plugin");

            while (rs.next())
            {
                // Each Plugin row becomes a placeholder plugin with no results until a linked
                // analysis or regression supplies them.
                UnknownPlugin plug = new UnknownPlugin();

                int key = rs.getInt("key");
                plug.setName(rs.getString("name"));
                plug.setOrigin(rs.getString("origin"));
                plug.setScriptClass(rs.getString("class"));
                plug.setType(rs.getString("type"));
                plug.setVersion(rs.getInt("version"));
                plug.setResults(null);

                String analysisName = plug.getName();
                ResultSet joinTable = null;
                ResultSet subRes = null;
                String table = null;
                // Only regression and analysis plugins have a join table; for any other type the
                // window shows the plugin's own name and null results.
                if (plug.getType() == PluginType.regression)
                {
                    joinTable = this.retrieveFromTable("RegressionPlugin", "plugin = '" + Integer.toString(key) + "'");
                    table = "Regression";
                }
                else if (plug.getType() == PluginType.analysis)
                {
                    joinTable = this.retrieveFromTable("AnalysisPlugin", "plugin = '" + Integer.toString(key) + "'");
                    table = "Analysis";
                }

                if (joinTable != null)
                {
                    // Join rows give the key of the owning Regression or Analysis row. If several
                    // rows match, the last one read sets the results and the window name.
                    while (joinTable.next())
                    {
                        if (table != null)
                        {
                            subRes = this.retrieveFromTable(table, "key='" + Integer.toString(joinTable.getInt("owner")) + "'");
                        }

                        if (subRes != null)
                        {
                            while (subRes.next())
                            {
                                plug.setResults(subRes.getString("results"));
                                analysisName = subRes.getString("name");
                            }
                        }
                    }


                }

                try
                {
                    // The veto is caught here, inside the loop, so a plugin that cannot be
                    // iconified still leaves later plugins to load.
                    reg.openWindow(new UnknownPluginWindow(plug, analysisName)).setIcon(true);
                }
                catch (PropertyVetoException e)
                {
                    System.err.println("Can't iconify: " + plug.getName());
                    e.printStackTrace();
                }
            }
        }
        catch (SQLException e)
        {
            // Ignore
        }
        catch(Throwable t)
        {
            // Ignore
        }

        return true;
    }

    public String getError()
    {
        // Reading reports problems only on standard error and never through this method.
        return null;
    }

    /**
     * Execute a SELECT * FROM [tablename] SQL query on this database
     *
     * @param tablename SQL Table name
     * @return corresponding table in a ResultSet, or null if no tablename
     * @throws SQLException if database error occurs
     */
    private ResultSet retrieveFromTable(String tablename) throws SQLException
    {
        return this.retrieveFromTable(tablename, null, null);
    }

    /**
     * Execute a SELECT * FROM [tablename] WHERE [conditions]; SQL query on
     * this database.
     *
     * @param tablename SQL Table name
     * @param conditions SQL select conditions
     * @return corresponding table subset in a ResultSet, or null if no tablename
     * @throws SQLException if database error occurs
     */
    private ResultSet retrieveFromTable(String tablename, String conditions) throws SQLException
    {
        return this.retrieveFromTable(tablename, null, conditions);
    }

    /**
     * Execute a SELECT [fields] FROM [tablename] WHERE [conditions]; SQL query on
     * this database.
     *
     * @param tablename SQL Table name
     * @param fields SQL field names
     * @param conditions SQL select conditions
     * @return corresponding table subset in a ResultSet, or null if no tablename
     * @throws SQLException if database error occurs
     */
    private ResultSet retrieveFromTable(String tablename, String fields, String conditions) throws SQLException
    {
        // A null table name gives null instead of a query, so callers would then need to handle a
        // null result.
        if (tablename == null) return null;

        StringBuffer strBuff = new StringBuffer("SELECT ");
        if (fields == null)
        {
            strBuff.append("*");
        }
        else
        {
            strBuff.append(fields);
        }

        strBuff.append(" FROM ");
        strBuff.append(tablename);

        if (conditions != null)
        {
            // Conditions are added to the query text as they are given. For example,
            // ("Parameters", null, "owner=0") builds "SELECT * FROM Parameters WHERE owner=0;".
            strBuff.append(" WHERE ");
            strBuff.append(conditions);
        }

        strBuff.append(';');

        // Each call opens a new forward-only, read-only statement, so a nested query does not
        // disturb the result set an outer loop is still reading.
        return this.conn.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY).executeQuery(strBuff.toString());
    }

    private double[] getDoubleArray(Map m)
    {
        // The array is sized by the number of entries, and keys are used as indexes. Positions 0,
        // 1 and 3 give a length-3 array: the entry at 3 is out of bounds and dropped by the catch,
        // and index 2 stays 0.
        double[] array = new double[m.size()];

        for (Iterator i = (m.keySet()).iterator(); i.hasNext(); )
        {
            Integer x = (Integer)i.next();

            try
            {
                array[x.intValue()] = ((Double)m.get(x)).doubleValue();
            }
            catch (Exception e) {/* Ignore */}
        }

        return array;
    }

    private double[][] getDoubleArray(Map m, int[] maxVal)
    {
        // Cells without a stored value stay 0. Keys are int arrays, which hash by identity, so
        // each row is its own entry and is looked up here with the same array instance.
        double[][] array = new double[maxVal[0] + 1][maxVal[1] + 1];

        for (Iterator i = (m.keySet()).iterator(); i.hasNext(); )
        {
            int[] x = (int[])i.next();

            try
            {
                array[x[0]][x[1]] = ((Double)m.get(x)).doubleValue();
            }
            catch (Exception e) {/* Ignore */ }
        }

        return array;
    }

    private SeriesStore retrieveSeries(int x, int y) throws SQLException
    {
        SeriesStore serStr = new SeriesStore();
        // Both axes come from the same PlotData table, told apart only by owner id.
        serStr.xdata = this.retrieveSeriesColumn(x);
        serStr.ydata = this.retrieveSeriesColumn(y);
        return serStr;
    }

    private String[] retrieveSeriesColumn(int id) throws SQLException
    {
        ResultSet data = this.retrieveFromTable("PlotData","owner=" + Integer.toString(id));
        HashMap dataMap = new HashMap();

        while (data.next())
        {
            Integer x = new Integer(data.getInt("position"));
            String y = data.getString("value");

            dataMap.put(x,y);
        }

        // As with the residuals, the array length is the number of distinct positions. A gap in
        // positions leaves a null element, and a position past the end is skipped by the catch.
        String[] dataStr = new String[dataMap.keySet().size()];

        for (Iterator i = (dataMap.keySet()).iterator(); i.hasNext(); )
        {
            Integer x = (Integer)i.next();
            try
            {
                dataStr[x.intValue()] = (String)dataMap.get(x);
            }
            catch (ArrayIndexOutOfBoundsException e) {/* Ignore */}
        }

        return dataStr;
    }
}
