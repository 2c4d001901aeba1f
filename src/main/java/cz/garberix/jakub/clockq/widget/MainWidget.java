/*
 * Provides the home-screen clock widget and keeps it ticking. onEnabled loads settings, refreshes
 * weather and the widget at once, then asks AlarmManager to start UpdateService about once a
 * minute. onUpdate reruns onEnabled, and onDisabled cancels that alarm. The static alarm and
 * pendingIntent fields are the state shared between the two paths, and a null alarm is what lets
 * onEnabled schedule again.
 */
package cz.garberix.jakub.clockq.widget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

import cz.garberix.jakub.clockq.Settings;

import java.util.Date;

public class MainWidget extends AppWidgetProvider {

    /**
     * Static, so every provider instance in the process, subclasses included, sees one alarm.
     */
    static AlarmManager alarm = null;
    static PendingIntent pendingIntent = null;
    /**
     * One minute in milliseconds (60 * 1000 = 60,000).
     */
    static final int REFRESH_RATE = 60 * 1000;

    @Override
    public void onEnabled(final Context context) {
        // load settings
        if (!ClockQ.isInEditorMode()) {
        	Settings.load(context);
        }

		// do update
        ClockQ.updateWeather(context, null);
        ClockQ.updateWidget(context);

        // Guard so repeated onUpdate calls do not reschedule while an alarm already exists in this
        // process.
        if (alarm == null) {
	        // Run each minute
        	alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
	        Intent intent = new Intent(context, UpdateService.class);
			pendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
	        Date now = new Date();
	        // Zeroing the seconds puts the first trigger at the start of the current minute. That
	        // time is already past, so the alarm fires at once and then repeats every 60,000 ms.
	        now.setSeconds(0);
			// RTC does not wake a sleeping device, so ticks wait until it is awake.
			alarm.setRepeating(AlarmManager.RTC, now.getTime(), REFRESH_RATE, pendingIntent);
        }
        super.onEnabled(context);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {
    	// Each system update therefore also reloads settings and refreshes weather.
    	onEnabled(context);
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }
    
	@Override
	public void onDisabled (Context context) {
		// After a process restart the static fields are null while the alarm still runs, so its
		// PendingIntent is looked up again. Both fields end null, so onEnabled schedules anew.
		if (pendingIntent == null) {
			alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			pendingIntent = PendingIntent.getService(context, 0, new Intent(context, UpdateService.class), PendingIntent.FLAG_NO_CREATE);
		}
		if (pendingIntent != null) {
			pendingIntent.cancel();
			alarm.cancel(pendingIntent);
	     	pendingIntent = null;
		}
		alarm = null;
	 	super.onDisabled(context);
	}
}
