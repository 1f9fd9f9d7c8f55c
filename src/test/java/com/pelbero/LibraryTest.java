/*
 * Checks the data layer directly: SerialParser reading the bundled search XML into episodes,
 * DatabaseAccessor storing and counting them, and ImageDownloaderTask showing a downloaded image
 * or hiding its view when none decodes.
 */
package com.pelbero;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ImageView;

import com.evlarix.android.parsers.SerialParser;
import com.pelbero.flip.DatabaseAccessor;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBitmapFactory;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

	@Test
	public void searchXmlIsReadIntoEpisodesNumberedPerSerialAndInserted() {
		SplashScreenActivity splash = App.launch();
		List<Episode> episodes = new SerialParser(splash).parse();
		assertEquals(78, episodes.size());
		// Serial 1's four episodes come first, so index 4 is golmaal's first; numbering restarts
		// at 1 for each serial.
		Episode golmaal = episodes.get(4);
		assertEquals("golmaal 1", golmaal.name);
		assertEquals(1, golmaal.index);
		assertEquals("2", golmaal.serial);

		DatabaseAccessor da = DatabaseAccessor.getInstance();
		// Inserting serial 1's four parsed episodes into the copied database, which already lists
		// them, raises its list from 4 to 8, so rows are added rather than replaced; serial 7
		// counts 0.
		da.insertEpisodes(episodes.subList(0, 4));
		assertEquals(8, da.getJokesList(1).size());
		assertEquals(16, da.getEpisodeCount(3));
		assertEquals(0, da.getEpisodeCount(7));
	}

	@Test
	public void imageDownloaderShowsTheImageInItsViewOrHidesTheView() throws Exception {
		App.startStub();
		SplashScreenActivity splash = App.launch();
		ImageView shown = new ImageView(splash);
		new ImageDownloaderTask(shown, splash).execute(BuildConfig.SERVER_URL + "DownloadFeature?featureno=1&featurename=2");
		App.await(() -> shown.getDrawable() != null);
		assertEquals(View.VISIBLE, shown.getVisibility());

		ImageView missing = new ImageView(splash);
		new ImageDownloaderTask(missing, splash).execute(BuildConfig.SERVER_URL + "DownloadFeature?featureno=9&featurename=1");
		// Feature 9 yields no image, and the task sets the view to GONE.
		App.await(() -> missing.getVisibility() == View.GONE);

		// A device decodes no image from a page that is not one.
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		ImageView page = new ImageView(splash);
		new ImageDownloaderTask(page, splash).execute(BuildConfig.SERVER_URL + "index.jsf");
		App.await(() -> page.getVisibility() == View.GONE);
	}
}
