/*
 * Gives a file type for an extension by handing it unchanged to FmFileUtil's mapping.
 */
package com.obtavex.g;

/** File types by extension (FmFileUtil's EXT_TYPE values). */
public class FmFileTypeMap {

	public static int getFileType(String ext) {
		return FmFileUtil.getExtTypeFromExt(ext);
	}
}
