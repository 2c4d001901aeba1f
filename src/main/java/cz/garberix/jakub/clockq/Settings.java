/*
 * Holds the widget configuration as mutable static fields shared by the editor and other classes.
 * load fills them from the default SharedPreferences, using a built-in default for every missing
 * key. saveEdits writes back only the per-element bounds, scale and rotation, and clear wipes
 * every stored key and then reloads, so the fields return to those defaults. Callers must run load
 * before reading fields that have no initializer, since those are null, 0 or false until then.
 */
package cz.garberix.jakub.clockq;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;

public class Settings {


	/**
	 * Canvas size; every default bounds rectangle below lies inside 414 by 258.
	 */
	public static int 		TOTAL_WIDTH = 414;
	public static int		TOTAL_HEIGHT = 258;
	
	public static boolean	LEADING_ZERO;
	public static boolean	DATE;
	public static boolean	AMPM;
	public static boolean	BATTERY;
	public static int 		OPACITY;
	public static boolean	STRETCH;
	
	public static boolean	SHADOW;
	public static boolean	STROKE_MODE;
    public static int 		SHADOW_COLOR;
	public static int 		ROTATE_ANGLE;
	public static int 		SCALE;
	public static boolean	CLICK_APP_ENABLED;
	public static String	CLICK_APP;
	public static boolean	BOLD_HOURS = true;
	
	public static boolean	WEATHER_AUTO;
	public static int		WEATHER_UPDATE_RATE;
	public static String 	WEATHER_UNIT;
	public static String 	WEATHER_STYLE;
	public static boolean	WEATHER_ENABLED;
	public static String	WEATHER_LOCATION;
	public static String 	WEATHER_LOCATION_NAME;

	// General format 24 hours
	public static boolean	IS_24;
	
	// Font + colors + date format
	public static String 	FONT;
	public static int 		COLOR;
	
	static String 	sDateFormatDefault = "yyyy.M.d";
	public static String 	DATE_FORMAT;
	
	public static int 		WEATHER_COLOR;
	public static int 		DATE_COLOR;
	public static int 		AMPM_COLOR;
	public static int 		BATTERY_COLOR;
	
	/**
	 * Used only until load runs; load assigns new Rect objects rather than updating these in
	 * place, and the editor shifts them in place with offset.
	 */
	public static Rect TIME_BOUNDS = new Rect(7, 45, 412, 208);
	public static Rect DATE_BOUNDS = new Rect(7, 7, 305, 40);
	public static Rect AMPM_BOUNDS = new Rect(309, 7, 407, 40);
	public static Rect WEATHER_BOUNDS = new Rect(209, 218, 407, 251);
	public static Rect BATTERY_BOUNDS = new Rect(7, 218, 255, 251);
	
	public static float TIME_SCALE = 1f;
	public static float DATE_SCALE = 1f;
	public static float AMPM_SCALE = 1f;
	public static float WEATHER_SCALE = 1f;
	public static float BATTERY_SCALE = 1f;
	
	
	public static int BATTERY_ROT = 0;
	public static int WEATHER_ROT = 0;
	public static int AMPM_ROT = 0;
	public static int DATE_ROT = 0;
	public static int TIME_ROT = 0;
	
	/**
	 * Fields that appear in both load and saveEdits use the same key names, so a saved edit is
	 * what the next load reads back.
	 */
	public static void load(Context c) {
		SharedPreferences p = PreferenceManager.getDefaultSharedPreferences( c );
		
		WEATHER_UNIT = p.getString("weatherUnit", "f");
		WEATHER_STYLE = p.getString("weatherStyle", "temp");
		
		FONT = p.getString("font", "Roboto.ttf");
		// Color.parseColor throws IllegalArgumentException for a string it cannot parse, so a bad
		// stored color makes load fail.
		COLOR = Color.parseColor( p.getString("color", "#33b5e5") );
		
		DATE_COLOR = Color.parseColor( p.getString("dateColor", "#ffffff") );
		
		// Rect arguments are left, top, right, bottom; each reads its own key with its own
		// default.
		TIME_BOUNDS = new Rect(p.getInt("timeLeft", 7), p.getInt("timeTop", 55), p.getInt("timeRight", 412), p.getInt("timeBottom", 203) );
		DATE_BOUNDS = new Rect(p.getInt("dateLeft", 7), p.getInt("dateTop", 7), p.getInt("dateRight", 305), p.getInt("dateBottom", 50) );
		AMPM_BOUNDS = new Rect(p.getInt("ampmLeft", 309), p.getInt("ampmTop", 7), p.getInt("ampmRight", 407), p.getInt("ampmBottom", 50) );
		WEATHER_BOUNDS = new Rect(p.getInt("weatherLeft", 209), p.getInt("weatherTop", 208), p.getInt("weatherRight", 407), p.getInt("weatherBottom", 251) );
		BATTERY_BOUNDS = new Rect(p.getInt("batteryLeft", 7), p.getInt("batteryTop", 208), p.getInt("batteryRight", 255), p.getInt("batteryBottom", 251) );
		
		TIME_SCALE = p.getFloat("timeScale", 1f);
		DATE_SCALE = p.getFloat("dateScale", 1f);
		AMPM_SCALE = p.getFloat("ampmScale", 1f);
		WEATHER_SCALE = p.getFloat("weatherScale", 1f);
		BATTERY_SCALE = p.getFloat("batteryScale", 1f);
		
		TIME_ROT = p.getInt("timeRot", 0);
		DATE_ROT = p.getInt("dateRot", 0);
		AMPM_ROT = p.getInt("ampmRot", 0);
		WEATHER_ROT = p.getInt("weatherRot", 0);
		BATTERY_ROT = p.getInt("batteryRot", 0);
		
		AMPM_COLOR = Color.parseColor( p.getString("ampmColor", "#ffffff") );
		WEATHER_COLOR = Color.parseColor( p.getString("weatherColor", "#ffffff") );
		BATTERY_COLOR = Color.parseColor( p.getString("batteryColor", "#ffffff") );
		
		SHADOW = p.getBoolean("shadow", true);
		STROKE_MODE = p.getBoolean("strokemode", false);
		
		OPACITY = p.getInt("opacity", 90);
		
		CLICK_APP_ENABLED = p.getBoolean("clickAppEnabled", true);
		CLICK_APP = p.getString("clickApp", c.getPackageName() );
		
		// The rate is stored as a string; a blank value becomes 10, while other non-numeric text
		// makes Integer.parseInt throw NumberFormatException.
		String rate = p.getString("weatherUpdateRate", "10");
		if ( rate.trim().equals("") ) rate = "10";
		WEATHER_UPDATE_RATE = Integer.parseInt( rate );
		// The default "black" is a color name that Color.parseColor accepts.
		SHADOW_COLOR = Color.parseColor( p.getString("shadowColor","black" ));
		// With no stored choice, the 24-hour setting follows the device's system format.
		IS_24 = p.getBoolean("2412", DateFormat.is24HourFormat(c) );
		
		WEATHER_LOCATION = p.getString("weatherLocation", "2459115");
		WEATHER_LOCATION_NAME = p.getString("weatherLocationName", "New York, United States");

		DATE_FORMAT = p.getString("dateformat", sDateFormatDefault);
		
		ROTATE_ANGLE = p.getInt("rotate", 0);
		SCALE = p.getInt("scale", 100);
		BOLD_HOURS = p.getBoolean("boldHours", false);
		DATE = p.getBoolean("date", false);
		AMPM = p.getBoolean("ampm", false);
		BATTERY = p.getBoolean("battery", false);
		LEADING_ZERO = p.getBoolean("leading_zero", false);
		WEATHER_ENABLED = p.getBoolean("weatherEnabled", false);
		WEATHER_AUTO = p.getBoolean("weatherAuto", true);
		STRETCH = p.getBoolean("stretch", false);
		
		
	}
	/**
	 * Writes exactly the fields ClockEditor changes and leaves all other keys alone. The
	 * Runnable's run() is called directly, so this executes synchronously on the calling thread.
	 */
	public static void saveEdits(final Context context) {
		new Runnable() {
			@SuppressLint("NewApi")
			@Override public void run() {
				SharedPreferences p = PreferenceManager.getDefaultSharedPreferences( context );
				SharedPreferences.Editor e = p.edit();
				
				e.putInt("timeLeft", TIME_BOUNDS.left).putInt("timeTop", TIME_BOUNDS.top)
				 .putInt("timeRight", TIME_BOUNDS.right).putInt("timeBottom", TIME_BOUNDS.bottom);
						
				e.putInt("dateLeft", DATE_BOUNDS.left).putInt("dateTop", DATE_BOUNDS.top)
				 .putInt("dateRight", DATE_BOUNDS.right).putInt("dateBottom", DATE_BOUNDS.bottom);

				e.putInt("ampmLeft", AMPM_BOUNDS.left).putInt("ampmTop", AMPM_BOUNDS.top)
				 .putInt("ampmRight", AMPM_BOUNDS.right).putInt("ampmBottom", AMPM_BOUNDS.bottom);

				e.putInt("weatherLeft", WEATHER_BOUNDS.left).putInt("weatherTop", WEATHER_BOUNDS.top)
				 .putInt("weatherRight", WEATHER_BOUNDS.right).putInt("weatherBottom", WEATHER_BOUNDS.bottom);

				e.putInt("batteryLeft", BATTERY_BOUNDS.left).putInt("batteryTop", BATTERY_BOUNDS.top)
				 .putInt("batteryRight", BATTERY_BOUNDS.right).putInt("batteryBottom", BATTERY_BOUNDS.bottom);
				
				e.putFloat("timeScale", TIME_SCALE);
				e.putFloat("dateScale", DATE_SCALE);
				e.putFloat("ampmScale", AMPM_SCALE);
				e.putFloat("weatherScale", WEATHER_SCALE);
				e.putFloat("batteryScale", BATTERY_SCALE);
				
				e.putInt("timeRot", TIME_ROT);
				e.putInt("dateRot", DATE_ROT);
				e.putInt("ampmRot", AMPM_ROT);
				e.putInt("weatherRot", WEATHER_ROT);
				e.putInt("batteryRot", BATTERY_ROT);
				
				// apply exists from API 9 on and writes to disk in the background, while commit
				// writes synchronously on older versions.
				if (Build.VERSION.SDK_INT >= 9)
					e.apply();
				else
					e.commit();
			}
		}.run();
	}
	
	/**
	 * Removes every key, not just those written by saveEdits; load then finds no keys and restores
	 * every default.
	 */
	@SuppressLint("NewApi") public static void clear(Context c) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences( c );
		
		SharedPreferences.Editor e = prefs.edit().clear();
		if (Build.VERSION.SDK_INT >= 9)
			e.apply();
		else
			e.commit();
		
		load(c);
	}
}
