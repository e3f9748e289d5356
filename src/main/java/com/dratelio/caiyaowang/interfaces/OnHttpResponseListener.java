package com.dratelio.caiyaowang.interfaces;

/**
 * http请求监听
 */
public interface OnHttpResponseListener {
    /**
     * http响应
     * @param httpResult http响应结果
     * @param response 响应数据
     * @param exception 异常信息
     */
    void onHttpResponse(int httpResult,String response,Exception exception);
}
