/*
 * Exercises the home screen widgets and the bitmap they show. Widget ids are bound through the
 * shadow AppWidgetManager and refreshed with update broadcasts, and the minute alarm is inspected
 * through ShadowAlarmManager. ClockQ.getNewBitmap is called directly after setting the static
 * Settings fields, and the result is checked by counting pixels of each colour inside and outside
 * each element's box. setUp clears MainWidget.alarm and ClockQ.sWeather and starts the local
 * weather server behind the proxy properties.
 */
package cz.garberix.jakub.clockq.widget;

import static cz.garberix.jakub.clockq.Settings.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.appwidget.AppWidgetManager;
import android.content.*;
import android.graphics.*;
import android.graphics.drawable.BitmapDrawable;
import android.os.*;
import android.provider.AlarmClock;
import android.widget.ImageView;
import com.sun.net.httpserver.HttpServer;
import cz.garberix.jakub.clockq.*;
import cz.garberix.jakub.clockqpro.R;
import java.util.concurrent.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetTest {
	Application app = RuntimeEnvironment.getApplication();
	ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
	HttpServer server;

	@Before
	public void setUp() throws Exception {
		MainWidget.alarm = null;
		ClockQ.sWeather = null;
		server = weather.WeatherServer.start(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	/**
	 * A Boolean is stored with putBoolean and any other value is cast to String, so other types
	 * throw.
	 */
	void prefs(String key, Object v) {
		SharedPreferences.Editor e = android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit();
		(v instanceof Boolean ? e.putBoolean(key, (Boolean) v) : e.putString(key, (String) v)).commit();
	}

	ImageView add(int id, Class<?> provider) {
		widgets.bindAppWidgetId(id, new ComponentName(app, provider));
		return update(id, provider);
	}

	/**
	 * Sends the update broadcast for one id to the given provider and idles so the receiver runs.
	 * It then returns the widgetImage view the shadow manager holds for that id.
	 */
	ImageView update(int id, Class<?> provider) {
		app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(new ComponentName(app, provider))
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] { id }));
		idle();
		return (ImageView) widgets.getViewFor(id).findViewById(R.id.widgetImage);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Runs one UpdateService command, then waits up to 100 rounds of 50 ms for a weather reading;
	 * if none arrives it returns without failing.
	 */
	static void tick() throws Exception {
		Robolectric.buildService(UpdateService.class).create().startCommand(0, 1);
		for (int i = 0; i < 100 && ClockQ.sWeather == null; i++) {
			Thread.sleep(50);
			idle();
		}
	}

	/**
	 * Counts pixels with alpha above 64 whose summed RGB distance to c is under 30, keeping those
	 * inside r when in is true or outside it when false. For example, (250,10,0) against pure red
	 * sums 5 + 10 + 0 = 15 and counts.
	 */
	static int count(Bitmap b, int c, Rect r, boolean in) {
		int n = 0;
		for (int x = 0; x < b.getWidth(); x++)
			for (int y = 0; y < b.getHeight(); y++) {
				int p = b.getPixel(x, y);
				if (Color.alpha(p) > 64 && Math.abs(Color.red(p) - Color.red(c)) + Math.abs(Color.green(p) - Color.green(c))
						+ Math.abs(Color.blue(p) - Color.blue(c)) < 30 && r.contains(x, y) == in) n++;
			}
		return n;
	}

	static int count(Bitmap b, int c) {
		// An empty Rect contains no point, so with in false every matching pixel in the bitmap
		// counts.
		return count(b, c, new Rect(), false);
	}

	static int maxAlpha(Bitmap b) {
		int m = 0;
		for (int x = 0; x < b.getWidth(); x++)
			for (int y = 0; y < b.getHeight(); y++) m = Math.max(m, Color.alpha(b.getPixel(x, y)));
		return m;
	}

	@Test
	public void widgetAndMinuteAlarm() {
		prefs("shadow", false);
		ImageView v = add(1, MainWidget.class);
		// More than 100 pixels near 0xff33b5e5 show that the widget drew in that colour.
		assertTrue(count(((BitmapDrawable) v.getDrawable()).getBitmap(), 0xff33b5e5) > 100);
		add(2, MainWidgetLarge.class);
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(AlarmManager.class));
		// A second widget from the large provider must not add an alarm: there is exactly one,
		// repeating every 60000 ms and aimed at UpdateService.
		assertEquals(1, alarms.getScheduledAlarms().size());
		ShadowAlarmManager.ScheduledAlarm a = alarms.getScheduledAlarms().get(0);
		assertEquals(60000, a.interval);
		assertEquals(UpdateService.class.getName(), shadowOf(a.operation).getSavedIntent().getComponent().getClassName());
		// The disabled broadcast for MainWidget must cancel the alarm.
		disable();
		assertEquals(0, alarms.getScheduledAlarms().size());
		// A restarted process has lost the static fields, yet the last removal still cancels the alarm.
		update(1, MainWidget.class);
		MainWidget.alarm = null;
		MainWidget.pendingIntent = null;
		disable();
		assertEquals(0, alarms.getScheduledAlarms().size());
		// A removal that finds no alarm leaves nothing behind, so a widget added again is scheduled.
		disable();
		update(1, MainWidget.class);
		assertEquals(1, alarms.getScheduledAlarms().size());
	}

	void disable() {
		app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED)
				.setComponent(new ComponentName(app, MainWidget.class)));
		idle();
	}

	@Test
	public void tickAndWeatherRate() throws Exception {
		widgets.bindAppWidgetId(3, new ComponentName(app, MainWidget.class));
		long minutes = System.currentTimeMillis() / 60000;
		int r = 2;
		while (minutes % r == 0 || (minutes + 1) % r == 0) r++;
		prefs("weatherEnabled", true);
		prefs("weatherUpdateRate", "" + r);
		Robolectric.buildService(UpdateService.class).create().startCommand(0, 1);
		// An empty task on AsyncTask's serial executor finishes only after the tasks queued before
		// it, so waiting on it (up to 10 s) lets any fetch the tick started finish first.
		FutureTask<Void> last = new FutureTask<Void>(new Runnable() { public void run() {} }, null);
		AsyncTask.SERIAL_EXECUTOR.execute(last);
		last.get(10, TimeUnit.SECONDS);
		idle();
		assertNull(ClockQ.sWeather);
		assertNotNull(widgets.getViewFor(3));
		// With rate 0 the next tick must fetch, giving New York's "Cloudy" from the table.
		prefs("weatherUpdateRate", "0");
		tick();
		assertEquals("Cloudy", ClockQ.sWeather.channel.item.condition.text);
	}

	@Test
	public void tap() {
		ImageView v = add(4, MainWidget.class);
		v.performClick();
		assertEquals(SettingsApp.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		// After each change, update() rebuilds the widget so the next tap uses the new target:
		// first the alarm list, then nothing once clickAppEnabled is false.
		prefs("clickApp", "%%ALARM%%");
		update(4, MainWidget.class);
		v.performClick();
		assertEquals(AlarmClock.ACTION_SHOW_ALARMS, shadowOf(app).getNextStartedActivity().getAction());
		prefs("clickAppEnabled", false);
		update(4, MainWidget.class);
		v.performClick();
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void elementsInOwnBoxes() throws Exception {
		prefs("weatherEnabled", true);
		prefs("weatherUpdateRate", "0");
		tick();
		// Every element is turned on with its own colour, and each colour must appear more than 20
		// times inside its box and never outside it.
		WEATHER_ENABLED = DATE = AMPM = BATTERY = true;
		SHADOW = IS_24 = false;
		OPACITY = 100;
		// A sticky battery broadcast at 50 of 100 gives the battery element a level to draw.
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, 50).putExtra(BatteryManager.EXTRA_SCALE, 100));
		int[] c = { COLOR = Color.RED, DATE_COLOR = Color.GREEN, AMPM_COLOR = Color.BLUE, WEATHER_COLOR = Color.YELLOW,
				BATTERY_COLOR = Color.MAGENTA };
		Rect[] box = { TIME_BOUNDS, DATE_BOUNDS, AMPM_BOUNDS, WEATHER_BOUNDS, BATTERY_BOUNDS };
		Bitmap b = ClockQ.getNewBitmap(app);
		for (int i = 0; i < 5; i++) {
			assertTrue(count(b, c[i], box[i], true) > 20);
			assertEquals(0, count(b, c[i], box[i], false));
		}
		// With date, battery and weather off and 24-hour time, only the time colour may remain
		// anywhere, so AM/PM must vanish even though AMPM is still true.
		DATE = BATTERY = false;
		IS_24 = true;
		ClockQ.sWeather = null;
		b = ClockQ.getNewBitmap(app);
		assertTrue(count(b, c[0]) > 100);
		for (int i = 1; i < 5; i++) assertEquals(0, count(b, c[i]));
	}

	@Test
	public void strokeOpacityAndScale() {
		// Loads the stored settings first and then overrides the statics, which getNewBitmap reads
		// on each call.
		Settings.load(app);
		SHADOW = false;
		OPACITY = 100;
		COLOR = Color.RED;
		Bitmap fill = ClockQ.getNewBitmap(app);
		assertEquals(255, maxAlpha(fill));
		STROKE_MODE = true;
		// Stroke mode must colour fewer than half as many red pixels as fill mode.
		assertTrue(count(ClockQ.getNewBitmap(app), Color.RED) < count(fill, Color.RED) / 2);
		STROKE_MODE = false;
		OPACITY = 50;
		// Opacity 50 must cap alpha near 127, which is 255 * 0.5 within a tolerance of 2.
		assertEquals(127, maxAlpha(ClockQ.getNewBitmap(app)), 2);
		OPACITY = 100;
		SCALE = 50;
		// Scale 50 must keep every red pixel inside the middle rectangle spanning a quarter to
		// three quarters of TOTAL_WIDTH and TOTAL_HEIGHT.
		Rect mid = new Rect(TOTAL_WIDTH / 4, TOTAL_HEIGHT / 4, TOTAL_WIDTH * 3 / 4, TOTAL_HEIGHT * 3 / 4);
		Bitmap half = ClockQ.getNewBitmap(app);
		assertTrue(count(half, Color.RED, mid, true) > 100);
		assertEquals(0, count(half, Color.RED, mid, false));
	}
}
