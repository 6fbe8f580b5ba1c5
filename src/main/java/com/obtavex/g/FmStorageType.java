/*
 * Names where a file manager item is kept; web storage is the only kind listed.
 */
package com.obtavex.g;

/** Where a file manager item lives. */
public enum FmStorageType {
	WEBSTORAGE
}
