/*
 * Maps an extension to a drawable through FmFileUtil's ext types. Text shares the word icon, while
 * PDF, empty and unknown extensions get the generic one, so "PDF" gives icon_file_other.
 */
package com.obtavex.g;

import com.privenex.office.link.R;

/** The icon of a file, by its extension. */
public class FmFileIcon {

	public static int getFileResID(String ext) {
		switch (FmFileUtil.getExtTypeFromExt(ext)) {
			case FmFileUtil.EXT_TYPE_WORD:
			case FmFileUtil.EXT_TYPE_TEXT:
				return R.drawable.icon_file_word;
			case FmFileUtil.EXT_TYPE_SHEET:
				return R.drawable.icon_file_sheet;
			case FmFileUtil.EXT_TYPE_SLIDE:
				return R.drawable.icon_file_slide;
			default:
				return R.drawable.icon_file_other;
		}
	}
}
