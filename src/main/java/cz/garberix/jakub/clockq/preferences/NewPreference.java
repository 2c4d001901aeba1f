package cz.garberix.jakub.clockq.preferences;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cz.garberix.jakub.clockqpro.R;

public class NewPreference extends Preference {

    public NewPreference(Context context) {
        super(context);
    }

    public NewPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NewPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Wraps the normal preference row in a FrameLayout that it fills. The new_bg badge is overlaid
     * at its natural size on the right edge.
     */
    @Override
    public View getView(View convertView, ViewGroup parent) {
        // convertView is an earlier wrapper; the row is built anew as the platform did before API 26.
        View v = super.getView(null, parent);
        FrameLayout frame = new FrameLayout(getContext());
        frame.addView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        ImageView img = new ImageView(getContext());
        img.setImageResource(R.drawable.new_bg);
        frame.addView(img, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.RIGHT));
        return frame;
    }
}
