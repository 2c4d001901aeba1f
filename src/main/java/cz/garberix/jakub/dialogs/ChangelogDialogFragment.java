/*
 * Shows a dialog with the what's-new text. It inflates the changelog layout, fills its WebView
 * with the whatsnew_content string wrapped in a page with a transparent body and light text, and
 * wires a button that opens a store search. The dialog is titled with the app name and has an OK
 * button that dismisses it.
 */
package cz.garberix.jakub.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;

import com.actionbarsherlock.R;

public class ChangelogDialogFragment extends DialogFragment {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// R here is the ActionBarSherlock library's, so the style is its dialog theme. The app's
		// own resources are referenced by full package name below.
		setStyle(STYLE_NORMAL, R.style.Theme_Sherlock_Dialog);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		View textEntryView = LayoutInflater.from(getActivity()).inflate(cz.garberix.jakub.clockqpro.R.layout.changelog_fragment, null);
		
		WebView cChangelogContent = (WebView)textEntryView.findViewById(cz.garberix.jakub.clockqpro.R.id.cChangelogContent);
		// Together with the transparent CSS body, this lets the dialog background show behind the
		// HTML.
		cChangelogContent.setBackgroundColor(Color.TRANSPARENT);
		String s = "<html><head><style>body{background:transparent; color:#eee}</style></head><body>" + getString(cz.garberix.jakub.clockqpro.R.string.whatsnew_content) + "</body></html>";
		// whatsnew_content is inserted as raw HTML, so markup in the string resource renders; loaded
		// with a base URL, the '#' of the CSS colour is not read as the start of a URL fragment.
		cChangelogContent.loadDataWithBaseURL(null, s, "text/html", "UTF-8", null);
		
		textEntryView.findViewById(cz.garberix.jakub.clockqpro.R.id.cMoreApps).setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Uses a market: search URI for the publisher's apps, which needs an activity able
				// to handle that scheme.
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:Sample+Publisher")));
			}
		});
		
		return new AlertDialog.Builder(getActivity())
			.setTitle(cz.garberix.jakub.clockqpro.R.string.app_name)
			.setView(textEntryView)
			.setPositiveButton(cz.garberix.jakub.clockqpro.R.string.ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							// Closes the fragment-managed dialog.
							dismiss();
						}
					})
			.create();
	}
}
