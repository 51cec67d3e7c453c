// Stand-in for the vendor's helper library (not served by any registry): converts values
// between the AIR runtime's FREObject and Java.
package com.myflashlab;

import com.adobe.fre.FREObject;

public class Conversions
{
	public static String AirToJava_String(FREObject $value)
	{
		return $value.getAsString();
	}
	
	public static boolean AirToJava_Boolean(FREObject $value)
	{
		return $value.getAsBool();
	}
	
	public static int AirToJava_Integer(FREObject $value)
	{
		return $value.getAsInt();
	}
	
	public static FREObject JavaToAir_Boolean(boolean $value)
	{
		return FREObject.newObject($value);
	}
	
	public static FREObject JavaToAir_String(String $value)
	{
		return FREObject.newObject($value);
	}
}
