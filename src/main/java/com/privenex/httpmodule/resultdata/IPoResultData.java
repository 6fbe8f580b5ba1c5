/*
 * The base of the reply objects: it stores the sub-category and reads resultCode out of the parsed
 * reply.
 */
package com.privenex.httpmodule.resultdata;

import org.json.JSONObject;

/** What every reply of the account server carries: the request it answers and its result code. */
public class IPoResultData {
    public String requestSubCategory;
    public int resultCode;

    public IPoResultData(String requestSubCategory, JSONObject reply) {
        this.requestSubCategory = requestSubCategory;
        // -1 when resultCode is missing or not a number.
        this.resultCode = reply.optInt("resultCode", -1);
    }
}
