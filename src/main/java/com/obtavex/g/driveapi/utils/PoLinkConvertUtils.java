/*
 * Strips one trailing ".po" from a file name, so "report.docx.po" becomes "report.docx"; the match
 * is case-sensitive.
 */
package com.obtavex.g.driveapi.utils;

public class PoLinkConvertUtils {

    /** The app's own converted-format suffix, which names show without. */
    public static final String PO_FORMAT_EXTENSION = ".po";

    public static String removePoFormatExtension(String fileName) {
        return fileName.endsWith(PO_FORMAT_EXTENSION) ? fileName.substring(0, fileName.length() - PO_FORMAT_EXTENSION.length()) : fileName;
    }
}
