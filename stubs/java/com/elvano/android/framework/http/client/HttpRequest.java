/*
 * Stand-in (stubs/): a small working replacement of the outside HTTP/bitmap framework's request methods.
 */
package com.elvano.android.framework.http.client;

public class HttpRequest {

    public enum HttpMethod {
        GET
    }
}
