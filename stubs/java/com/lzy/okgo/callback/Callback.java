/*
 * Replacement for OkGo's callback base (com.lzy.net:okgo is not served): converts the OkHttp
 * response off the main thread; onSuccess and onError run on the main thread.
 */
package com.lzy.okgo.callback;

import com.lzy.okgo.model.Response;

public abstract class Callback<T> {

    public abstract T convertResponse(okhttp3.Response response) throws Exception;

    public abstract void onSuccess(Response<T> response);

    public void onError(Response<T> response) {
    }
}
