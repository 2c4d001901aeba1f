/*
 * Drives the settings activity under Robolectric and judges it only by visible effects: preference
 * rows, the preview bitmap, a bound widget's bitmap, stored preferences, the static Settings
 * fields, started market intents and the dialog fragment tagged "dialog". Every test starts with
 * lastVersion at Integer.MAX_VALUE, so the changelog stays closed unless a test removes that key.
 * Each helper performs one action and then drains the main looper through idle(). Clicks, menu
 * items and fragment transactions post their work there, so an assertion made before idling would
 * still see the old state.
 */
package cz.garberix.jakub.clockq;

import android.app.AlertDialog;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import com.actionbarsherlock.internal.view.menu.ActionMenuItem;

import cz.garberix.jakub.clockq.widget.MainWidget;
import cz.garberix.jakub.clockqpro.R;
import cz.garberix.jakub.dialogs.ChangelogDialogFragment;
import cz.garberix.jakub.dialogs.PremiumDialogFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowWebView;

import java.text.SimpleDateFormat;
import java.util.Date;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsAppTest {
	/**
	 * Milliseconds in one day (24 * 60 * 60 * 1000), used to date the first launch that the rate
	 * prompt measures from.
	 */
	static final long DAY = 86400000L;

	@Before
	public void noChangelog() {
		// Runs before every test: a stored last version at the int maximum is never below the
		// running one, which is how these tests keep the changelog from opening.
		prefs().edit().putInt("lastVersion", Integer.MAX_VALUE).commit();
	}

	@Test
	public void opensWithRowsPreviewDatesLocationAndFirstRunChangelog() {
		// With lastVersion removed this start counts as a first run, so the changelog must open.
		// The stored location name is what the weatherLocation row must show as its summary.
		prefs().edit().remove("lastVersion").putString("weatherLocationName", "Prague, Czechia").commit();
		SettingsApp a = start();
		SettingsFragment f = (SettingsFragment) a.getSupportFragmentManager().findFragmentByTag("prefs");
		for (String k : new String[] { "date", "weatherUnit", "donate", "clockqa" })
			assertNotNull(k, f.findPreference(k));
		// More than 30 adapter items shows that the whole preference list was inflated, not only a
		// few rows.
		assertTrue(((ListView) a.findViewById(android.R.id.list)).getAdapter().getCount() > 30);
		Bitmap b = image(a.getWindow().getDecorView(), R.id.previewImage);
		// Counts preview pixels within 2 per channel of 0xe533b5e5; more than 1000 of them means
		// the preview really drew in that colour.
		int n = 0;
		for (int x = 0; x < b.getWidth(); x++)
			for (int y = 0; y < b.getHeight(); y++)
				n += near(b.getPixel(x, y), 0xe533b5e5) ? 1 : 0;
		assertTrue(n > 1000);
		ListPreference d = (ListPreference) f.findPreference("dateformat");
		// Each date-format label must equal today's date formatted with its own pattern, so labels
		// and values stay paired index by index.
		for (int i = 0; i < d.getEntryValues().length; i++)
			assertEquals(new SimpleDateFormat(d.getEntryValues()[i].toString()).format(new Date()), d.getEntries()[i]);
		assertEquals("Prague, Czechia", f.findPreference("weatherLocation").getSummary());
		shown(a, ChangelogDialogFragment.class);
		// A second start shows no dialog, so the changelog opens only once per version.
		assertNull(start().getSupportFragmentManager().findFragmentByTag("dialog"));
	}

	@Test
	public void rowsStoreReloadAndRedrawPreviewAndWidget() {
		// Binds widget id 1 to MainWidget so a preference change has a widget to redraw; both
		// bitmaps are taken before any click so that sameAs can detect the redraw.
		ShadowAppWidgetManager w = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
		w.bindAppWidgetId(1, new ComponentName(RuntimeEnvironment.getApplication(), MainWidget.class));
		SettingsApp a = start();
		View root = a.getWindow().getDecorView();
		Bitmap p = image(root, R.id.previewImage), wb = image(w.getViewFor(1), R.id.widgetImage);
		click(a, "date");
		assertTrue(prefs().getBoolean("date", false));
		// The static Settings.DATE must follow the stored value at once, without restarting the
		// activity.
		assertTrue(Settings.DATE);
		assertFalse(p.sameAs(image(root, R.id.previewImage)));
		assertFalse(wb.sameAs(image(w.getViewFor(1), R.id.widgetImage)));
		click(a, "weatherUnit");
		// Item 1 of the unit dialog must store "c", so this index depends on the order of the
		// entries.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		idle();
		assertEquals("c", prefs().getString("weatherUnit", null));
		assertEquals("c", Settings.WEATHER_UNIT);
	}

	@Test
	public void clearResetsAndReopens() {
		SettingsApp a = start();
		// The value is written straight to preferences, not through a row, and Settings.DATE must
		// still change.
		prefs().edit().putBoolean("date", true).commit();
		assertTrue(Settings.DATE);
		menu(a, R.id.menu_clear);
		assertFalse(prefs().contains("date"));
		assertFalse(Settings.DATE);
		assertTrue(a.isFinishing());
		// The clear action must relaunch with the same intent; filterEquals compares action, data,
		// type, component and categories.
		assertTrue(a.getIntent().filterEquals(shadowOf(a).getNextStartedActivity()));
	}

	@Test
	public void aboutShowsChangelogWithMoreApps() {
		SettingsApp a = start();
		menu(a, R.id.menu_about);
		Dialog d = shown(a, ChangelogDialogFragment.class);
		ShadowWebView w = shadowOf((WebView) d.findViewById(R.id.cChangelogContent));
		// A WebView reads loadData's plain text as a data URL, where a '#' starts the fragment.
		String html = w.getLastLoadDataWithBaseURL() != null ? w.getLastLoadDataWithBaseURL().data
				: w.getLastLoadData().data.split("#")[0];
		assertTrue(html, html.contains(a.getString(R.string.whatsnew_content)));
		d.findViewById(R.id.cMoreApps).performClick();
		market(a, "market://");
	}

	@Test
	public void storeRowsAndRatePrompt() {
		SettingsApp a = start();
		click(a, "donate");
		market(a, "market://details?id=");
		click(a, "clockqa");
		market(a, "market://details?id=");
		// Six stored launches plus this start make seven, and a first launch three days and one
		// minute ago passes the wait, so the prompt must show.
		AlertDialog d = launch(6, System.currentTimeMillis() - 3 * DAY - 60000);
		assertTrue(d.isShowing());
		d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		// After declining, no later start prompts, even with 100 launches and a first launch at
		// millisecond 1.
		assertNull(launch(100, 1));
	}

	@Test
	public void ratePromptWaitsForSevenLaunchesAndThreeDays() {
		// Clears earlier dialogs so that a prompt left over from another test cannot satisfy the
		// null check.
		ShadowAlertDialog.reset();
		for (int i = 0; i < 7; i++)
			start();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertNull(launch(6, System.currentTimeMillis() - 3 * DAY + 60000));
		assertNull(launch(5, System.currentTimeMillis() - 4 * DAY));
	}

	@Test
	public void premiumDialogBuysPro() {
		SettingsApp a = start();
		a.showPremium();
		((AlertDialog) shown(a, PremiumDialogFragment.class)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		market(a, "market://");
	}

	private static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	private static SettingsApp start() {
		// setup() runs create, start, postCreate, resume and visible; the idle afterwards executes
		// posted fragment transactions so the tags "prefs" and "dialog" resolve.
		SettingsApp a = Robolectric.buildActivity(SettingsApp.class).setup().get();
		idle();
		return a;
	}

	/**
	 * Seeds the "ratedialog" preferences file and clears past dialogs so that a stale one cannot
	 * be returned. It then starts the activity and returns the dialog it showed, or null.
	 */
	private static AlertDialog launch(long count, long first) {
		RuntimeEnvironment.getApplication().getSharedPreferences("ratedialog", 0).edit()
				.putLong("launchCount", count).putLong("firstLaunch", first).commit();
		ShadowAlertDialog.reset();
		start();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/**
	 * Clicks every row whose Preference key matches, passing no view and using the position as the
	 * id.
	 */
	private static void click(SettingsApp a, String key) {
		ListView list = (ListView) a.findViewById(android.R.id.list);
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (list.getAdapter().getItem(i) instanceof Preference
					&& key.equals(((Preference) list.getAdapter().getItem(i)).getKey()))
				list.performItemClick(null, i, i);
		idle();
	}

	private static void menu(SettingsApp a, int id) {
		// Builds a bare menu item that carries only the item id and hands it straight to the
		// activity's handler.
		a.onOptionsItemSelected(new ActionMenuItem(a, 0, id, 0, 0, ""));
		idle();
	}

	/**
	 * Fails unless the fragment tagged "dialog" has the given type, then returns its Dialog so
	 * buttons and views can be looked up.
	 */
	private static Dialog shown(SettingsApp a, Class<?> type) {
		idle();
		Fragment f = a.getSupportFragmentManager().findFragmentByTag("dialog");
		assertTrue(type.isInstance(f));
		return ((DialogFragment) f).getDialog();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Compares the four 8-bit channels of two ARGB ints by shifting 0, 8, 16 and 24 bits. Any
	 * channel that differs by more than 2 fails, so 0xe434b6e5 matches 0xe533b5e5.
	 */
	private static boolean near(int c, int d) {
		for (int s = 0; s < 32; s += 8)
			if (Math.abs((c >>> s & 255) - (d >>> s & 255)) > 2) return false;
		return true;
	}

	private static Bitmap image(View v, int id) {
		return ((BitmapDrawable) ((ImageView) v.findViewById(id)).getDrawable()).getBitmap();
	}

	/**
	 * Takes the next started activity, which must be a VIEW intent whose data starts with the
	 * prefix; there is no null guard, so a missing intent fails with an exception.
	 */
	private static void market(SettingsApp a, String prefix) {
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertTrue(i.getDataString(), i.getDataString().startsWith(prefix));
	}
}
