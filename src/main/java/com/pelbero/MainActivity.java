/*
 * Shows one serial's episodes as flip-view pages, two pages per episode, opening at the episode
 * given by the "jokeNo" intent extra. onCreate loads the serial through DatabaseAccessor, picks
 * the dynamic image source, sizes the image layout params from the display and wires the buttons.
 * The adapter builds each page from raw resources named by the serial prefix and page number. The
 * flip-end listener keeps the inherited index and the rating bar in step with the shown page, and
 * reports each view on a background task. Viewing comments first checks that the server answers,
 * through NetworkCheckTask.
 */
package com.pelbero;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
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
import com.evlarix.android.social.ShareActivity;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class MainActivity extends ShareActivity {
	Uri dynamicImageUri;
	String packageName;
	Serial serial;
	DatabaseAccessor da;
	public NetworkCheckTask nct;
	RatingBar ratingBar;
	int lastIndex;
	int serialNo;
	int jokeNo;
	LinearLayout.LayoutParams params1, params2;
	private FlipViewController flipView;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// jokeNo is a 0-based episode number. Episode numbers sent to DatabaseAccessor and the
		// server are 1-based, hence the index / 2 + 1 used below.
		jokeNo = intent.getIntExtra("jokeNo", 0);
		lastIndex = jokeNo;
		// Page position of the episode's first page, two pages per episode; for example jokeNo 3
		// gives page 6, which maps back to episode 6 / 2 + 1 = 4.
		index = jokeNo * 2;
		serialNo = intent.getIntExtra("serialNo", 1);
		da = DatabaseAccessor.getInstance();
		serial = da.getSerialAt(serialNo);

		imagePrefix = serial.prefix;
		title = serial.name;
		packageName = getApplication().getPackageName();

		// A cached download of the serial's dynamic image is used if present,
		// otherwise the bundled raw resource.
		String dynamicImage = BuildConfig.SERVER_URL + "DownloadImage?srno="
				+ serialNo;
		// The cache file name is the decimal hashCode of the download URL string, so a file stored
		// under a different name is never found and the raw resource is used instead.
		String filename = String.valueOf(dynamicImage.hashCode());
		File cacheFile = new File(getCacheDir(), filename);
		if (cacheFile.exists())
			dynamicImageUri = Uri.fromFile(cacheFile);
		else
			dynamicImageUri = Uri.parse("android.resource://" + packageName
					+ "/raw/" + "dynamic" + imagePrefix);
		flipView = new FlipViewController(this);
		flipView.setBackgroundColor(getResources()
				.getColor(R.color.greyBackground));
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();
		int dispWidth = display.getWidth();
		int dispHt = display.getHeight();
		int desiredHt;
		// Integer math runs left to right, so the height is truncated. For example, 480x800 gives
		// a ratio of 1.67, so desiredHt = 205*480/320 = 307. A 480x720 screen gives 1.5, so
		// desiredHt = 195*480/320 = 292.
		if ((float) dispHt / dispWidth < 1.6)
			desiredHt = 195 * dispWidth / 320;
		else
			desiredHt = 205 * dispWidth / 320;
		// params2 serves the two stacked images on odd pages, and params1 the single double-height
		// image on even pages. The adapter reads both, so they must be set before any page is
		// built.
		params2 = new LinearLayout.LayoutParams(dispWidth, desiredHt);
		params1 = new LinearLayout.LayoutParams(dispWidth, desiredHt * 2);
		flipView.setAdapter(new MyBaseAdapter(this));
		setContentView(R.layout.main);
		ratingBar = (RatingBar) findViewById(R.id.ratingBar);
		ratingBar.setRating(da.getRatingsForEpisode(serialNo, index / 2 + 1));

		ratingBar
				.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

					public void onRatingChanged(RatingBar ratingBar,
							float rating, boolean fromUser) {

						if (fromUser) {
							utils.playTapSound();
							// Ratings are stored per episode, so both pages of an episode read and
							// write the same rating. The episode is the shown page's, since the share
							// button leaves index 1-based.
							da.updateRating(serialNo, flipView.getSelectedItemPosition() / 2 + 1, rating);
						}
					}
				});

		LinearLayout flipViewContainer = (LinearLayout) findViewById(R.id.flipViewContainer);
		flipViewContainer.addView(flipView);
		// Opens on the first (even) page of the chosen episode.
		flipView.setSelection(jokeNo * 2);

		ImageView backBut = (ImageView) findViewById(R.id.backBut);
		backBut.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				v.setSoundEffectsEnabled(true);
				v.playSoundEffect(AudioManager.FX_KEY_CLICK);
				utils.playTapSound();
				finish();

			}
		});

		ImageView homeBut = (ImageView) findViewById(R.id.homeBut);
		homeBut.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				utils.playTapSound();
				Intent intent = new Intent(getApplicationContext(),
						DashboardActivity.class);
				startActivity(intent);
				finish();
			}
		});

		ImageView shareJokeBut = (ImageView) findViewById(R.id.shareBut);
		shareJokeBut.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				utils.playTapSound();
				index = flipView.getSelectedItemPosition() + 1;
				// Runs whatever click handler the inherited share button has, after index has been
				// set above.
				sharebut.performClick();
			}
		});

		ImageView commentBut = (ImageView) findViewById(R.id.commentBut);
		commentBut.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				utils.playTapSound();
				commentDialog();
			}
		});

		flipView.setFlipEndListener(new FlipEndListener() {

			@Override
			public void onFlipEnd(int index) {
				// The parameter shadows the field, so the field must be named through
				// MainActivity.this.
				MainActivity.this.index = index;
				ratingBar.setRating(da.getRatingsForEpisode(serialNo,
						index / 2 + 1));

				// A view is posted when the page differs from lastIndex or lastIndex is even. A
				// repeated flip end on the same odd page posts nothing, while one on an even page
				// posts again. lastIndex starts as jokeNo, not a page position.
				if (lastIndex != flipView.getSelectedItemPosition()
						|| lastIndex % 2 == 0) {
					lastIndex = flipView.getSelectedItemPosition();
					// Reports a view of the episode now shown.
					new PostMostViewTask(serialNo, index / 2 + 1).execute();
				}
			}
		});
	}

	/**
	 * Full-screen translucent dialog with three choices, each dismissing it. Posting opens
	 * PostCommentActivity directly, while viewing goes through NetworkCheckTask so
	 * ShowCommentsActivity starts only if the server answers.
	 */
	void commentDialog() {
		final Dialog alertDialog = new Dialog(MainActivity.this,
				android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);

		alertDialog.setContentView(R.layout.comment_dialogh);
		Button postComment = (Button) alertDialog
				.findViewById(R.id.postCommentBut);
		postComment.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				utils.playTapSound();
				Intent intent = new Intent(getApplicationContext(),
						PostCommentActivity.class).putExtra("serialNo",
						serialNo);
				startActivity(intent);
				alertDialog.dismiss();
			}
		});

		Button showComment = (Button) alertDialog
				.findViewById(R.id.viewCommentBut);
		showComment.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				utils.playTapSound();
				Intent intent = new Intent(getApplicationContext(),
						ShowCommentsActivity.class).putExtra("serialNo",
						serialNo);
				new NetworkCheckTask(intent).execute();
				alertDialog.dismiss();
			}
		});

		Button cancelBut = (Button) alertDialog.findViewById(R.id.cancelBut);
		cancelBut.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				utils.playTapSound();
				alertDialog.dismiss();
			}
		});
		alertDialog.show();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// The flip view is told of activity pause and resume so its own work follows the activity
		// lifecycle.
		flipView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		flipView.onPause();
	}

	private class MyBaseAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		private MyBaseAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// Two pages per episode, so page positions run 0 to episode_count*2 - 1.
			return serial.episode_count * 2;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Layout params and the holder are set only when a view is first inflated; a recycled
			// view keeps them and only its visibility and images change.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.l1, parent, false);
				holder.image1 = (ImageView) convertView
						.findViewById(R.id.image1);
				holder.image1.setLayoutParams(params1);
				holder.image2 = (ImageView) convertView
						.findViewById(R.id.image2);
				holder.image2.setLayoutParams(params2);
				holder.dynamic = (ImageView) convertView
						.findViewById(R.id.dynamic);
				holder.dynamic.setLayoutParams(params2);
				holder.firstImageLay = convertView
						.findViewById(R.id.firstImageLay);
				holder.dynamicLay = convertView.findViewById(R.id.dyanmicLay);
				convertView.setBackgroundColor(0xffeef2f5);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Even pages show one large image, odd pages an image plus the dynamic image.
			if (position % 2 == 0) {
				holder.firstImageLay.setVisibility(View.VISIBLE);
				holder.dynamicLay.setVisibility(View.GONE);
				// Resource name is the prefix followed by the 1-based page number, so position 4
				// loads prefix + "5".
				holder.image1.setImageURI(Uri.parse("android.resource://"
						+ packageName + "/raw/" + imagePrefix
						+ String.valueOf(position + 1)));
			} else {
				holder.dynamicLay.setVisibility(View.VISIBLE);
				holder.firstImageLay.setVisibility(View.GONE);
				holder.image2.setImageURI(Uri.parse("android.resource://"
						+ packageName + "/raw/" + imagePrefix
						+ String.valueOf(position + 1)));
				// Every odd page shows the same dynamic image chosen in onCreate.
				holder.dynamic.setImageURI(dynamicImageUri);
			}
			return convertView;
		}
	}

	public static class ViewHolder {
		ImageView image1, image2;
		ImageView dynamic;
		View dynamicLay, firstImageLay;
	}

	class NetworkCheckTask extends AsyncTask<Void, Void, Boolean> {
		Intent nextIntent;

		public NetworkCheckTask(Intent nextIntent) {
			this.nextIntent = nextIntent;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			return isNetworkAvailable();
		}

		/**
		 * Runs on the worker thread. Any IOException, including an unknown host, which is caught
		 * first, leaves available false. Success means only that the content was read without an
		 * exception.
		 */
		boolean isNetworkAvailable() {
			boolean available = false;
			try {
				URL url = new URL(
						BuildConfig.SERVER_URL + "index.jsf");
				HttpURLConnection urlConnect = (HttpURLConnection) url
						.openConnection();

				urlConnect.getContent();
				urlConnect.disconnect();
				available = true;
			} catch (UnknownHostException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return available;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// Runs on the main thread, so the activity start or toast happens there.
			if (result)
				startActivity(nextIntent);
			else
				Toast.makeText(
						getApplicationContext(),
						"Please check your Internet connection or your Internet is not working",
						Toast.LENGTH_SHORT).show();
		}
	}

	class PostMostViewTask extends AsyncTask<Void, Void, Void> {
		/**
		 * These fields shadow the activity's serialNo and hold the values captured when the task
		 * was made.
		 */
		int serialNo;
		int episodeNo;

		public PostMostViewTask(int serialNo, int episodeNo) {
			this.serialNo = serialNo;
			this.episodeNo = episodeNo;
		}

		@Override
		protected Void doInBackground(Void... params) {
			HttpClient httpclient = new DefaultHttpClient();
			try {
				HttpPost httppost = new HttpPost(
						BuildConfig.SERVER_URL + "MostViewed?srno="
								+ serialNo + "&eno=" + episodeNo + "&mvn=1");
				HttpResponse response = httpclient.execute(httppost);
				if (response != null) {
					// The reply body is read and discarded; failures are only printed, so the
					// caller never learns the result.
					EntityUtils.toString(response.getEntity());
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}
	}
}
