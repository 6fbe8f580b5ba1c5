/*
 * Reads the user's level, device limit and device list out of a userinfo reply.
 */
package com.privenex.httpmodule.resultdata.account;

import com.obtavex.c.device.data.PoDeviceItem;
import com.privenex.httpmodule.resultdata.IPoResultData;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

public class PoAccountResultUserInfoData extends IPoResultData {
    public int level;
    public int deviceLimit;
    public ArrayList<PoDeviceItem> deviceList = new ArrayList<>();

    public PoAccountResultUserInfoData(String requestSubCategory, JSONObject reply) {
        super(requestSubCategory, reply);
        // level and deviceLimit are 0 when they are absent.
        level = reply.optInt("level");
        deviceLimit = reply.optInt("deviceLimit");
        JSONArray devices = reply.optJSONArray("deviceList");
        // Each entry becomes a PoDeviceItem built from its deviceId, deviceName and deviceType, in
        // array order; a missing list leaves deviceList empty.
        for (int i = 0; devices != null && i < devices.length(); i++) {
            JSONObject device = devices.optJSONObject(i);
            deviceList.add(new PoDeviceItem(device.optString("deviceId"), device.optString("deviceName"), device.optInt("deviceType")));
        }
    }
}
