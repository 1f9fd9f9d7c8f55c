/*
 * Walks the screens between splash, dashboard, info, favourites and reader, checking which
 * activity each tap or back press starts and whether the current one finishes. A fresh splash
 * takes taps only after its animation, but a splash reopened from the dashboard is tappable at
 * once.
 */
package com.pelbero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

	@Test
	public void splashCopiesTheDatabaseAndOpensTheDashboardWhenTappedAfterItsAnimation() {
		SplashScreenActivity splash = App.launch();
		// App.launch deleted the file first, so a non-empty file shows the launch itself copied
		// the database.
		assertTrue(new File(App.DATA, "comics.sqlite").length() > 0);
		// Idling 3000 ms ends the animation, which swaps the progress bar for the info button.
		App.idle(3000);
		assertEquals(View.VISIBLE, splash.findViewById(R.id.infoBut).getVisibility());
		assertEquals(View.GONE, splash.findViewById(R.id.progressBar).getVisibility());
		splash.findViewById(R.id.spalshLay).performClick();
		App.next(DashboardActivity.class);
		assertTrue(splash.isFinishing());
	}

	@Test
	public void infoButtonShowsTheInfoPage() {
		SplashScreenActivity splash = App.launch();
		App.idle(3000);
		splash.findViewById(R.id.infoBut).performClick();
		InfoActivity info = App.next(InfoActivity.class);
		assertTrue(((ViewGroup) info.findViewById(android.R.id.content)).getChildAt(0) instanceof TextView);
	}

	@Test
	public void logoAndBackKeyLeadToTheSplashWhichIsTappableAtOnce() {
		DashboardActivity dashboard = App.dashboard();
		dashboard.findViewById(R.id.sabIcon).performClick();
		assertTrue(dashboard.isFinishing());
		// Reopened from the logo, the splash shows its info button without idling, and one tap
		// reaches the dashboard again.
		SplashScreenActivity splash = App.next(SplashScreenActivity.class);
		assertEquals(View.VISIBLE, splash.findViewById(R.id.infoBut).getVisibility());
		splash.findViewById(R.id.spalshLay).performClick();

		dashboard = App.next(DashboardActivity.class);
		dashboard.onBackPressed();
		assertTrue(dashboard.isFinishing());
		// The back key also starts the splash, marking its intent with a CALLFROM extra.
		assertEquals("CALLFROM", App.next(SplashScreenActivity.class).getIntent().getStringExtra("CALLFROM"));
	}

	@Test
	public void innerScreensGoHomeOrBack() {
		DashboardActivity dashboard = App.dashboard();
		dashboard.findViewById(R.id.starBut).performClick();
		FavoritesActivity favorites = App.next(FavoritesActivity.class);
		// Home finishes the favourites screen and starts a new dashboard.
		favorites.findViewById(R.id.homeBut).performClick();
		assertTrue(favorites.isFinishing());
		App.next(DashboardActivity.class);

		MainActivity reader = ReaderTest.open(dashboard, "fir 2");
		// The reader's back button only finishes it; no activity is queued.
		reader.findViewById(R.id.backBut).performClick();
		assertTrue(reader.isFinishing());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
	}
}
