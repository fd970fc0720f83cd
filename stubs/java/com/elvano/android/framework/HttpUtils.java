/*
 * Stand-in (stubs/): a small working replacement of the outside HTTP/bitmap framework's HTTP client.
 * Requests run on a background thread over java.net; callbacks come on the main looper.
 */
package com.elvano.android.framework;

import android.os.Handler;
import android.os.Looper;

import com.elvano.android.framework.exception.HttpException;
import com.elvano.android.framework.http.RequestParams;
import com.elvano.android.framework.http.callback.RequestCallBack;
import com.elvano.android.framework.http.client.HttpRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class HttpUtils {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
                     final RequestCallBack<String> callBack) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = open(url);
                    connection.setRequestMethod(method.name());
                    if (params != null) {
                        if (params.getContentType() != null) {
                            connection.setRequestProperty("Content-Type", params.getContentType());
                        }
                        for (Map.Entry<String, String> header : params.getHeaders().entrySet()) {
                            connection.setRequestProperty(header.getKey(), header.getValue());
                        }
                    }
                    checkResponse(connection);
                    String result;
                    try (InputStream in = connection.getInputStream()) {
                        result = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                    }
                    succeed(callBack, result);
                } catch (IOException e) {
                    fail(callBack, e);
                }
            }
        }).start();
    }

    /** Writes the whole body to target (a partial file is not resumed, it is written anew). */
    public void download(final String url, final String target, boolean autoResume, final RequestCallBack<File> callBack) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = open(url);
                    checkResponse(connection);
                    long total = connection.getContentLengthLong();
                    File file = new File(target);
                    file.getParentFile().mkdirs();
                    try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                        copy(in, out, total, callBack);
                    }
                    succeed(callBack, file);
                } catch (IOException e) {
                    fail(callBack, e);
                }
            }
        }).start();
    }

    private static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        return connection;
    }

    private static void checkResponse(HttpURLConnection connection) throws IOException {
        int code = connection.getResponseCode();
        if (code >= 300) {
            throw new IOException("HTTP " + code + " for " + connection.getURL());
        }
    }

    private void copy(InputStream in, OutputStream out, final long total, final RequestCallBack<?> callBack) throws IOException {
        byte[] buffer = new byte[8192];
        long current = 0;
        int len;
        while ((len = in.read(buffer)) > 0) {
            out.write(buffer, 0, len);
            current += len;
            if (total > 0) {
                final long done = current;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onLoading(total, done, false);
                    }
                });
            }
        }
    }

    private <T> void succeed(final RequestCallBack<T> callBack, final T result) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onSuccess(result);
            }
        });
    }

    private void fail(final RequestCallBack<?> callBack, final IOException e) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onFailure(new HttpException(e.getMessage(), e), e.getMessage());
            }
        });
    }
}
