/*
 * Builds the app's JsonObjectRequest for the version check and feeds it two hand-made responses. A
 * UTF-8 JSON body must keep its Chinese message intact, and an HTML body must come back as a
 * Volley ParseError.
 */
package com.brivolix.major.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.brivolix.major.AppTestBase;

import java.util.Collections;

import org.junit.Test;

/** The request every job sends: POST, form params, and the answer decoded by its charset. */
public class JsonObjectRequestTest extends AppTestBase {

    /**
     * The body bytes are always UTF-8 and only the Content-Type header varies, so any difference
     * in the parsed result comes from that header.
     */
    private static NetworkResponse response(String body, String contentType) throws Exception {
        return new NetworkResponse(body.getBytes("UTF-8"), Collections.singletonMap("Content-Type", contentType));
    }

    @Test
    public void decodesByTheNamedCharsetAndRefusesWhatIsNotJson() throws Exception {
        JsonObjectRequest request = new JsonObjectRequest("http://www.api-host.example/api.php/My/getNewVersion",
                null, null, Collections.singletonMap("versionOld", "1"));
        // Method 1 is Volley's Request.Method.POST.
        assertEquals(1, request.getMethod());
        assertEquals("1", request.getParams().get("versionOld"));

        Response<org.json.JSONObject> ok = request.parseNetworkResponse(
                response("{\"msg\":\"已是最新版本\"}", "application/json; charset=utf-8"));
        assertEquals("已是最新版本", ok.result.optString("msg"));
        Response<org.json.JSONObject> bad = request.parseNetworkResponse(response("<html>", "text/html"));
        assertTrue(bad.error instanceof ParseError);
    }
}
