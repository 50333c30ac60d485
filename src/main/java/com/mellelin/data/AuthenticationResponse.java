package com.mellelin.data;

import com.google.gson.annotations.SerializedName;

/**
 * The ClientLogin answer: its "Auth" is the token that every later request carries.
 */
public class AuthenticationResponse {
	@SerializedName("Auth")
	private String auth;

	public String getAuth() {
		return auth;
	}
}
