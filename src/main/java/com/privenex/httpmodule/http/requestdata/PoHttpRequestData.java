/*
 * Holds one request's parts: request() builds it, post() reads it to form the address and the
 * body, and OnHttpFail hands it back when the request fails.
 */
package com.privenex.httpmodule.http.requestdata;

import org.json.JSONObject;

/** One request to the account server: its category, sub-category and JSON body. */
public class PoHttpRequestData {
    public String requestCategory;
    public String requestSubCategory;
    public JSONObject body;

    public PoHttpRequestData(String requestCategory, String requestSubCategory, JSONObject body) {
        this.requestCategory = requestCategory;
        this.requestSubCategory = requestSubCategory;
        this.body = body;
    }
}
