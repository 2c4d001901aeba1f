/*
 * Offers a list of launch targets. The first entry is alarm settings, valued by the marker
 * "%%ALARM%%", followed by every installed application in label order, valued by package name.
 * setup builds both arrays at construction, and getInstalledApplication supplies the sorted
 * application list.
 */
package cz.garberix.jakub.clockq.preferences;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.preference.ListPreference;
import android.util.AttributeSet;

import cz.garberix.jakub.clockqpro.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ApplicationPreference extends ListPreference {

    public ApplicationPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(context);
    }

    public ApplicationPreference(Context context) {
        super(context);
        setup(context);
    }

    /**
     * Returns the stored value, or "#000000" when none exists.
     */
    public String getDefaultValue() {
        return getSharedPreferences().getString(getKey(), "#000000");
    }

    void setup(final Context context) {
        ArrayList<String> entryValues = new ArrayList<String>();
        ArrayList<String> entries = new ArrayList<String>();
        entryValues.add("%%ALARM%%");
        entries.add(context.getString(R.string.alarm_settings));
        for (ApplicationInfo app : getInstalledApplication(context)) {
            String label = app.loadLabel(context.getPackageManager()).toString();
            // Skips a package that is already listed, so each package name appears once;
            // contains() scans the whole list each time.
            if (label != null && app.packageName != null && (!entryValues.contains(app.packageName))) {
                entries.add(label);
                entryValues.add(app.packageName);
            }
        }

        // entries and entryValues grow together, so index i in each refers to the same app.
        String[] aEntries = new String[entries.size()];
        String[] aEntryValues = new String[entries.size()];
        entries.toArray(aEntries);
        entryValues.toArray(aEntryValues);

        setEntryValues(aEntryValues);
        setEntries(aEntries);

    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        super.onPrepareDialogBuilder(builder);

    }

    public static List<ApplicationInfo> getInstalledApplication(final Context c) {

        List<ApplicationInfo> apps = c.getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);
        // Sorts the returned list in place by label with String.compareTo, which is
        // case-sensitive, so "Zoo" sorts before "alarm"; labels are loaded anew on each
        // comparison.
        Collections.sort(apps, new Comparator<ApplicationInfo>() {

            @Override
            public int compare(ApplicationInfo lhs, ApplicationInfo rhs) {
                return lhs.loadLabel(c.getPackageManager()).toString()
                        .compareTo(rhs.loadLabel(c.getPackageManager()).toString());
            }
        });
        return apps;
    }
}
