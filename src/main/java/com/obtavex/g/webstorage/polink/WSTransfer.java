/*
 * Streams a download to a local file, broadcasting progress to the requester after each chunk. It
 * stops early once the supplied cancel check turns true.
 */
package com.obtavex.g.webstorage.polink;

import android.content.Context;
import android.content.Intent;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.function.BooleanSupplier;

/** A download as the storages' services run it. */
public class WSTransfer {

	/**
	 * Copies in to the file, broadcasting after each chunk the bytes so far as the download's
	 * progress reply (4010) to the requester's package and action. 4000 when done, 4020 once
	 * cancelled.
	 */
	public static int download(Context context, InputStream in, String filePath, String packageName, String action,
			BooleanSupplier cancelled) throws Exception {
		Intent progress = new Intent(action).setPackage(packageName);
		progress.putExtra("com.obtavex.g.webstorage.REQUEST", 1005);
		progress.putExtra("com.obtavex.g.webstorage.RESPONSE", 4010);
		// Both streams are closed on every exit, a cancel included, so the caller's input stream
		// is closed here.
		try (InputStream from = in; OutputStream to = new FileOutputStream(filePath)) {
			byte[] buffer = new byte[8192];
			int total = 0;
			for (int n; (n = from.read(buffer)) > 0; ) {
				// The check runs between the read and the write, so a cancelled chunk is never
				// written and the partial file is left as it is.
				if (cancelled.getAsBoolean()) {
					return 4020;
				}
				to.write(buffer, 0, n);
				total += n;
				// The one intent is reused and its SIZE extra overwritten: full 8192-byte reads of
				// a 20000-byte stream report 8192, 16384, then 20000.
				progress.putExtra("com.obtavex.g.webstorage.SIZE", total);
				context.sendBroadcast(progress);
			}
		}
		return 4000;
	}
}
