/*
 * Landing-type reply; it holds only the base class's sub-category and result code.
 */
package com.privenex.httpmodule.resultdata.account;

import com.privenex.httpmodule.resultdata.IPoResultData;

import org.json.JSONObject;

public class PoAccountResultLandingType extends IPoResultData {

    public PoAccountResultLandingType(String requestSubCategory, JSONObject reply) {
        super(requestSubCategory, reply);
    }
}
