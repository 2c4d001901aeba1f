/*
 * Callback that receives the chosen colour as an int.
 */
package yuku.ambilwarna;

public interface OnColorSelectedListener {
	void onColorSelected(int color);
}
