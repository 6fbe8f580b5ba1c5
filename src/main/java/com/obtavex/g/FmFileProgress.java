/*
 * Keeps a static flag for the file operation progress, which stopProgress clears.
 */
package com.obtavex.g;

/** The progress shown for a file operation. */
public class FmFileProgress {

	private static boolean sShowing;

	public static void stopProgress() {
		sShowing = false;
	}
}
