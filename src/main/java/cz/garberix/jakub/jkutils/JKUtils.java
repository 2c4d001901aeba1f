/*
 * Static helpers: three that show a Crouton text from a string resource in the info, confirm or
 * alert style, and a check that the active network is connected.
 */
package cz.garberix.jakub.jkutils;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

public class JKUtils {

	public static void croutonInfo(Activity a, int textId) {
		Crouton.showText(a, textId, Style.INFO);
	}

	public static void croutonSuccess(Activity a, int textId) {
		Crouton.showText(a, textId, Style.CONFIRM);
	}

	public static void croutonError(Activity a, int textId) {
		Crouton.showText(a, textId, Style.ALERT);
	}

	/**
	 * True when the active network is connected.
	 */
	public static boolean isOnline(Context c) {
		// getActiveNetworkInfo gives null when no network is active; that case reports offline.
		NetworkInfo info = ((ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
