/*
 * Inflates tab_layout without a parent, sets its label TextView to the given text and returns the
 * unattached view.
 */
package cz.garberix.jakub.clockq;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cz.garberix.jakub.clockqpro.R;

public class Tab {

    public static View getTab(Context c, String label) {
        View v = LayoutInflater.from(c).inflate(R.layout.tab_layout, null);
        ((TextView) v.findViewById(R.id.label)).setText(label);
        return v;
    }

}
