/*
 * Checks the weather features against the local weather server, reached through the HTTP proxy
 * properties: the city search dialog with its offline case, and the reading drawn into the preview
 * and a bound widget in the chosen unit. Each test starts with weather enabled, drawn in green
 * (#ff00ff00), and with ClockQ.sWeather cleared, so temp() gives -99 until a fetch lands. Fetches
 * finish asynchronously, so waitFor polls while draining the main looper between short sleeps.
 */
package cz.garberix.jakub.clockq.widget;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.app.AlertDialog;
import android.widget.*;

import com.sun.net.httpserver.HttpServer;

import cz.garberix.jakub.clockq.PreferenceListFragment;
import cz.garberix.jakub.clockq.Settings;
import cz.garberix.jakub.clockq.SettingsApp;
import cz.garberix.jakub.clockqpro.R;

import java.util.function.BooleanSupplier;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import weather.WeatherServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WeatherTest {
	HttpServer server;
	SettingsApp app;
	PreferenceListFragment f;
	SharedPreferences prefs;

	@Before
	public void setUp() throws Exception {
		server = WeatherServer.start(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
		// Clearing the static reading keeps an earlier test's weather from satisfying the waitFor
		// checks here.
		ClockQ.sWeather = null;
		prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		// Green is chosen so that green() can tell weather pixels from the rest of the drawing.
		prefs.edit().putBoolean("weatherEnabled", true).putString("weatherColor", "#ff00ff00").commit();
	}

	@After
	public void tearDown() {
		server.stop(0);
		// Clears the proxy properties so that later code does not route through the stopped
		// server.
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	void open() {
		app = Robolectric.buildActivity(SettingsApp.class).setup().get();
		f = (PreferenceListFragment) app.getSupportFragmentManager().findFragmentByTag("prefs");
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Polls up to 200 times with 50 ms sleeps, about 10 seconds, idling the looper each round so
	 * posted results are delivered; the final assert fails if the condition never held.
	 */
	static void waitFor(BooleanSupplier c) throws Exception {
		for (int i = 0; i < 200 && !c.getAsBoolean(); i++) {
			idle();
			Thread.sleep(50);
		}
		assertTrue(c.getAsBoolean());
	}

	/**
	 * Clicks every adapter item equal to item, passing a real row view from getView and the
	 * adapter's own id, then idles.
	 */
	static void click(ListView l, Object item) {
		ListAdapter a = l.getAdapter();
		for (int i = 0; i < a.getCount(); i++)
			if (item.equals(a.getItem(i))) l.performItemClick(a.getView(i, null, l), i, a.getItemId(i));
		idle();
	}

	void clickRow(String key) {
		click((ListView) app.findViewById(android.R.id.list), f.findPreference(key));
	}

	static int temp() {
		// -99 marks no reading; otherwise the condition temperature is truncated to an int.
		return ClockQ.sWeather == null ? -99 : (int) ClockQ.sWeather.channel.item.condition.temp;
	}

	static Bitmap bitmap(View v) {
		return ((BitmapDrawable) ((ImageView) v).getDrawable()).getBitmap();
	}

	/**
	 * Searches only inside Settings.WEATHER_BOUNDS for a fairly opaque pixel (alpha above 150)
	 * that is strongly green with little red or blue.
	 */
	static boolean green(Bitmap b) {
		for (int x = Settings.WEATHER_BOUNDS.left; x < Settings.WEATHER_BOUNDS.right; x++)
			for (int y = Settings.WEATHER_BOUNDS.top; y < Settings.WEATHER_BOUNDS.bottom; y++) {
				int p = b.getPixel(x, y);
				if (Color.alpha(p) > 150 && Color.green(p) > 200 && Color.red(p) < 60 && Color.blue(p) < 60) return true;
			}
		return false;
	}

	/**
	 * Depth-first search of the view tree for a TextView whose whole text equals s.
	 */
	static boolean hasText(View v, String s) {
		if (v instanceof TextView && s.equals(((TextView) v).getText().toString())) return true;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				if (hasText(((ViewGroup) v).getChildAt(i), s)) return true;
		return false;
	}

	@Test
	public void citySearchAndOffline() throws Exception {
		open();
		clickRow("weatherLocation");
		Fragment d = app.getSupportFragmentManager().findFragmentByTag("weatherCity");
		EditText search = (EditText) d.getView().findViewById(R.id.cSearchCity);
		ListView cities = (ListView) d.getView().findViewById(R.id.cCityList);
		search.setText("new");
		// The server's table has four names starting with "new" and one starting with "newa", so
		// the two counts show that the list follows the typed text.
		waitFor(() -> cities.getAdapter().getCount() == 4);
		search.setText("newa");
		waitFor(() -> cities.getAdapter().getCount() == 1);
		click(cities, cities.getAdapter().getItem(0));
		// 2459269 is Newark's woeid in the server table. Picking the city stores it along with
		// "name, country", sets the row summary and closes the dialog.
		assertEquals("2459269", prefs.getString("weatherLocation", null));
		assertEquals("Newark, United States", prefs.getString("weatherLocationName", null));
		assertEquals("Newark, United States", f.findPreference("weatherLocation").getSummary());
		assertNull(app.getSupportFragmentManager().findFragmentByTag("weatherCity"));
		// Newark's table value is 45 in Fahrenheit, so this first fetch used the default unit.
		waitFor(() -> temp() == 45);

		// With no active network, the location row shows the network error text instead of opening
		// the dialog.
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		clickRow("weatherLocation");
		assertNull(app.getSupportFragmentManager().findFragmentByTag("weatherCity"));
		assertTrue(hasText(app.getWindow().getDecorView(), app.getString(R.string.network_error)));
	}

	@Test
	public void readingInChosenUnit() throws Exception {
		// Weather starts off so the preview can first be checked free of green.
		prefs.edit().putBoolean("weatherEnabled", false).commit();
		AppWidgetManager m = AppWidgetManager.getInstance(RuntimeEnvironment.getApplication());
		shadowOf(m).bindAppWidgetId(1, new ComponentName(RuntimeEnvironment.getApplication(), MainWidget.class));
		open();
		View preview = app.findViewById(R.id.previewImage);
		Bitmap off = bitmap(preview);
		assertFalse(green(off));
		clickRow("weatherEnabled");
		// 41 is the Fahrenheit value the table gives New York, the only place with that value.
		waitFor(() -> temp() == 41);
		assertFalse(bitmap(preview).sameAs(off));
		assertTrue(green(bitmap(preview)));
		assertTrue(green(bitmap(shadowOf(m).getViewFor(1).findViewById(R.id.widgetImage))));

		clickRow("weatherUnit");
		click(((AlertDialog) ShadowDialog.getLatestDialog()).getListView(), "Celsius");
		assertEquals("c", Settings.WEATHER_UNIT);
		// Switching to Celsius must refetch: (41 - 32) * 5 / 9 = 5.0, which rounds to 5.
		waitFor(() -> temp() == 5);
		assertTrue(green(bitmap(preview)));

		// Woeid "1" is missing from the server table, so the reading must clear and the green must
		// leave both the preview and the widget.
		prefs.edit().putString("weatherLocation", "1").commit();
		waitFor(() -> ClockQ.sWeather == null);
		assertFalse(green(bitmap(preview)));
		assertFalse(green(bitmap(shadowOf(m).getViewFor(1).findViewById(R.id.widgetImage))));
	}
}
