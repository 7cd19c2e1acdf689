/*
 * Reports the installed app version to the server when the contact screen opens. onCreate inflates
 * the layout and calls initView, which sets the title, wires the back arrow to onClick and then
 * runs loadVersionInfo. That method reads the saved login token, reads this package's versionCode
 * from PackageManager, and hands both as string parameters to requestVersion, which posts them and
 * logs the reply.
 */
package com.brivolix.major.ui;

import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brivolix.major.R;
import com.brivolix.major.utils.ApplicationController;
import com.brivolix.major.utils.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 联系我们
 */
public class ContactUsActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Filled from preferences in loadVersionInfo; stays empty when no token has been stored.
     */
    String token = "";

    public void requestVersion(Map<String, String> params) {
        String url = "https://www.api-host.example/api.php/My/getUserVersion";

        //请求服务器
        JsonObjectRequest jsonObjRequest = new JsonObjectRequest(url,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        Log.i("getUserVersion", "版本信息:" + response.toString());
                        int errorCode = 100;
                        String msg = "";
                        try {
                            // Either key missing throws JSONException, which is caught and
                            // printed, so a malformed reply is logged but not surfaced to the
                            // user.
                            errorCode = response.getInt("errorCode");
                            msg = response.getString("msg");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }, params);
        ApplicationController.getRequestQueue().add(jsonObjRequest);
    }

    /**
     * 初始化组件
     */
    public void initView() {

        //标题文字
        ((TextView) findViewById(R.id.txt_title)).setText("联系我们");
        //left按钮
        findViewById(R.id.iv_title_back).setOnClickListener(this);

        loadVersionInfo();
    }

    //联系我们界面加载版本信息
    public void loadVersionInfo() {
        //token
        SharedPreferences sp = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        // Same preferences file, named after the package, and the same token key the login screen
        // writes; an empty string is sent when nobody has logged in.
        token = sp.getString("token", "");

        // 获取版本号
        PackageManager pm = getApplicationContext().getPackageManager();
        PackageInfo info = null;
        try {
            // Flag 0 asks for the basic PackageInfo, which already carries versionName and
            // versionCode.
            info = pm.getPackageInfo(getApplicationContext().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String versionName = info.versionName;
        int versionNew = info.versionCode;
        // The int versionCode is sent as text, so a code of 7 becomes "7", because every request
        // parameter is a String.
        String versionCode = Integer.toString(versionNew);
        Log.i("onCreateView", "versionName: "+versionName);
        Log.i("onCreateView", "versionNew: "+Integer.toString(versionNew));

        Map<String, String> params = new HashMap<>();
        params.put("versionCode", versionCode);
        params.put("token", token);
        requestVersion(params);
    }

    @Override
    public void onClick(View v) {
        // Only the back arrow is registered with this listener; other ids do nothing.
        switch (v.getId()) {
            case R.id.iv_title_back:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_us);

        initView();
    }
}
