/*
 * Reads email, exist and snsOnly from the reply, on top of the sub-category and result code.
 */
package com.privenex.httpmodule.resultdata.account;

import com.privenex.httpmodule.resultdata.IPoResultData;

import org.json.JSONObject;

/** Whether an account has this e-mail, and whether it signs in only through a social network. */
public class PoAccountResultEmailLoginInfoData extends IPoResultData {
    public String email;
    public boolean exist;
    public boolean snsOnly;

    public PoAccountResultEmailLoginInfoData(String requestSubCategory, JSONObject reply) {
        super(requestSubCategory, reply);
        // Missing keys give an empty email and false flags, so a reply without them reads as no
        // account.
        email = reply.optString("email");
        exist = reply.optBoolean("exist");
        snsOnly = reply.optBoolean("snsOnly");
    }
}
