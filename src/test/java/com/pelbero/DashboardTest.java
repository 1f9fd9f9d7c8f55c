/*
 * Drives the dashboard under Robolectric through App's helpers. Each test launches on a fresh
 * database copy, taps a dashboard control and checks the extras or images of the activity the app
 * starts next. Search turns an episode name into serial and episode numbers, and serial icons open
 * episode lists. Favourites list episodes by a rating written straight through DatabaseAccessor.
 */
package com.pelbero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.AutoCompleteTextView;
import android.widget.ListView;

import com.pelbero.flip.DatabaseAccessor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

	/** Rates an episode, then opens the favourites with the rating button given. */
	static FavoriteJokesFlipActivity favourite(int serial, int episode, int rating, int button) {
		DashboardActivity dashboard = App.dashboard();
		// The rating is stored before the star button is tapped, so the favourites screen reads it
		// from the database; ReaderTest and ServerTest open their favourites readers this way.
		DatabaseAccessor.getInstance().updateRating(serial, episode, rating);
		dashboard.findViewById(R.id.starBut).performClick();
		App.next(FavoritesActivity.class).findViewById(button).performClick();
		return App.next(FavoriteJokesFlipActivity.class);
	}

	@Test
	public void searchOpensTheNamedEpisodeOrSaysNothingWasFound() {
		DashboardActivity dashboard = App.dashboard();
		AutoCompleteTextView search = dashboard.findViewById(R.id.searchEdit);
		// The suggestions hold all 78 episodes, the same count LibraryTest parses from the search
		// XML.
		assertEquals(78, search.getAdapter().getCount());

		// Surrounding spaces are ignored: "golmaal 3" finds serial 2 and arrives as jokeNo 2, one
		// below the typed number, and a hit clears the field.
		search.setText(" golmaal 3 ");
		dashboard.findViewById(R.id.searchBut).performClick();
		MainActivity reader = App.next(MainActivity.class);
		assertEquals(2, reader.getIntent().getIntExtra("jokeNo", -1));
		assertEquals(2, reader.getIntent().getIntExtra("serialNo", -1));
		assertEquals("", search.getText().toString());

		search.setText("rk laxman 10");
		// Calls the suggestion listener directly, as a pick at dropdown position 0 would.
		search.getOnItemClickListener().onItemClick(null, null, 0, 0);
		assertEquals(4, App.next(MainActivity.class).getIntent().getIntExtra("serialNo", -1));

		// Golmaal lists 8 episodes in the next test, so episode 9 has no match and only a toast
		// appears.
		search.setText("golmaal 9");
		dashboard.findViewById(R.id.searchBut).performClick();
		assertEquals("No results found.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void serialIconsListTheirEpisodesOverTheirBackground() {
		DashboardActivity dashboard = App.dashboard();
		// The three arrays are indexed by serial number minus one: serial 2's icon, golmaal_1
		// background and 8 episodes all sit at index 1.
		int[] icons = { R.id.tarakIcon, R.id.golmaalIcon, R.id.firIcon, R.id.rkIcon, R.id.lapataIcon, R.id.chidiyagharIcon };
		int[] backgrounds = { R.drawable.tarak_1, R.drawable.golmaal_1, R.drawable.fir_1, R.drawable.rkl_1, R.drawable.lapata_1, R.drawable.chidiyaghar_1 };
		int[] episodes = { 4, 8, 16, 10, 20, 20 };
		for (int serial = 1; serial <= 6; serial++) {
			dashboard.findViewById(icons[serial - 1]).performClick();
			JokesListActivity list = App.next(JokesListActivity.class);
			assertEquals(serial, list.getIntent().getIntExtra("serialNo", -1));
			assertEquals(backgrounds[serial - 1], App.image(list, R.id.backgroundImage));
			ListView episodeList = list.findViewById(R.id.jokesListView);
			assertEquals(episodes[serial - 1], episodeList.getCount());
			assertEquals(DatabaseAccessor.getInstance().getSerialAt(serial).name + " 1", episodeList.getItemAtPosition(0));
		}
	}

	@Test
	public void arrowsMoveTheEpisodeList() {
		App.dashboard().findViewById(R.id.lapataIcon).performClick();
		JokesListActivity list = App.next(JokesListActivity.class);
		ListView episodeList = list.findViewById(R.id.jokesListView);
		// Each tap moves the list by one row; idling 100 ms lets the queued scroll run before the
		// position is read.
		list.findViewById(R.id.downArrowBut).performClick();
		App.idle(100);
		assertEquals(1, episodeList.getFirstVisiblePosition());
		list.findViewById(R.id.upArrowBut).performClick();
		App.idle(100);
		assertEquals(0, episodeList.getFirstVisiblePosition());
	}

	@Test
	public void favouritesOpenTheEpisodesRatedSo() {
		DashboardActivity dashboard = App.dashboard();
		// Episode 3 of serial 2 is rated 4: with two pages per episode it opens on g5, and an
		// upward swipe shows g6.
		DatabaseAccessor.getInstance().updateRating(2, 3, 4);
		dashboard.findViewById(R.id.starBut).performClick();
		FavoritesActivity favorites = App.next(FavoritesActivity.class);

		favorites.findViewById(R.id.rating4But).performClick();
		FavoriteJokesFlipActivity reader = App.next(FavoriteJokesFlipActivity.class);
		assertEquals(R.drawable.star4, App.image(reader, R.id.favStarsImage));
		assertEquals(R.raw.g5, App.image(reader, R.id.image1));
		App.swipe(reader, 400, 100);
		assertEquals(R.raw.g6, App.image(reader, R.id.image2));
		assertEquals(R.raw.dynamicg, App.image(reader, R.id.dynamic));

		// On the fresh database no episode has rating 1, so the reader toasts and finishes at
		// once.
		favorites.findViewById(R.id.rating1But).performClick();
		reader = App.next(FavoriteJokesFlipActivity.class);
		assertEquals("Oops ! There is no joke with this rating.", ShadowToast.getTextOfLatestToast());
		assertTrue(reader.isFinishing());
	}
}
