/*
 * Holds the folder count, file count and byte size that a property request reports.
 */
package com.obtavex.g.webstorage.objects;

/** The counts a property request reports. */
public class WebFileProperty {
	public int folderCount;
	public int fileCount;
	public long size;
}
