/*
 * Shows a downloaded feature as a two-page flip book and can share it as one composite image.
 * onCreate reads the three image paths and the serial number from the intent, sizes the panels
 * from the screen, and attaches a FlipViewController fed by MyBaseAdapter. The adapter reads the
 * Uri fields set in onCreate and puts the first image on one page and the other two on the second.
 * Share calls overlay, which stitches the three files into one PNG on external storage and returns
 * it for the send intent. onResume and onPause are forwarded to the flip view.
 */
package com.pelbero;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.pelbero.flip.DatabaseAccessor;
import com.pelbero.flip.FlipViewController;
import com.evlarix.android.social.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;

public class FeaturedDetails extends Activity {
	private FlipViewController flipView;
	int jokeNo;
	String packageName;
	LinearLayout.LayoutParams params1;
	LinearLayout.LayoutParams params2;
	private Utils utils;

	private ProgressDialog progDialog;
	
	Uri imageUri1;
	
	Uri imageUri2;
	
	Uri imageUri3;
	DatabaseAccessor da;
	int featureNo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		featureNo = intent.getIntExtra("serialNo", 1);
		String uriString1 = intent.getStringExtra("imageUri1");
		String uriString2 = intent.getStringExtra("imageUri2");
		String uriString3 = intent.getStringExtra("imageUri3");

		utils = new Utils(getApplicationContext());
		// The presence of the first path is taken to mean the download worked; when it is present,
		// the other two paths are parsed as given.
		if (uriString1 != null) {
			imageUri1 = Uri.parse(uriString1);
			imageUri2 = Uri.parse(uriString2);
			imageUri3 = Uri.parse(uriString3);
		}
		else{
			Toast.makeText(getApplicationContext(), "Error in downloading", Toast.LENGTH_SHORT).show();
			finish();
		}

		da = DatabaseAccessor.getInstance();
		progDialog = new ProgressDialog(this);
		progDialog.getWindow().setFeatureInt(Window.FEATURE_NO_TITLE, 0);
		progDialog.setMessage("Loading...");
		progDialog.setCancelable(false);

		packageName = getApplication().getPackageName();

		flipView = new FlipViewController(this);
		flipView.setBackgroundColor(getResources().getColor(
				R.color.greyBackground));

		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		int width = display.getWidth(); // deprecated

		// panel height for a 320px wide screen, smaller on wider aspect ratios
		int height = 205;
		float ratio = (float) display.getHeight() / display.getWidth();
		if (ratio < 1.6) {
			height = 195;
		}

		// Example: a 720×1280 portrait screen has a ratio of 1.78, keeps 205 and scales to
		// 205*720/320 = 461 px. A 1280×800 screen has a ratio of 0.625, takes 195 and scales to
		// 780 px. The multiplication happens before the division, so the result is truncated only
		// once.
		height = height * width / 320;

		// params2 sizes the image2 and dynamic panels on the odd page; params1 gives image1 twice
		// that height.
		params2 = new LinearLayout.LayoutParams(width, height);
		params1 = new LinearLayout.LayoutParams(width, height * 2);

		setContentView(R.layout.main);

		flipView.setAdapter(new MyBaseAdapter(getApplicationContext()));

		View ratingBar = findViewById(R.id.ratingBar);
		ratingBar.setVisibility(View.GONE);
		
		
		LinearLayout flipViewContainer = (LinearLayout) findViewById(R.id.flipViewContainer);
		flipViewContainer.addView(flipView);
		// jokeNo is not assigned in this class and stays 0, so the flip view opens on page 0, the
		// one with the first image.
		flipView.setSelection(jokeNo * 2);

		ImageView backBut = (ImageView) findViewById(R.id.backBut);
		backBut.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				utils.playTapSound();
				FeaturedDetails.this.finish();
			}
		});
		
		ImageView homeBut = (ImageView) findViewById(R.id.homeBut);
		homeBut.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				utils.playTapSound();
				// Home opens the dashboard and finishes this screen, so going back does not return
				// to it.
				Intent intent = new Intent(getApplicationContext(), DashboardActivity.class);
				startActivity(intent);
				FeaturedDetails.this.finish();
			}
		});

		ImageView shareJokeBut = (ImageView) findViewById(R.id.shareBut);
		shareJokeBut.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				utils.playTapSound();
				share();
			}
		});
		
		ImageView commentBut = (ImageView) findViewById(R.id.commentBut);
		commentBut.setVisibility(View.GONE);

	}
	
	void share(){
		// The composite file is written before the send intent is built, so the stream points at a
		// finished file; a failed write leaves none, and nothing is shared.
		File file = overlay();
		if (!file.exists())
			return;
		Uri uri = Uri.fromFile(file);

		Intent it = new Intent(Intent.ACTION_SEND);
		it.putExtra(Intent.EXTRA_SUBJECT, "Sab Ke Comics");
		String shareBody = "A message from SAB ke Comics. Enjoy SAB TV's - SAB Ke Comics on Smart phone and Tablets.";
		it.putExtra(Intent.EXTRA_TEXT, shareBody);

		it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		it.setType("image/*"); // Dataype image

		it.putExtra(Intent.EXTRA_STREAM, uri);
		startActivity(Intent.createChooser(it, "Share on"));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Forwarded so the flip view resumes and pauses together with the activity.
		flipView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		flipView.onPause();
	}

	public class MyBaseAdapter extends BaseAdapter {
		HashMap<String, View> viewMap = new HashMap<String, View>();

		@Override
		public int getCount() {
			// There are exactly two pages: page 0 holds imageUri1, and page 1 holds imageUri2 and
			// imageUri3.
			return 2;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		private LayoutInflater inflater;

		private MyBaseAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v;

			// Each built page is cached under its position as a string, so a page is inflated once
			// and the same view is returned afterwards, whatever convertView holds.
			if (viewMap.containsKey("" + position)) {
				v = viewMap.get("" + position);
			} else {
				ViewHolder holder;

				holder = new ViewHolder();

				v = inflater.inflate(R.layout.l1, parent, false);
				
				holder.image1 = (ImageView) v.findViewById(R.id.image1);
				// These layout params come from the activity fields, so onCreate has to set them
				// before it attaches the adapter, as it does.
				holder.image1.setLayoutParams(params1);
				holder.image2 = (ImageView) v.findViewById(R.id.image2);
				holder.image2.setLayoutParams(params2);
				holder.dynamic = (ImageView) v.findViewById(R.id.dynamic);
				holder.dynamic.setLayoutParams(params2);
				
				holder.firstImageLay = v.findViewById(R.id.firstImageLay);
				holder.dynamicLay = v.findViewById(R.id.dyanmicLay);
				v.setBackgroundColor(0xffeef2f5);
				v.setTag(holder);

				// even pages show the first image, odd pages the other two
				if(position % 2 == 0){
					holder.firstImageLay.setVisibility(View.VISIBLE);
					holder.dynamicLay.setVisibility(View.GONE);
					holder.image1.setImageURI(imageUri1);
				} else {
					holder.dynamicLay.setVisibility(View.VISIBLE);
					holder.firstImageLay.setVisibility(View.GONE);
					holder.image2.setImageURI(imageUri2);
					holder.dynamic.setImageURI(imageUri3);
				}
				viewMap.put("" + position, v);
			}
			return v;
		}
	}

	public static class ViewHolder {
		ImageView image1;
		ImageView image2;
		ImageView dynamic;

		View firstImageLay;
		View dynamicLay;
	}
	
	
	/**
	 * Decodes the three downloaded files and draws them onto one canvas twice as wide as the first
	 * image and as tall. For example, with image 1 at 300×400 and the others at 300×200, the
	 * canvas is 600×400: image 1 on the left, image 2 at (300, 0) and image 3 at (300, 200).
	 * Images 2 and 3 are placed by their own width and height, so the tiles line up only when they
	 * match image 1's width and half its height.
	 */
	public File overlay() {
		
		Bitmap bmp1 = BitmapFactory.decodeFile(imageUri1.getPath());
		Bitmap bmp2 = BitmapFactory.decodeFile(imageUri2.getPath());
		Bitmap bmp3 = BitmapFactory.decodeFile(imageUri3.getPath());
		Bitmap bmOverlay = Bitmap.createBitmap(bmp1.getWidth()*2, bmp1.getHeight(), bmp1.getConfig());
		Canvas canvas = new Canvas(bmOverlay);
		canvas.drawBitmap(bmp1, new Matrix(), null);
		canvas.drawBitmap(bmp2, bmp2.getWidth(), 0, null);
		canvas.drawBitmap(bmp3, bmp3.getWidth(), bmp3.getHeight(), null);
		// Each share overwrites this same file in the root of external storage.
		File file = new File(Environment.getExternalStorageDirectory(),"sabkcomics.png");
		try {
			OutputStream os = new FileOutputStream(file);
			// PNG is lossless, so the quality value 50 has no effect. A failed write leaves no file to share.
			if (!bmOverlay.compress(Bitmap.CompressFormat.PNG, 50, os))
				file.delete();
			os.close();
		} catch (IOException e) {
			e.printStackTrace();
			file.delete();
		}
		
		// All four bitmaps are recycled once the file is written; only the File is returned, so
		// share needs nothing more from them.
		bmp1.recycle();
		bmp2.recycle();
		bmp3.recycle();
		bmOverlay.recycle();

		return file;
	}
}
