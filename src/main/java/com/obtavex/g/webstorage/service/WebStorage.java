/*
 * Process-wide registry that hands out one WebStorageData per service type and user id. It creates
 * the data on first request and tags it with both values. Both methods are synchronized, so
 * concurrent callers share one instance and one object per key.
 */
package com.obtavex.g.webstorage.service;

import com.obtavex.g.webstorage.objects.WebStorageData;

import java.util.HashMap;

/** One WebStorageData an account: a service type and a user id. */
public class WebStorage {

	private static WebStorage sInstance;

	private final HashMap<String, WebStorageData> mDataMap = new HashMap<>();

	public static synchronized WebStorage getInstance() {
		if (sInstance == null) {
			sInstance = new WebStorage();
		}
		return sInstance;
	}

	public synchronized WebStorageData getData(int serviceType, String userId) {
		// Type 6 and user "u1" give the key "6/u1".
		String key = serviceType + "/" + userId;
		WebStorageData data = mDataMap.get(key);
		if (data == null) {
			data = new WebStorageData();
			data.setUserInfo(serviceType, userId);
			mDataMap.put(key, data);
		}
		return data;
	}
}
