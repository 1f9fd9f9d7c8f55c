/*
 * Shows the comments for one serial, chosen by the "serialNo" intent extra, which defaults to 1.
 * onCreate sets the title text and background image first, then starts ParseTask, which parses the
 * comments off the UI thread and fills the list through a CommentsAdapter. The progBar and
 * titleText fields it uses are inherited from TitlebarActivity.
 */
package com.pelbero;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.pelbero.flip.DatabaseAccessor;
import com.evlarix.android.parsers.CommentsParser;

import java.util.List;

public class ShowCommentsActivity extends TitlebarActivity {
	int serialNo;
	ImageView backgroundImage;
	ListView commentsListView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.show_comments);
		serialNo = getIntent().getIntExtra("serialNo", 1);
		DatabaseAccessor da = DatabaseAccessor.getInstance();
		// Serials 6 and 2 get fixed titles; any other number takes its title from the name of the
		// serial that the database accessor returns for that number.
		if (serialNo == 6) {
			titleText.setText("Chidiyaghar\n Comments");
		} else if (serialNo == 2) {
			titleText.setText("Golmaal Hai Bhai Sab Golmaal Hai\n Comments");
		} else
			titleText.setText(da.getSerialAt(serialNo).name + "\n Comments");
		backgroundImage = (ImageView) findViewById(R.id.commentsBgImage);
		commentsListView = (ListView) findViewById(R.id.listView1);
		// The task is started before the background image is chosen, but it only touches the list
		// once parsing finishes.
		ParseTask task = new ParseTask();
		task.execute();
		// Any number outside 1 to 6 matches no case, so no background image is set.
		switch (serialNo) {
		case 1:
			backgroundImage.setImageResource(R.drawable.tarakcomments);
			break;

		case 2:
			backgroundImage.setImageResource(R.drawable.golmaalcomments);
			break;

		case 3:
			backgroundImage.setImageResource(R.drawable.fircomments);
			break;
		case 4:
			backgroundImage.setImageResource(R.drawable.rklaxmancomments);
			break;
		case 5:
			backgroundImage.setImageResource(R.drawable.laptaganjcomments);
			break;
		case 6:
			backgroundImage.setImageResource(R.drawable.chidiyagharcomments_text);
			break;
		}
	}

	/**
	 * doInBackground runs on a worker thread, while onPreExecute and onPostExecute run on the UI
	 * thread, so only those two touch views.
	 */
	class ParseTask extends AsyncTask<Void, Void, List<Episode>> {
		protected void onPreExecute() {
			progBar.setVisibility(View.VISIBLE);
			progBar.bringToFront();
			super.onPreExecute();
		}

		@Override
		protected List<Episode> doInBackground(Void... params) {
			CommentsParser parser = new CommentsParser();
			List<Episode> episodeList = parser.parse(serialNo);
			return episodeList;
		}

		/**
		 * The parsed episode list is handed to the adapter as is, and the spinner is hidden before
		 * the list is filled.
		 */
		protected void onPostExecute(List<Episode> result) {
			progBar.setVisibility(View.GONE);
			CommentsAdapter adapter = new CommentsAdapter(
					getApplicationContext(), R.layout.comment_item,
					R.id.commentNameTxt, result);
			
			commentsListView.setAdapter(adapter);
		}
	}
}
