/*
 * Stand-in (stubs/): a small working replacement of the outside HTTP/bitmap framework's image loader.
 * "assets/..." is read from the app's assets, http(s) addresses over the network, anything else as a file;
 * the image is set on the main looper.
 */
package com.elvano.android.framework;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class BitmapUtils {
    private static final String ASSETS = "assets/";
    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public BitmapUtils(Context context) {
        this.context = context.getApplicationContext();
    }

    public void display(final View view, final String uri) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap;
                try {
                    bitmap = load(uri);
                } catch (IOException e) {
                    Log.w("BitmapUtils", "can't load " + uri + ": " + e);
                    return;
                }
                if (bitmap == null) {
                    Log.w("BitmapUtils", "can't decode " + uri);
                    return;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (view instanceof ImageView) {
                            ((ImageView) view).setImageBitmap(bitmap);
                        } else {
                            view.setBackground(new BitmapDrawable(context.getResources(), bitmap));
                        }
                    }
                });
            }
        }).start();
    }

    private Bitmap load(String uri) throws IOException {
        if (uri.startsWith("http://") || uri.startsWith("https://")) {
            try (InputStream in = new URL(uri).openStream()) {
                return BitmapFactory.decodeStream(in);
            }
        }
        if (uri.startsWith(ASSETS)) {
            try (InputStream in = context.getAssets().open(uri.substring(ASSETS.length()))) {
                return BitmapFactory.decodeStream(in);
            }
        }
        if (!new java.io.File(uri).isFile()) {
            throw new IOException("no file " + uri);
        }
        return BitmapFactory.decodeFile(uri);
    }
}
