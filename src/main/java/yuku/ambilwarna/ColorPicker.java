/*
 * Builds a vertical layout in code with a swatch and hue, saturation and value SeekBars, all
 * editing one shared hsv array. Each bar move recomputes the colour, repaints the swatch and
 * reports the colour to the listener. getView returns the layout for the caller to place.
 */
package yuku.ambilwarna;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * Custom color picker built in code: a swatch and hue, saturation and value sliders.
 */
public class ColorPicker {

	private final OnColorSelectedListener listener;
	/**
	 * hsv[0] is hue in degrees, 0 to 360; hsv[1] and hsv[2] run from 0 to 1.
	 */
	private final float[] hsv = new float[3];
	private final LinearLayout view;
	private final View swatch;

	public ColorPicker(Context context, int color, OnColorSelectedListener listener) {
		this.listener = listener;
		Color.colorToHSV(color, hsv);

		view = new LinearLayout(context);
		view.setOrientation(LinearLayout.VERTICAL);
		// 8 dp in pixels; the swatch is six times this, 48 dp, tall.
		int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
		view.setPadding(pad, pad, pad, pad);

		swatch = new View(context);
		swatch.setBackgroundColor(color);
		view.addView(swatch, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, pad * 6));

		addBar(context, "Hue", 360, Math.round(hsv[0]), 0, 1f);
		// The divisor maps progress to HSV: saturation progress 50 becomes 0.5, while hue progress
		// is used directly as degrees.
		addBar(context, "Saturation", 100, Math.round(hsv[1] * 100), 1, 100f);
		addBar(context, "Value", 100, Math.round(hsv[2] * 100), 2, 100f);
	}

	private void addBar(Context context, String label, int max, int progress, final int index, final float divisor) {
		TextView text = new TextView(context);
		text.setText(label);
		view.addView(text);

		SeekBar bar = new SeekBar(context);
		bar.setMax(max);
		bar.setProgress(progress);
		// Attached after setProgress, so the initial value is not reported.
		bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onProgressChanged(SeekBar seekBar, int p, boolean fromUser) {
				// Only the moved component changes; the other two keep their last values.
				hsv[index] = p / divisor;
				int color = Color.HSVToColor(hsv);
				swatch.setBackgroundColor(color);
				listener.onColorSelected(color);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
		view.addView(bar);
	}

	public View getView() {
		return view;
	}
}
