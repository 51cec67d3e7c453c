// Stand-in for the vendor's licence registry (not served by any registry). It always refuses:
// no extension is registered and no demo extension is known, so the demo dialog always shows.
package com.myflashlab.dependency.overrideAir;

public class MyExtension
{
	public static boolean hasAnyDemoAne()
	{
		return false;
	}
	
	public static boolean isAneRegistered(String $aneName)
	{
		return false;
	}
	
	public static void toTrace(String $aneName, String $className, String $msg)
	{
		System.out.println($aneName + " " + $className + " " + $msg);
	}
}
