/*
 * Reply to a current-device request; it keeps only the sub-category and result code that its base
 * reads.
 */
package com.privenex.httpmodule.resultdata.account;

import com.privenex.httpmodule.resultdata.IPoResultData;

import org.json.JSONObject;

public class PoAccountResultCurrentDeviceData extends IPoResultData {

    public PoAccountResultCurrentDeviceData(String requestSubCategory, JSONObject reply) {
        super(requestSubCategory, reply);
    }
}
