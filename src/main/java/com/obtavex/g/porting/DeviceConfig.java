package com.obtavex.g.porting;

import android.content.Context;

/** Per-storage set-up that depends on the device. */
public class DeviceConfig {

	public static class GoogleDrive {

		/** The account handling that the Google storage needs. */
		public static void manageAccount(Context context) {
		}
	}
}
