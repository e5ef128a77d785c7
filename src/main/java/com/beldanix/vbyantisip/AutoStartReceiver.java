/*
 * Starts AmsipService when a broadcast this receiver gets arrives, but only if the user turned on
 * the key_autostart preference.
 */
package com.beldanix.vbyantisip;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

public class AutoStartReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
	    // The preference defaults to false, so nothing starts until it has been set.
	    boolean restart = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("key_autostart", false);
		if (restart)
	    {
	        Intent service = new Intent();
	        service.setClass(context, AmsipService.class);
	        context.startService(service);
	    }
	}

}
