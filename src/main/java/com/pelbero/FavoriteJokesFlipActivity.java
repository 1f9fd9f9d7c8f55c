/*
 * Shows the jokes stored with one rating page by page, and keeps serialNo and the inherited index
 * and imagePrefix in step with the page on screen. onCreate loads the rated list from
 * DatabaseAccessor, sizes the pages from the display and gives MyBaseAdapter to a
 * FlipViewController. The adapter reads the list and the shared layout params, and each finished
 * flip copies the shown episode's values back into those fields. The comment dialog passes
 * serialNo on, and viewing comments first goes through NetworkCheckTask.
 */
package com.pelbero;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.Toast;

import com.pelbero.flip.DatabaseAccessor;
import com.pelbero.flip.FlipEndListener;
import com.pelbero.flip.FlipViewController;
import com.evlarix.android.parsers.MostViewdParser;
import com.evlarix.android.social.ShareActivity;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.List;

/**
 * Shows the jokes with a given rating in a flip view. Even pages show a joke's main image, odd pages
 * its second image together with the dynamic image, taken from the cache if present or else from the
 * bundled placeholder. The main image uses {@link #params1}, twice the height of {@link #params2}.
 */
public class FavoriteJokesFlipActivity extends ShareActivity{
	
	private FlipViewController flipView;
	int jokeNo;
	List<Episode> list;
	LinearLayout.LayoutParams params1, params2;
	MostViewdParser parser;
	int serialNo;
	String packageName;
	RatingBar ratingBar;
	/**
	 * Starts at the jokeNo extra and afterwards follows the selected flip position.
	 */
	int lastIndex;
	Serial serial;
	DatabaseAccessor da;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		jokeNo = getIntent().getIntExtra("jokeNo", 0);
		lastIndex= jokeNo;
		// Missing extras fall back to joke 0, serial 1 and rating 5.
		serialNo = getIntent().getIntExtra("serialNo", 1);
		int rating =getIntent().getIntExtra("rating",5);

		da = DatabaseAccessor.getInstance();
		// The serial from the intent only sets a first imagePrefix; when any rated joke exists,
		// both are replaced by those of the list's first episode.
		serial = da.getSerialAt(serialNo);
		imagePrefix = serial.prefix;
		list = da.getEpisodeListForRating(rating);
		
		if(list.size()>0){
			// The inherited index is twice the episode index, so an episode with index 3 gives 6.
			index = list.get(0).index * 2;
			imagePrefix = da.getSerialAt(Integer.parseInt(list.get(0).serial)).prefix;
			serialNo = Integer.parseInt(list.get(0).serial);
		}else{
			Toast.makeText(getApplicationContext(), "Oops ! There is no joke with this rating.", Toast.LENGTH_SHORT).show();
			// finish() only schedules closing: the rest of onCreate still runs, and with an empty
			// list the adapter reports no pages.
			finish();
		}
		
		
		setContentView(R.layout.main);

		setStarImage(rating);
		
		parser = new MostViewdParser();
		packageName = getApplication().getPackageName();
		Display display = ((WindowManager) this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		int dispWidth = display.getWidth(); // deprecated
		int dispHt = 205;
		int width = 320;
		// Height over width picks the base page height of 205 per 320 of width, or 195 when the
		// screen is squarer than 1.6.
		float aspectRatio = (float)display.getHeight()/dispWidth;
		if(aspectRatio < 1.6)
			dispHt = 195;
		// Multiplying before dividing keeps integer precision: on a 720x1280 screen the ratio is
		// about 1.78, so 205 * 720 / 320 gives 461 pixels, and image1 gets 922.
		dispHt = dispHt * dispWidth / width;
		params2 = new LinearLayout.LayoutParams(dispWidth, dispHt);
		params1 = new LinearLayout.LayoutParams(dispWidth, dispHt * 2);
		flipView = new FlipViewController(this);
		flipView.setBackgroundColor(getResources().getColor(R.color.greyBackground));
		flipView.setAdapter(new MyBaseAdapter(getApplicationContext()));
		LinearLayout flipViewContainer = (LinearLayout)findViewById(R.id.flipViewContainer);
		flipViewContainer.addView(flipView);
		ImageView backBut = (ImageView)findViewById(R.id.backBut);
		backBut.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				utils.playTapSound();
				finish();
			}
		});

		ImageView homeBut = (ImageView)findViewById(R.id.homeBut);
		homeBut.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				utils.playTapSound();
				Intent intent = new Intent(getApplicationContext(),DashboardActivity.class);
				startActivity(intent);
				finish();
			}
		});

		ImageView shareJokeBut = (ImageView)findViewById(R.id.shareBut);
		shareJokeBut.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				utils.playTapSound();
				// Sharing goes to the inherited sharebut, so its click handler decides what is
				// shared.
				sharebut.performClick();
			}
		});
		ImageView commentBut = (ImageView)findViewById(R.id.commentBut);
		commentBut.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				utils.playTapSound();
				commentDialog();
			}
		});
		
		flipView.setFlipEndListener(new FlipEndListener() {
			@Override
			public void onFlipEnd(int pageIndex) {
				// pageIndex is used directly as a list position, one episode per page, as in
				// getView.
				Episode episode = list.get(pageIndex);
				index = episode.index * 2;
				// This is the prefix that getView stored on the episode when it drew the page.
				imagePrefix = episode.imagePrefix;
				serialNo = Integer.parseInt(episode.serial);
				// Checked case by case, lastIndex ends equal to the selected position after every
				// flip.
				if(lastIndex != flipView.getSelectedItemPosition() || lastIndex % 2 ==0){
					lastIndex = flipView.getSelectedItemPosition();
				}
			}
		});
	}
	/**
	 * Sets the star image according to rating
	 * @param r Rating value
	 */
	void setStarImage(int r){
		ratingBar = (RatingBar)findViewById(R.id.ratingBar);
		ratingBar.setVisibility(View.GONE);
		ImageView favStarsImage = (ImageView)findViewById(R.id.favStarsImage);
		favStarsImage.setVisibility(View.VISIBLE);
		// Ratings outside 1 to 5 match no case and leave the image the layout set.
		switch(r){

		case 1:
			favStarsImage.setImageResource(R.drawable.star1_fav);
			break;
		case 2:
			favStarsImage.setImageResource(R.drawable.star2_fav);
			break;
		case 3:
			favStarsImage.setImageResource(R.drawable.star3);
			break;
		case 4:
			favStarsImage.setImageResource(R.drawable.star4);
			break;
		case 5:
			favStarsImage.setImageResource(R.drawable.star5);
			break;

		}
	
	}
	
	/**
	 * Custom BaseAdapter of the flip view which returns pages inflated from R.layout.l1
	 */	
	private class MyBaseAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		private MyBaseAdapter(Context context) {
			inflater = LayoutInflater.from(context);


		}

		@Override
		public int getCount() {
			// One page per rated episode, so an empty list gives the flip view no pages.
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressWarnings("deprecation")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			Episode episode = list.get(position);
			// Inflation and layout params are applied only to new views; a recycled view keeps
			// them and gives back its holder through its tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.l1, parent, false);
				holder.image1 = (ImageView) convertView.findViewById(R.id.image1);
				holder.image1.setLayoutParams(params1);

				holder.image2 = (ImageView) convertView.findViewById(R.id.image2);
				holder.image2.setLayoutParams(params2);

				holder.dynamic = (ImageView) convertView.findViewById(R.id.dynamic);
				holder.dynamic.setLayoutParams(params2);
				
				holder.firstImageLay = convertView.findViewById(R.id.firstImageLay);
				holder.dynamicLay = convertView.findViewById(R.id.dyanmicLay);
				convertView.setBackgroundColor(0xffeef2f5);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The prefix is looked up from each episode's own serial on every call, because one
			// rating list can mix serials; onFlipEnd reads the value stored here.
			episode.imagePrefix =  da.getSerialAt(Integer.parseInt(episode.serial)).prefix;
			// For an episode with index 3, an even page loads the raw resource named prefix plus
			// 5, and an odd page prefix plus 6.
			if(position % 2 == 0){//main image
				holder.firstImageLay.setVisibility(View.VISIBLE);
				holder.dynamicLay.setVisibility(View.GONE);
				holder.image1.setImageURI(Uri.parse("android.resource://" +packageName +"/raw/"+episode.imagePrefix + (2 * episode.index - 1) ));

			}
			else{//dynamic image
				holder.dynamicLay.setVisibility(View.VISIBLE);
				holder.firstImageLay.setVisibility(View.GONE);
				
				holder.image2.setImageURI(Uri.parse("android.resource://" +packageName +"/raw/"+episode.imagePrefix + (2 * episode.index)));

				Uri uri;
				
		    	/*For On-line  Dynamic Images*/
		    	
		    	String url= BuildConfig.SERVER_URL + "DownloadImage?srno="+episode.serial;
				// The cache file name is the hash code of the download URL, which depends only on
				// the serial, so every episode of one serial shares one cached image.
				File file = new File(getCacheDir(), String.valueOf(url.hashCode()));
				if(file.exists()){
					uri = Uri.fromFile(file);
				}
				else {
					// The placeholder is this episode's serial's, like its pages.
					uri = Uri.parse("android.resource://" +packageName +"/raw/dynamic"+episode.imagePrefix);
				}
				holder.dynamic.setImageURI(uri);
			}

			return convertView;
		}

	}
	
	/**
	 * Shows a dialog that lets the user post a comment or view all comments.
	 */
	void commentDialog(){
		// The fullscreen translucent theme makes the dialog cover the flip view.
		final Dialog alertDialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		alertDialog.setContentView(R.layout.comment_dialogh);
		Button postComment = (Button)alertDialog.findViewById(R.id.postCommentBut);
		postComment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				utils.playTapSound();
				// serialNo is the serial of the page last flipped to, or of the first rated
				// episode before any flip.
				Intent intent = new Intent(getApplicationContext(),PostCommentActivity.class).putExtra("serialNo", serialNo);
				startActivity(intent);
				alertDialog.dismiss();
			}
		});
		Button showComment = (Button)alertDialog.findViewById(R.id.viewCommentBut);
		showComment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				utils.playTapSound();
				Intent intent = new Intent(getApplicationContext(),ShowCommentsActivity.class).putExtra("serialNo", serialNo);
				// Viewing comments needs the server, so it waits for the probe; posting opens at
				// once.
				NetworkCheckTask task = new NetworkCheckTask(intent);
				task.execute();
				// The dialog closes at once; the comments screen opens later, and only if the
				// probe succeeds.
				alertDialog.dismiss();
			}
		});
		Button cancelBut = (Button)alertDialog.findViewById(R.id.cancelBut);
		cancelBut.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				utils.playTapSound();
				alertDialog.dismiss();
			}
		});
		alertDialog.show();
	}
	/**
	 * Holder class for flip view pages.
	 */
	public static class ViewHolder {
		ImageView image1, image2, dynamic;
		View firstImageLay, dynamicLay;
	}
	/**
	 * Checks that the server is reachable before starting the given intent.
	 */
	class NetworkCheckTask extends AsyncTask<Void, Void, Boolean>{
		Intent i;
		public NetworkCheckTask(Intent i) {
			this.i = i;
		}
		@Override
		protected Boolean doInBackground(Void... params) {
			return isNetworkAvailable();
		}
		boolean isNetworkAvailable(){
			boolean networkUp = false;
			// Same probe as on the dashboard: only a finished fetch of index.jsf counts as up, and
			// any IOException is logged and reported as down.
			try {
				URL url=new URL(BuildConfig.SERVER_URL + "index.jsf");
				HttpURLConnection urlConnect=(HttpURLConnection)url.openConnection();
				urlConnect.getContent();
				urlConnect.disconnect();
				networkUp = true;
			} catch (UnknownHostException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return networkUp;
		}
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// Runs on the main thread; after a failed probe the user gets a toast and the intent
			// is not started.
			if(result){
				startActivity(i);
			}
			else{
				Toast.makeText(getApplicationContext(), "Please check your Internet connection or your Internet is not working", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// The flip view is resumed here and paused in onPause, in step with the activity.
		flipView.onResume();
	}
	@Override
	protected void onPause() {
		super.onPause();
		flipView.onPause();
	}
}
