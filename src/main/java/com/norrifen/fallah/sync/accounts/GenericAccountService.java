/*
 * Runs a stub authenticator for one fixed account whose name and type are constants. The
 * authenticator is made in onCreate and its binder is handed out from onBind. Adding an account
 * and confirming credentials return null, and each other request throws. GetAccount builds a new
 * but equal Account on each call, so callers can add the account or request syncs without keeping
 * it.
 */
package com.norrifen.fallah.sync.accounts;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

/**
 * The account that contact sync runs under. It needs no credentials, so the authenticator has
 * nothing to add, confirm or renew.
 */
public class GenericAccountService extends Service {

	public static final String ACCOUNT_NAME = "Fallah";
	public static final String ACCOUNT_TYPE = "com.norrifen.fallah";

	private Authenticator mAuthenticator;

	/**
	 * Account equality goes by name and type, so every object returned here names the same
	 * account.
	 */
	public static Account GetAccount() {
		return new Account(ACCOUNT_NAME, ACCOUNT_TYPE);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mAuthenticator = new Authenticator(this);
	}

	@Override
	public IBinder onBind(Intent intent) {
		// The framework calls onCreate before onBind, so the authenticator is already set here.
		return mAuthenticator.getIBinder();
	}

	private static class Authenticator extends AbstractAccountAuthenticator {

		Authenticator(Context context) {
			super(context);
		}

		@Override
		public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
			throw new UnsupportedOperationException();
		}

		@Override
		public Bundle addAccount(AccountAuthenticatorResponse response, String accountType,
				String authTokenType, String[] requiredFeatures, Bundle options) {
			// A null result gives the framework no intent and no account, so adding this type from
			// system settings does nothing. The account is added in code with
			// addAccountExplicitly.
			return null;
		}

		@Override
		public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account,
				Bundle options) {
			return null;
		}

		@Override
		public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account,
				String authTokenType, Bundle options) {
			throw new UnsupportedOperationException();
		}

		@Override
		public String getAuthTokenLabel(String authTokenType) {
			throw new UnsupportedOperationException();
		}

		@Override
		public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account,
				String authTokenType, Bundle options) {
			throw new UnsupportedOperationException();
		}

		@Override
		public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account,
				String[] features) {
			throw new UnsupportedOperationException();
		}
	}
}
