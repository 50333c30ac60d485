/*
 * Covers the settings screen and the share and rate prompts shown at launch. Tests seed the launch
 * count and first-launch time through a Configuration over the app's own preferences, launch
 * through AppDriver and answer dialogs by button id. tracked checks the EasyTracker log for the
 * action each answer reports.
 */
package com.mellelin;

import static com.mellelin.AppDriver.EMAIL;
import static com.mellelin.AppDriver.PASSWORD;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.text.format.DateUtils;

import com.mellelin.activity.SettingsActivity;
import com.mellelin.configuration.Configuration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsAndPromptsTest {
	private Configuration configuration;

	@Before
	public void setUp() {
		// Same default preferences as the app, so values set here are what it reads at launch.
		configuration = new Configuration(RuntimeEnvironment.getApplication());
	}

	@Test
	public void settingsOpensFromTheMenuAndItsBoxFiltersTheFolders() throws Exception {
		AppDriver app = new AppDriver().launch().signIn(EMAIL, PASSWORD).menu(R.id.settings);
		assertTrue(app.top() instanceof SettingsActivity);

		// Row 0 of the preference list is the unread-only box.
		app.tapRow(android.R.id.list, 0);
		assertTrue(configuration.getOnlyUnread());
		// Back returns to the folders, which then leave out Sports.
		app.top().onBackPressed();
		app.settle();
		assertEquals(List.of("All items | 24", "View all | 24", "starred", "News | 22", "Tech & Code | 3"),
				app.rows(R.id.subscriptionList));
	}

	private static AppDriver launch() throws Exception {
		// Clears earlier dialogs so answer sees only this launch's prompts.
		ShadowDialog.reset();
		return new AppDriver().launch();
	}

	/** Taps the button on the prompt that holds it, if such a prompt is shown. */
	private static boolean answer(int button) {
		// Searches every shown dialog, since the share and rate prompts can be up at the same
		// time.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing() && dialog.findViewById(button) != null) {
				dialog.findViewById(button).performClick();
				return true;
			}
		}
		return false;
	}

	private static boolean tracked(String action) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("EasyTracker")) {
			// The trailing comma keeps one action from matching a longer one that starts with it.
			if (item.msg.contains("action=" + action + ",")) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void shareOpensAChooserAndRateWithoutAMarketSaysSo() throws Exception {
		// Two earlier launches and a first launch four days ago make both prompts appear at this
		// launch.
		configuration.setLaunchCount(2);
		configuration.setDateFirstLaunch(System.currentTimeMillis() - 4 * DateUtils.DAY_IN_MILLIS);
		AppDriver app = launch();
		assertTrue(answer(R.id.shareShareButton));
		// From here on, starting an activity with no handler fails, so the market intent can't
		// open and the app shows its toast.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		assertTrue(answer(R.id.rateRateButton));
		app.settle();

		// The share chooser has no component, so the driver keeps it in external.
		Intent chooser = app.external.get(0);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.share_content),
				share.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("Couldn't launch market", ShadowToast.getTextOfLatestToast());
		assertTrue(tracked("shareShared") && tracked("rateRated"));

		launch();
		// Once Rate is tapped, the rate prompt stays away on the next launch.
		assertFalse(answer(R.id.rateLaterButton));
	}

	@Test
	public void laterAsksAgainOnALaterLaunchAndNoNeverAgain() throws Exception {
		configuration.setLaunchCount(2);
		configuration.setDateFirstLaunch(System.currentTimeMillis() - 4 * DateUtils.DAY_IN_MILLIS);
		launch();
		assertTrue(answer(R.id.shareLaterButton) && answer(R.id.rateLaterButton));
		// Later closes each prompt for this launch only.
		assertFalse(answer(R.id.shareLaterButton) || answer(R.id.rateLaterButton));
		assertTrue(tracked("shareLater") && tracked("rateLater"));

		launch();
		// On the next launch both prompts return, and No stops them for good.
		assertTrue(answer(R.id.shareNoButton) && answer(R.id.rateNoButton));
		assertTrue(tracked("shareNo") && tracked("rateNo"));
		launch();
		assertFalse(answer(R.id.shareLaterButton) || answer(R.id.rateLaterButton));
	}
}
