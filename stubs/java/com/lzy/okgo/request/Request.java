/*
 * Replacement for OkGo's GET and POST requests (com.lzy.net:okgo is not served): builds the
 * OkHttp call (the params as query or form fields), retries it retryCount times on a network
 * failure, and reports the converted response to the callback on the main thread; a status other
 * than 2xx is an error.
 */
package com.lzy.okgo.request;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.HttpUrl;

/**
 * Collects params, a tag and a retry count; execute then builds one OkHttp call on the shared OkGo
 * client, with form fields for POST and query parameters otherwise. Each network failure
 * re-enqueues a clone until the retries run out, and the outcome is posted to the main looper.
 */
public class Request<T> {

    private final String method;
    private final String url;
    private final HttpParams params = new HttpParams();
    private Object tag;
    private int retryCount;

    public Request(String method, String url) {
        this.method = method;
        this.url = url;
    }

    public Request<T> tag(Object tag) {
        this.tag = tag;
        return this;
    }

    public Request<T> params(HttpParams httpParams) {
        params.map().putAll(httpParams.map());
        return this;
    }

    public Request<T> retryCount(int count) {
        retryCount = count;
        return this;
    }

    public void execute(final Callback<T> callback) {
        okhttp3.Request.Builder builder = new okhttp3.Request.Builder().tag(tag);
        if ("POST".equals(method)) {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> entry : params.map().entrySet()) {
                form.add(entry.getKey(), entry.getValue());
            }
            builder.url(url).post(form.build());
        } else {
            HttpUrl.Builder query = HttpUrl.get(url).newBuilder();
            for (Map.Entry<String, String> entry : params.map().entrySet()) {
                query.addQueryParameter(entry.getKey(), entry.getValue());
            }
            builder.url(query.build());
        }
        enqueue(OkGo.getInstance().getOkHttpClient().newCall(builder.build()), callback, retryCount);
    }

    private void enqueue(final Call call, final Callback<T> callback, final int retriesLeft) {
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call failed, IOException e) {
                if (retriesLeft > 0) {
                    enqueue(failed.clone(), callback, retriesLeft - 1);
                } else {
                    deliver(callback, null, e);
                }
            }

            @Override
            public void onResponse(Call done, okhttp3.Response response) {
                try {
                    if (!response.isSuccessful()) {
                        deliver(callback, null, new IOException("HTTP " + response.code()));
                        return;
                    }
                    deliver(callback, callback.convertResponse(response), null);
                } catch (Exception e) {
                    deliver(callback, null, e);
                } finally {
                    response.close();
                }
            }
        });
    }

    private void deliver(final Callback<T> callback, T body, Throwable error) {
        // The error is dropped here: onError gets only a null body, unlike OkGo's Response, which
        // also carries the exception.
        final Response<T> response = new Response<>(body);
        final boolean success = error == null;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (success) {
                    callback.onSuccess(response);
                } else {
                    callback.onError(response);
                }
            }
        });
    }
}
