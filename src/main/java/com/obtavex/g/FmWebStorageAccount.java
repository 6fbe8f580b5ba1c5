/*
 * Keeps, as shared static state, which web storage is current and a table from storage name to
 * service type, filled from WebStorageAPI's name list.
 */
package com.obtavex.g;

import com.obtavex.g.webstorage.WebStorageAPI;

import java.util.HashMap;

/**
 * The web storage account the file manager is using (its service type and user id, which the
 * storages' replies are delivered to), and each registered storage's service type by its name.
 */
public class FmWebStorageAccount {

	public static int m_nCurrentServiceType = -1;
	public static String m_strCurrentID;

	private static final HashMap<String, Integer> sServiceTypes = new HashMap<>();

	/** The service type of a registered storage is its index in WebStorageAPI's lists. */
	public static void DefineWebStorageServiceType(String wsName) {
		// The name must already be in WSNameList, or indexOf stores -1, the same value
		// getServiceType gives for a name never defined.
		sServiceTypes.put(wsName, WebStorageAPI.getInstance().WSNameList.indexOf(wsName));
	}

	public static int getServiceType(String wsName) {
		Integer type = sServiceTypes.get(wsName);
		return type == null ? -1 : type;
	}
}
