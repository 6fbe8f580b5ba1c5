/*
 * Device-exist reply; it holds only the base class's sub-category and result code.
 */
package com.privenex.httpmodule.resultdata.account;

import com.privenex.httpmodule.resultdata.IPoResultData;

import org.json.JSONObject;

public class PoAccountResultDeviceExist extends IPoResultData {

    public PoAccountResultDeviceExist(String requestSubCategory, JSONObject reply) {
        super(requestSubCategory, reply);
    }
}
