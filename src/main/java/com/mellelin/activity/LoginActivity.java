/*
 * Signs the user in with the entered email and password through DataService.authenticate, with a
 * progress dialog shown while the request runs. On success the activity finishes and returns to
 * whatever started it; on failure it shows an error and stays open so the user can retry.
 */
package com.mellelin.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.actionbarsherlock.view.Menu;
import com.mellelin.R;
import com.mellelin.data.AuthenticationResponse;
import com.mellelin.data.DataService;

public class LoginActivity extends BaseNormalActivity {

	private EditText user;
	private EditText password;
	private Button loginButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_activity);
		hideProgress();
		user = (EditText) findViewById(R.id.email);
		password = (EditText) findViewById(R.id.password);
		loginButton = (Button) findViewById(R.id.loginButton);
		loginButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The email is trimmed but the password is passed exactly as typed.
				authenticate(user.getText().toString().trim(), password.getText().toString());
			}
		});
		enableInputs();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false means no options menu is shown on this screen.
		return false;
	}

	private void enableInputs() {
		user.setEnabled(true);
		password.setEnabled(true);
		loginButton.setEnabled(true);
	}

	protected void authenticate(String userId, final String password) {
		showProgressDialog(R.string.authenticating);
		getData().authenticate(userId, password, new DataService.ResultCallback<AuthenticationResponse> () {

			@Override
			public void onSuccess(AuthenticationResponse response) {
				hideProgressDialog();
				enableInputs();
				finish();
			}

			@Override
			public void onError(Throwable exception) {
				hideProgressDialog();
				showError(getString(R.string.authentication_failed));
			}});
	}

}
