/*
 * Premium-expiry reply; it keeps only the sub-category and result code that its base reads.
 */
package com.privenex.httpmodule.resultdata.account;

import com.privenex.httpmodule.resultdata.IPoResultData;

import org.json.JSONObject;

public class PoAccountResultPremiumExpiryData extends IPoResultData {

    public PoAccountResultPremiumExpiryData(String requestSubCategory, JSONObject reply) {
        super(requestSubCategory, reply);
    }
}
