/*
 * Shows a full-screen color chooser for the one preference key passed in its arguments. One tab
 * holds predefined swatches from color_values and the other a custom ColorPicker seeded from the
 * stored color. Every pick writes the matching static color in Settings and redraws the preview of
 * the fragment tagged "prefs", so a change is visible before it is stored. Confirm persists that
 * color as a hex string and removes the fragment. Cancel, which also runs on every detach, calls
 * SettingsFragment's listener so Settings reload from storage, discarding an unsaved pick.
 */
package cz.garberix.jakub.clockq.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import cz.garberix.jakub.clockq.Settings;
import cz.garberix.jakub.clockq.SettingsFragment;
import cz.garberix.jakub.clockqpro.R;

import yuku.ambilwarna.ColorPicker;
import yuku.ambilwarna.OnColorSelectedListener;

public class ColorsFragment extends SherlockFragment implements OnColorSelectedListener {

    private TextView cText;
    private TabHost mTabHost;
    /**
     * Custom picker in the second tab; it reports picks back through onColorSelected.
     */
    private ColorPicker colorPicker;
    private Button cOk;
    private Button cCancel;

    /**
     * Only key, text, default value and entry values are stored; text is converted with
     * toString(), so it must not be null.
     */
    public static ColorsFragment getInstance(String key, CharSequence text, CharSequence subtext,
            String defaultValue, CharSequence[] entryVals) {
        ColorsFragment f = new ColorsFragment();
        Bundle args = new Bundle();
        args.putString("key", key);
        args.putCharSequenceArray("entryVals", entryVals);
        args.putString("text", text.toString());
        args.putString("defaultValue", defaultValue);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        cText = (TextView) getSherlockActivity().findViewById(R.id.cText);
        cText.setText(getArguments().getString("text"));
        mTabHost = (TabHost) getActivity().findViewById(android.R.id.tabhost);
        // setup() is required before tabs are added when the TabHost is found by id rather than
        // owned by a TabActivity.
        mTabHost.setup();

        TabHost.TabSpec tab = mTabHost.newTabSpec("tab1");
        tab.setIndicator(getString(R.string.clock_predefinedcolor));
        tab.setContent(R.id.tab1);

        TabHost.TabSpec tab2 = mTabHost.newTabSpec("tab2");
        tab2.setIndicator(getString(R.string.clock_colorcustom));
        tab2.setContent(R.id.tab2);

        GridView grid = (GridView) getActivity().findViewById(R.id.grid);
        grid.setAdapter(new ColorGridAdapter(getSherlockActivity(), R.layout.color_cell,
                getResources().getStringArray(R.array.color_values)));
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the same array the adapter shows, so the clicked swatch's
                // string is parsed into the color.
                onColorSelected(Color.parseColor(getResources().getStringArray(R.array.color_values)[position]));
            }
        });

        LinearLayout customTab = (LinearLayout) getSherlockActivity().findViewById(R.id.tab2);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Falls back to white when nothing is stored; the stored string must parse with
        // Color.parseColor or an IllegalArgumentException is thrown.
        String color = prefs.getString(getArguments().getString("key"), "#ffffff");
        colorPicker = new ColorPicker(getActivity(), Color.parseColor(color), this);
        customTab.addView(colorPicker.getView(), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        // Tabs are added after tab2's content has received the picker view; the swatch tab is
        // shown first.
        mTabHost.addTab(tab);
        mTabHost.addTab(tab2);
        mTabHost.setCurrentTab(0);

        // Needed so onCreateOptionsMenu adds the confirm and cancel items.
        setHasOptionsMenu(true);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.colors_fragment, null);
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
    public void onColorSelected(int color) {
        // Changes only the in-memory Settings field for the key; a key outside these six changes
        // nothing, but the preview is still redrawn. If no fragment is tagged "prefs", the call
        // below throws NullPointerException.
        if (getArguments().getString("key").equals("color")) {
            Settings.COLOR = color;
        } else if (getArguments().getString("key").equals("dateColor")) {
            Settings.DATE_COLOR = color;
        } else if (getArguments().getString("key").equals("ampmColor")) {
            Settings.AMPM_COLOR = color;
        } else if (getArguments().getString("key").equals("weatherColor")) {
            Settings.WEATHER_COLOR = color;
        } else if (getArguments().getString("key").equals("batteryColor")) {
            Settings.BATTERY_COLOR = color;
        } else if (getArguments().getString("key").equals("shadowColor")) {
            Settings.SHADOW_COLOR = color;
        }

        ((SettingsFragment) getFragmentManager().findFragmentByTag("prefs")).updatePreview();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.context_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.menu_cancel:
                onActionCancel();
                break;
            case R.id.menu_confirm:
                onActionConfirm();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    public void onActionConfirm() {
        SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(getSherlockActivity()).edit();
        if (getArguments().getString("key").equals("color")) {
            // Stored as "#" plus Integer.toHexString of the ARGB int, so opaque red 0xFFFF0000
            // becomes "#ffff0000", which parseColor reads back.
            e.putString("color", "#" + Integer.toHexString(Settings.COLOR));
        } else if (getArguments().getString("key").equals("dateColor")) {
            e.putString("dateColor", "#" + Integer.toHexString(Settings.DATE_COLOR));
        } else if (getArguments().getString("key").equals("ampmColor")) {
            e.putString("ampmColor", "#" + Integer.toHexString(Settings.AMPM_COLOR));
        } else if (getArguments().getString("key").equals("weatherColor")) {
            e.putString("weatherColor", "#" + Integer.toHexString(Settings.WEATHER_COLOR));
        } else if (getArguments().getString("key").equals("batteryColor")) {
            e.putString("batteryColor", "#" + Integer.toHexString(Settings.BATTERY_COLOR));
        } else if (getArguments().getString("key").equals("shadowColor")) {
            e.putString("shadowColor", "#" + Integer.toHexString(Settings.SHADOW_COLOR));
        }
        // When the value changed, the commit notifies SettingsFragment's listener, so Settings
        // reload from what was just stored before the fragment is removed.
        e.commit();
        getFragmentManager().beginTransaction().remove(this).commit();
    }

    public void onActionCancel() {
        try {
            ((SettingsFragment) getFragmentManager().findFragmentByTag("prefs")).onSharedPreferenceChanged(PreferenceManager
                    .getDefaultSharedPreferences(getActivity()), "test");
            getFragmentManager().beginTransaction().remove(this).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDetach() {
        // Runs the cancel path on every detach, confirmed or not; after a confirm the reload reads
        // the color just stored, so the pick survives.
        onActionCancel();
        super.onDetach();
    }

    /**
     * Each item is a color string from color_values, drawn as the background of the cell's
     * colorImage.
     */
    private class ColorGridAdapter extends ArrayAdapter<String> {

        public ColorGridAdapter(Context context, int textViewResourceId, String[] objects) {
            super(context, textViewResourceId, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Reuses a recycled cell and inflates color_cell only when none is given.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.color_cell, null);
            }
            ImageView color = (ImageView) convertView.findViewById(R.id.colorImage);
            color.setBackgroundColor(Color.parseColor(getItem(position)));

            return convertView;
        }
    }

}
