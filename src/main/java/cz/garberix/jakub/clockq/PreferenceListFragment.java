/*
 * Creates a PreferenceManager through its hidden (Activity, int) constructor in onCreate, and uses
 * a bare ListView as the whole view. addPreferencesFromResource inflates an XML resource into
 * mScreen, registers that screen with the manager and binds it to the list. It therefore must run
 * after onCreateView has made mList. An activity that implements OnPreferenceAttachedListener is
 * told about each screen once it is bound. onDestroy forwards destruction to the manager before
 * the fragment finishes.
 */
package cz.garberix.jakub.clockq;

import android.app.Activity;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragment;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

/**
 * Hosts android.preference rows in a support fragment, as PreferenceActivity does for a whole
 * activity. The PreferenceManager calls it needs are hidden in the SDK, so they go through
 * reflection.
 */
public class PreferenceListFragment extends SherlockFragment {

	/**
	 * Implemented by the host activity, which receives the bound root screen and the resource it
	 * came from.
	 */
	public interface OnPreferenceAttachedListener {
		void onPreferenceAttached(PreferenceScreen root, int xmlId);
	}

	private PreferenceManager mPreferenceManager;
	private PreferenceScreen mScreen;
	private ListView mList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// A failure here is only printed, which leaves mPreferenceManager null for every later
			// reflective call.
			Constructor<PreferenceManager> c = PreferenceManager.class.getDeclaredConstructor(Activity.class, int.class);
			c.setAccessible(true);
			mPreferenceManager = c.newInstance(getActivity(), 100);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mList = new ListView(getActivity());
		// The standard list id lets callers find the list with findViewById(android.R.id.list), as
		// the tests do.
		mList.setId(android.R.id.list);
		return mList;
	}

	public void addPreferencesFromResource(int xmlId) {
		try {
			Method inflate = PreferenceManager.class.getDeclaredMethod("inflateFromResource",
					android.content.Context.class, int.class, PreferenceScreen.class);
			// The current mScreen is passed as the root, so a later call inflates into the
			// existing screen; on the first call it is still null.
			mScreen = (PreferenceScreen) inflate.invoke(mPreferenceManager, getActivity(), xmlId, mScreen);
			Method set = PreferenceManager.class.getDeclaredMethod("setPreferences", PreferenceScreen.class);
			set.setAccessible(true);
			set.invoke(mPreferenceManager, mScreen);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Binding attaches the screen's rows to mList, so mList must already exist.
		mScreen.bind(mList);
		if (getActivity() instanceof OnPreferenceAttachedListener) {
			((OnPreferenceAttachedListener) getActivity()).onPreferenceAttached(mScreen, xmlId);
		}
	}

	public Preference findPreference(CharSequence key) {
		// Null until addPreferencesFromResource has produced a screen.
		return mScreen == null ? null : mScreen.findPreference(key);
	}

	@Override
	public void onDestroy() {
		// Lets dialog preferences dismiss their open dialogs, as PreferenceActivity does.
		try {
			Method m = PreferenceManager.class.getDeclaredMethod("dispatchActivityDestroy");
			m.setAccessible(true);
			m.invoke(mPreferenceManager);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}
}
