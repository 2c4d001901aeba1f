/*
 * Hosts the app's preference screen and keeps a live image preview of the clock in step with the
 * stored settings. onActivityCreated seeds the 24-hour flag, loads the preference XML and calls
 * init. init shows the changelog after an upgrade, starts analytics, loads Settings, redraws the
 * widget, requests a weather update and wires the click handlers. As the registered preference
 * listener, the fragment reloads Settings and redraws the widget and preview on each change, and
 * skipResponseToPreferenceChange mutes that while the editor's result is saved. The preview
 * ImageView is shared state redrawn by updatePreview, the weather callbacks and ColorsFragment;
 * onStop and onResume keep the list's scroll position.
 */
package cz.garberix.jakub.clockq;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import cz.garberix.jakub.clockq.widget.ClockQ;
import cz.garberix.jakub.clockqpro.R;
import cz.garberix.jakub.dialogs.RateDialog;
import cz.garberix.jakub.jkutils.JKUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SettingsFragment extends PreferenceListFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Analytics session opened in init, then dispatched and stopped in onDestroy, where a null
     * tracker would only hit that method's catch.
     */
    private GoogleAnalyticsTracker tracker;
    /**
     * First visible list row saved in onStop; it is 0 until the first stop, so the first resume
     * selects the top row.
     */
    private int mListPos;
    /**
     * True only while onActivityResult saves the editor's edits, so preference callbacks fired by
     * that save don't reload Settings mid-save.
     */
    private boolean skipResponseToPreferenceChange = false;
    /**
     * Clock preview image, assigned in init; before that, updatePreview's null access is caught
     * and swallowed.
     */
    private ImageView preview;

    @SuppressLint("NewApi")
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // set format for date / time if first run
        if (!prefs.contains("2412")) {
            boolean is24h = DateFormat.is24HourFormat(getActivity());
            prefs.edit().putBoolean("2412", is24h).commit();
        }

        ListView list = (ListView) getActivity().findViewById(android.R.id.list);
        list.setScrollingCacheEnabled(false);
        // The preference XML must be added before init, because init looks up preferences by key
        // with findPreference.
        addPreferencesFromResource(R.xml.settings);
        init();
    }

    @SuppressLint("NewApi")
    private void init() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getSherlockActivity());
        getSherlockActivity().setSupportProgressBarIndeterminate(true);
        getSherlockActivity().setSupportProgressBarIndeterminateVisibility(true);

        // Stays 0 if the package lookup fails; since lastVersion defaults to -1, a first run still
        // shows the changelog. With versionCode 15 and nothing stored, 15 > -1 shows it and stores
        // 15, and the next launch sees 15 > 15 as false.
        int currentVersion = 0;
        try {
            currentVersion = getSherlockActivity().getPackageManager().getPackageInfo(
                    getSherlockActivity().getPackageName(), PackageManager.GET_CONFIGURATIONS).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }
        int lastVersion = prefs.getInt("lastVersion", -1);
        if (currentVersion > lastVersion) {
            showChangelogDialog();
            SharedPreferences.Editor e = prefs.edit().putInt("lastVersion", currentVersion);
            // apply() exists from API 9 and writes asynchronously; older devices fall back to the
            // synchronous commit().
            if (Build.VERSION.SDK_INT >= 9) {
                e.apply();
            } else {
                e.commit();
            }

        }

        tracker = GoogleAnalyticsTracker.getInstance();
        tracker.startNewSession("UA-XXXXXXXX-X", getSherlockActivity());
        // The page name carries the version code, so version 15 gives /SettingsApp_15_pro.
        tracker.trackPageView("/SettingsApp_" + currentVersion + "_" + "pro");
        tracker.dispatch();

        // Settings are loaded before the widget and the preview are drawn from them.
        Settings.load(getSherlockActivity());
        ClockQ.updateWidget(getSherlockActivity());
        // The listener redraws the preview once the weather has loaded, in addition to the redraw
        // at the end of init.
        ClockQ.updateWeather(getActivity(), new ClockQ.WeatherLoadedListener() {
            @Override
            public void onWeatherLoaded() {
                updatePreview();
            }
        });
        preview = ((ImageView) getSherlockActivity().findViewById(R.id.previewImage));
        preview.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Request code 1; onActivityResult does not check it and handles every result the
                // same way.
                startActivityForResult(new Intent(getSherlockActivity(), ClockEditor.class), 1);
            }
        });

        getActivity().findViewById(R.id.cCorner).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // whiteMode is read before it flips: from false the preview gets a white
                // background and the corner_b icon, then the flag becomes true, and the next click
                // restores transparent and corner.
                preview.setBackgroundResource(whiteMode ? android.R.color.transparent : android.R.color.white);
                ((ImageView) v).setImageResource(whiteMode ? R.drawable.corner : R.drawable.corner_b);
                whiteMode = !whiteMode;

            }
        });

        // From here on every preference edit reaches onSharedPreferenceChanged until onDestroy
        // unregisters it.
        prefs.registerOnSharedPreferenceChangeListener(this);

        Preference donate = findPreference("donate");
        Preference about = findPreference("about");
        // Appends the premium string to the summary that came from the XML.
        about.setSummary(about.getSummary() + " " + getString(R.string.premium));
        donate.setTitle(getString(R.string.rate));
        donate.setSummary(getString(R.string.rate_description));
        donate.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=com.example.clockqpro")));
                return true;
            }
        });

        Preference clockqa = findPreference("clockqa");
        clockqa.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=com.example.clockqa")));
                return true;
            }
        });

        Preference designEditor = findPreference("designEditor");
        designEditor.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Same editor and request code as a click on the preview image.
                startActivityForResult(new Intent(getSherlockActivity(), ClockEditor.class), 1);
                return true;
            }
        });

        ListPreference dateFormat = (ListPreference) findPreference("dateformat");
        // Each entry value is a SimpleDateFormat pattern; the visible entries become the current
        // moment formatted with it, so the list shows examples rather than patterns. Every value
        // must be a valid pattern or the constructor throws IllegalArgumentException.
        CharSequence[] vals = new CharSequence[dateFormat.getEntryValues().length];
        Date timeStamp = new Date();

        for (int i = 0; i < vals.length; i++) {
            vals[i] = new SimpleDateFormat(dateFormat.getEntryValues()[i].toString()).format(timeStamp);
        }

        dateFormat.setEntries(vals);

        RateDialog.appLaunched(getSherlockActivity());

        updateLocationString();

        // Draws the preview right away from the freshly loaded Settings.
        updatePreview();
        getSherlockActivity().setProgressBarIndeterminateVisibility(false);

    }

    private void loadAdvertisment() {
        // Create the adView
        AdView adView = new AdView(getSherlockActivity(), AdSize.SMART_BANNER, "YOUR_AD_PUBLISHER_ID");
        LinearLayout layout = (LinearLayout) getSherlockActivity().findViewById(R.id.mainLayout);
        layout.addView(adView);
        AdRequest adRequest = new AdRequest();
        adRequest.addTestDevice(AdRequest.TEST_EMULATOR);
        for (String dev : Config.TEST_DEVICES) {
            adRequest.addTestDevice(dev);
        }
        adView.loadAd(adRequest);
    }

    private void showChangelogDialog() {
        ((SettingsApp) getSherlockActivity()).showChangelog();
    }

    private void showPremiumDialog() {
        ((SettingsApp) getSherlockActivity()).showPremium();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // On RESULT_OK the editor's changes are saved with the listener muted and a confirmation
        // is shown; any other result, including Back, reloads Settings instead.
        if (resultCode == Activity.RESULT_OK) {
            skipResponseToPreferenceChange = true;
            Settings.saveEdits(getActivity());
            skipResponseToPreferenceChange = false;
            JKUtils.croutonSuccess(getActivity(), R.string.changes_saved);
        } else {
            Settings.load(getActivity());
        }
        // Both paths end by redrawing the preview and the widget from the current Settings.
        updatePreview();
        ClockQ.updateWidget(getSherlockActivity());
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void updateLocationString() {

        Preference weatherLocation = findPreference("weatherLocation");
        // Shows Settings.WEATHER_LOCATION_NAME, so it is refreshed after any weather key changes.
        weatherLocation.setSummary(Settings.WEATHER_LOCATION_NAME);
    }

    /**
     * Whether the preview currently has the white background; toggled by the corner button.
     */
    private boolean whiteMode = false;

    public void updatePreview() {
        try {
            // Clearing the old drawable's callback detaches it from the view before the new bitmap
            // replaces it; this fails silently while the preview or its drawable is still null.
            preview.getDrawable().setCallback(null);
        } catch (Exception e) {
        }
        try {
            // ClockQ.getNewBitmap renders the clock from the current Settings; any failure is
            // printed and the old image stays.
            preview.setImageBitmap(ClockQ.getNewBitmap(getSherlockActivity()));
            Log.d("clockq", "Clock preview updated");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Any key reloads Settings and redraws the widget and preview. Only the four weather keys also
     * refetch the weather and refresh the location summary, and so does a null key, which the host
     * sends when the whole file is cleared.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

        if (!skipResponseToPreferenceChange) {
            Settings.load(getSherlockActivity());
            if (key == null || key.equals("weatherEnabled") || key.equals("weatherLocation") || key.equals("weatherUnit")
                    || key.equals("weatherUpdateRate")) {

                ClockQ.updateWeather(getSherlockActivity(), new ClockQ.WeatherLoadedListener() {
                    @Override
                    public void onWeatherLoaded() {
                        updatePreview();
                    }
                });
                updateLocationString();
            }
            ClockQ.updateWidget(getSherlockActivity());
            updatePreview();

        }
    }

    @Override
    public void onDestroy() {
        try {
            // Guards against a preview that was never assigned or holds no drawable.
            if ((preview != null) && (preview.getDrawable() != null)) {
                preview.getDrawable().setCallback(null);
            }
            // Unregistering stops callbacks to the destroyed fragment. Everything sits in one try,
            // so a failure skips the steps after it, but super.onDestroy still runs.
            PreferenceManager.getDefaultSharedPreferences(getSherlockActivity()).unregisterOnSharedPreferenceChangeListener(
                    this);
            // Sends pending hits before the session ends.
            tracker.dispatch();
            tracker.stopSession();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * Stores the list's first visible row, which onResume() reapplies.
     */
    @Override
    public void onStop() {
        ListView list = (ListView) getSherlockActivity().findViewById(android.R.id.list);
        mListPos = list.getFirstVisiblePosition();
        super.onStop();
    }

    @Override
    public void onResume() {
        ListView list = (ListView) getSherlockActivity().findViewById(android.R.id.list);
        list.setSelection(mListPos);
        super.onResume();
    }

}
