package com.galvenor.draco.math;

import com.galvenor.draco.datamodel.Constant;
import com.galvenor.draco.datamodel.StatTableModel;
import com.galvenor.draco.math.mesp.psuedologic.PseudoLogic;
import com.graphbuilder.math.Expression;
import com.graphbuilder.math.ExpressionTree;
import com.graphbuilder.math.FuncMap;
import com.graphbuilder.math.VarMap;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.apache.bsf.BSFException;
import org.apache.bsf.BSFManager;
import org.apache.bsf.util.CodeBuffer;

/**
 * Jakarta-BSF library Equation Parser / Evaluation class
 * 
 *  TODO: Update for java beans object translation (if required)
 */

public class EquationEvaluation {

	/**
	 * These bean names are how the Ruby script reaches the expression, the table model and the
	 * result list. Renaming one here breaks the script's lookup.
	 */
	private static final String SCRIPT_EXPR_BEAN = "expr";
	private static final String SCRIPT_MODEL_BEAN = "model";
	private static final String SCRIPT_RESULT_BEAN = "result";
	private static final String EXPRESSION_LANG = "ruby";
	private static final String EXPRESSION_SCRIPT = "/expression/expression.rb";
	private static final String INDEX_TERM = "i";
	private static final String MATH_OPERATORS = "+-*/()";
	private static final String BACK_COMMAND     = "back";
	private static final String FORWARD_COMMAND  = "forward";
	/**
	 * Marks a row whose value cannot be computed. Because it is null, such rows are left empty in
	 * the results.
	 */
	private static final Number DEFAULT_BACK_VALUE = null;
	
	/** Static code buffer so the script need only be
	 *  compiled once.
	 */	
	private static CodeBuffer EvalScript = null;

	/** Static method used to precompile the ruby script that
	 *  will evaluate the equations.
	 */
	 
	public static void Compile()
	{
		// Compiles once into the shared buffer. If compiling fails, EvalScript is set back to null
		// and processValues runs the script source instead.
		String script = LoadExpressionScript();
		
		BSFManager engineManager = new BSFManager();
		EvalScript = new CodeBuffer();
		
		try {
			engineManager.compileScript(EXPRESSION_LANG, "(java)", 1, 1, 
					script, EvalScript);
		} catch (BSFException bsfe) {
			System.err.println("WARN: Failed to compile eqn eval script");
			bsfe.printStackTrace();
			EvalScript = null;
		}
	}
	
	/** Read in the expression evaulation script from a resource,
	 *  load it from an InputStream to a StringBuffer.
	 */
	 
	private static String LoadExpressionScript()
	{
		// Reads byte by byte and casts each byte to a char, so only single-byte text comes through
		// unchanged. Reading stops at end of stream or at the first 0 byte. An IOException is
		// swallowed and whatever was read so far is returned.
		InputStream isl = EquationEvaluation.class.getResourceAsStream(EXPRESSION_SCRIPT);
		StringBuffer out = new StringBuffer();
		
		int i = 0;
		
		try {
			while((i = isl.read()) > 0) out.append((char)i);
			isl.close();
		} catch (IOException ioe) {}
		
		return out.toString();
	}
	
	private StatTableModel currentModel = null; 
	private String equationString;
	private Number[] results = null;
	private BSFManager scriptManager = null;
	
	/** Default constructor which is passed the table model
	 * to be used in the current evaluation and string expression.
	 */
	 	
	public EquationEvaluation(StatTableModel value_set, String expression)
	{	
		currentModel = value_set;
		equationString = expression;
		// Each evaluation owns its own manager, so beans declared for one run are not seen by
		// another.
		scriptManager = new BSFManager();
	}
	
	/** Back means back a value in the index.
	 *  back(column_name, number)
	 *  forward means move up a value in the index
	 *  forward(column_name, number)
	 *  Therefore, equation is
	 *  back/forward (column_name, number)
	 *  where col_name is a string index
	 */
	 
	private String adjust_back_forward_values(String the_equation, int cur_pos)
	{
		/* Minimum case */
		if((the_equation.indexOf(BACK_COMMAND) == -1) && (the_equation.indexOf(FORWARD_COMMAND) == -1))
		{
			return the_equation;
		}
		
		StringBuffer out = null;
		String tmp = the_equation;
		
		// Rewrites the leftmost back/forward call on each pass until none remain. For example,
		// "a+back(x,2)" at row 5 reads column x at row 3; if that holds 4.0, the result is
		// "a+(4.0)". Returns null if the row is out of range, the column is unknown or the cell is
		// null.
		while((tmp.indexOf(BACK_COMMAND) != -1) || (tmp.indexOf(FORWARD_COMMAND) != -1))
		{
			int back_pos    = tmp.indexOf(BACK_COMMAND);
			int forward_pos = tmp.indexOf(FORWARD_COMMAND);
			
			// An absent keyword is pushed past the end so that Math.min picks the one that is
			// present.
			if(back_pos == -1) back_pos = (tmp.length() + 10);
			if(forward_pos == -1) forward_pos = (tmp.length() +10);
			int start = Math.min(forward_pos, back_pos);
			
			String command = BACK_COMMAND;
			if(start == forward_pos) command = FORWARD_COMMAND;
			
			out = new StringBuffer(tmp.substring(0, start));
			
			// The + 1 is for the left parenth
			int col_start = start + command.length() + 1;
			int col_end = col_start + tmp.substring(col_start).indexOf(',');
			int row_start = col_end + 1;
			int row_end = row_start + tmp.substring(row_start).indexOf(')');
			
			String column_name = tmp.substring(col_start, col_end).trim();
			Number the_num = DEFAULT_BACK_VALUE;
			// The offset must be an integer literal; any other text throws NumberFormatException.
			int old_pos = new Integer(tmp.substring(row_start, row_end).trim());
			Number tmpval = new Double(0);
			// back(c, n) reads row cur_pos - n and forward(c, n) reads row cur_pos + n. Row
			// indexes are zero-based.
			int lookup = cur_pos - old_pos;
			
			if(command.compareTo(FORWARD_COMMAND) == 0)
			{
				lookup = cur_pos + old_pos;
			}
			
			if(lookup < 0 || lookup >= currentModel.getRowCount())
			{
				// If the index falls out of range, leave the returned value null
			}
			else
			{
				// Retrieve value from table
				int norm_col = currentModel.getColumnNumber(column_name);
				if(norm_col == -1)
				{
					return null;
				}
				else
				{
					if(currentModel.getValueAt(lookup, norm_col) == null)
					{
						return null;
					}
					else
					{
						tmpval = (Number)currentModel.getValueAt(lookup, norm_col);
					}
				}
				
				the_num = tmpval;
			}
			
			// If the number wasn't found or doesn't exist, return null
			if(the_num == null) return null;
			
			// Parentheses keep the sign of negative values. With a value of -3, "2-back(x,1)"
			// becomes "2-(-3.0)" rather than "2--3.0".
			out.append("(");
			out.append(the_num.toString());
			out.append(")");
			
			// Skips the closing parenthesis of the call.
			int remaining_start = row_end + 1;
			
			if(remaining_start < tmp.length())
			{
				out.append(tmp.substring(remaining_start));
			}
			
			tmp = out.toString();			
		}
		
		return tmp;
	}	
	 
	/** Initialize the beans in the calling script (Jakarta-BSF).
	 * 
	 *  @param exprString String of equation
	 */
	protected void initializeBeans(String exprString, ArrayList result)
	{
		try {
			// A BSFException here is ignored, so a failed declaration only shows up when the
			// script runs.
			scriptManager.declareBean(SCRIPT_EXPR_BEAN, exprString, String.class);
			scriptManager.declareBean(SCRIPT_MODEL_BEAN, currentModel, StatTableModel.class);
			scriptManager.declareBean(SCRIPT_RESULT_BEAN, result, ArrayList.class);
		} catch (BSFException bsfe) {}
		
	}
	
	/** Release the beans from the calling script (Jakarta-BSF).
	 * 
	 */
	protected void cleanupBeans()
	{
		try {
			scriptManager.undeclareBean(SCRIPT_EXPR_BEAN);
			scriptManager.undeclareBean(SCRIPT_MODEL_BEAN);
			scriptManager.undeclareBean(SCRIPT_RESULT_BEAN);
		} catch (BSFException bsfe) {}
	}
	
	/** Invokes the Java scripting method from Jakarta-BSF
	 *  to evaluate the equation.
	 * 
	 * @return true if processed successfully, false if not
	 */
	public boolean processValues()
	{
		Object script = null;
		
		if(EvalScript == null)
		{
			// Falls back to the script source when nothing was compiled; exec accepts either the
			// source or the compiled buffer.
			script = LoadExpressionScript();
		}
		else
		{
			script = EvalScript;
		}
		
		ArrayList expr_result = new ArrayList(currentModel.getRowCount());
		
		if(script == null) return false;
		
		boolean results_good = true;
		
		// Maps table to new java beans "language" to make
		//  it easy to interface with
		initializeBeans(equationString, expr_result);
		
		try {
			
			// The script fills expr_result with one entry per row.
			scriptManager.exec(EXPRESSION_LANG, "(java)", 1, 1, script);
			
		} catch (BSFException bsfe) {
			results_good = false;
			// Cleared on failure so that no partial output is copied into results.
			expr_result.clear();
			bsfe.printStackTrace();
		} finally {
			cleanupBeans();
		}
		
		// Convert ArrayList to fixed aray
		if(expr_result.size() > 0)
		{
			results = new Double[currentModel.getRowCount()];
			
			for(int q = 0; q < expr_result.size(); q++)
			{
				Object tmp = expr_result.get(q);
				if(tmp instanceof Number)
				{
					results[q] = ((Number)tmp);
				}
				else
				{
					// A non-numeric entry from the script becomes null for that row.
					results[q] = DEFAULT_BACK_VALUE;
				}
			}
		}
		
		return results_good;
	}
	
	/**
	 * Evaluates the expression row by row without the script. For each row it substitutes
	 * back/forward values, binds every non-null numeric column by name, binds "i" to the row
	 * index, then binds the constants. Always returns true; per-row failures appear only as null
	 * entries.
	 */
	public boolean mespProcessValues()
	{
		results = new Double[currentModel.getRowCount()];
		
		boolean no_errors = true;
		
		for(int x = 0; x < results.length; x++)
		{
			String adjusted_expr = adjust_back_forward_values(equationString, x);
			
			if(adjusted_expr == null)
			{
				results[x] = DEFAULT_BACK_VALUE;
			}
			else
			{
				// A malformed expression throws from parse, which is outside the try block, and so
				// ends the whole loop.
				Expression expr = ExpressionTree.parse(adjusted_expr);
				VarMap vmap = new VarMap(true);
				
				int const_count = 1;
				for(int y = 0; y < currentModel.getColumnCount(); y++) 
				{
					if(currentModel.getNumberAt(x, y) != null)
					{
						vmap.setValue(currentModel.getColumnName(y), currentModel.getNumberAt(x, y).doubleValue());
					}
				}
				vmap.setValue(INDEX_TERM, x);
				
				ArrayList eqn_constants = currentModel.getConstants();
				// Add any constants
				if(eqn_constants.size() > 0)
				{
					for(int consti = 0; consti < eqn_constants.size(); consti++)
					{
						Constant cons = (Constant)eqn_constants.get(consti);
						// Constants are set after the columns, so a constant replaces a column
						// value of the same name.
						vmap.setValue(cons.getName(), cons.getValue().doubleValue());
					}
				}
				
				FuncMap func = new FuncMap();
				func.loadDefaultFunctions();
				// Default functions plus the pseudo-logic functions; this map is rebuilt for every
				// row.
				func = PseudoLogic.AddLogicFunctions(func);				
				
				try {
					// A runtime error, such as an unbound variable, gives null for this row only.
					results[x] = new Double(expr.eval(vmap, func));
				} catch (RuntimeException mec) {
					results[x] = DEFAULT_BACK_VALUE; 
				}
				
				if(results[x] != null) {
				}
			}	
		}
		
		return no_errors;
	}
	
	/** Returns the evaluated results, or null if none have been computed */
	public Number[] getResults()
	{
		return results;
	}	
}
