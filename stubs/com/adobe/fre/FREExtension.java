// Stand-in for the Adobe AIR runtime's Java API (not served by any registry): the class that the
// runtime loads for a native extension.
package com.adobe.fre;

public interface FREExtension
{
	FREContext createContext(String $contextType);
	
	void initialize();
	
	void dispose();
}
