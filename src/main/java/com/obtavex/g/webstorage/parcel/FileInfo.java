/*
 * Carries one storage entry's fields from a service to the file manager; the storages' parcel
 * helpers fill it.
 */
package com.obtavex.g.webstorage.parcel;

/** One entry of a web storage as its service reports it. */
public class FileInfo {
	public String id;
	public String name;
	public String parentPath;
	public boolean isFolder;
	public long size;
	public long updateTime;
	public String contentSrc;
	public String exportFormat;
}
