/*
 * Provides an editor screen where the user drags, scales and rotates five clock elements (time,
 * date, AM/PM, weather, battery) in a rendered preview. The top tab host picks which element is
 * being edited, and tab changes load that element's stored scale and rotation into the working
 * fields and the two sliders. Slider changes and finger drags all end in refreshView, which writes
 * the working values into the static Settings fields for the current tab and re-renders the
 * preview via ClockQ.getNewBitmap. The confirm and cancel menu items only set the activity result
 * and finish; nothing in this class persists Settings.
 */
package cz.garberix.jakub.clockq;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TabHost;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import cz.garberix.jakub.clockq.widget.ClockQ;
import cz.garberix.jakub.clockqpro.R;
import cz.garberix.jakub.jkutils.JKUtils;

public class ClockEditor extends SherlockActivity {
	
	// Touch
    private static int NONE = 0;
    /**
     * NONE and DRAG are the only values mode takes; mode starts at 0, which equals NONE.
     */
    private static int DRAG = 1;
    
    // Background
    boolean whiteMode = false;
    
    // Touch
    private int mode;
 	/**
 	 * Pending drag delta in view pixels since the last handled touch event; refreshView applies it
 	 * once and zeroes it.
 	 */
 	private float translateX = 0;
 	private float translateY = 0;
 	/**
 	 * Last pointer position, used as the anchor for the next ACTION_MOVE delta.
 	 */
 	private float previousTranslateX = 0;
 	private float previousTranslateY = 0;
 		
 	// Scaling
 	private float scaleFactor = 1.0f;
 	/**
 	 * Rotation in degrees for the current element; the rotation slider stores it shifted by 180,
 	 * so rotation -90 is progress 90.
 	 */
 	private int rotFactor;
    
    // Views
    private ImageView cEditor;
    private TabHost cEdittingTabs;
    private TabHost cOperationTabs;
    private SeekBar cScaleSlider;
    private SeekBar cRotSlider;
    private RadioGroup cEditting;
    
    @Override public void onCreate(Bundle savedInstanceState) {
    	ClockQ.startEditorMode();
    	super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_clock_editor);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        JKUtils.croutonInfo(this, R.string.move_scale_clock_elements_as_you_wish);
        
        // Controls
        cEditor = (ImageView)findViewById(R.id.editor);
        cEditor.setImageBitmap( ClockQ.getNewBitmap(this) );
        
    	cEditor.setOnTouchListener( new MyTouchListener() );
		
		findViewById(R.id.cCorner).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				// whiteMode is read before it is flipped, so the first click gives a white editor
				// background and the corner_b icon, and the next click reverts both.
				cEditor.setBackgroundResource( whiteMode ?  android.R.color.transparent : android.R.color.white );
				((ImageView) v).setBackgroundResource( whiteMode ? R.drawable.corner : R.drawable.corner_b );
				whiteMode = !whiteMode;
			}
		});
		
		// Scaling
		cScaleSlider = ((SeekBar) findViewById(R.id.seekBar1));
		scaleFactor = Settings.TIME_SCALE;
		// The scale slider holds scale times 50, so scale 1.0 is progress 50; this happens before
		// the listener is attached, so it does not trigger refreshView.
		cScaleSlider.setProgress( (int)(scaleFactor * 50f) );
		cScaleSlider.setOnSeekBarChangeListener( new SeekBar.OnSeekBarChangeListener () {
			@Override public void onStopTrackingTouch(SeekBar seekBar) {}
			@Override public void onStartTrackingTouch(SeekBar seekBar) {}
			@Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			    // The round trip quantizes scale to steps of 0.02: a stored 1.23 becomes progress
			    // 61 and comes back as 1.22.
			    float newScale = progress/50f;
			    // Progress 0 would give scale 0, so scaleFactor keeps its last value, but
			    // refreshView still runs and re-renders.
			    if (newScale != 0)
			    	scaleFactor = newScale;
			    refreshView();
			}
		});
		
		// Rotate
		cRotSlider = ((SeekBar) findViewById(R.id.seekBar2));
		rotFactor = Settings.TIME_ROT;
		cRotSlider.setProgress( (int) (rotFactor + 180f) );
		cRotSlider.setOnSeekBarChangeListener( new SeekBar.OnSeekBarChangeListener () {
			@Override public void onStopTrackingTouch(SeekBar seekBar) {}
			@Override public void onStartTrackingTouch(SeekBar seekBar) {}
			@Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			    rotFactor = progress - 180;
			    refreshView();
			}
		});
		
		// Editting tabs
		cEdittingTabs = (TabHost) findViewById(R.id.cEdittingTabs);
		cEdittingTabs.setup();
		
		TabHost.TabSpec tab1 = cEdittingTabs.newTabSpec("time");
		tab1.setIndicator(Tab.getTab(this, getString(R.string.editor_time)));
		tab1.setContent(R.id.tab1);
		TabHost.TabSpec tab2 = cEdittingTabs.newTabSpec("date");
		tab2.setIndicator(Tab.getTab(this, getString(R.string.editor_date)));
		tab2.setContent(R.id.tab2);
		TabHost.TabSpec tab3 = cEdittingTabs.newTabSpec("ampm");
		tab3.setIndicator(Tab.getTab(this, getString(R.string.editor_ampm)));
		tab3.setContent(R.id.tab3);
		TabHost.TabSpec tab4 = cEdittingTabs.newTabSpec("weather");
		tab4.setIndicator(Tab.getTab(this, getString(R.string.editor_weather)));
		tab4.setContent(R.id.tab4);
		TabHost.TabSpec tab5 = cEdittingTabs.newTabSpec("battery");
		tab5.setIndicator(Tab.getTab(this, getString(R.string.editor_battery)));
		tab5.setContent(R.id.tab5);
		
	    cEdittingTabs.addTab(tab1);
	    cEdittingTabs.addTab(tab2);
	    cEdittingTabs.addTab(tab3);
	    cEdittingTabs.addTab(tab4);
	    cEdittingTabs.addTab(tab5);
	    
	    cEdittingTabs.setCurrentTab(0);
	    // Copies the newly selected element's stored scale and rotation into the working fields,
	    // then mirrors them into the sliders; an unknown tag leaves the previous element's values
	    // in place.
	    cEdittingTabs.setOnTabChangedListener( new TabHost.OnTabChangeListener() {
			@Override public void onTabChanged(String tabId) {
				if (tabId.equals("time")) {
					scaleFactor = Settings.TIME_SCALE;
					rotFactor = Settings.TIME_ROT;
				} else if (tabId.equals("date")) {
					scaleFactor = Settings.DATE_SCALE;
					rotFactor = Settings.DATE_ROT;
				} else if (tabId.equals("ampm")) {
					scaleFactor = Settings.AMPM_SCALE;
					rotFactor = Settings.AMPM_ROT;
				} else if (tabId.equals("weather")) {
					scaleFactor = Settings.WEATHER_SCALE;
					rotFactor = Settings.WEATHER_ROT;
				} else if (tabId.equals("battery")) {
					scaleFactor = Settings.BATTERY_SCALE;
					rotFactor = Settings.BATTERY_ROT;
				}
				
				// When the progress value actually changes, the slider listeners fire and call
				// refreshView, which writes these same values back for the new tab and re-renders;
				// an unchanged value fires nothing.
				cScaleSlider.setProgress( (int)(scaleFactor * 50f) );
				cRotSlider.setProgress( (int)(rotFactor + 180f) );
			}
	    });
	    
	    // Operation tabs
	    cOperationTabs = (TabHost) findViewById(R.id.cOperationTabs);
	    cOperationTabs.setup();
	    
	    TabHost.TabSpec rotateTab = cOperationTabs.newTabSpec("rotate");
	    rotateTab.setIndicator(getString(R.string.editor_rotate));
	    rotateTab.setContent(R.id.rotateTab);
	    TabHost.TabSpec scaleTab = cOperationTabs.newTabSpec("scale");
	    scaleTab.setIndicator(getString(R.string.editor_scale));
	    scaleTab.setContent(R.id.scaleTab);
	    
    	// Tab index comes from addTab order, not declaration order, so index 0 is "scale" even
    	// though rotateTab is created first.
    	cOperationTabs.addTab(scaleTab);
    	cOperationTabs.addTab(rotateTab);
    	
    	cOperationTabs.setCurrentTab(0);
    }
    /**
     * Called by both slider listeners and by the drag handler, so every edit goes through here and
     * changes the shared Settings statics immediately. The branch is chosen by the current tab
     * tag, so only the element being edited is changed.
     */
    public void refreshView() {
    	String curTab = cEdittingTabs.getCurrentTabTag();
		if (curTab.equals("time")) {
			Settings.TIME_SCALE = scaleFactor;
			Settings.TIME_ROT = rotFactor;
			// The (int) casts truncate toward zero, so a move of 0.7 px adds nothing to the
			// bounds, and sub-pixel movement is dropped on each event.
			Settings.TIME_BOUNDS.offset((int)translateX, (int)translateY);
		} else if (curTab.equals("date")) {
			Settings.DATE_SCALE = scaleFactor;
			Settings.DATE_ROT = rotFactor;
			Settings.DATE_BOUNDS.offset((int)translateX, (int)translateY);
		} else if (curTab.equals("ampm")) {
			Settings.AMPM_SCALE = scaleFactor;
			Settings.AMPM_ROT = rotFactor;
			Settings.AMPM_BOUNDS.offset((int)translateX, (int)translateY);
		} else if (curTab.equals("weather")) {
			Settings.WEATHER_SCALE = scaleFactor;
			Settings.WEATHER_ROT = rotFactor;
			Settings.WEATHER_BOUNDS.offset((int)translateX, (int)translateY);
		} else if (curTab.equals("battery")) {
			Settings.BATTERY_SCALE = scaleFactor;
			Settings.BATTERY_ROT = rotFactor;
			Settings.BATTERY_BOUNDS.offset((int)translateX, (int)translateY);
		}
    	
    	// Without this reset, a later slider-triggered refresh would shift the bounds again by the
    	// last drag delta.
    	translateX = 0;
		translateY = 0;
		
		cEditor.setImageBitmap( ClockQ.getNewBitmap(this) );
    }
    
    @Override public boolean onCreateOptionsMenu(Menu menu) {
    	getSupportMenuInflater().inflate(R.menu.context_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }
    @Override public boolean onOptionsItemSelected(MenuItem item) {
    	boolean handled = false;
    	
    	switch (item.getItemId()) {
    	case R.id.menu_confirm:
    		onActionConfirm();
    		handled = true;
    		break;
    	case R.id.menu_cancel:
    		onActionCancel();
    		handled = true;
    		break;
    	}
    	
        // Returns true for the two handled items and otherwise defers to the superclass.
        return handled || super.onOptionsItemSelected(item);
     }
    
    public void onActionConfirm() {
    	// Settings statics were already edited live by refreshView; this only reports the outcome
    	// to the caller.
    	setResult(RESULT_OK);
    	this.finish();
    }
    public void onActionCancel() {
    	setResult(RESULT_CANCELED);
    	this.finish();
    }
    
    class MyTouchListener implements View.OnTouchListener {
    	 public boolean onTouch(View v, MotionEvent event) {
    		 
      		// Masking removes the pointer index bits; secondary-pointer actions then match none of
      		// the cases, so only the first finger drags.
      		switch (event.getAction() & MotionEvent.ACTION_MASK) {
	            case MotionEvent.ACTION_DOWN:
	                // A repeated down event while already dragging does not move the anchor.
	                if (mode != DRAG) {
	                    previousTranslateX = event.getX();
	                    previousTranslateY = event.getY();
	                    mode = DRAG;
	                }
	                break;
	            case MotionEvent.ACTION_CANCEL:
	            case MotionEvent.ACTION_UP:
	                mode = NONE;
	                break;
	            case MotionEvent.ACTION_MOVE:
	                if (mode == DRAG) {
	                    // Example: previous (100, 50) and current (104, 47) give a delta of (4,
	                    // -3), which refreshView adds to the current element's bounds.
	                    translateX = event.getX() - previousTranslateX;
	                    translateY = event.getY() - previousTranslateY;
	                    previousTranslateX = event.getX();
	                    previousTranslateY = event.getY();
	                    
	                    refreshView();
	                }
	                break;
	        }
    		
    		// Consuming every event keeps the move and up events coming to this listener.
    		return true;
    	 }
     }
}
