// Stand-in for the Adobe AIR runtime's Java API (not served by any registry): one ActionScript
// value handed between the AIR app and the extension.
package com.adobe.fre;

public class FREObject
{
	private final Object _value;
	
	private FREObject(Object $value)
	{
		_value = $value;
	}
	
	public static FREObject newObject(String $value)
	{
		return new FREObject($value);
	}
	
	public static FREObject newObject(boolean $value)
	{
		return new FREObject($value);
	}
	
	public static FREObject newObject(int $value)
	{
		return new FREObject($value);
	}
	
	public String getAsString()
	{
		// A non-String value throws ClassCastException here, while AIR throws
		// FRETypeMismatchException.
		return (String) _value;
	}
	
	public boolean getAsBool()
	{
		return (Boolean) _value;
	}
	
	public int getAsInt()
	{
		return (Integer) _value;
	}
}
