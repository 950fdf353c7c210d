/*
 * Collects the table names, column names and integer codes of the database layer as shared string
 * and int constants. Each table constant is followed by the names of its columns. Several columns
 * in different tables share one string, such as "owner", "name" and "type", so a column constant
 * only has meaning next to its own table constant. The class holds no state and no methods.
 */
package com.galvenor.draco.io.sql;

/**
 * DracoSQLTables is a place to put all of the SQL keys for the database internals
 */
public class DracoSQLTables {
	/**
	 * Column names for the Variables table; VAR_NAME, TEXT_NAME, PARAM_NAME and others all resolve
	 * to the same "name" string.
	 */
	public static final String VARIABLES = "Variables";
	public static final String VAR_NAME = "name";
	public static final String VAR_DESC = "description";
	public static final String VAR_TYPE = "type";
	public static final String VAR_UNIT = "unit";
	public static final String VAR_BASE = "base";
	public static final String VAR_FORMAT = "format";

	/**
	 * Only the table name of Data is defined here; none of its columns has a constant in this
	 * class.
	 */
	public static final String DATA = "Data";

	public static final String TEXT = "Text";
	public static final String TEXT_NAME = "name";
	public static final String TEXT_CONTENT = "content";
	public static final String TEXT_EDITABLE = "editable";
        /**
         * TEXT_CONTENTTYPE is stored in a column called "type", so queries built from these
         * constants use "type" for it.
         */
        public static final String TEXT_CONTENTTYPE = "type";

	public static final String PARAMETERS = "Parameters";
	public static final String PARAM_NAME = "name";
	public static final String PARAM_VALUE = "value";
	public static final String PARAM_OWNER = "owner";
	public static final String PARAM_TYPE = "type";

	public static final String ANALYSISDATA = "AnalysisData";
	public static final String AD_OWNER = "owner";
	public static final String AD_VALUE = "value";
	public static final String AD_POSITION = "position";
	public static final String AD_TYPE = "type";

	public static final String MATRIXDATA = "MatrixData";
	public static final String MD_OWNER = "owner";
	public static final String MD_VALUE = "value";
	public static final String MD_X = "position_x";
	public static final String MD_Y = "position_y";
	public static final String MD_TYPE = "type";

	public static final String PLOTAXISDATA = "PlotAxisData";
	public static final String PAD_OWNER = "owner";
	public static final String PAD_TYPE = "type";
	public static final String PAD_LABEL = "label";
	public static final String PAD_SCALETYPE = "scale_type";
	public static final String PAD_SCALEMODE = "scale_mode";
	public static final String PAD_SCALEMIN = "scale_min";
	public static final String PAD_SCALEMAX = "scale_max";
	public static final String PAD_GRID = "grid";

	public static final String PLOTSERIES = "PlotSeries";
	public static final String PS_OWNER = "owner";
	public static final String PS_NAME = "name";
	public static final String PS_XDATA = "x_data";
	public static final String PS_YDATA = "y_data";
	public static final String PS_COLOR = "color";
	public static final String PS_MARKER = "marker";
	public static final String PS_LINE = "line";

	public static final String PLOTDATA = "PlotData";
	public static final String PD_OWNER = "owner";
	public static final String PD_POSITION = "position";
	public static final String PD_VALUE = "value";

	public static final String REGRESSION = "Regression";
	public static final String REGR_KEY = "key";
	public static final String REGR_NAME = "name";
	public static final String REGR_TYPE = "type";
	public static final String REGR_RESULTS = "results";
	public static final String REGR_EQUATION = "equation";
	public static final String REGR_SUBTYPE = "subtype";

	public static final String REGRESSION_PLUGIN = "RegressionPlugin"; //relates RegressionInstances to Plugins

	/**
	 * The link tables RegressionPlugin and AnalysisPlugin both keep their parent in a column
	 * called "owner" and the plugin in a column called "plugin".
	 */
	public static final String REGRPI_REGRESSION = "owner";
	public static final String REGRPI_PLUGIN = "plugin";

	public static final String ANALYSIS_PLUGIN = "AnalysisPlugin";

	public static final String ANPI_ANALYSIS = "owner";
	public static final String ANPI_PLUGIN = "plugin";

	public static final String PLUGIN = "Plugin";
	public static final String PI_KEY = "key";
	public static final String PI_CLASS = "class";
	public static final String PI_NAME = "name";
	public static final String PI_DATA = "data";
	public static final String PI_TYPE = "type";
	public static final String PI_VERSION = "version";
	public static final String PI_ORIGIN = "origin";

	public static final String ANALYSIS = "Analysis";
	public static final String AN_KEY = "key";
	public static final String AN_NAME = "name";
	public static final String AN_TYPE = "type";
	public static final String AN_RESULTS = "results";

        public static final String PLOT = "Plot";
        public static final String PLOT_KEY = "key";
        public static final String PLOT_NAME = "name";
        public static final String PLOT_TITLE = "title";
        public static final String PLOT_TYPE = "type";

	//"Enums"
	public static final int TYPE_CONSTANT = 0;
	/**
	 * Codes 0 to 14 are all distinct, so one int column can hold either a data role from
	 * TYPE_CONSTANT to TYPE_ESTIMATE or an axis setting from TYPE_AXIS_LINEAR onward.
	 * TYPE_AXIS_SCALE_NONE takes the next free value, 14, rather than one next to 10 and 11.
	 */
	public static final int TYPE_PARAMETER = 1;
	public static final int TYPE_DEPENDENT = 2;
	public static final int TYPE_INDEPENDENT = 3;
	public static final int TYPE_INSTRUMENT = 4;
	public static final int TYPE_RESIDUAL = 5;
	public static final int TYPE_COVARIANCE = 6;
	public static final int TYPE_ESTIMATE = 7;
        public static final int TYPE_AXIS_LINEAR = 8;
	public static final int TYPE_AXIS_LOG = 9;
	public static final int TYPE_AXIS_SCALE_MANUAL = 10;
	public static final int TYPE_AXIS_SCALE_AUTO = 11;
	public static final int TYPE_AXIS_X = 12;
	public static final int TYPE_AXIS_Y = 13;
        public static final int TYPE_AXIS_SCALE_NONE = 14;

	/**
	 * TYPE_PLUGIN is a string whose value equals the PLUGIN table name, unlike the int codes above
	 * it.
	 */
	public static final String TYPE_PLUGIN = "Plugin";

	/**
	 * FLAG_FALSE is 2, not 0, so a stored 0 matches neither flag constant.
	 */
	public static final int FLAG_TRUE = 1;
	public static final int FLAG_FALSE = 2;

	/**
	 * Plugin type codes 1 and 2 overlap TYPE_PARAMETER and TYPE_DEPENDENT in value, so a stored
	 * number must be read against the column it came from.
	 */
	public static final int PI_TYPE_REGRESSION = 1;
	public static final int PI_TYPE_ANALYSIS = 2;

	/**
	 * OWNER_CONSTANTS is 0, the same value as TYPE_CONSTANT.
	 */
	public static final int OWNER_CONSTANTS = 0;

	/**
	 * Evaluates to 2 * 1024 = 2048.
	 */
	public static final int KEY_START_COUNT = 2*1024;

}
