package com.privenex.httpmodule.resultdata.account;

import com.privenex.httpmodule.resultdata.IPoResultData;

import org.json.JSONObject;

public class PoAccountResultEmailLoginInfoData extends IPoResultData {

    public PoAccountResultEmailLoginInfoData(String requestSubCategory, JSONObject reply) {
        super(requestSubCategory, reply);
    }
}
