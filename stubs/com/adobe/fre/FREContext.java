// Stand-in for the Adobe AIR runtime's Java API (not served by any registry): an extension's
// context. The host side (setActivity, takeStatusEvent) is what the AIR runtime itself does:
// it hands over the app's Activity and delivers the queued status events to ActionScript.
package com.adobe.fre;

import android.app.Activity;

import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

public abstract class FREContext
{
	private final ConcurrentLinkedQueue<String[]> _statusEvents = new ConcurrentLinkedQueue<String[]>();
	private Activity _activity;
	
	public abstract Map<String, FREFunction> getFunctions();
	
	public abstract void dispose();
	
	public Activity getActivity()
	{
		return _activity;
	}
	
	/**
	 * Only queues the pair for takeStatusEvent; the AIR runtime instead delivers it to
	 * ActionScript as a StatusEvent.
	 */
	public void dispatchStatusEventAsync(String $code, String $level)
	{
		_statusEvents.add(new String[] {$code, $level});
	}
	
	/** Host side: the AIR app's Activity. */
	public void setActivity(Activity $activity)
	{
		_activity = $activity;
	}
	
	/** Host side: the oldest status event not yet taken, as {code, level}, or null. */
	public String[] takeStatusEvent()
	{
		return _statusEvents.poll();
	}
}
