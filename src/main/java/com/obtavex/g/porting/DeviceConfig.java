/*
 * Holds device-specific storage setup. Its Google Drive part watches the device's accounts and
 * keeps, in private preferences, the set of account names whose Drive authorisation is cancelled.
 */
package com.obtavex.g.porting;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import java.util.HashSet;
import java.util.Set;

/** Per-storage set-up that depends on the device. */
public class DeviceConfig {

	public static class GoogleDrive {

		private static final String PREF = "google_drive_account";
		private static final String KEY_CANCELED = "canceled";

		/**
		 * Follows the device's Google accounts: one that leaves the device has its Drive
		 * authorisation cancelled.
		 */
		public static void manageAccount(Context context) {
			final Context app = context.getApplicationContext();
			final Set<String> known = new HashSet<>();
			// Registered on the application context with updateImmediately true, so the first
			// callback runs at once with known still empty and only records the accounts present.
			// Later callbacks cancel the accounts that vanished, on the main thread since the
			// handler is null. Nothing here clears the flag when an account returns.
			AccountManager.get(app).addOnAccountsUpdatedListener(accounts -> {
				Set<String> present = new HashSet<>();
				for (Account account : accounts) {
					if (account.type.equals("com.google")) {
						present.add(account.name);
					}
				}
				for (String name : known) {
					if (!present.contains(name)) {
						setAuthCanceled(app, name, true);
					}
				}
				known.clear();
				known.addAll(present);
			}, null, true);
		}

		public static boolean isAuthCanceled(Context context, String account) {
			return context.getSharedPreferences(PREF, Context.MODE_PRIVATE).getStringSet(KEY_CANCELED, new HashSet<>()).contains(account);
		}

		public static void setAuthCanceled(Context context, String account, boolean canceled) {
			// The stored set is copied before it is edited, because the set that getStringSet
			// returns must not be changed in place.
			Set<String> accounts = new HashSet<>(context.getSharedPreferences(PREF, Context.MODE_PRIVATE).getStringSet(KEY_CANCELED, new HashSet<>()));
			if (canceled) {
				accounts.add(account);
			} else {
				accounts.remove(account);
			}
			context.getSharedPreferences(PREF, Context.MODE_PRIVATE).edit().putStringSet(KEY_CANCELED, accounts).commit();
		}
	}
}
