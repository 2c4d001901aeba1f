/*
 * Renders the clock into a bitmap sized from Settings, reading every style and layout choice from
 * Settings' static fields. Each element (time, date, AM/PM, weather, battery) goes through
 * drawText, which fits its text into that element's box. updateWidget puts the bitmap and an
 * optional tap action on every MainWidget and MainWidgetLarge instance. updateWeather fetches
 * weather in the background, stores it in the shared sWeather, then redraws the widgets on the
 * main thread.
 */
package cz.garberix.jakub.clockq.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.provider.AlarmClock;
import android.widget.RemoteViews;

import cz.garberix.jakub.clockq.Settings;
import cz.garberix.jakub.clockqpro.R;
import cz.garberix.jakub.yahooweatherresponse.Condition;
import cz.garberix.jakub.yahooweatherresponse.WeatherResponse;
import cz.garberix.jakub.yahooweatherresponse.YahooWeather;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Draws the clock bitmap from Settings and pushes it to the home-screen widgets.
 */
public class ClockQ {

	/**
	 * Called after every fetch that updateWeather starts, whether the result is null or not.
	 */
	public interface WeatherLoadedListener {
		void onWeatherLoaded();
	}

	// Text is laid out at this size, then the canvas scales it into its box.
	static final float TEXT_SIZE = 100f;
	// Kept free inside each box, so anti-aliasing and outlines stay within it.
	static final int MARGIN = 2;

	// Last weather reading; null until one arrives or after a failed one.
	static WeatherResponse sWeather = null;
	/**
	 * Only set by startEditorMode; nothing in this class clears it.
	 */
	static boolean sEditorMode = false;

	public static void startEditorMode() {
		sEditorMode = true;
	}

	public static boolean isInEditorMode() {
		return sEditorMode;
	}

	public static Bitmap getNewBitmap(Context context) {
		int w = Settings.TOTAL_WIDTH;
		int h = Settings.TOTAL_HEIGHT;
		// ARGB_8888 keeps an alpha channel, so unpainted areas stay transparent on the home
		// screen.
		Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);

		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// Settings.FONT must name a file in the app's assets.
		paint.setTypeface(Typeface.createFromAsset(context.getAssets(), Settings.FONT));
		paint.setTextSize(TEXT_SIZE);
		if (Settings.STROKE_MODE) paint.setStyle(Paint.Style.STROKE);
		if (Settings.SHADOW) paint.setShadowLayer(3f, 2f, 2f, Settings.SHADOW_COLOR);

		// Opacity applies to everything at once, the whole clock scales and rotates about the centre.
		canvas.saveLayerAlpha(0, 0, w, h, Settings.OPACITY * 255 / 100);
		// SCALE is a percentage: 150 gives a factor of 1.5 about the bitmap centre.
		canvas.scale(Settings.SCALE / 100f, Settings.SCALE / 100f, w / 2f, h / 2f);
		canvas.rotate(Settings.ROTATE_ANGLE, w / 2f, h / 2f);

		Calendar now = Calendar.getInstance();

		// time
		int hours;
		if (Settings.IS_24) {
			hours = now.get(Calendar.HOUR_OF_DAY);
		} else {
			// HOUR runs 0 to 11, so midnight and noon read 0 and are shown as 12.
			hours = now.get(Calendar.HOUR);
			if (hours == 0) hours = 12;
		}
		String hoursText = (Settings.LEADING_ZERO && hours < 10 ? "0" : "") + hours;
		int minutes = now.get(Calendar.MINUTE);
		// Example: 9:05 in 24-hour mode gives "9:05", or "09:05" with LEADING_ZERO.
		String time = hoursText + ":" + (minutes < 10 ? "0" : "") + minutes;
		// The bold count equals the hours text length, so only the hours use fake bold; 0 draws
		// everything regular.
		drawText(canvas, paint, time, Settings.BOLD_HOURS ? hoursText.length() : 0,
				Settings.TIME_BOUNDS, Settings.TIME_SCALE, Settings.TIME_ROT, Settings.COLOR);

		// date
		if (Settings.DATE) {
			// Formatted with the default locale, using a new formatter on each render.
			String date = new SimpleDateFormat(Settings.DATE_FORMAT).format(new Date());
			drawText(canvas, paint, date, 0, Settings.DATE_BOUNDS, Settings.DATE_SCALE, Settings.DATE_ROT,
					Settings.DATE_COLOR);
		}

		// am/pm
		if (Settings.AMPM && !Settings.IS_24) {
			String ampm = now.get(Calendar.AM_PM) == Calendar.AM ? "AM" : "PM";
			drawText(canvas, paint, ampm, 0, Settings.AMPM_BOUNDS, Settings.AMPM_SCALE, Settings.AMPM_ROT,
					Settings.AMPM_COLOR);
		}

		// weather
		if (Settings.WEATHER_ENABLED && sWeather != null) {
			Condition c = sWeather.channel.item.condition;
			// Example: temp 21.6 with unit "c" gives "22°C". Any style other than "temp" adds the
			// condition text after a space.
			String weather = Math.round(c.temp) + "\u00b0" + Settings.WEATHER_UNIT.toUpperCase();
			if (!"temp".equals(Settings.WEATHER_STYLE)) weather += " " + c.text;
			drawText(canvas, paint, weather, 0, Settings.WEATHER_BOUNDS, Settings.WEATHER_SCALE,
					Settings.WEATHER_ROT, Settings.WEATHER_COLOR);
		}

		// battery, from the sticky broadcast
		if (Settings.BATTERY) {
			// A null receiver returns the last sticky battery broadcast without registering
			// anything.
			Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
			if (battery != null) {
				// Level as a percentage of scale: 45 of 50 gives 90%. A missing scale extra counts
				// as 100.
				int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) * 100
						/ battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
				drawText(canvas, paint, level + "%", 0, Settings.BATTERY_BOUNDS, Settings.BATTERY_SCALE,
						Settings.BATTERY_ROT, Settings.BATTERY_COLOR);
			}
		}

		// Pops the alpha layer, applying OPACITY to everything drawn, and undoes the scale and
		// rotation.
		canvas.restore();
		return bmp;
	}

	/**
	 * Fits text into box (both directions with STRETCH, else keeping proportions, centred), then
	 * scales it by scale and rotates it by rot degrees about the box centre. The first bold
	 * characters are drawn in fake bold.
	 */
	private static void drawText(Canvas canvas, Paint paint, String text, int bold, Rect box, float scale,
			int rot, int color) {
		// bold must lie between 0 and text.length().
		String first = text.substring(0, bold);
		String rest = text.substring(bold);

		// ink bounds of both runs together, at TEXT_SIZE
		Rect b = new Rect();
		Rect r = new Rect();
		// Each run is measured with the same fake-bold setting used to draw it, so the bounds
		// match the drawn text.
		paint.setFakeBoldText(true);
		paint.getTextBounds(first, 0, first.length(), b);
		float advance = paint.measureText(first);
		paint.setFakeBoldText(false);
		paint.getTextBounds(rest, 0, rest.length(), r);
		// The plain run starts where the bold run's advance ends, matching its drawing position
		// below.
		r.offset(Math.round(advance), 0);
		// If the bold run has no ink, the box is the plain run's; a plain run without ink leaves
		// the bold box unchanged.
		if (b.isEmpty()) b.set(r);
		else if (!r.isEmpty()) b.union(r);

		// Example: box 200×100 and ink 400×80 give sx = 196/400 = 0.49 and sy = 96/80 = 1.2;
		// without STRETCH both become 0.49.
		float sx = (box.width() - 2 * MARGIN) / (float) b.width();
		float sy = (box.height() - 2 * MARGIN) / (float) b.height();
		if (!Settings.STRETCH) sx = sy = Math.min(sx, sy);

		paint.setColor(color);
		// Read from the last step up: the ink centre moves to the origin, then is scaled, rotated,
		// and moved to the box centre.
		canvas.save();
		canvas.translate(box.exactCenterX(), box.exactCenterY());
		canvas.rotate(rot);
		canvas.scale(sx * scale, sy * scale);
		canvas.translate(-b.exactCenterX(), -b.exactCenterY());
		paint.setFakeBoldText(true);
		canvas.drawText(first, 0, 0, paint);
		paint.setFakeBoldText(false);
		canvas.drawText(rest, advance, 0, paint);
		canvas.restore();
	}

	public static void updateWidget(Context context) {
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget);
		views.setImageViewBitmap(R.id.widgetImage, getNewBitmap(context));

		PendingIntent tap = null;
		if (Settings.CLICK_APP_ENABLED) {
			Intent intent;
			// "%%ALARM%%" selects the system alarm list instead of a package's launcher activity.
			if ("%%ALARM%%".equals(Settings.CLICK_APP)) {
				intent = new Intent(AlarmClock.ACTION_SHOW_ALARMS);
			} else {
				// Null when the package has no launch activity, and then no tap is set.
				intent = context.getPackageManager().getLaunchIntentForPackage(Settings.CLICK_APP);
			}
			if (intent != null) {
				tap = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			}
		}
		// A widget keeps its earlier click unless each update states it, so no tap is set as null.
		views.setOnClickPendingIntent(R.id.widgetImage, tap);

		AppWidgetManager manager = AppWidgetManager.getInstance(context);
		// Both widget sizes get the same views; a provider with no placed widgets returns an empty
		// id array.
		manager.updateAppWidget(manager.getAppWidgetIds(new ComponentName(context, MainWidget.class)), views);
		manager.updateAppWidget(manager.getAppWidgetIds(new ComponentName(context, MainWidgetLarge.class)), views);
	}

	public static void updateWeather(final Context context, final WeatherLoadedListener listener) {
		// With weather disabled nothing is fetched and sWeather keeps its previous value.
		if (!Settings.WEATHER_ENABLED) return;
		new AsyncTask<Void, Void, WeatherResponse>() {
			@Override
			protected WeatherResponse doInBackground(Void... params) {
				return YahooWeather.getWeather(Settings.WEATHER_LOCATION, Settings.WEATHER_UNIT);
			}

			@Override
			protected void onPostExecute(WeatherResponse result) {
				// onPostExecute runs on the main thread, so the widget update and the listener run
				// there.
				sWeather = result;
				updateWidget(context);
				if (listener != null) listener.onWeatherLoaded();
			}
		}.execute();
	}
}
