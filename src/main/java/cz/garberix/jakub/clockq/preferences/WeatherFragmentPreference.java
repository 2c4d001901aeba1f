/*
 * Replaces the list dialog with the city search dialog, and needs its context to be SettingsApp.
 * When JKUtils.isOnline reports no connection, it shows the network_error message instead;
 * otherwise it shows a WeatherFragment under the tag weatherCity.
 */
package cz.garberix.jakub.clockq.preferences;

import android.content.Context;
import android.preference.ListPreference;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;

import cz.garberix.jakub.clockq.SettingsApp;
import cz.garberix.jakub.clockqpro.R;
import cz.garberix.jakub.jkutils.JKUtils;

/**
 * Custom preference that uses Dialog Fragment as drop-in.
 */
public class WeatherFragmentPreference extends ListPreference {
	public WeatherFragmentPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WeatherFragmentPreference(Context context) {
		super(context);
	}

	@Override
	protected void onClick() {
		SettingsApp act = (SettingsApp) getContext();
		if (!JKUtils.isOnline(getContext())) {
			JKUtils.croutonError(act, R.string.network_error);
		} else {
			DialogFragment f = (DialogFragment) act.getSupportFragmentManager()
					.findFragmentByTag("weatherCity");
			// A dialog already registered under weatherCity is reused; only when none exists is a
			// new one created.
			if (f == null) {
				f = WeatherFragment.getInstance();
			}
			FragmentTransaction ft = act.getSupportFragmentManager().beginTransaction();
			f.show(ft, "weatherCity");
		}
	}
}
