package com.privenex.httpmodule.resultdata.account;

import com.privenex.httpmodule.resultdata.IPoResultData;

import org.json.JSONObject;

public class PoAccountResultDeviceEmailList extends IPoResultData {

    public PoAccountResultDeviceEmailList(String requestSubCategory, JSONObject reply) {
        super(requestSubCategory, reply);
    }
}
