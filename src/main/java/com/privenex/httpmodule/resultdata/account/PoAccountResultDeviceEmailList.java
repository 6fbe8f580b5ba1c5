/*
 * Reads the reply's emailList array into a list of strings, on top of the base fields.
 */
package com.privenex.httpmodule.resultdata.account;

import com.privenex.httpmodule.resultdata.IPoResultData;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

public class PoAccountResultDeviceEmailList extends IPoResultData {
    public ArrayList<String> emailList = new ArrayList<>();

    public PoAccountResultDeviceEmailList(String requestSubCategory, JSONObject reply) {
        super(requestSubCategory, reply);
        JSONArray emails = reply.optJSONArray("emailList");
        // A missing or non-array emailList leaves the list empty; the entries keep their order.
        for (int i = 0; emails != null && i < emails.length(); i++) {
            emailList.add(emails.optString(i));
        }
    }
}
