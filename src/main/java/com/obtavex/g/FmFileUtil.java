/*
 * Sorts files by extension into the EXT_TYPE constants, pulls names and extensions out of paths,
 * and turns an ext type into the numbering a cast receiver uses. Matching ignores case, and only
 * the text after the last dot counts.
 */
package com.obtavex.g;

import java.util.Locale;

public class FmFileUtil {

	public static final int EXT_TYPE_NONE = 0;
	public static final int EXT_TYPE_WORD = 1;
	public static final int EXT_TYPE_SHEET = 2;
	public static final int EXT_TYPE_SLIDE = 3;
	public static final int EXT_TYPE_PDF = 4;
	public static final int EXT_TYPE_TEXT = 5;
	public static final int EXT_TYPE_OTHER = 6;

	/** The ext type of a file name, by its extension. */
	public static int getExtType(String fileName) {
		// "archive.tar.gz" is read as "gz" and so OTHER; a name with no dot, or ending in one,
		// gives "" and so NONE.
		int dot = fileName == null ? -1 : fileName.lastIndexOf('.');
		return getExtTypeFromExt(dot < 0 ? "" : fileName.substring(dot + 1));
	}

	public static int getExtTypeFromExt(String ext) {
		// Lower-casing with Locale.US keeps the match the same whatever the device's language,
		// some of which map letters such as "I" differently.
		switch (ext == null ? "" : ext.toLowerCase(Locale.US)) {
			case "":
				return EXT_TYPE_NONE;
			case "doc": case "docx": case "hwp": case "rtf":
				return EXT_TYPE_WORD;
			case "xls": case "xlsx": case "csv":
				return EXT_TYPE_SHEET;
			case "ppt": case "pptx":
				return EXT_TYPE_SLIDE;
			case "pdf":
				return EXT_TYPE_PDF;
			case "txt":
				return EXT_TYPE_TEXT;
			default:
				return EXT_TYPE_OTHER;
		}
	}

	/** The extension of the file that a path names, "" when it has none. */
	public static String getFileExtFromPath(String path) {
		return getFileExtString(getFileName(path));
	}

	/** The last name of a path. */
	public static String getFileName(String path) {
		// With no "/", lastIndexOf gives -1, so the whole path comes back; a null path throws.
		return path.substring(path.lastIndexOf('/') + 1);
	}

	public static String getFileExtString(String fileName) {
		int dot = fileName.lastIndexOf('.');
		return dot < 0 ? "" : fileName.substring(dot + 1).toLowerCase(Locale.US);
	}

	/** The document type that a cast receiver shows for an ext type: 1 word, 2 sheet, 3 slide, 5 text, 6 pdf; 0 none. */
	public static int convertFileType(int extType) {
		switch (extType) {
			case EXT_TYPE_WORD:
				return 1;
			case EXT_TYPE_SHEET:
				return 2;
			case EXT_TYPE_SLIDE:
				return 3;
			case EXT_TYPE_TEXT:
				return 5;
			case EXT_TYPE_PDF:
				return 6;
			default:
				return 0;
		}
	}
}
