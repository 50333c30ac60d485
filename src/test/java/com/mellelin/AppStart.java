package com.mellelin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: runs the app under Robolectric against the stand-in server, from its launcher
 * screen, and prints the screen that it shows; with -Demail= and -Dpassword= it then signs in on
 * the login screen and prints the screen that follows. Not named like a test, so that only
 * "mvn test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false" runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		AppDriver app = new AppDriver().launch();
		System.out.println(app.screen());
		if (System.getProperty("email") != null) {
			app.signIn(System.getProperty("email"), System.getProperty("password", ""));
			System.out.println(app.screen());
		}
	}
}
