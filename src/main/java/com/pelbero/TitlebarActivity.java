/*
 * Gives screens a shared title bar: onCreate installs the titlebar layout, and the overridden
 * setContentView then inflates a subclass's layout into the linBase container beneath it. A
 * subclass must call super.onCreate before its own setContentView, or linBase is still null. The
 * back button plays a tap sound and closes the screen, and the home button does the same after
 * starting DashboardActivity. progBar, progDialog and titleText are public so subclasses can drive
 * them.
 */
package com.pelbero;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evlarix.android.social.Utils;

public class TitlebarActivity extends Activity {
	private RelativeLayout linBase;
	private Utils utils;
	public ProgressBar progBar;
	public ProgressDialog progDialog;
	public TextView titleText;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Calls the parent version directly because the override below inflates into linBase,
        // which has not been looked up yet at this point.
        super.setContentView(R.layout.titlebar);
        
        utils = new Utils(getApplicationContext());
        
        progDialog = new ProgressDialog(this);
        progDialog.getWindow().setFeatureInt(Window.FEATURE_NO_TITLE, 0);
        progDialog.setMessage("Loading...");
        linBase = (RelativeLayout)findViewById(R.id.linBase);
        
        progBar = (ProgressBar)findViewById(R.id.progressBar);
        
        titleText = (TextView)findViewById(R.id.titleText);
     
         ImageView backBut = (ImageView)findViewById(R.id.backBut);
        backBut.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				utils.playTapSound();
				finish();
			}
		});
        
        
        
        ImageView homeBut = (ImageView)findViewById(R.id.homeBut);
        homeBut.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				utils.playTapSound();
				Intent intent = new Intent(getApplicationContext(), DashboardActivity.class);
				startActivity(intent);
				finish();
			}
		});
	}
  
	// Inflates the given layout into the content area below the title bar.
	@Override
	public void setContentView(int layoutResID) {
		LayoutInflater inflater = (LayoutInflater) getBaseContext()
        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The layout is attached as a child of linBase, so calling this more than once adds views
		// rather than replacing them.
		inflater.inflate(layoutResID, linBase);
	}
	
	void hideHomeBut() {
		ImageView homeBut = (ImageView)findViewById(R.id.homeBut);
		homeBut.setVisibility(View.GONE);
	}
}
