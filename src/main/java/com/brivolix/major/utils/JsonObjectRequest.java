package com.brivolix.major.utils;

import com.a.a.a.e;
import com.a.a.i;
import com.a.a.k;
import com.a.a.l;
import com.a.a.n;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * description：自定义请求对象参数
 */
public class JsonObjectRequest extends l<JSONObject> {

    private Map<String, String> headers = null;
    private n.b<JSONObject> listener;

    public JsonObjectRequest(String url,
                             n.b<JSONObject> listener,
                             n.a_2 errorListener,
                             Map<String, String> headers) {
        // The method is passed as the bare number 1; the other arguments go through unchanged.
        super(1, url, errorListener);// 1 为请求方法
        this.listener = listener;// 执行成功
        this.headers = headers;// 自定义参数
    }

    /**
     * 将网络响应解析为JSONObject
     */
    @Override
    protected n<JSONObject> a(i response) {
        // Decoding and JSON parse failures are wrapped in k and returned through n.a instead of
        // being thrown.
        try {
            String jsonStr = new String(response.b,
                    e.a(response.c));
            return n.a(new JSONObject(jsonStr),
                    e.a(response));
        } catch (UnsupportedEncodingException e) {
            return n.a(new k(e));
        } catch (JSONException je) {
            return n.a(new k(je));
        }
    }

    /**
     * 将解析结果交给监听器
     */
    @Override
    protected void a(JSONObject response) {
        // The listener is used without a null check, so it must be non-null.
        listener.a(response);
    }

    @Override
    protected Map<String, String> l() {
        // Returns the map given to the constructor, which may be null.
        return headers;
    }
}
