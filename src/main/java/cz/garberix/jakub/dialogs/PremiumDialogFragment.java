/*
 * Shows an untitled dialog built from the premium layout, offering to buy the pro version. The buy
 * button opens the store details page for the pro package, and Cancel dismisses the dialog. Style
 * and theme are set in onCreate before the dialog is built in onCreateDialog, as DialogFragment
 * expects.
 */
package cz.garberix.jakub.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;

import com.actionbarsherlock.R;

public class PremiumDialogFragment extends DialogFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The theme comes from the ActionBarSherlock library's R, while layouts and strings come
		// from the app's R, named in full.
		setStyle(STYLE_NO_TITLE, R.style.Theme_Sherlock_Dialog);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		View textEntryView = LayoutInflater.from(getActivity()).inflate(cz.garberix.jakub.clockqpro.R.layout.premium_fragment, null);
		return new AlertDialog.Builder(getActivity())
       				.setView(textEntryView)
                    .setPositiveButton(cz.garberix.jakub.clockqpro.R.string.buy_pro_version,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                        			// AlertDialog buttons dismiss the dialog by default, so no
                        			// explicit dismiss is needed here.
                        			getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=cz.garberix.jakub.clockqpro")));
                                }
                            }
                    )
                    .setNegativeButton("Cancel",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dismiss();
                                }
                            }
                    )
                    .create();
	}
}
