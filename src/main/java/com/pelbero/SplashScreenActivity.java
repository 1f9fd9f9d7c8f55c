/*
 * Splash screen that first copies the bundled comics.sqlite asset into the app's data directory if
 * no copy exists yet. It then plays a 3-second animation that moves nothing and serves only as a
 * timer. When the animation ends, the info button appears and tapping anywhere opens
 * DashboardActivity. When the activity is started with a "CALLFROM" extra, onResume enables those
 * controls at once instead of waiting. A Flurry analytics session runs from onCreate until onStop.
 */
package com.pelbero;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.flurry.android.FlurryAgent;
import com.evlarix.android.social.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SplashScreenActivity extends Activity {
	String callFrm;
	private TranslateAnimation anim;
	RelativeLayout root;
	Utils utils;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		// The copy runs before the layout is wired up, and an IOException is only printed, so the
		// splash still shows when the copy fails.
		try {
			copyDataBase();
		} catch (IOException e) {
			e.printStackTrace();
		}
		utils = new Utils(getApplicationContext());
		root = (RelativeLayout) findViewById(R.id.spalshLay);
		final ImageView infoBut = (ImageView) findViewById(R.id.infoBut);
		// Hidden until the timer animation ends.
		infoBut.setVisibility(View.GONE);
		infoBut.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				utils.playTapSound();
				Intent infoIntent = new Intent(SplashScreenActivity.this,
						InfoActivity.class);
				startActivityForResult(infoIntent, 0);
			}
		});

		callFrm = getIntent().getStringExtra("CALLFROM");
		// Every from and to delta is 0, so the view stays in place and the animation acts purely
		// as a 3000 ms delay.
		anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		anim.setDuration(3000);
		root.startAnimation(anim);
		anim.setAnimationListener(new AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}

			// Before this point the root has no click listener, so tapping cannot leave the splash
			// until the 3 seconds are up.
			public void onAnimationEnd(Animation animation) {
				infoBut.setVisibility(View.VISIBLE);
				findViewById(R.id.progressBar).setVisibility(View.GONE);
				root.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						utils.playTapSound();
						Intent intent = new Intent(SplashScreenActivity.this,
								DashboardActivity.class);
						startActivityForResult(intent, 0);
						// Finishing removes the splash from the back stack, so pressing back in
						// the dashboard does not return here.
						finish();
					}
				});
			}
		});
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onResume also runs right after onCreate, so with the extra present the 50 ms animation
		// is started on root in place of the 3-second one, and the tap listener is set directly.
		if (callFrm != null) {
			findViewById(R.id.infoBut).setVisibility(View.VISIBLE);
			findViewById(R.id.progressBar).setVisibility(View.GONE);
			anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
					0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
			anim.setDuration(50);
			root.startAnimation(anim);
			anim.setAnimationListener(new AnimationListener() {
				public void onAnimationStart(Animation animation) {
				}

				public void onAnimationRepeat(Animation animation) {
				}

				public void onAnimationEnd(Animation animation) {
				}
			});
			root.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					utils.playTapSound();
					Intent intent = new Intent(SplashScreenActivity.this,
							DashboardActivity.class);
					startActivityForResult(intent, 0);
					finish();
				}
			});
			// Cleared so that later resumes, such as returning from InfoActivity, do not repeat
			// this setup.
			callFrm = null;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	/**
	 * Copies the database asset byte for byte into the package's data directory, and only when no
	 * file exists yet at the path that getDatabasePath gives for that name, so an existing copy is
	 * never overwritten.
	 */
	private void copyDataBase() throws IOException {

		Context myContext = getApplicationContext();
		String DB_NAME = "comics.sqlite";
		String DB_PATH = "/data/data/" + getApplication().getPackageName()
				+ "/";

		// Open your local db as the input stream
		InputStream myInput = myContext.getAssets().open(DB_NAME);

		String outFileName = DB_PATH + DB_NAME;

		// Copy only if the database file is not there yet
		File f = getDatabasePath(outFileName);
		if (!f.exists()) {
			OutputStream myOutput = new FileOutputStream(outFileName);
			// transfer bytes from the inputfile to the outputfile
			byte[] buffer = new byte[1024];
			int length;
			// read returns -1 at end of stream, which ends the loop; each pass writes only the
			// bytes actually read, for example 1024 for a full chunk and fewer for the last one.
			while ((length = myInput.read(buffer)) > 0) {
				myOutput.write(buffer, 0, length);
			}
			// Close the streams
			myOutput.flush();
			myOutput.close();
		}
		myInput.close();
	}
}
