/*
 * Lets the user set one integer preference with a slider and previews the change live before it is
 * saved. getInstance packs the key, maximum, texts and default into the arguments, and
 * onActivityCreated reads them back. Each slider move writes the value into a static Settings
 * field and asks the fragment tagged prefs to redraw its preview. Confirm copies that field into
 * SharedPreferences and removes the panel. Cancel, which onDetach also runs, passes the stored
 * preferences to the prefs fragment's change handler and removes the panel.
 */
package cz.garberix.jakub.clockq.preferences;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import cz.garberix.jakub.clockq.Settings;
import cz.garberix.jakub.clockq.SettingsFragment;
import cz.garberix.jakub.clockqpro.R;

/**
 * Fragment with a slider that edits an integer preference (scale, rotate or
 * opacity) and saves it on confirm.
 */
public class SliderFragment extends SherlockFragment {

	private TextView cText;
	private TextView cSubText;

	/**
	 * Get and initialize instance
	 * 
	 * @param key
	 *            Preference key
	 * @param max
	 *            Maximum value
	 * @param text
	 *            Text for display
	 * @param subtext
	 *            Subtext for display
	 * @param defaultValue
	 *            Default value for setting
	 * @return Initialized fragment
	 */
	public static SliderFragment getInstance(String key, int max, CharSequence text,
			CharSequence subtext, int defaultValue) {
		// All values travel in the arguments Bundle, which the framework keeps when it re-creates
		// the fragment; text and subtext are stored through toString, so neither may be null.
		SliderFragment f = new SliderFragment();
		Bundle args = new Bundle();
		args.putString("key", key);
		args.putInt("max", max);
		args.putString("text", text.toString());
		args.putString("subtext", subtext.toString());
		args.putInt("defaultValue", defaultValue);
		f.setArguments(args);

		return f;
	}

	private int initVal;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The stored value under the key is used, with the argument default when none is saved;
		// the views below are looked up in the activity, not in this fragment's own view.
		initVal = PreferenceManager.getDefaultSharedPreferences(getSherlockActivity()).getInt(
				getArguments().getString("key"), getArguments().getInt("defaultValue"));
		// Initialize fragment
		cSlider = (SeekBar) getSherlockActivity().findViewById(R.id.cSlider);
		cText = (TextView) getSherlockActivity().findViewById(R.id.cText);
		cText.setText(getArguments().getString("text"));
		cSubText = (TextView) getSherlockActivity().findViewById(R.id.cSubText);
		cSubText.setText(getArguments().getString("subtext"));

		// Max is set before progress because setProgress clamps into 0..max: with max 100 and a
		// stored 150 the slider shows 100. setProgress also fires onProgressChanged, so the
		// starting value already flows into Settings and the preview.
		cSlider.setMax(getArguments().getInt("max"));
		try {
			cSlider.setProgress(initVal);
		} catch (Exception e) {
			e.printStackTrace();
		}

		cSlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Every change, including programmatic ones, updates only the live Settings field;
				// nothing is persisted until confirm.
				updatePreference(progress);
			}
		});

		setHasOptionsMenu(true);
	}

	private SeekBar cSlider;

	/**
	 * Update preference value
	 * 
	 * @param progress
	 *            Seekbar progress
	 */
	protected void updatePreference(int progress) {
		// Only scale, rotate and opacity map to a Settings field; any other key changes nothing
		// but still triggers a preview redraw.
		if (getArguments().getString("key").equals("scale")) {
			Settings.SCALE = progress;
		} else if (getArguments().getString("key").equals("rotate")) {
			Settings.ROTATE_ANGLE = progress;
		} else if (getArguments().getString("key").equals("opacity")) {
			Settings.OPACITY = progress;
		}
		((SettingsFragment) getFragmentManager().findFragmentByTag("prefs")).updatePreview();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.slider_fragment, null);
		// Consuming every touch keeps taps from falling through to the views beneath this panel.
		v.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		return v;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.context_menu, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;
		switch (item.getItemId()) {
		// Close panel
		case R.id.menu_cancel:
			onActionCancel();
			break;
		case R.id.menu_confirm:
			onActionConfirm();
			break;
		default:
			ret = super.onOptionsItemSelected(item);
			break;
		}
		return ret;
	}

	public void onActionConfirm() {
		// The live Settings value, not the stored one, is written under the same key and committed
		// synchronously before the panel is removed.
		SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(getSherlockActivity()).edit();
		if (getArguments().getString("key").equals("scale")) {
			e.putInt("scale", Settings.SCALE);
		} else if (getArguments().getString("key").equals("rotate")) {
			e.putInt("rotate", Settings.ROTATE_ANGLE);
		} else if (getArguments().getString("key").equals("opacity")) {
			e.putInt("opacity", Settings.OPACITY);
		}
		e.commit();
		getFragmentManager().beginTransaction().remove(this).commit();
	}

	public void onActionCancel() {
		// If the change handler or the removal throws, the error is only printed and the panel
		// stays in place.
		try {
			((SettingsFragment) getFragmentManager().findFragmentByTag("prefs")).onSharedPreferenceChanged(
					PreferenceManager.getDefaultSharedPreferences(getActivity()), "test");
			getFragmentManager().beginTransaction().remove(this).commit();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void onDetach() {
		// Runs on every detach, including after confirm has already removed the panel, so the
		// cancel path executes then as well.
		onActionCancel();
		super.onDetach();
	}
}
