/*
 * Builds the login activity on its own, with no driver or server, and checks that its email field,
 * password field and login button inflate, each cast also failing on a wrong view type.
 */
package com.mellelin;

import static org.junit.Assert.assertNotNull;

import android.widget.Button;
import android.widget.EditText;

import com.mellelin.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginScreenTest {

	@Test
	public void loginScreenHasItsFieldsAndButton() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertNotNull((EditText) login.findViewById(R.id.email));
		assertNotNull((EditText) login.findViewById(R.id.password));
		assertNotNull((Button) login.findViewById(R.id.loginButton));
	}
}
