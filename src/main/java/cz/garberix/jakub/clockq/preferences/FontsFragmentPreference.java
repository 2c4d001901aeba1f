/*
 * A list preference that opens a FontsFragment in cFragmentHolder instead of the usual list
 * dialog, handing it the key, title, summary, stored font and entry values.
 */
package cz.garberix.jakub.clockq.preferences;

import android.content.Context;
import android.preference.ListPreference;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;

import cz.garberix.jakub.clockq.SettingsApp;
import cz.garberix.jakub.clockqpro.R;

public class FontsFragmentPreference extends ListPreference {

    public FontsFragmentPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(context, attrs);
    }

    public FontsFragmentPreference(Context context) {
        super(context);
    }

    void setup(final Context context, final AttributeSet attrs) {

    }

    /**
     * The stored font file name, falling back to "Roboto.ttf".
     */
    public String getDefaultValue() {
        return getSharedPreferences().getString(getKey(), "Roboto.ttf");
    }

    /**
     * Overrides ListPreference's click so no dialog opens; the context must be a SettingsApp, and
     * the transaction goes on the back stack so Back removes the fragment.
     */
    @Override
    protected void onClick() {

        SettingsApp act = (SettingsApp) getContext();
        FragmentTransaction ft = act.getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        ft.add(R.id.cFragmentHolder,
                FontsFragment.getInstance(getKey(), getTitle(), getSummary(), getDefaultValue(), getEntryValues()), "fonts_"
                        + getKey());
        ft.addToBackStack(null);
        ft.commit();

    }

}
