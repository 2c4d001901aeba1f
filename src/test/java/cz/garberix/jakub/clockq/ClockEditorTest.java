/*
 * Robolectric tests of the ClockEditor activity started from SettingsApp. editAndConfirm checks
 * that a drag, the sliders and the tabs change the static Settings fields and that confirm stores
 * them. cancelRestores checks that cancel brings the time box back. The drag in open is what moves
 * TIME_BOUNDS in both tests.
 */
package cz.garberix.jakub.clockq;

import static cz.garberix.jakub.clockq.Settings.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.*;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.*;
import android.view.*;
import android.widget.*;
import cz.garberix.jakub.clockqpro.R;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.GraphicsMode;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ClockEditorTest {

	/**
	 * Runs queued main-looper work first, so posted views such as croutons exist before the window
	 * is searched for the text.
	 */
	static boolean shows(Activity a, int text) {
		shadowOf(Looper.getMainLooper()).idle();
		ArrayList<View> found = new ArrayList<View>();
		a.getWindow().getDecorView().findViewsWithText(found, a.getString(text), View.FIND_VIEWS_WITH_TEXT);
		return !found.isEmpty();
	}

	static ClockEditor open(Intent started) {
		// Clears croutons left from earlier steps, so the hint check sees only the editor's own
		// message.
		assertEquals(ClockEditor.class.getName(), started.getComponent().getClassName());
		Crouton.cancelAllCroutons();
		ClockEditor ed = Robolectric.buildActivity(ClockEditor.class, started).setup().get();
		assertTrue(shows(ed, R.string.move_scale_clock_elements_as_you_wish));
		View e = ed.findViewById(R.id.editor);
		// A press at (100,100) moved to (110,95) shifts the touched element by (10,-5), which
		// editAndConfirm expects for the time box.
		e.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
		e.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 110, 95, 0));
		return ed;
	}

	@Test
	public void editAndConfirm() {
		// Seeded date values, read back when the date tab is selected: scale 1.5 shows as progress
		// 75 and rotation -30 as 150.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putFloat("dateScale", 1.5f).putInt("dateRot", -30).commit();
		SettingsApp app = Robolectric.buildActivity(SettingsApp.class).setup().get();
		ListView list = (ListView) app.findViewById(android.R.id.list);
		// The design editor row is expected at list position 1.
		assertEquals("designEditor", ((Preference) list.getItemAtPosition(1)).getKey());
		list.performItemClick(null, 1, 1);
		Intent started = shadowOf(app).getNextStartedActivity();
		Rect moved = new Rect(TIME_BOUNDS);
		moved.offset(10, -5);
		ClockEditor ed = open(started);
		assertEquals(moved, TIME_BOUNDS);
		SeekBar scale = (SeekBar) ed.findViewById(R.id.seekBar1), rot = (SeekBar) ed.findViewById(R.id.seekBar2);
		// By the same mapping, progress 100 gives scale 2 and progress 210 gives 30 degrees.
		scale.setProgress(100);
		rot.setProgress(210);
		assertEquals(2f, TIME_SCALE, 0);
		assertEquals(30, TIME_ROT);
		TabHost tabs = (TabHost) ed.findViewById(R.id.cEdittingTabs);
		tabs.setCurrentTab(1);
		assertEquals("date", tabs.getCurrentTabTag());
		// A device's TabWidget selects the current indicator; Robolectric's TabHost shadow does not.
		String[] tags = { "time", "date", "ampm", "weather", "battery" };
		int[] colour = new int[5];
		for (int i = 0; i < 5; i++) {
			View t = shadowOf(shadowOf(tabs).getSpecByTag(tags[i])).getIndicatorAsView();
			t.setSelected(i == 1);
			colour[i] = ((ColorDrawable) t.getBackground().getCurrent()).getColor();
		}
		// Only the selected date indicator may have the date indicator's colour; the other four
		// must differ from it.
		for (int i = 0; i < 5; i++) assertEquals(i == 1, colour[i] == colour[1]);
		assertEquals(75, scale.getProgress());
		assertEquals(150, rot.getProgress());
		ed.findViewById(R.id.cCorner).performClick();
		// Clicking the corner control must turn the editor background white.
		assertEquals(Color.WHITE, ((ColorDrawable) ed.findViewById(R.id.editor).getBackground()).getColor());
		shadowOf(ed).clickMenuItem(R.id.menu_confirm);
		assertEquals(Activity.RESULT_OK, shadowOf(ed).getResultCode());
		Crouton.cancelAllCroutons();
		// The result is handed to SettingsApp by hand before the saved message is checked.
		shadowOf(app).receiveResult(started, Activity.RESULT_OK, null);
		assertTrue(shows(app, R.string.changes_saved));
		// Reloading from storage shows the values were stored, not only held in the static fields.
		Settings.load(app);
		assertEquals(moved, TIME_BOUNDS);
		assertEquals(2f, TIME_SCALE, 0);
	}

	@Test
	public void cancelRestores() {
		SettingsApp app = Robolectric.buildActivity(SettingsApp.class).setup().get();
		Rect stored = new Rect(TIME_BOUNDS);
		app.findViewById(R.id.previewImage).performClick();
		Intent started = shadowOf(app).getNextStartedActivity();
		ClockEditor ed = open(started);
		// The drag in open must already have moved the time box for the cancel check to mean
		// anything.
		assertNotEquals(stored, TIME_BOUNDS);
		shadowOf(ed).clickMenuItem(R.id.menu_cancel);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(ed).getResultCode());
		shadowOf(app).receiveResult(started, Activity.RESULT_CANCELED, null);
		assertEquals(stored, TIME_BOUNDS);
	}
}
