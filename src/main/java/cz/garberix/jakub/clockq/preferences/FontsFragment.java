/*
 * Shows a font list panel drawn over the views below it. Each pick writes the asset file name into
 * Settings.FONT and asks the SettingsFragment tagged "prefs" to redraw its preview. Confirm stores
 * Settings.FONT under the "key" argument and removes the panel. Cancel, and onDetach on any exit,
 * ask that SettingsFragment to reload from storage. The arguments set in getInstance are read back
 * in onActivityCreated.
 */
package cz.garberix.jakub.clockq.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import cz.garberix.jakub.clockq.Settings;
import cz.garberix.jakub.clockq.SettingsFragment;
import cz.garberix.jakub.clockqpro.R;

/**
 * Font chooser panel. Picks set Settings.FONT for the live preview; only confirm stores them.
 */
public class FontsFragment extends SherlockFragment {

	private TextView cText;
	private ListView cFontList;

	/**
	 * text must be non-null because toString() is called on it.
	 */
	public static FontsFragment getInstance(String key, CharSequence text, CharSequence subtext,
			String defaultValue, CharSequence[] entryVals) {
		FontsFragment f = new FontsFragment();
		Bundle args = new Bundle();
		args.putString("key", key);
		// The entries are font asset file names, because the adapter loads each one with
		// Typeface.createFromAsset.
		args.putCharSequenceArray("entryVals", entryVals);
		args.putString("text", text.toString());
		args.putCharSequence("subtext", subtext);
		args.putString("defaultValue", defaultValue);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Views are looked up through the activity, which works because the fragment's layout is
		// attached by the time onActivityCreated runs.
		cText = (TextView) getSherlockActivity().findViewById(R.id.cText);
		cText.setText(getArguments().getString("text"));

		cFontList = (ListView) getSherlockActivity().findViewById(R.id.cFontList);
		cFontList.setAdapter(new FontListAdapter(getSherlockActivity(), getArguments().getCharSequenceArray("entryVals")));
		cFontList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row item is the entry itself, so its string is the asset name that the
				// bitmap renderer loads.
				Settings.FONT = parent.getItemAtPosition(position).toString();
				((SettingsFragment) getFragmentManager().findFragmentByTag("prefs")).updatePreview();
			}
		});

		// Needed for onCreateOptionsMenu to be called, which supplies the cancel and confirm
		// actions.
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fonts_fragment, null);
		v.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// consume touches so they don't reach the views below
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
		// Cancel and confirm count as handled; other items go to the superclass.
		boolean ret = true;
		switch (item.getItemId()) {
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
		SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(getSherlockActivity()).edit();
		// The value is written before the removal, because removal leads to onDetach, which
		// reloads Settings from storage; the saved pick then survives that reload.
		e.putString(getArguments().getString("key"), Settings.FONT);
		e.commit();
		getFragmentManager().beginTransaction().remove(this).commit();
	}

	/**
	 * Reloads Settings from storage and redraws, undoing unsaved picks. Failures are only logged.
	 */
	public void onActionCancel() {
		try {
			((SettingsFragment) getFragmentManager().findFragmentByTag("prefs")).onSharedPreferenceChanged(
					PreferenceManager.getDefaultSharedPreferences(getActivity()), "test");
			// Removal happens only if the reload call did not throw, since both are inside the
			// same try.
			getFragmentManager().beginTransaction().remove(this).commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDetach() {
		// Leaving by any route, including Back, reverts unsaved picks.
		onActionCancel();
		super.onDetach();
	}

	/**
	 * One row per font file: a clock sample and the font name, in that font.
	 */
	private class FontListAdapter extends ArrayAdapter<CharSequence> {

		public FontListAdapter(Context context, CharSequence[] fonts) {
			// The base adapter puts each entry's text into cFontSample; getView then overwrites
			// that text.
			super(context, R.layout.font_row, R.id.cFontSample, fonts);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = super.getView(position, convertView, parent);
			String font = getItem(position).toString();
			TextView sample = (TextView) row.findViewById(R.id.cFontSample);
			// A typeface is created from the asset on every getView call, so each row shows its
			// own font.
			sample.setTypeface(Typeface.createFromAsset(getContext().getAssets(), font));
			// Example: "DejaVuSerif.ttf" has its last dot at index 11, so the row reads "12:45
			// DejaVuSerif". A name whose only dot is at index 0 is shown whole.
			int dot = font.lastIndexOf('.');
			sample.setText("12:45  " + (dot > 0 ? font.substring(0, dot) : font));
			return row;
		}
	}
}
