/*
 * Robolectric tests of SettingsApp's colour, font and slider panels. Each test opens a panel by
 * clicking its preference row and changes a value. It then checks Settings and the preview bitmap,
 * and ends with confirm, cancel or Back. After that it checks the static Settings, the preview and
 * the stored preferences. Helpers find rows by key, click menu items, scan preview pixels and find
 * SeekBars.
 */
package cz.garberix.jakub.clockq;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;

import java.util.ArrayList;

import cz.garberix.jakub.clockq.widget.ClockQ;
import cz.garberix.jakub.clockqpro.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PanelsTest {
	private SettingsApp app;
	private SharedPreferences prefs;

	@Before
	public void start() {
		// Each test starts from a fresh SettingsApp and its default preferences.
		app = Robolectric.buildActivity(SettingsApp.class).setup().get();
		prefs = PreferenceManager.getDefaultSharedPreferences(app);
		idle();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Clicks every row whose preference key matches, then requires the fragment with the given tag
	 * to sit inside cFragmentHolder.
	 */
	private Fragment open(String key, String tag) {
		ListView list = (ListView) app.findViewById(android.R.id.list);
		ListAdapter a = list.getAdapter();
		for (int i = 0; i < a.getCount(); i++)
			if (a.getItem(i) instanceof Preference && key.equals(((Preference) a.getItem(i)).getKey()))
				list.performItemClick(null, i, a.getItemId(i));
		idle();
		Fragment f = app.getSupportFragmentManager().findFragmentByTag(tag);
		assertEquals(R.id.cFragmentHolder, ((View) f.getView().getParent()).getId());
		return f;
	}

	/**
	 * The click must be handled, and after idling the panel must no longer be added.
	 */
	private void menu(int id, String tag) {
		assertTrue(shadowOf(app).clickMenuItem(id));
		idle();
		assertFalse(app.getSupportFragmentManager().findFragmentByTag(tag).isAdded());
	}

	/**
	 * Counts only visible action bar items, matched by class simple name, so other views with the
	 * same text are ignored.
	 */
	private boolean onActionBar(int title) {
		ArrayList<View> found = new ArrayList<View>();
		app.getWindow().getDecorView().findViewsWithText(found, app.getString(title), View.FIND_VIEWS_WITH_TEXT);
		for (View v : found)
			if (v.getClass().getSimpleName().equals("ActionMenuItemView") && v.isShown()) return true;
		return false;
	}

	private Bitmap preview() {
		return ((BitmapDrawable) ((ImageView) app.findViewById(R.id.previewImage)).getDrawable()).getBitmap();
	}

	/**
	 * Looks for any nearly opaque pixel whose channels each differ from c by at most 3. The alpha
	 * limit skips faint anti-aliased edge pixels.
	 */
	private boolean shows(int c) {
		Bitmap b = preview();
		int[] px = new int[b.getWidth() * b.getHeight()];
		b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
		for (int p : px)
			if (Color.alpha(p) > 200 && Math.abs(Color.red(p) - Color.red(c)) < 4
					&& Math.abs(Color.green(p) - Color.green(c)) < 4 && Math.abs(Color.blue(p) - Color.blue(c)) < 4)
				return true;
		return false;
	}

	/**
	 * n is a shared countdown, decremented only at SeekBars in depth-first order: {0} returns the
	 * first bar, {1} the second. An array is used so the count carries through the recursion.
	 */
	private static SeekBar bar(View v, int[] n) {
		if (v instanceof SeekBar && n[0]-- == 0) return (SeekBar) v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			SeekBar s = bar(((ViewGroup) v).getChildAt(i), n);
			if (s != null) return s;
		}
		return null;
	}

	@Test
	public void colourPanelPreviewsAndConfirms() {
		open("color", "fonts_color");
		assertTrue(onActionBar(R.string.menu_cancel) && onActionBar(R.string.menu_confirm));
		GridView grid = (GridView) app.findViewById(R.id.grid);
		String[] presets = app.getResources().getStringArray(R.array.color_values);
		assertEquals(presets.length, grid.getAdapter().getCount());
		// Preset 10 is the one clicked below, expected to give 0xffff4444.
		assertEquals(presets[10], grid.getAdapter().getItem(10));
		grid.performItemClick(null, 10, 10);
		assertEquals(0xffff4444, Settings.COLOR);
		assertTrue(shows(0xffff4444));
		// The second bar under tab2 set to 100 turns 0xffff4444 into pure red, as full saturation
		// at the same hue and value does.
		bar(app.findViewById(R.id.tab2), new int[] { 1 }).setProgress(100);
		assertEquals(0xffff0000, Settings.COLOR);
		assertTrue(shows(0xffff0000));
		assertFalse(shows(0xffff4444));
		menu(R.id.menu_confirm, "fonts_color");
		// The confirmed colour is stored as a "#aarrggbb" string.
		assertEquals("#ffff0000", prefs.getString("color", null));
		assertTrue(shows(0xffff0000));
		// Zeroing before load proves the colour comes back from storage.
		Settings.COLOR = 0;
		Settings.load(app);
		assertEquals(0xffff0000, Settings.COLOR);
	}

	@Test
	public void colourPanelCancelAndBackRevert() {
		// A stored colour gives both revert paths a known target.
		prefs.edit().putString("color", "#ff669900").commit();
		open("color", "fonts_color");
		((GridView) app.findViewById(R.id.grid)).performItemClick(null, 10, 10);
		assertTrue(shows(0xffff4444));
		menu(R.id.menu_cancel, "fonts_color");
		assertEquals(0xff669900, Settings.COLOR);
		assertTrue(shows(0xff669900));
		assertFalse(shows(0xffff4444));
		open("color", "fonts_color");
		bar(app.findViewById(R.id.tab2), new int[] { 0 }).setProgress(200);
		assertNotEquals(0xff669900, Settings.COLOR);
		// Back must revert like cancel, through the panel's detach.
		app.onBackPressed();
		idle();
		assertFalse(app.getSupportFragmentManager().findFragmentByTag("fonts_color").isAdded());
		assertEquals(0xff669900, Settings.COLOR);
		assertTrue(shows(0xff669900));
		assertEquals("#ff669900", prefs.getString("color", null));
	}

	@Test
	public void fontPanelPreviewsAndConfirms() {
		// Rendered with the default font before any pick, for the final comparison.
		Bitmap roboto = ClockQ.getNewBitmap(app);
		open("font", "fonts_font");
		ListView fonts = (ListView) app.findViewById(R.id.cFontList);
		assertEquals(3, fonts.getAdapter().getCount());
		String[] names = { "Roboto.ttf", "DejaVuSerif.ttf", "DejaVuSansMono.ttf" };
		for (int i = 0; i < 3; i++)
			assertEquals(names[i], fonts.getAdapter().getItem(i).toString());
		Bitmap before = preview();
		fonts.performItemClick(null, 1, 1);
		assertFalse(preview().sameAs(before));
		menu(R.id.menu_confirm, "fonts_font");
		assertEquals("DejaVuSerif.ttf", prefs.getString("font", null));
		// Clearing before load proves the font is read from storage.
		Settings.FONT = null;
		Settings.load(app);
		assertEquals("DejaVuSerif.ttf", Settings.FONT);
		assertFalse(ClockQ.getNewBitmap(app).sameAs(roboto));
	}

	@Test
	public void fontPanelCancelReverts() {
		prefs.edit().putString("font", "DejaVuSansMono.ttf").commit();
		open("font", "fonts_font");
		((ListView) app.findViewById(R.id.cFontList)).performItemClick(null, 1, 1);
		assertEquals("DejaVuSerif.ttf", Settings.FONT);
		menu(R.id.menu_cancel, "fonts_font");
		assertEquals("DejaVuSansMono.ttf", Settings.FONT);
		// The preview must match a fresh render from the reverted Settings.
		assertTrue(preview().sameAs(ClockQ.getNewBitmap(app)));
		assertEquals("DejaVuSansMono.ttf", prefs.getString("font", null));
	}

	@Test
	public void scaleSliderPreviewsConfirmsAndReverts() {
		open("scale", "slider_scale");
		SeekBar s = (SeekBar) app.findViewById(R.id.cSlider);
		// The scale slider runs 0 to 200, with 100 as the unscaled default.
		assertEquals(200, s.getMax());
		assertEquals(100, s.getProgress());
		Bitmap before = preview();
		s.setProgress(150);
		assertEquals(150, Settings.SCALE);
		assertFalse(preview().sameAs(before));
		menu(R.id.menu_confirm, "slider_scale");
		assertEquals(150, prefs.getInt("scale", 0));
		assertEquals(150, Settings.SCALE);
		// The first pass leaves by cancel, the second by Back; both must restore the confirmed
		// 150.
		for (int cancel = 0; cancel < 2; cancel++) {
			open("scale", "slider_scale");
			s = (SeekBar) app.findViewById(R.id.cSlider);
			assertEquals(150, s.getProgress());
			s.setProgress(50);
			assertEquals(50, Settings.SCALE);
			if (cancel == 0) {
				menu(R.id.menu_cancel, "slider_scale");
			} else {
				app.onBackPressed();
				idle();
			}
			assertEquals(150, Settings.SCALE);
			assertEquals(150, prefs.getInt("scale", 0));
			assertTrue(preview().sameAs(ClockQ.getNewBitmap(app)));
		}
	}

	@Test
	public void rotateAndOpacitySlidersUseTheirOwnKey() {
		String[] keys = { "rotate", "opacity" };
		// Per key: slider maximum, initial progress and value to set.
		int[] max = { 360, 100 }, init = { 0, 90 }, set = { 45, 50 };
		for (int i = 0; i < 2; i++) {
			open(keys[i], "slider_" + keys[i]);
			SeekBar s = (SeekBar) app.findViewById(R.id.cSlider);
			assertEquals(max[i], s.getMax());
			assertEquals(init[i], s.getProgress());
			Bitmap before = preview();
			s.setProgress(set[i]);
			assertFalse(preview().sameAs(before));
			menu(R.id.menu_confirm, "slider_" + keys[i]);
			assertEquals(set[i], prefs.getInt(keys[i], -1));
		}
		assertEquals(45, Settings.ROTATE_ANGLE);
		assertEquals(50, Settings.OPACITY);
		// Scale stays at its default and no "scale" key is written, so each slider panel writes
		// only its own key.
		assertEquals(100, Settings.SCALE);
		assertFalse(prefs.contains("scale"));
	}
}
