/*
 * Keeps the web storage registry as one lazily created shared instance of parallel lists, plus
 * static slots for the last uploaded and copied items. The string helpers split a file name at its
 * last dot.
 */
package com.obtavex.g.webstorage;

import com.obtavex.g.FmFileItem;

import java.util.ArrayList;

/**
 * The registered web storages, one index a storage in every list (the index is the service type),
 * and the items that the last upload and copy produced.
 */
public class WebStorageAPI {

	private static WebStorageAPI sInstance;

	public static FmFileItem uploadFileItem;
	public static FmFileItem copyFileItem;

	/**
	 * All five lists must grow together: entry i of each describes the same storage, and i is its
	 * service type.
	 */
	public final ArrayList<String> WSNameList = new ArrayList<>();
	public final ArrayList<Integer> WSIcon1List = new ArrayList<>();
	public final ArrayList<String> WSActionList = new ArrayList<>();
	public final ArrayList<Boolean> WSUseOauth = new ArrayList<>();
	public final ArrayList<Integer> WSCloudType = new ArrayList<>();

	public static synchronized WebStorageAPI getInstance() {
		if (sInstance == null) {
			sInstance = new WebStorageAPI();
		}
		return sInstance;
	}

	/** The extension of a file name ("a.b.txt" gives "txt"), "" when it has none. */
	public static String cutFileName(String fileName) {
		// The case is kept, and a leading dot counts: ".bashrc" gives "bashrc" here and "" from
		// cutExtension.
		int dot = fileName.lastIndexOf('.');
		return dot < 0 ? "" : fileName.substring(dot + 1);
	}

	/** A file name without its extension ("a.b.txt" gives "a.b"). */
	public static String cutExtension(String fileName) {
		int dot = fileName.lastIndexOf('.');
		return dot < 0 ? fileName : fileName.substring(0, dot);
	}
}
