/*
 * Keeps the running file operation's state in static fields that every caller shares. The clear
 * methods reset the async flag and drop the iterator over the remaining items.
 */
package com.obtavex.g.operator;

import android.os.Handler;

import java.util.Iterator;

/**
 * The file operation in progress: the handler that shows its status (message 18 carries the bytes
 * uploaded so far), whether it runs asynchronously and the items it still has to do.
 */
public class FmFileOperatorStatus {

	private static Handler sHandler;
	private static boolean sAsyncOperation;
	private static Iterator<?> sListIterator;

	public static Handler getHandler() {
		return sHandler;
	}

	public static void setHandler(Handler handler) {
		sHandler = handler;
	}

	public static void clearAsyncOperation() {
		sAsyncOperation = false;
	}

	public static void DestroyListIterator() {
		sListIterator = null;
	}
}
