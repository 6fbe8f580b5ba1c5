/*
 * Plain account reply: only the sub-category and the result code that IPoResultData reads.
 */
package com.privenex.httpmodule.resultdata.account;

import com.privenex.httpmodule.resultdata.IPoResultData;

import org.json.JSONObject;

public class PoAccountResultData extends IPoResultData {

    public PoAccountResultData(String requestSubCategory, JSONObject reply) {
        super(requestSubCategory, reply);
    }
}
