/*
 * A preference row whose click slides a ColorsFragment for this key into cFragmentHolder of the
 * SettingsApp activity. The transaction goes on the back stack, so Back removes the fragment.
 */
package cz.garberix.jakub.clockq.preferences;

import android.content.Context;
import android.preference.Preference;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;

import cz.garberix.jakub.clockq.SettingsApp;
import cz.garberix.jakub.clockqpro.R;

public class ColorsFragmentPreference extends Preference {

    public ColorsFragmentPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ColorsFragmentPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ColorsFragmentPreference(Context context) {
        super(context);
    }

    /**
     * The stored color string, or "#000000" if none exists.
     */
    public String getDefaultValue() {
        return getSharedPreferences().getString(getKey(), "#000000");
    }

    @Override
    protected void onClick() {
        // The preference must live in a SettingsApp; otherwise this cast throws
        // ClassCastException.
        SettingsApp act = (SettingsApp) getContext();
        FragmentTransaction ft = act.getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        // The fragment is tagged "fonts_" plus the key, for example "fonts_dateColor".
        ft.add(R.id.cFragmentHolder,
                ColorsFragment.getInstance(getKey(), getTitle(), getSummary(), getDefaultValue(), getContext().getResources()
                        .getStringArray(R.array.color_values)), "fonts_" + getKey());
        ft.addToBackStack(null);
        ft.commit();
    }

}
