/*
 * Lists featured items and opens one as a three-image detail screen. onCreate starts ParseTask,
 * which fetches the titles off the main thread and fills the list, or shows a toast when none come
 * back. Tapping a row starts DownloadFeaturedTask, which fetches that feature's three images
 * through ImageDownloaderTask and passes their file paths and serial number to FeaturedDetails.
 * The arrow buttons scroll the list one row at a time.
 */
package com.pelbero;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.evlarix.android.parsers.FeatureParser;
import com.evlarix.android.social.Utils;

import java.util.List;

public class FeaturedActivity extends TitlebarActivity {

	ListView listView;
	FeatureParser parser;
	List<String> jokesList;
	/**
	 * Scratch value for the arrow buttons; each press recomputes it from the first visible row, so
	 * it carries nothing between presses.
	 */
	int selectedCell = 0;
	String imagePrefix = "d";
	private Utils utils;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		super.setContentView(R.layout.featured);

		utils = new Utils(getApplicationContext());
		titleText.setText("Featured");
		titleText.setTextSize(22);
		listView = (ListView) findViewById(R.id.jokesListView);

		parser = new FeatureParser();
		ParseTask task = new ParseTask();
		task.execute();

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				utils.playTapSound();
				// feature serial numbers on the server start at 1
				DownloadFeaturedTask task = new DownloadFeaturedTask(position + 1);
				task.execute();

			}
		});

		ImageView upArrowBut = (ImageView) findViewById(R.id.upArrowBut);
		upArrowBut.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				utils.playTapSound();
				// Stepping from the first visible row rather than from the last stored value keeps
				// the arrows in step with manual scrolling; with row 3 at the top, up selects row
				// 2 and down selects row 4.
				selectedCell = listView.getFirstVisiblePosition();
				selectedCell--;
				listView.setSelection(selectedCell);

			}
		});

		ImageView downArrowBut = (ImageView) findViewById(R.id.downArrowBut);
		downArrowBut.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				utils.playTapSound();
				selectedCell = listView.getFirstVisiblePosition();
				selectedCell++;
				listView.setSelection(selectedCell);
			}
		});
	}

	class ParseTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			progBar.setVisibility(View.VISIBLE);
			progBar.bringToFront();
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			// jokesList is written here on the worker thread and read only in onPostExecute, which
			// AsyncTask runs on the UI thread after this returns.
			jokesList = parser.parseFeature();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			progBar.setVisibility(View.GONE);

			// A null result and an empty list are both reported as unreachable, so the adapter is
			// set only when there is at least one title.
			if (jokesList == null || jokesList.size() == 0) {
				Toast.makeText(getApplicationContext(),"Sab ke comics server is not reachable",Toast.LENGTH_SHORT).show();
			} else {
				
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(
						getApplicationContext(), R.layout.joke_list_item,
						R.id.episodeNme, jokesList);
				listView.setAdapter(adapter);
			}
		}
	}

	class DownloadFeaturedTask extends AsyncTask<Void, Void, Void> {

		private Uri imageUri1;
		private Uri imageUri2;
		private Uri imageUri3;

		int featureNo;

		/**
		 * featureNo arrives already one-based from the list position, so row 0 requests
		 * featureno=1.
		 */
		public DownloadFeaturedTask(int featureNo) {
			this.featureNo = featureNo;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progDialog.show();

		}

		@Override
		protected Void doInBackground(Void... params) {
			ImageDownloaderTask imageDownloadTask = new ImageDownloaderTask(
					true, getApplicationContext());
			// The three requests run one after another on this worker thread and differ only in
			// featurename 1, 2 and 3. FeaturedDetails reads the results back as imageUri1 to
			// imageUri3 in that order.
			imageUri1 = imageDownloadTask
					.downloadBitmap(BuildConfig.SERVER_URL + "DownloadFeature?featureno=" + featureNo
							+ "&featurename=1");

			imageUri2 = imageDownloadTask
					.downloadBitmap(BuildConfig.SERVER_URL + "DownloadFeature?featureno=" + featureNo
							+ "&featurename=2");

			imageUri3 = imageDownloadTask
					.downloadBitmap(BuildConfig.SERVER_URL + "DownloadFeature?featureno=" + featureNo
							+ "&featurename=3");

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			progDialog.dismiss();
			Intent intent = new Intent(getApplicationContext(),
					FeaturedDetails.class);
			intent.putExtra("imageUri1", imageUri1.getPath());
			intent.putExtra("imageUri2", imageUri2.getPath());
			intent.putExtra("imageUri3", imageUri3.getPath());
			intent.putExtra("serialNo", featureNo);
			startActivity(intent);

		}
	}

}
