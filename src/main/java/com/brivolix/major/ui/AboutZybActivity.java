/*
 * Shows the about screen and asks the server whether a newer version exists. onCreate calls
 * initVersion, which reads the installed versionCode from the package manager and passes it as
 * versionOld to requestNewVersion; that queues a Volley request on the app-wide queue and later
 * shows the server's msg text in a toast, or a network-failure toast on error. The back arrow in
 * the title bar closes the screen.
 */
package com.brivolix.major.ui;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brivolix.major.R;
import com.brivolix.major.utils.ApplicationController;
import com.brivolix.major.utils.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AboutZybActivity extends AppCompatActivity {

    //从Api请求版本信息
    public void requestNewVersion(Map<String, String> params) {
        // The request runs asynchronously; the listeners below fire later on the main thread,
        // which is why they can show a toast directly.
        String url = "http://www.studyhelper.example/app/api.php/My/getNewVersion";
        JsonObjectRequest objectRequest = new JsonObjectRequest(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.i("getNewVersion", "版本信息:" + response.toString());
                String msgStr = "";
                try {

                    int errorCode = response.getInt("errorCode");
                    msgStr = response.getString("msg");


                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Runs after the try, so a response lacking errorCode or msg still shows a toast,
                // with msgStr left as an empty string.
                Toast.makeText(getApplicationContext(), msgStr, Toast.LENGTH_LONG).show();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Toast.makeText(getApplicationContext(), "网络请求失败,请检查网络", Toast.LENGTH_SHORT).show();
            }
        }, params);

        ApplicationController.getRequestQueue().add(objectRequest);

    }

    public void initVersion() {


        PackageManager pm = getApplicationContext().getPackageManager();
        PackageInfo info = null;

        try {
            info = pm.getPackageInfo(getApplicationContext().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        String versionName = info.versionName;
        int versionNew = info.versionCode;
        // The numeric versionCode, not the display versionName, is what goes to the server:
        // versionCode 12 is sent as "12"; versionName is only logged.
        String versionOld = Integer.toString(versionNew);

        Log.i("onCreateView", "versionName: " + versionName);
        Log.i("onCreateView", "versionNew: " + versionNew);

        Map<String, String> params = new HashMap<>();
        params.put("versionOld", versionOld);

        requestNewVersion(params);
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_zyb);
        // The version request is queued before the title text and back listener are set; its
        // callbacks touch only the application context, not these views.
        initVersion();

        TextView tx = (TextView)findViewById(R.id.txt_title);
        tx.setText("关于专业宝");

        ImageView iv = (ImageView)findViewById(R.id.iv_title_back);
        //定义button的点击事件
        iv.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                finish();

            }
        });
    }


}
