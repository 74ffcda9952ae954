/*
 * Opens three screens directly with Robolectric after the home start: the review list, which must
 * fill within 10 seconds; the prize dialog, once for numflag 0 and once for numflag 2; and the
 * user input screen. Each passes if its setup throws nothing.
 */
package com.melsanix.main;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;
import com.melsanix.main.pojo.Integral;
import com.melsanix.main.ui.EvaluationActivity;
import com.melsanix.main.ui.IntegralDialogActivity;
import com.melsanix.main.ui.UserInputActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Screens of the first commit that nothing in the app starts: they still open, with all their resources. */
@RunWith(RobolectricTestRunner.class)
public class UnstartedScreensTest {
	@Test
	public void open() {
		AppHost.home();
		EvaluationActivity reviews = Robolectric.buildActivity(EvaluationActivity.class).setup().get();
		assertTrue(new AppHost().until(() -> ((ListView) reviews.findViewById(R.id.ApplicationList)).getCount() > 0, 10000));
		// Each numflag value builds its own dialog activity.
		for (int numflag : new int[] {0, 2}) {
			Integral prize = new Integral();
			prize.setNumflag(numflag);
			Bundle b = new Bundle();
			// The prize goes under "myprize" in a Bundle, which is passed as the intent extra
			// "mbundle".
			b.putSerializable("myprize", prize);
			Robolectric.buildActivity(IntegralDialogActivity.class, new Intent().putExtra("mbundle", b)).setup();
		}
		Robolectric.buildActivity(UserInputActivity.class).setup();
	}
}
