/*
 * Covers the session through AppDriver: a launch with no token shows login, and valid credentials
 * lead to the folders. Wrong or empty credentials keep login with a toast, and log-out clears the
 * stored token.
 */
package com.mellelin;

import static com.mellelin.AppDriver.EMAIL;
import static com.mellelin.AppDriver.PASSWORD;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mellelin.activity.FoldersActivity;
import com.mellelin.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SessionTest {

	@Test
	public void signedOutStartOpensLoginAndSignInLoadsTheFolders() throws Exception {
		AppDriver app = new AppDriver().launch();
		assertTrue(app.top() instanceof LoginActivity);

		app.signIn(EMAIL, PASSWORD);
		assertTrue(app.top() instanceof FoldersActivity);
		// The folders load right after sign-in, with All items counting 24 unread.
		assertEquals("All items | 24", app.rows(R.id.subscriptionList).get(0));
	}

	@Test
	public void wrongPasswordOrEmptyFieldShowsAuthenticationFailedAndLoginStays() throws Exception {
		AppDriver app = new AppDriver().launch().signIn(EMAIL, "wrong");
		assertEquals("Authentication failed", ShadowToast.getTextOfLatestToast());
		assertTrue(app.top() instanceof LoginActivity);

		// Clears toasts so the second check can't pass on the first attempt's toast.
		ShadowToast.reset();
		app.signIn("", PASSWORD);
		assertEquals("Authentication failed", ShadowToast.getTextOfLatestToast());
		assertTrue(app.top() instanceof LoginActivity);
	}

	@Test
	public void logOutDropsTheSessionAndTheLoginScreenFollows() throws Exception {
		AppDriver app = new AppDriver().launch().signIn(EMAIL, PASSWORD).menu(R.id.logout);
		assertTrue(app.top() instanceof LoginActivity);
		// The folders activity stays below login on the stack, so its Configuration is used to
		// confirm the token is gone.
		assertEquals(null, ((FoldersActivity) app.stack.get(0).get()).getConfiguration().getAuthToken());
	}
}
