/*
 * appLaunched counts launches in the "ratedialog" preferences and records the first launch time.
 * It prompts on each launch once both thresholds from Config are met. "Rate" and "Never" set
 * dontShowAgain, which ends all later counting. "Later" resets only the count, so the day
 * threshold, already met, is not checked again. Dismissing the dialog without a button changes
 * nothing, so it appears again on the next launch.
 */
package cz.garberix.jakub.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import cz.garberix.jakub.clockq.Config;
import cz.garberix.jakub.clockqpro.R;

/**
 * Asks for a rating once the app has been launched often enough over enough days. The counts live
 * in their own SharedPreferences.
 */
public class RateDialog {

	private static final String PREFS = "ratedialog";

	public static void appLaunched(Context c) {
		SharedPreferences prefs = c.getSharedPreferences(PREFS, 0);
		if (prefs.getBoolean("dontShowAgain", false)) {
			return;
		}
		// The count is stored before the check, so the launch that shows the prompt is itself
		// counted.
		long launches = prefs.getLong("launchCount", 0) + 1;
		long firstLaunch = prefs.getLong("firstLaunch", 0);
		// Zero means no first launch has been recorded yet.
		if (firstLaunch == 0) {
			firstLaunch = System.currentTimeMillis();
		}
		prefs.edit().putLong("launchCount", launches).putLong("firstLaunch", firstLaunch).commit();

		if (launches >= Config.LAUNCHES_UNTIL_RATE_PROMPT
				&& System.currentTimeMillis() >= firstLaunch + Config.DAYS_UNTIL_RATE_PROMPT * 24L * 60 * 60 * 1000) {
			showRateDialog(c, prefs);
		}
	}

	static void showRateDialog(final Context c, final SharedPreferences prefs) {
		new AlertDialog.Builder(c)
			.setTitle(R.string.rate)
			.setMessage(R.string.rate_description)
			.setPositiveButton(R.string.rate, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					prefs.edit().putBoolean("dontShowAgain", true).commit();
					c.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + c.getPackageName())));
				}
			})
			.setNeutralButton("Later", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// The count starts over, so the prompt comes back after as many launches.
					prefs.edit().putLong("launchCount", 0).commit();
				}
			})
			.setNegativeButton("Never", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					prefs.edit().putBoolean("dontShowAgain", true).commit();
				}
			})
			.show();
	}
}
