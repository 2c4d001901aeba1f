/*
 * Hosts the preferences UI and its menu. onCreate places a SettingsFragment in the holder view
 * under the tag "prefs", reusing one the fragment manager already has. The menu either resets all
 * settings and restarts this activity, or shows the changelog dialog; showPremium shows a premium
 * dialog on a later pass of the message loop.
 */
package cz.garberix.jakub.clockq;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceScreen;
import android.support.v4.app.FragmentTransaction;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import cz.garberix.jakub.clockqpro.R;
import cz.garberix.jakub.dialogs.ChangelogDialogFragment;
import cz.garberix.jakub.dialogs.PremiumDialogFragment;

public class SettingsApp extends 
			SherlockFragmentActivity
			implements PreferenceListFragment.OnPreferenceAttachedListener
{
	

	private SettingsFragment f;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
	    setContentView(R.layout.preferences);

	    getSupportActionBar().setDisplayShowHomeEnabled(false);
	    
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        
        // After recreation the fragment manager can already hold the fragment under "prefs", so
        // reusing it avoids a second instance.
        f = (SettingsFragment) getSupportFragmentManager().findFragmentByTag("prefs");
        if (f != null) {
        	ft.show(f);
        } else {
        	f = new SettingsFragment();
        	ft.add(R.id.cFragmentHolder, f, "prefs").commit();
        }
	}
	
    @Override public boolean onCreateOptionsMenu(Menu menu) {
    	getSupportMenuInflater().inflate(R.menu.menu, menu);
        return super.onCreateOptionsMenu(menu);
    }
	@Override public boolean onOptionsItemSelected(MenuItem item) {
    	switch (item.getItemId()) {
	        case R.id.menu_clear:
	        	// After clearing, the activity restarts with its own intent so the preference
	        	// screen is rebuilt from the emptied storage.
	        	Settings.clear(this);
	        	
				Intent intent = getIntent();
				finish();
				startActivity(intent);
	        	
	        	break;
	        case R.id.menu_about:
	        	showChangelog();
	        	break;
        }
        // Every item is also passed to the superclass, even when handled here.
        return super.onOptionsItemSelected(item);
     }
	@Override public void onPreferenceAttached(PreferenceScreen root, int xmlId) {
		
	}
	
    public void showChangelog() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        new ChangelogDialogFragment().show(ft, "dialog");
    }
    public void showPremium() {
    	// Posting runs the transaction after the current message finishes, on the looper of the
    	// thread that creates the Handler.
    	new Handler().post(new Runnable() {
			@Override public void run() {
				FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		        new PremiumDialogFragment().show(ft, "dialog");
			}
    	});
    }

}
