/*
 * One plugin setting with a label, a type code from INTEGER to RADIOBUTTONS and a value held as
 * text. Setters normalize input per type and the typed getters parse the stored text on demand,
 * with unparsable numeric text reading as 0. The static helpers map type codes to display names
 * and back.
 */
package com.galvenor.draco.application.plugin;

public class PluginSimpleOption {
	public static final int INTEGER = 0;
	public static final int FLOAT = 1;
	public static final int STRING = 2;
	public static final int VARIABLE = 3;
	public static final int CONSTANT = 4;
	public static final int CHECKBOX = 5;
	public static final int RADIOBUTTONS = 6;
	private String label = null;
	private int type = INTEGER;
	private String value = null;

	public static Object GetDefaultOptionValue(int type)
	{
		switch (type)
		{
			case FLOAT:	return new Double(0.0);
			case STRING: return "";
			case INTEGER: return new Integer(0);
			case VARIABLE: return "";
			case CONSTANT: return "";
			case CHECKBOX: return Boolean.TRUE;
			default: return "";
		}
	}
	
	public static String OptionId2String(int type)
	{
		switch (type)
		{
			case FLOAT:	return "Floating Point";
			case STRING: return "String";
			case INTEGER: return "Integer";
			case VARIABLE: return "Variable Selection";
			case CONSTANT: return "Constant Selection";
			case CHECKBOX: return "Check Box";
			default: return "";
		}
	}
	
	public static String[] GetOptionStrings() {
		// Covers codes 0 to 5 only, so RADIOBUTTONS, whose name is empty, is never offered.
		String[] rval = new String[6];
		for (int i = 0; i < rval.length; i++) rval[i] = OptionId2String(i);
		return rval;
	}
	
	public static int OptionString2Id(String options)
	{
		int i = 0;
		// Stops at the first matching name or at the first code with an empty name; any unknown
		// string, including the empty one, returns 6.
		while(!OptionId2String(i).equals(options) && OptionId2String(i).length() > 0)
		{
			i++;
		}
		
		return i;
	}

	public PluginSimpleOption(String label, int type, Object value)
	{
		this.label = label;
		this.type = type;

		// setDefaultObject accepts only a String, a Number, null, or a Boolean for a CHECKBOX
		// option, so a Boolean for an INTEGER option throws.
		if (!this.setDefaultObject(value))
		{
			throw new IllegalArgumentException(
					"Default value type was bad...");
		}
	}
	
	public PluginSimpleOption(String label, int type, String value)
	{
		this.label = label;
		this.type = type;
		// Unlike the Object constructor, this stores the text as given with no per-type
		// normalization; a String argument picks this overload.
		this.value = value;
	}

	public String getLabel()
	{
		return this.label;
	}

	public void setString(String str)
	{
		this.value = str;
	}
	
	public int getType()
	{
		return this.type;
	}
	
	public String getTypeString()
	{
		return OptionId2String(this.type);
	}

	public String getString()
	{
		return this.value;
	}

	public boolean getBoolean()
	{
		// True only for text equal to true ignoring case; null gives false.
		return new Boolean(this.value);
	}

	public int getInteger()
	{
		return getNumber().intValue();
	}

	public double getFloat()
	{
		return getNumber().doubleValue();
	}

	public Object getObject()
	{
		switch (this.type)
		{
			case CHECKBOX:
				return new Boolean(getBoolean());
			case FLOAT:
				// fall through
			case INTEGER:
				return getNumber();
			default:
				return this.value;
		}
	}

	public boolean setDefaultObject(Object val)
	{
		if (val instanceof String)
		{
			setDefaultValue((String) val);
			return true;
		}
		else if (val == null)
		{
			this.value = "";
			return true;
		}
		else if (val instanceof String)
		{
			this.value = val.toString();
			return true;
		}
		else if (val instanceof Number)
		{
			// Numbers are stored via toString whatever the option type, so 2.5 given to an INTEGER
			// option stays 2.5 and later reads as 0.
			this.value = ((Number) val).toString();
			return true;
		}
		else if (val instanceof Boolean && type == CHECKBOX)
		{
			this.value = ((Boolean) val).toString();
			return true;
		}
		else
		{
			return false;
		}
	}

	public void setDefaultValue(String default_value)
	{
		switch (this.type)
		{
			case INTEGER:
				try
				{
					// Round-trips through parsing so 007 is stored as 7; unparsable text keeps the
					// old value, which is still null when called from the constructor.
					this.value = new Integer(default_value).toString();
				} catch (NumberFormatException e) {
					// keep the previous value
				}
				break;
			case FLOAT:
				try
				{
					this.value = new Double(default_value).toString();
				} catch (NumberFormatException e) {
					// keep the previous value
				}
				break;
			case CHECKBOX:
				if (default_value != null &&
					(default_value.equalsIgnoreCase("true") ||
					default_value.equalsIgnoreCase("t")))
				{
					this.value = "true";
					break;
				}
				else if (default_value == null ||
							default_value.equalsIgnoreCase("false") ||
							default_value.equalsIgnoreCase("f"))
				{
					this.value = "false";
					break;
				}
				// Text that is neither a true nor a false spelling leaves the value unchanged.
				break;
			default: //don't do anything for anything else, but make sure we have a value
				if (default_value != null)
					this.value = default_value;
				break;
		}
	}

	private Number getNumber()
	{
		// If there's a problem, default to 0
		try
		{
			switch (this.type)
			{
				case FLOAT:
					return new Double(this.value);
				case INTEGER:
					return new Integer(this.value);
				case CHECKBOX:
					// A CHECKBOX reads as 1 when true and 0 otherwise.
					return getBoolean() ? new Integer(1) : new Integer(0);
				default:
					return new Integer(0);
			}
		} catch (NumberFormatException e) {
			return new Integer(0);
		}
	}
}
