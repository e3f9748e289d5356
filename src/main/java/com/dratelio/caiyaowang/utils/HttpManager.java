/*
 * Sends GET and POST requests through one shared OkHttp client. resolve can redirect every request
 * to another server, enqueue runs the request asynchronously, and deliver hands the outcome to the
 * listener on the main thread. On every path the listener is called exactly once, either with the
 * body and a null exception or with a null result and an exception.
 */
package com.dratelio.caiyaowang.utils;

import android.os.Handler;
import android.os.Looper;

import com.dratelio.caiyaowang.interfaces.OnHttpResponseListener;
import com.dratelio.caiyaowang.model.Parameter;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * http请求管理：GET带查询参数，POST为表单；结果在主线程交给监听。
 * 设置了系统属性 caiyaowang.server（如 http://127.0.0.1:8080）时，请求的协议、主机和端口换成它。
 */
public class HttpManager {

    /**
     * Name of the system property that resolve reads on every call.
     */
    public static final String SERVER_PROPERTY = "caiyaowang.server";

    /**
     * Created lazily under the class lock by getInstance.
     */
    private static HttpManager instance;

    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();
    /**
     * A main-looper handler, so listeners can touch views.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static synchronized HttpManager getInstance() {
        if (instance == null) {
            instance = new HttpManager();
        }
        return instance;
    }

    /** 按设置换掉地址的协议、主机和端口 */
    public static HttpUrl resolve(String url) {
        // HttpUrl.get throws IllegalArgumentException for a malformed url or server value. get and
        // post turn that into a listener error.
        HttpUrl httpUrl = HttpUrl.get(url);
        String server = System.getProperty(SERVER_PROPERTY);
        if (StringUtil.isEmpty(server)) {
            return httpUrl;
        }
        HttpUrl base = HttpUrl.get(server);
        return httpUrl.newBuilder().scheme(base.scheme()).host(base.host()).port(base.port()).build();
    }

    public void get(List<Parameter> parameterList, String url, int requestCode,
                    OnHttpResponseListener listener) {
        HttpUrl.Builder builder;
        try {
            builder = resolve(url).newBuilder();
        } catch (IllegalArgumentException e) {
            deliver(listener, requestCode, null, e);
            return;
        }
        if (parameterList != null) {
            for (Parameter parameter : parameterList) {
                // Query parameters are added in list order, and repeated keys stay as separate
                // parameters.
                builder.addQueryParameter(parameter.key, String.valueOf(parameter.value));
            }
        }
        enqueue(new Request.Builder().url(builder.build()).build(), requestCode, listener);
    }

    public void post(List<Parameter> parameterList, String url, int requestCode,
                     OnHttpResponseListener listener) {
        // The body is built before the url is resolved, and a bad url is still reported through
        // the listener.
        FormBody.Builder body = new FormBody.Builder();
        if (parameterList != null) {
            for (Parameter parameter : parameterList) {
                body.add(parameter.key, String.valueOf(parameter.value));
            }
        }
        HttpUrl httpUrl;
        try {
            httpUrl = resolve(url);
        } catch (IllegalArgumentException e) {
            deliver(listener, requestCode, null, e);
            return;
        }
        enqueue(new Request.Builder().url(httpUrl).post(body.build()).build(), requestCode, listener);
    }

    private void enqueue(Request request, final int requestCode, final OnHttpResponseListener listener) {
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(listener, requestCode, null, e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body;
                try {
                    // string() blocks, and here it runs on OkHttp's worker thread, not the main
                    // thread. It must be read before the response is closed.
                    body = response.body() == null ? null : response.body().string();
                } catch (IOException e) {
                    response.close();
                    deliver(listener, requestCode, null, e);
                    return;
                }
                if (response.isSuccessful()) {
                    deliver(listener, requestCode, body, null);
                } else {
                    // A non-2xx status is reported as an IOException and the body is dropped: a
                    // 404 gives "HTTP 404".
                    deliver(listener, requestCode, null, new IOException("HTTP " + response.code()));
                }
                response.close();
            }
        });
    }

    private void deliver(final OnHttpResponseListener listener, final int requestCode,
                         final String result, final Exception exception) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The listener must not be null, because it is called unconditionally on the main
                // thread.
                listener.onHttpResponse(requestCode, result, exception);
            }
        });
    }
}
