package com.melsanix.main;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import com.melsanix.main.ui.HelpLeadActivity;
import com.melsanix.main.ui.HomeActivity;
import com.melsanix.main.ui.MainActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The start: launches the app as the launcher does and follows it to the home tabs, saving a picture of each screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {
	@Test
	public void startsToHomeTabs() throws Exception {
		AppHost host = AppHost.launch(null);
		AppHost.shot(host.top(), "1-splash");
		HelpLeadActivity guide = host.waitFor(HelpLeadActivity.class, 30000);
		assertNotNull(guide);
		AppHost.shot(guide, "2-guide");
		guide.findViewById(R.id.startBtn).performClick();
		HomeActivity home = host.waitFor(HomeActivity.class, 10000);
		assertNotNull(home);
		assertNotNull(host.waitFor(MainActivity.class, 10000));
		host.until(() -> false, 3000);
		AppHost.shot(home, "3-home");
	}
}
