package com.pelbero;

import android.app.Activity;
import android.os.Bundle;

/**
 * Shows the app's information page, opened from the splash screen's info button.
 */
public class InfoActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info);
	}
}
