/*
 * Volley request that POSTs the supplied map as form parameters and expects a JSON object back.
 * Volley calls parseNetworkResponse off the main thread to decode the body and build cache
 * metadata, then deliverResponse with the parsed object, which forwards it to the listener given
 * to the constructor, while failures go to the error listener held by the base class.
 */
package com.brivolix.major.utils;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * description：自定义请求对象参数
 */
public class JsonObjectRequest extends Request<JSONObject> {

    private Map<String, String> params = null;
    private Response.Listener<JSONObject> listener;

    public JsonObjectRequest(String url,
                             Response.Listener<JSONObject> listener,
                             Response.ErrorListener errorListener,
                             Map<String, String> params) {
        // The HTTP method is fixed here, so every instance sends a POST whatever the caller
        // intends.
        super(Method.POST, url, errorListener);
        this.listener = listener;// 执行成功
        this.params = params;// 自定义参数
    }

    /**
     * 将网络响应解析为JSONObject
     */
    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        // Decoding and JSON parse failures are wrapped in ParseError and returned through Response.error instead of
        // being thrown.
        try {
            // The charset comes from the Content-Type header, falling back to Volley's default
            // when the header names none.
            String jsonStr = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers));
            // Cache metadata parsed from the response headers lets the queue serve or revalidate
            // this response from its cache.
            return Response.success(new JSONObject(jsonStr),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JSONException je) {
            return Response.error(new ParseError(je));
        }
    }

    /**
     * 将解析结果交给监听器
     */
    @Override
    protected void deliverResponse(JSONObject response) {
        listener.onResponse(response);
    }

    @Override
    protected Map<String, String> getParams() {
        // Volley encodes this map into the POST body; a null or empty map leaves the body empty.
        return params;
    }
}
