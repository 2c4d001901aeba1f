package cz.garberix.jakub.clockq.preferences;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Checkbox preference whose view is wrapped in a FrameLayout
 */
public class PremiumPreference extends CheckBoxPreference {

	public PremiumPreference(Context context) {
		super(context);
	}

	public PremiumPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PremiumPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Every call returns a new FrameLayout holding the standard checkbox row, which is sized to
	 * fill it, so the list item's root is always a FrameLayout.
	 */
	@Override
	public View getView(View convertView, ViewGroup parent) {
		// convertView is an earlier wrapper; the row is built anew as the platform did before API 26.
		View v = super.getView(null, parent);
		FrameLayout l = new FrameLayout(getContext());
		l.addView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		return l;
	}
}
