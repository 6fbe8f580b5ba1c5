/*
 * Bundles the outcome of one HTTP call: the status code, the body text, the commons-httpclient
 * headers and, with the four-argument constructor, an input stream. The three-argument constructor
 * leaves the stream null. The getters return the stored references as they are.
 */
package com.obtavex.g.webstorage.polink.sugarsync.util;

import java.io.InputStream;

import org.apache.commons.httpclient.Header;

public class HttpResponse {
    
    private Integer httpStatusCode;
    private String responseBody;
    private Header[] headers;
    private InputStream in;
    
    public HttpResponse(Integer httpStatusCode, String responseBody, Header[] headers) {
        
        this.httpStatusCode = httpStatusCode;
        this.responseBody = responseBody;
        this.headers = headers;
    }
    
    public HttpResponse(Integer httpStatusCode, String responseBody, Header[] headers, InputStream in) {
        
        this.httpStatusCode = httpStatusCode;
        this.responseBody = responseBody;
        this.headers = headers;
        this.in = in;
    }
    
    public Integer getHttpStatusCode() {
    
        return httpStatusCode;
    }
    
    public String getResponseBody() {
    
        return responseBody;
    }
    
    public Header[] getHeaders() {
    
        return headers;
    }
    
    /**
     * Scans the headers in order with an exact, case-sensitive name match. The first header with
     * that name wins, and null means no header matched.
     */
    public Header getHeader(String name) {
        
        for (Header header : headers) {
            if (header.getName().equals(name)) {
                return header;
            }
        }
        
        return null;
    }
    
    public InputStream getInputStream() {
        
        return in;
    }

}
