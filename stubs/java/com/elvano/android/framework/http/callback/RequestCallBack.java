/*
 * Stand-in (stubs/): a small working replacement of the outside HTTP/bitmap framework's request callback.
 * Every method is called on the main looper.
 */
package com.elvano.android.framework.http.callback;

import com.elvano.android.framework.exception.HttpException;

public abstract class RequestCallBack<T> {

    public abstract void onSuccess(T result);

    public abstract void onFailure(HttpException error, String msg);

    public void onLoading(long total, long current, boolean isUploading) {
    }
}
