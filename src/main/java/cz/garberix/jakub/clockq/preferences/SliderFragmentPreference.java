/*
 * Opens the slider panel in place of a dialog when the preference is clicked, feeding it values
 * from XML. The constructors that take an AttributeSet keep the styled attributes, from which
 * getMax and getDefaultValue read android:max and android:defaultValue, each 0 when absent.
 * onClick needs its context to be SettingsApp and adds a SliderFragment built from the key, title,
 * summary and those two values.
 */
package cz.garberix.jakub.clockq.preferences;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;

import cz.garberix.jakub.clockq.SettingsApp;
import cz.garberix.jakub.clockqpro.R;

/**
 * Custom preference that uses SliderFragment as a drop-in. It must be hosted
 * by SettingsApp.
 */
public class SliderFragmentPreference extends Preference {
	public SliderFragmentPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.attr = context
				.obtainStyledAttributes(attrs, R.styleable.SliderFragmentPreference);
	}

	public SliderFragmentPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.attr = context
				.obtainStyledAttributes(attrs, R.styleable.SliderFragmentPreference);
	}

	public SliderFragmentPreference(Context context) {
		super(context);
	}

	private TypedArray attr;

	/**
	 * Get maximum from attributes
	 * 
	 * @return Maximum value
	 */
	public int getMax() {
		return this.attr.getInt(R.styleable.SliderFragmentPreference_android_max, 0);
	}

	public int getDefaultValue() {
		return this.attr.getInt(R.styleable.SliderFragmentPreference_android_defaultValue, 0);
	}

	@Override
	protected void onClick() {
		SettingsApp act = (SettingsApp) getContext();
		FragmentTransaction ft = act.getSupportFragmentManager().beginTransaction();
		ft.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
		// The tag is slider_ plus the key, such as slider_scale, and the back stack entry lets
		// Back remove the panel again.
		ft.add(R.id.cFragmentHolder,
				SliderFragment.getInstance(getKey(), getMax(), getTitle(), getSummary(),
						getDefaultValue()), "slider_" + getKey());
		ft.addToBackStack(null);
		ft.commit();
	}
}
