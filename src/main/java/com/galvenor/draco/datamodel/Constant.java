/*
 * Pairs a name with a numeric value that starts as a Double zero and never becomes null, because
 * the constructor and the setter both ignore null arguments.
 */
package com.galvenor.draco.datamodel;

/**
 * Class for storing a named numeric constant.
 *
 */
public class Constant {

	private Number value    = null;
	private String name     = null;
	
	public Constant(String name)
	{
		this.name   = name;
		value       = new Double(0);
	}
	
	public Constant(String name, Number value)
	{
		this(name);
		
		// A null argument leaves the Double zero set by the chained constructor in place.
		if(value != null)
			this.value = value;
	}
	
	public void setValue(Number value)
	{
		if(value != null)
			this.value = value;
	}
	
	public Number getValue()
	{
		return value;
	}
	
	public Class getConstantClass()
	{
		if(value != null)
			return value.getClass();
		else
			return null;
	}
	
	public String getName()
	{
		return name;
	}
	
}
