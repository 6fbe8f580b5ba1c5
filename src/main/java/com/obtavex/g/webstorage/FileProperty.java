/*
 * Adds up folder and file counts and total size, tagged with the entryNo of the request that
 * asked.
 */
package com.obtavex.g.webstorage;

/** What a folder holds, counted through its subfolders: folders, files and their total size. */
public class FileProperty {
	public int folderCount;
	public int fileCount;
	public long size;
	public int entryNo;
}
