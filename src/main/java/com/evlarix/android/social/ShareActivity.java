/*
 * Shares a pair of comic pages, chosen by index and imagePrefix, through a chooser, Facebook or
 * e-mail. Tapping the share button checks the network and runs CombineBitmapTask. That task builds
 * a composite PNG on external storage in the background and passes it to share if the file exists.
 * The Facebook path authorizes first, and onComplete then starts two PostFBTask uploads, one per
 * page. For any non-negative index, the page arithmetic in onComplete, send_email and overlay
 * picks the same odd/even pair.
 */
package com.evlarix.android.social;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.pelbero.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;

public class ShareActivity extends Activity implements Facebook.DialogListener {

	/**
	 * title is the message posted with each Facebook photo. index and imagePrefix name the raw
	 * resources of the page pair, built as imagePrefix followed by a page number.
	 */
	public String name,description,imagePrefix, url,shareUrl,title="Sab Ke Comics";
	Facebook facebook = new Facebook("YOUR_FACEBOOK_APP_ID");
	public int index;
	public Utils utils;
	RelativeLayout linBase;
	public Button sharebut;
	String imagePath;
	HashMap<String, String> data=new HashMap<String, String>();
	
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Calls the superclass directly because the override below inflates into linBase, which is
		// still null at this point.
		super.setContentView(R.layout.share_button);
		// Created here, but only CombineBitmapTask shows and dismisses it, around the image
		// composition.
		progDialog = new ProgressDialog(this);
		progDialog.getWindow().setFeatureInt(Window.FEATURE_NO_TITLE, 0);
		progDialog.setMessage("Loading...");
		
		utils=new Utils(getApplicationContext());
		linBase=(RelativeLayout) findViewById(R.id.linBase);
		
		sharebut=(Button) findViewById(R.id.shareBut);
		sharebut.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				utils.playTapSound();
				// The composite is built only when a network is reported available; otherwise a
				// toast is shown and nothing is written.
				if(utils.isNetworkAvailable())
				{
					CombineBitmapTask task=new CombineBitmapTask();
					task.execute();
				}
				else
				{
					Toast.makeText(getApplicationContext(), "Please check your Internet connection or your Internet is not working", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
	}
	
	void share(File f)
	{
		imagePath= Environment.getExternalStorageDirectory() + "/sabkcomics.png";
		Uri pngUri =Uri.fromFile(f);
		Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
		shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Sab Ke Comics");
		String body="A message from SAB ke Comics. Enjoy SAB TV's - SAB Ke Comics on Smart phone and Tablets.";
		
		shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, body);
		shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		shareIntent.setType("image/*");
		
		// Add the URI to the Intent.
 		shareIntent.putExtra(Intent.EXTRA_STREAM, pngUri);
		startActivity(Intent.createChooser(shareIntent, "Share on"));
	}

	/**
	 * Inflates the given layout as a child of linBase instead of replacing the whole content view,
	 * so later calls add to the share layout.
	 */
	@Override
	public void setContentView(int layoutResID) {
		LayoutInflater inflater = (LayoutInflater) getBaseContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(layoutResID, linBase);
		
	}

	
	/**
	 * Maps the chosen list position to a share path: 0 is Facebook, 1 is Twitter and 2 is e-mail,
	 * following the order of items.
	 */
	public void ShareDialog()
	{
		final CharSequence[] items = {"Facebook", "Twitter", "E-mail" };

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Share");
		builder.setItems(items, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int item) {
		        switch (item) {
				case 0:
					fbShare();
					break;
				case 1:
					twitterShare();
					break;
				case 2:
					send_email();
					break;
				}
		    }
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
 
		super.onActivityResult(requestCode, resultCode, data);
	}

	protected void twitterShare() {
		
		
		
	}
	

	void fbShare()
	{
		// Authorization is asynchronous. The outcome arrives through this activity's
		// DialogListener methods, and only onComplete goes on to the upload.
		facebook.authorize(this, new String[] { "publish_stream", "read_stream", "offline_access" }, -1, this);
		
	}
	@Override
	public void onComplete(Bundle values) {
		// Integer division gives the same pair for both pages. Index 3 or 4 posts prefix+3 and
		// prefix+4.
		String fileName=imagePrefix + ((index + 1)/2*2 - 1);
		// Each page gets its own task, so the two uploads run separately, each reporting success
		// or failure with its own toast.
		PostFBTask task=new PostFBTask(fileName);
		task.execute();
		
		// For index 1 or 2 this is prefix+2, the partner of the prefix+1 page posted above.
		fileName=imagePrefix + (index + 1)/2*2;
		task=new PostFBTask(fileName);
		task.execute();
		
	}
	
	class PostFBTask extends AsyncTask<Void, Void, Boolean>
	{
		String fileName;
		 public PostFBTask(String fileName) {
			 this.fileName = fileName;
		}
		@Override
		protected Boolean doInBackground(Void... arg0) {

			
			Bundle bundle = new Bundle();
			try {
			    bundle.putString("message", title);
			    // The raw resource is looked up by name at run time, so fileName must match a
			    // resource in this package.
			    int id=getResources().getIdentifier(fileName, "raw", getPackageName());
			    Bitmap bitmap = BitmapFactory.decodeResource(getResources(),id);
			    ByteArrayOutputStream baos = new ByteArrayOutputStream();
			    bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
			    byte[] data = baos.toByteArray();
			        if (data != null) {
			        	
			            bundle.putByteArray("picture", data);
			        	
					}
			       
			        bundle.putString("access_token", facebook.getAccessToken());
					// Posts the bundle to the user's photos. The method returns true once this
					// call finishes without one of the caught exceptions; the response is not
					// inspected.
					facebook.request("me/photos",bundle,"POST");
					return true;
			} catch (FileNotFoundException e) {
			    e.printStackTrace();
			} catch (MalformedURLException e) {
			    e.printStackTrace();
			} catch (IOException e) {
			    e.printStackTrace();
			}
			
			return false;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (result)
				Toast.makeText(getApplicationContext(), "Shared on facebook", Toast.LENGTH_SHORT).show();
			else
				Toast.makeText(getApplicationContext(), "Failed to share on facebook", Toast.LENGTH_SHORT).show();
		}
		
	}
	@Override
	public void onFacebookError(FacebookError e) {
		
	}

	@Override
	public void onError(DialogError e) {
		
	}

	@Override
	public void onCancel() {
		
	}
	@SuppressWarnings("static-access")
	void send_email()
	{
		String body="Hi,\n";
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
		
		String[] recipients = new String[]{"",};
		emailIntent.setType("plain/text");
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, recipients);

		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Sab Ke Comics");

		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, body);
		
		// Pairs the pages by rounding an even index down: index 4 gives 3, so the mail attaches
		// prefix3 and prefix4, and index 3 gives the same pair.
		int imgType=index;
		if (index%2 == 0)
			imgType--;
		
		
		
		// android.resource URIs point the mail app straight at the raw resources, so no copy is
		// written to external storage for e-mail.
		Uri pngUri =Uri.parse("android.resource://" + getApplication().getPackageName() + "/raw/" + imagePrefix  + String.valueOf(imgType));
		Uri pngUri1 =Uri.parse("android.resource://" + getApplication().getPackageName() + "/raw/" + imagePrefix  + String.valueOf(imgType + 1));
		
		ArrayList<Uri> uris = new ArrayList<Uri>();
		//convert from paths to Android friendly Parcelable Uri's
		emailIntent.setType("image/png");
		uris.add(pngUri);
		uris.add(pngUri1);
		emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
		startActivity(Intent.createChooser(emailIntent, "Send mail..."));
	}


	/**
	 * Composes a 420x268 image. The first page is scaled to 210x268 on the left, the second page
	 * is 210x134 at the top right, and the dynamic image is 210x134 below it. The result is
	 * written to sabkcomics.png on external storage; when the write fails, the file is deleted, so
	 * nothing is shared.
	 */
	public File overlay()
	{
		Bitmap bmp1, bmp11, bmp2, bmp21, bmp3,bmp31, bmOverlay;

		int imgType=index;
		
		
		
		// start the pair from the odd-numbered page
		if (index%2 == 0)
			imgType--;
		// Resolved by name: with prefix p and index 4, these are p3, p4, and dynamic followed by
		// p.
		int id1=getResources().getIdentifier(imagePrefix + imgType, "raw", getPackageName());
		int id2=getResources().getIdentifier(imagePrefix + (imgType + 1), "raw", getPackageName());
		int id3=getResources().getIdentifier("dynamic" + imagePrefix, "raw", getPackageName());
/**************** make bitamp *****************/
		bmp1 = BitmapFactory.decodeResource(getResources(), id1);
		bmp11=Bitmap.createScaledBitmap(bmp1, 210, 268, true);
		bmp2 = BitmapFactory.decodeResource(getResources(), id2);
		bmp21=Bitmap.createScaledBitmap(bmp2, 210, 134, true);
		
		bmp3 = BitmapFactory.decodeResource(getResources(), id3);
		bmp31=Bitmap.createScaledBitmap(bmp3, 210, 134, true);
		// The width doubles the scaled first page, 210 * 2 = 420, and the height stays 268, which
		// leaves room for the two right-hand tiles.
		bmOverlay = Bitmap.createBitmap(bmp11.getWidth()*2, bmp11.getHeight(), bmp11.getConfig());
		
		/***************************************************************************************/
		
		
/***********************  Conversion Operation  ************************************************/
		Canvas canvas = new Canvas(bmOverlay);
		
		canvas.drawBitmap(bmp11, new Matrix(), null);
		// Offsetting by the tile width and height puts the second page at (210, 0) and the dynamic
		// image at (210, 134), so the three tiles meet without overlap.
		canvas.drawBitmap(bmp21, bmp21.getWidth(), 0, null);
		canvas.drawBitmap(bmp31, bmp31.getWidth(), bmp31.getHeight(), null);
	/*****************************************************************************/		
		File file=new File(Environment
                .getExternalStorageDirectory(), "sabkcomics.png");
		OutputStream os;
		try {
			os = new FileOutputStream(file);
			
			// PNG is lossless, so the quality value 50 has no effect. A failed write leaves no file to share.
			if (!bmOverlay.compress(Bitmap.CompressFormat.PNG, 50, os))
				file.delete();
			os.close();
		} catch (IOException e) {
			e.printStackTrace();
			file.delete();
		}
		
		
		
		// The seven bitmaps are recycled only after the PNG is written, since compress still reads
		// bmOverlay.
		bmp1.recycle();
		bmp2.recycle();
		bmp3.recycle();
		bmp11.recycle();
		bmp21.recycle();
		bmp31.recycle();
		bmOverlay.recycle();
		
		// The File is returned even when it has been deleted; CombineBitmapTask checks exists
		// before sharing.
		return file;
	}
	
	private ProgressDialog progDialog;
	class CombineBitmapTask extends AsyncTask<Void, Void, Boolean>
	{
		File f;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progDialog.show();
		}
		
		@Override
		protected Boolean doInBackground(Void... params) {
			// The composite is kept in the field f for onPostExecute, which runs on the UI thread.
			f= overlay();
			return null;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// The dialog is dismissed before sharing, whether or not the file was written.
			progDialog.dismiss();
			
			if(f.exists())
			{
				
				share(f);
			}
		}
	}
	
	
	
	
}
