/*
 * Holds one file manager entry as public fields. The name and the extension are kept apart and
 * joined again to form the full name and the absolute path.
 */
package com.obtavex.g;

/**
 * One file or folder in the file manager. A file's name is kept without its extension
 * (m_strName, m_strExt); m_strPath is the folder that holds it, ending in "/".
 */
public class FmFileItem {
	public String m_strFileId;
	public String m_strParentFileId;
	public String m_strAccountId;
	public String m_strName;
	public String m_strExt = "";
	public String m_strPath;
	public boolean m_bIsFolder;
	public long m_nSize;
	public long m_nUpdateTime;
	public int m_nExtType;
	public int serviceType;
	public String contentSrc;
	public FmStorageType mStorageType;

	/** fullName is the whole name; ext its extension, kept apart from the name. */
	public void setName(String fullName, String ext) {
		m_strExt = ext == null ? "" : ext;
		// fullName must end in "." plus ext: setName("report.docx", "docx") keeps "report", and an
		// ext longer than the name makes substring throw. A null or empty ext keeps fullName
		// whole.
		m_strName = m_strExt.length() == 0 ? fullName : fullName.substring(0, fullName.length() - m_strExt.length() - 1);
	}

	public String getFullFileName() {
		if (m_bIsFolder || m_strExt == null || m_strExt.length() == 0) {
			return m_strName;
		}
		return m_strName + "." + m_strExt;
	}

	public void setExtType(String ext) {
		m_nExtType = FmFileUtil.getExtTypeFromExt(ext);
	}

	/** The item's path: its folder and its name; a folder's ends in "/". */
	public String getAbsolutePath() {
		// With m_strPath "/docs/", a file "a" with ext "txt" gives "/docs/a.txt" and a folder "b"
		// gives "/docs/b/"; a null m_strPath counts as "/".
		String path = (m_strPath == null ? "/" : m_strPath) + getFullFileName();
		return m_bIsFolder ? path + "/" : path;
	}
}
