// Stand-in for the Adobe AIR runtime's Java API (not served by any registry): a function that
// the ActionScript side calls through its ExtensionContext.
package com.adobe.fre;

public interface FREFunction
{
	FREObject call(FREContext $context, FREObject[] $params);
}
