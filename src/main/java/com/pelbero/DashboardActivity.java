/*
 * Serves as the app's home screen: it fills a search box with suggestions from every joke name
 * held by DatabaseAccessor and wires buttons to the other screens. A search hit opens MainActivity
 * at the matching joke, and serial icons open JokesListActivity with a fixed serial number.
 * Featured and Most Viewed first run NetworkCheckTask, which probes the server on a background
 * thread and starts the screen only if the probe succeeds. The logo and Back both return to
 * SplashScreenActivity and finish this activity.
 */
package com.pelbero;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.pelbero.flip.DatabaseAccessor;
import com.evlarix.android.social.Utils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.List;

public class DashboardActivity extends Activity {
	private RelativeLayout rtView;
	private TranslateAnimation anim;
	AutoCompleteTextView searchAuto;
	Utils utils;
	DatabaseAccessor da;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dashboard);
		rtView = (RelativeLayout)findViewById(R.id.rtview);
		utils = new Utils(getApplicationContext());
		da = DatabaseAccessor.getInstance();
		searchAuto = (AutoCompleteTextView)findViewById(R.id.searchEdit);
		// The whole joke list is loaded once in onCreate, and the ArrayAdapter filters it as the
		// user types into the AutoCompleteTextView.
		List<String> allJokes = da.getAllJokesList();
	   	ArrayAdapter<String> suggestionAdapter = new ArrayAdapter<String>(getApplicationContext(), android.R.layout.simple_dropdown_item_1line, allJokes);
		searchAuto.setAdapter(suggestionAdapter);

		ImageView searchBut = (ImageView)findViewById(R.id.searchBut);
		searchBut.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				utils.playTapSound();
				// The lookup uses the trimmed text, so leading or trailing spaces still match; an
				// Episode whose index is 0 is treated as no match.
				Episode episode = da.getEpisodeByName(searchAuto.getText().toString().trim());
				if(episode.index == 0){
					Toast.makeText(getApplicationContext(), "No results found.", Toast.LENGTH_SHORT).show();
				}
				else{
					Intent intent = new Intent(getApplicationContext(),MainActivity.class);
					// Episode indexes start at 1 while jokeNo is zero-based, so an episode with
					// index 4 opens position 3; the serial string must parse as an integer or
					// parseInt throws NumberFormatException.
					intent.putExtra("jokeNo", episode.index - 1);
					intent.putExtra("serialNo", Integer.parseInt(episode.serial));
					startActivity(intent);
					// Clearing the box leaves it empty when the user comes back to this screen.
					searchAuto.setText("");
				}
			}
		});
		searchAuto.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Picking a suggestion has already copied it into the box, so the episode is found
				// by that text rather than by list position, with the same rules as the search
				// button.
				Episode episode = da.getEpisodeByName(searchAuto.getText().toString().trim());
				if(episode.index == 0){
					Toast.makeText(getApplicationContext(), "No results found.", Toast.LENGTH_SHORT).show();
				}
				else{
					Intent intent = new Intent(getApplicationContext(),MainActivity.class);
					intent.putExtra("jokeNo", episode.index - 1);
					intent.putExtra("serialNo", Integer.parseInt(episode.serial));
					startActivity(intent);
					searchAuto.setText("");
				}
			}
		});

		ImageView sabIcon = (ImageView)findViewById(R.id.sabIcon);
		sabIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				utils.playTapSound();
				// The CALLFROM extra travels with this launch, and finish() removes the dashboard
				// so it is not left under the splash screen.
				Intent i = new Intent(DashboardActivity.this,SplashScreenActivity.class);
				i.putExtra("CALLFROM", "CALLFROM");
				startActivity(i);
				finish();
				
			}
		});

		ImageView featuredBut = (ImageView)findViewById(R.id.featuredBut);
		featuredBut.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				utils.playTapSound();
				Intent intent = new Intent(getApplicationContext(),FeaturedActivity.class);
				// The intent starts only after the background probe succeeds; otherwise a toast is
				// shown and nothing opens.
				NetworkCheckTask task = new NetworkCheckTask(intent);
				task.execute();
			}
		});

		ImageView mostViewdBut = (ImageView)findViewById(R.id.mostViewdBut);
		mostViewdBut.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				utils.playTapSound();
				Intent intent = new Intent(getApplicationContext(),MostViewdListActivity.class);
				NetworkCheckTask task = new NetworkCheckTask(intent);
				task.execute();
			}
		});
		ImageView starBut = (ImageView)findViewById(R.id.starBut);
		starBut.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				utils.playTapSound();
				// Favorites open directly, without the server probe.
				Intent intent = new Intent(getApplicationContext(),FavoritesActivity.class);
				startActivity(intent);
			}
		});


		// Serial icons, each opening the jokes list of its serial
		ImageView tarakIcon = (ImageView)findViewById(R.id.tarakIcon);
		ImageView chidiyagharIcon = (ImageView)findViewById(R.id.chidiyagharIcon);
		ImageView firIcon = (ImageView)findViewById(R.id.firIcon);
		ImageView rkIcon = (ImageView)findViewById(R.id.rkIcon);
		ImageView lapataIcon = (ImageView)findViewById(R.id.lapataIcon);
		ImageView golmaalIcon = (ImageView)findViewById(R.id.golmaalIcon);
				
		// Each icon passes a fixed serial number from 1 to 6, not in the order the icons are
		// looked up (golmaal is 2, chidiyaghar 6), and JokesListActivity receives only that
		// number.
		tarakIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				utils.playTapSound();
				Intent intent = new Intent(getApplicationContext(),JokesListActivity.class);
				intent.putExtra("serialNo", 1);
				startActivity(intent);
			}
		});
		
		chidiyagharIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				utils.playTapSound();
				Intent intent = new Intent(getApplicationContext(),JokesListActivity.class);
				intent.putExtra("serialNo", 6);
				startActivity(intent);
			}
		});
		
		firIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				utils.playTapSound();
				Intent intent = new Intent(getApplicationContext(),JokesListActivity.class);
				intent.putExtra("serialNo", 3);
				startActivity(intent);
			}
		});
		rkIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				utils.playTapSound();
				Intent intent = new Intent(getApplicationContext(),JokesListActivity.class);
				intent.putExtra("serialNo", 4);
				startActivity(intent);
			}
		});
		
		lapataIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				utils.playTapSound();
				Intent intent = new Intent(getApplicationContext(),JokesListActivity.class);
				intent.putExtra("serialNo", 5);
				startActivity(intent);
			}
		});
		
		golmaalIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				utils.playTapSound();
				Intent intent = new Intent(getApplicationContext(),JokesListActivity.class);
				intent.putExtra("serialNo", 2);
				startActivity(intent);
			}
		});
	}
	/**
	 * Nothing is refreshed on return; the superclass call is all that runs.
	 */
	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	public void onBackPressed() {
		utils.playTapSound();
		Intent i = new Intent(DashboardActivity.this,SplashScreenActivity.class);
		i.putExtra("CALLFROM", "CALLFROM");
		startActivity(i);
		finish();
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
			// Runs on a worker thread, because Android does not allow network calls on the main
			// thread.
			return isNetworkAvailable();
		}
		boolean isNetworkAvailable(){
			// Only a completed fetch of index.jsf sets this to true; any IOException, including an
			// unknown host, leaves it false and is only logged.
			boolean networkUp = false;
			try {
				URL url=new URL(BuildConfig.SERVER_URL + "index.jsf");
				HttpURLConnection urlConnect=(HttpURLConnection)url.openConnection();
				// getContent sends the request and reads the response, so a connection that opens
				// but then fails with an IOException still counts as down.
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
			if(result){
				startActivity(i);
			}
			else{
				Toast.makeText(getApplicationContext(), "Please check your Internet connection or your Internet is not working", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
