package com.pelbero;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start under Robolectric: launches the splash screen, lets its animation end, taps it
 * and prints what the dashboard shows. Run with: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() {
		DashboardActivity dashboard = App.dashboard();
		System.out.println("Dashboard of " + dashboard.getPackageName() + ":");
		print(dashboard.findViewById(R.id.rtview));
	}

	static void print(View view) {
		if (view instanceof AutoCompleteTextView)
			System.out.println("  search field \"" + ((AutoCompleteTextView) view).getHint() + "\" with "
					+ ((AutoCompleteTextView) view).getAdapter().getCount() + " suggestions");
		else if (view.getContentDescription() != null)
			System.out.println("  button \"" + view.getContentDescription() + "\"");
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
	}
}
