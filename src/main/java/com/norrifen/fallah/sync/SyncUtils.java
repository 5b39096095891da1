package com.norrifen.fallah.sync;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Bundle;

import com.norrifen.fallah.content.FallahContract;
import com.norrifen.fallah.sync.accounts.GenericAccountService;

/**
 * Sets up the sync account and asks the sync framework for contact syncs.
 */
public class SyncUtils {

	/**
	 * Adds the account, lets the framework sync it on its own, and asks for a first sync.
	 */
	public static void CreateSyncAccount(Context context) {
		Account account = GenericAccountService.GetAccount();
		AccountManager accountManager = (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);
		// The result is not checked, so the sync settings below are applied whether the account
		// was new or already there.
		accountManager.addAccountExplicitly(account, null, null);
		ContentResolver.setIsSyncable(account, FallahContract.AUTHORITY, 1);
		ContentResolver.setSyncAutomatically(account, FallahContract.AUTHORITY, true);
		TriggerRefresh();
	}

	/**
	 * A manual sync, run ahead of the framework's other work.
	 */
	public static void TriggerRefresh() {
		Bundle extras = new Bundle();
		// Manual and expedited together: the sync is asked for now and goes ahead of the
		// framework's queued work.
		extras.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
		extras.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
		// The account is rebuilt from the fixed name and type, so it is the same one added above.
		ContentResolver.requestSync(GenericAccountService.GetAccount(), FallahContract.AUTHORITY, extras);
	}
}
