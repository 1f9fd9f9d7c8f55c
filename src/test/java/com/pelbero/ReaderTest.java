/*
 * Tests the episode reader: swipes flip pages, the rating bar writes each episode's rating, and
 * sharing works. The open helper searches an episode by name on the dashboard. Sharing needs a
 * connected network and hands the chooser a PNG on external storage. The favourites reader's share
 * dialog posts or mails both pages of its episode.
 */
package com.pelbero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.KeyEvent;
import android.widget.RatingBar;
import android.widget.TextView;

import com.pelbero.flip.DatabaseAccessor;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ReaderTest {

	/** Opens an episode by searching its name on the dashboard. */
	static MainActivity open(DashboardActivity dashboard, String episode) {
		((TextView) dashboard.findViewById(R.id.searchEdit)).setText(episode);
		dashboard.findViewById(R.id.searchBut).performClick();
		return App.next(MainActivity.class);
	}

	@Test
	public void swipesFlipTwoPagesPerEpisodeAndTheRatingBarStoresTheEpisodesRating() {
		// Episode 2 of serial 1 opens on page d3, with d4 after one upward swipe: two pages per
		// episode.
		MainActivity reader = open(App.dashboard(), "tarak 2");
		assertEquals(R.raw.d3, App.image(reader, R.id.image1));
		App.swipe(reader, 400, 100);
		assertEquals(R.raw.d4, App.image(reader, R.id.image2));
		assertEquals(R.raw.dynamicd, App.image(reader, R.id.dynamic));

		RatingBar rating = reader.findViewById(R.id.ratingBar);
		int laidOut = rating.getWidth();
		// Measuring with unspecified specs gives the width the stars need; the laid-out width must
		// reach it, so no star is clipped.
		rating.measure(0, 0);
		assertTrue("five whole stars", laidOut >= rating.getMeasuredWidth());
		// Three right-arrow keys step the bar to 3, which is written at once for serial 1, episode
		// 2.
		for (int i = 0; i < 3; i++)
			rating.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
		assertEquals(3, DatabaseAccessor.getInstance().getRatingsForEpisode(1, 2));

		// The next swipe reaches episode 3, unrated, so the bar reads 0; swiping back down reloads
		// the stored 3.
		App.swipe(reader, 400, 100);
		assertEquals(R.raw.d5, App.image(reader, R.id.image1));
		assertEquals(0, rating.getRating(), 0);
		App.swipe(reader, 100, 400);
		assertEquals(3, rating.getRating(), 0);
		App.share(reader);
		// After sharing, the bar still acts on episode 2: one left-arrow key lowers its stored
		// rating from 3 to 2.
		rating.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
		assertEquals(2, DatabaseAccessor.getInstance().getRatingsForEpisode(1, 2));
	}

	@Test
	public void shareCombinesThePageWithANetworkOnly() throws Exception {
		MainActivity reader = open(App.dashboard(), "fir 4");
		assertTrue(App.share(reader).length() > 0);

		ConnectivityManager manager = (ConnectivityManager) reader.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network info the device reports no connection, so the share button only
		// toasts and starts no chooser.
		shadowOf(manager).setActiveNetworkInfo(null);
		reader.findViewById(R.id.shareBut).performClick();
		assertEquals("Please check your Internet connection or your Internet is not working", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
	}

	@Test
	public void shareDialogPostsBothPagesToFacebookOrMailsThem() throws Exception {
		// Serial 6, episode 7, rated 5 and opened from the favourites; at two pages per episode
		// its pages are c13 and c14.
		FavoriteJokesFlipActivity reader = DashboardTest.favourite(6, 7, 5, R.id.rating5But);

		reader.ShareDialog();
		// Item 0 posts the pages; the test waits for the second toast, which reports the share.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		App.await(() -> ShadowToast.shownToastCount() == 2);
		assertEquals("Shared on facebook", ShadowToast.getTextOfLatestToast());

		reader.ShareDialog();
		// Item 2 mails the pages: the chooser wraps a send intent whose stream extra lists both
		// raw resources in page order.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		Intent mail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		ArrayList<Uri> pages = mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		assertEquals(Arrays.asList(Uri.parse("android.resource://com.pelbero/raw/c13"), Uri.parse("android.resource://com.pelbero/raw/c14")), pages);
	}
}
