package com.peltetix.crypto.common;

import com.peltetix.crypto.internal.InitCryptoSafely;

import org.fhissen.crypto.CryptoUtils;

public class Secret
{

	//
	// Wrapper Class for a Secret
	//


	private char[] secret;

	public Secret(String passwordOrSecret)
	{
		if (passwordOrSecret == null)
			return;
		this.secret = passwordOrSecret.toCharArray();
		checkPasswordLength(secret);
	}

	public Secret(char[] passwordOrSecret)
	{
		if (passwordOrSecret == null)
			return;
		this.secret = passwordOrSecret;
		checkPasswordLength(secret);
	}

	public char[] getSecret() {
		if (InitCryptoSafely.nock()) {
			return null;
		}
		return this.secret;
	}

	/**
	 * Tries to kill the secret.
	 */
	public void wipe() {
		CryptoUtils.kill(this.secret);
	}

	public static boolean PASSWORDLENGTH_WARNING = true;

	/**
	 * Method to warn the user, when the given secret is less than 8 chars long, which is very insecure for most use cases.
	 */
	public static final void checkPasswordLength(char[] password) {
		if (PASSWORDLENGTH_WARNING && password.length < 8)
			System.out.println("WARNING: The provided password is less than 8 chars long, this is NOT recommended!");
	}

}
