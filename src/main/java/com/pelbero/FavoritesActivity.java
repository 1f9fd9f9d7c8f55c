/*
 * Shows the favourites screen as five rating buttons that share one click handler. A tap plays the
 * tap sound and opens FavoriteJokesFlipActivity with the button's star value as "rating" and
 * "isFav" set to true.
 */
package com.pelbero;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;

import com.evlarix.android.social.Utils;

public class FavoritesActivity extends TitlebarActivity implements
		View.OnClickListener {

	ListView commentsListView;
	private Utils utils;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.favorites_dialog);

		utils = new Utils(getApplicationContext());
		titleText.setText("Favourites");
		titleText.setTextSize(22);

		// Each button registers this activity as its listener, so all five taps reach onClick,
		// which tells them apart by view id.
		ImageButton b5 = (ImageButton) findViewById(R.id.rating5But);
		b5.setOnClickListener(this);
		ImageButton b4 = (ImageButton) findViewById(R.id.rating4But);
		b4.setOnClickListener(this);
		ImageButton b3 = (ImageButton) findViewById(R.id.rating3But);
		b3.setOnClickListener(this);
		ImageButton b2 = (ImageButton) findViewById(R.id.rating2But);
		b2.setOnClickListener(this);
		ImageButton b1 = (ImageButton) findViewById(R.id.rating1But);
		b1.setOnClickListener(this);

	}

	@Override
	public void onClick(View view) {
		utils.playTapSound();
		final Intent i = new Intent(getApplicationContext(),
				FavoriteJokesFlipActivity.class);
		switch (view.getId()) {
		case R.id.rating5But:
			i.putExtra("rating", 5);
			break;
		case R.id.rating4But:
			i.putExtra("rating", 4);
			break;
		case R.id.rating3But:
			i.putExtra("rating", 3);
			break;

		case R.id.rating2But:
			i.putExtra("rating", 2);
			break;
		case R.id.rating1But:
			i.putExtra("rating", 1);
			break;

		// Any other id adds no "rating" extra, yet the activity below still starts with "isFav"
		// set.
		default:
			break;
		}
		i.putExtra("isFav", true);
		startActivity(i);

	}

}
