/*
 * Replacement for OkGo's BitmapCallback (com.lzy.net:okgo is not served): the body decoded as a
 * picture.
 */
package com.lzy.okgo.callback;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;

public abstract class BitmapCallback extends Callback<Bitmap> {

    @Override
    public Bitmap convertResponse(okhttp3.Response response) throws Exception {
        Bitmap bitmap = BitmapFactory.decodeStream(response.body().byteStream());
        if (bitmap == null) {
            throw new IOException("Not a picture: " + response.request().url());
        }
        return bitmap;
    }
}
