/*
 * Turns the daily alarm broadcast into a start of the tracking service.
 */
package de.beldelin.wlantimetrack;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AlarmReceiver extends BroadcastReceiver {

	// Taeglicher Alarm: Service mit Kennung 1 starten
	@Override 
	public void onReceive(Context context, Intent intent) 
	{
		// Start Process
		
		Intent serviceIntent = new Intent(context, WLANTrackService.class);
		// Value 1 makes the service's handler split a running entry at midnight.
		serviceIntent.putExtra("vonservice", 1);
		context.startService(serviceIntent);
		
	} 
}
