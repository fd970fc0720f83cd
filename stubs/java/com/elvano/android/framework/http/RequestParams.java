/*
 * Stand-in (stubs/): a small working replacement of the outside HTTP/bitmap framework's request parameters.
 */
package com.elvano.android.framework.http;

import java.util.LinkedHashMap;
import java.util.Map;

public class RequestParams {
    private String contentType;
    private final Map<String, String> headers = new LinkedHashMap<>();

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public void setHeader(String name, String value) {
        headers.put(name, value);
    }

    public String getContentType() {
        return contentType;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }
}
