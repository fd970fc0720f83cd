/*
 * Stand-in (stubs/): a small working replacement of the outside HTTP/bitmap framework's request failure.
 */
package com.elvano.android.framework.exception;

public class HttpException extends Exception {

    public HttpException(String message, Throwable cause) {
        super(message, cause);
    }
}
