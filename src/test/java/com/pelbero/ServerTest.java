/*
 * Tests the screens that talk to the server, mostly against the stub that App.startStub runs on a
 * fresh copy of its data. A few checks use App.serve instead, which answers every request with one
 * fixed response such as an error or a truncated document. Covered are the dynamic image cache,
 * posting and listing comments, featured items, most-viewed lists and the toasts shown on failure.
 * Some tests rewrite the stub's data files midway to change what later requests get.
 */
package com.pelbero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;


import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ServerTest {

	/**
	 * Clicks a row of the episode list, using the position as id, and returns the reader it
	 * starts.
	 */
	static MainActivity openRow(JokesListActivity list, int row) {
		((ListView) list.findViewById(R.id.jokesListView)).performItemClick(null, row, row);
		return App.next(MainActivity.class);
	}

	/**
	 * Opens the comment dialog from the reader and clicks one of its buttons, such as post or
	 * view.
	 */
	static void comments(Activity reader, int button) {
		reader.findViewById(R.id.commentBut).performClick();
		ShadowDialog.getLatestDialog().findViewById(button).performClick();
	}

	@Test
	public void openingAnEpisodeDownloadsTheDynamicImageOnlyWhenTheServerChangedIt() throws Exception {
		App.startStub();
		App.dashboard().findViewById(R.id.tarakIcon).performClick();
		JokesListActivity list = App.next(JokesListActivity.class);
		// The cache file is named by the decimal hashCode of the image's download URL; srno=1 is
		// serial 1.
		File cached = new File(list.getCacheDir(), String.valueOf((BuildConfig.SERVER_URL + "DownloadImage?srno=1").hashCode()));
		// Row 2 arrives as jokeNo 2; the first open downloads the image and hands the reader a
		// file URI into the cache.
		MainActivity reader = openRow(list, 2);
		assertEquals(2, reader.getIntent().getIntExtra("jokeNo", -1));
		assertEquals(Uri.fromFile(cached), reader.dynamicImageUri);
		App.swipe(reader, 400, 100);
		assertTrue(((ImageView) reader.findViewById(R.id.dynamic)).getDrawable() != null);

		// With the cache deleted, opening row 0 writes nothing, because the server's image has not
		// changed.
		assertTrue(cached.delete());
		openRow(list, 0);
		assertFalse(cached.exists());

		// Overwriting dynamic-1.png with dynamic-2.png changes the server's image, so the next
		// open writes the cache again.
		Files.copy(new File(App.STUB_DATA, "dynamic-2.png").toPath(), new File(App.STUB_DATA, "dynamic-1.png").toPath(),
				StandardCopyOption.REPLACE_EXISTING);
		openRow(list, 0);
		assertTrue(cached.exists());
	}

	@Test
	public void commentDialogOfAFavouriteOpensPostingForItsSerialOrCloses() throws Exception {
		// Serial 2, episode 1, rated 3 is opened from the favourites, so the post screen must get
		// serial 2.
		FavoriteJokesFlipActivity reader = DashboardTest.favourite(2, 1, 3, R.id.rating3But);

		comments(reader, R.id.postCommentBut);
		assertEquals(2, App.next(PostCommentActivity.class).getIntent().getIntExtra("serialNo", -1));
		// Starting the post screen also dismisses the dialog.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		reader.findViewById(R.id.commentBut).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Cancel closes the dialog and starts nothing.
		dialog.findViewById(R.id.cancelBut).performClick();
		assertFalse(dialog.isShowing());
		assertFalse(App.started());
	}

	@Test
	public void postedCommentShowsInTheSerialsComments() throws Exception {
		App.startStub();
		MainActivity reader = ReaderTest.open(App.dashboard(), "fir 3");
		comments(reader, R.id.postCommentBut);
		PostCommentActivity post = App.next(PostCommentActivity.class);
		// The post screen shows the serial's upper-case title, while the comments screen later
		// uses the lower-case name.
		assertEquals("FIR", post.titleText.getText().toString());
		((EditText) post.findViewById(R.id.nameEdit)).setText("Asha");
		post.findViewById(R.id.postCommentBut).performClick();
		// With one field empty the post is refused before any request.
		assertEquals("Please enter all the fields", ShadowToast.getTextOfLatestToast());
		((EditText) post.findViewById(R.id.commentEdit)).setText("Loved the ending");
		post.findViewById(R.id.postCommentBut).performClick();
		// The post runs off the main thread; the screen finishes only after the server accepts it.
		App.await(post::isFinishing);
		assertEquals("Comment posted successfully", ShadowToast.getTextOfLatestToast());

		comments(reader, R.id.viewCommentBut);
		ShowCommentsActivity shown = App.next(ShowCommentsActivity.class);
		ListView list = shown.findViewById(R.id.listView1);
		// The adapter is set once the comments arrive; title and background then follow the
		// serial.
		App.await(() -> list.getAdapter() != null);
		assertEquals("fir\n Comments", shown.titleText.getText().toString());
		assertEquals(R.drawable.fircomments, App.image(shown, R.id.commentsBgImage));
		// The row shows the name with a prefix and the comment text unchanged.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Name : Asha", ((TextView) row.findViewById(R.id.commentNameTxt)).getText().toString());
		assertEquals("Loved the ending", ((TextView) row.findViewById(R.id.commentTextTxt)).getText().toString());

		// The truncated answer holds one complete comment before the connection drops; the list
		// keeps that one rather than failing.
		App.serve(App.CUT + "<comments><serialNumber id=\"3\"/><userName>Asha</userName><comment>Loved the ending</comment>\n");
		comments(reader, R.id.viewCommentBut);
		ListView cut = App.next(ShowCommentsActivity.class).findViewById(R.id.listView1);
		App.await(() -> cut.getAdapter() != null);
		assertEquals(1, cut.getCount());
	}

	@Test
	public void featuredListsTheServersFeaturesAndSharesOneOfThem() throws Exception {
		App.startStub();
		DashboardActivity dashboard = App.dashboard();
		dashboard.findViewById(R.id.featuredBut).performClick();
		FeaturedActivity featured = App.next(FeaturedActivity.class);
		ListView list = featured.findViewById(R.id.jokesListView);
		App.await(() -> list.getAdapter() != null);
		// The list shows the server's feature names in its order.
		assertEquals(Arrays.asList("Festival special", "Monsoon fun"), Arrays.asList(list.getItemAtPosition(0), list.getItemAtPosition(1)));

		// Row 1 opens featureno 2, so features count from 1; its third image is cached under the
		// hashCode of its URL with featurename=3.
		list.performItemClick(null, 1, 1);
		FeaturedDetails details = App.next(FeaturedDetails.class);
		String third = BuildConfig.SERVER_URL + "DownloadFeature?featureno=2&featurename=3";
		assertEquals(new File(details.getCacheDir(), String.valueOf(third.hashCode())).getPath(), details.imageUri3.getPath());
		App.swipe(details, 400, 100);
		assertEquals(View.VISIBLE, details.findViewById(R.id.dynamic).getVisibility());
		assertTrue(App.share(details).length() > 0);

		// With features.txt emptied the server lists no features, which the screen reports as
		// unreachable; this is the test's first toast.
		Files.write(new File(App.STUB_DATA, "features.txt").toPath(), new byte[0]);
		dashboard.findViewById(R.id.featuredBut).performClick();
		App.next(FeaturedActivity.class);
		App.await(() -> ShadowToast.shownToastCount() == 1);
		assertEquals("Sab ke comics server is not reachable", ShadowToast.getTextOfLatestToast());

		// The truncated document holds one complete feature, and the list keeps it.
		App.serve(App.CUT + "<features><feature><name>Festival special</name></feature>");
		dashboard.findViewById(R.id.featuredBut).performClick();
		ListView cut = App.next(FeaturedActivity.class).findViewById(R.id.jokesListView);
		App.await(() -> cut.getAdapter() != null);
		assertEquals(1, cut.getCount());
	}

	@Test
	public void readEpisodesShowUpInMostViewedWithinTheSerialsLimits() throws Exception {
		App.startStub();
		DashboardActivity dashboard = App.dashboard();
		MainActivity reader = ReaderTest.open(dashboard, "lapataganj 3");
		App.swipe(reader, 400, 100);
		App.swipe(reader, 400, 100);
		App.swipe(reader, 100, 400);
		// Three views of serial 5, episode 21 lie past its 20 episodes and must be left out; one
		// view of serial 6, episode 7 is within its 20.
		for (String view : new String[] { "srno=5&eno=21", "srno=5&eno=21", "srno=5&eno=21", "srno=6&eno=7" }) {
			HttpURLConnection post = (HttpURLConnection) new URL(BuildConfig.SERVER_URL + "MostViewed?" + view + "&mvn=1").openConnection();
			post.setRequestMethod("POST");
			assertEquals(200, post.getResponseCode());
		}

		dashboard.findViewById(R.id.mostViewdBut).performClick();
		ListView rows = App.next(MostViewdListActivity.class).findViewById(R.id.listView1);
		// Six rows; row 4 opens serial 5 and row 1 opens serial 6, so rows are not in serial
		// order.
		assertEquals(6, rows.getCount());
		rows.performItemClick(null, 4, 4);
		FlipActivity flip = App.next(FlipActivity.class);
		assertEquals(5, flip.getIntent().getIntExtra("serialNo", -1));
		// Each episode appears twice, once per page: serial 5 keeps episodes 3 and 4, and 21 is
		// dropped despite its three views.
		assertEquals(Arrays.asList(3, 3, 4, 4), flip.getIntent().getIntegerArrayListExtra("mostViewedList"));
		// The flip opens on l5, the first page of episode 3.
		assertEquals(R.raw.l5, App.image(flip, R.id.image1));
		Bitmap shared = BitmapFactory.decodeFile(App.share(flip).getPath());
		// Robolectric's canvas leaves out the first page, drawn through a Matrix; the pair's second page is at the top right.
		assertEquals(BitmapFactory.decodeResource(flip.getResources(), R.raw.l6).getPixel(80, 100), shared.getPixel(315, 67));

		rows.performItemClick(null, 1, 1);
		flip = App.next(FlipActivity.class);
		assertEquals(6, flip.getIntent().getIntExtra("serialNo", -1));
		assertEquals(Arrays.asList(7, 7), flip.getIntent().getIntegerArrayListExtra("mostViewedList"));

		rows.performItemClick(null, 0, 0);
		// Row 0 gets the unreachable toast even with the stub running.
		App.await(() -> ShadowToast.shownToastCount() == 1);
		assertEquals("Sab ke comics server is not reachable", ShadowToast.getTextOfLatestToast());

		// The truncated document holds one episode, 4, listed twice like the full answer.
		App.serve(App.CUT + "<MostViewed><SerialNumber id=\"5\"><EpisodeNumber>4</EpisodeNumber></SerialNumber>");
		rows.performItemClick(null, 4, 4);
		assertEquals(Arrays.asList(4, 4), App.next(FlipActivity.class).getIntent().getIntegerArrayListExtra("mostViewedList"));
	}

	@Test
	public void serverScreensSayWhenTheServerIsDown() throws Exception {
		// Stopping the stub leaves the app's port closed, so every request fails to connect.
		App.stopStub();
		DashboardActivity dashboard = App.dashboard();
		dashboard.findViewById(R.id.featuredBut).performClick();
		App.await(() -> ShadowToast.shownToastCount() == 1);
		dashboard.findViewById(R.id.mostViewdBut).performClick();
		App.await(() -> ShadowToast.shownToastCount() == 2);
		MainActivity reader = ReaderTest.open(dashboard, "golmaal 2");
		comments(reader, R.id.viewCommentBut);
		App.await(() -> ShadowToast.shownToastCount() == 3);
		assertEquals("Please check your Internet connection or your Internet is not working", ShadowToast.getTextOfLatestToast());
		// The comments view shows the connection toast and starts no activity.
		assertFalse(App.started());

		comments(reader, R.id.postCommentBut);
		// The post screen opens without the server; the failure shows only on posting, and the
		// screen stays open for another try.
		PostCommentActivity post = App.next(PostCommentActivity.class);
		((EditText) post.findViewById(R.id.nameEdit)).setText("Asha");
		((EditText) post.findViewById(R.id.commentEdit)).setText("Anyone there?");
		post.findViewById(R.id.postCommentBut).performClick();
		App.await(() -> ShadowToast.shownToastCount() == 4);
		assertEquals("Failed to post the comment", ShadowToast.getTextOfLatestToast());
		assertFalse(post.isFinishing());

		// An HTTP 500 with an empty body gets the same toast as a refused connection.
		App.serve("HTTP/1.1 500 Internal Server Error\r\nContent-Length: 0\r\n\r\n");
		post.findViewById(R.id.postCommentBut).performClick();
		App.await(() -> ShadowToast.shownToastCount() == 5);
		assertEquals("Failed to post the comment", ShadowToast.getTextOfLatestToast());
		assertFalse(post.isFinishing());
	}
}
