/*
 * Runs one widget tick per start. It reloads settings, refreshes the weather only on minutes that
 * fit the configured rate, redraws the widget and stops itself.
 */
package cz.garberix.jakub.clockq.widget;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.format.DateUtils;

import cz.garberix.jakub.clockq.Settings;

import java.util.Date;

public class UpdateService extends Service {
	@Override
	public void onCreate() {
    }

	// updates the widget
    static void updateClock(Context context) {
    	Date tm = new Date();
    	// load stuff
    	if (!ClockQ.isInEditorMode()) {
    		Settings.load(context);
    	}
    	
    	// get weather update time 
        long minutes = tm.getTime() / DateUtils.MINUTE_IN_MILLIS;
        int weatherUpdateRate = Settings.WEATHER_UPDATE_RATE;

        // get weather
        if (Settings.WEATHER_ENABLED) {
	        // Weather refreshes when the rate is 0 or the minutes since the epoch divide evenly by
	        // it. With a rate of 15, minute 28,800,015 refreshes and 28,800,016 is skipped, so
	        // only ticks that land in a matching minute fetch weather.
	        if (!(weatherUpdateRate != 0 && minutes % weatherUpdateRate != 0)) {
	        	ClockQ.updateWeather(context, null);
	        }
        }

        // update widget
        ClockQ.updateWidget(context);
    }
    
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		updateClock(this);
		// Each start does its work synchronously, so the service can stop straight away.
		stopSelf();
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Started only, never bound.
		return null;
	}
}
