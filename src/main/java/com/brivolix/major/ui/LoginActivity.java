/*
 * Logs a user in by telephone and password and stores the returned session for other screens.
 * onClick validates the two fields locally and, only when they pass, calls login. On errorCode 0,
 * login writes token and memberType into the package-named preferences file, then opens
 * MainActivity and closes itself. Any other code shows the server's msg, and a network error shows
 * a fixed toast. The same onClick also routes the back arrow and the register and find-password
 * links.
 */
package com.brivolix.major.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brivolix.major.R;
import com.brivolix.major.cache.StringCache;
import com.brivolix.major.utils.ApplicationController;
import com.brivolix.major.utils.AppCacheUtils;
import com.brivolix.major.utils.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener {

    private StringCache cache;

    /**
     * 提交参数登陆
     */
    public void login(Map<String, String> params) {
        String url = "https://www.api-host.example/api.php/Login/login";

        //请求服务器
        JsonObjectRequest jsonObjRequest = new JsonObjectRequest(url,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        // 返回结果含token，只记录msg
                        Log.i("response", "注册返回结果:" + response.optString("msg"));
                        int errorCode = 100;
                        String msg = "";
                        try {
                            // If errorCode cannot be read it stays 100, a non-zero value that
                            // routes to the failure toast with whatever msg holds.
                            errorCode = response.getInt("errorCode");
                            msg = response.getString("msg");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (errorCode == 0) {
                            String token = "";
                            int memberType = 100;
                            try {
                                // A missing records object or key leaves token "" or memberType
                                // 100, and these defaults are still saved below; for example,
                                // records without memberType stores the real token with memberType
                                // 100.
                                token = response.getJSONObject("records").getString("token");
                                memberType = response.getJSONObject("records").getInt("memberType");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            SharedPreferences.Editor editor = getSharedPreferences(getPackageName(), MODE_PRIVATE).edit();
                            editor.putString("token", token);
                            editor.putInt("memberType", memberType);
                            // commit() writes synchronously, so the token is stored before
                            // MainActivity starts; other screens read it from this same
                            // package-named file under the token key.
                            editor.commit();

                            Toast.makeText(LoginActivity.this, msg, Toast.LENGTH_SHORT).show();

                            //跳转主页
                            Intent intent = new Intent(LoginActivity.this,
                                    MainActivity.class);
                            startActivity(intent);
                            // Finishing removes the login screen, so pressing back from the main
                            // screen does not return here.
                            finish();
                        } else {
                            Toast.makeText(LoginActivity.this, msg, Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(LoginActivity.this, "网络请求失败,请检查网络", Toast.LENGTH_SHORT).show();
            }
        }, params);
        ApplicationController.getRequestQueue().add(jsonObjRequest);
    }

    /**
     * 初始化View
     */
    public void initView() {

        // The cache is built with the key AppCacheUtils supplies and a size argument of 1 * 1024 *
        // 1024 = 1048576.
        cache = new StringCache(LoginActivity.this, AppCacheUtils.getTokenCacheKey(), 1 * 1024 * 1024);

        //标题文字
        ((TextView) findViewById(R.id.txt_title)).setText("登录");
        //left按钮
        findViewById(R.id.iv_title_back).setOnClickListener(this);
        //登陆
        findViewById(R.id.bt_login_in).setOnClickListener(this);
        //前往注册
        findViewById(R.id.tv_link_register).setOnClickListener(this);
        //忘记密码
        findViewById(R.id.tv_link_find_password).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_title_back:
                finish();
                break;
            case R.id.bt_login_in:
                //获取输入信息
                String telephone = ((EditText) findViewById(R.id.et_login_telephone)).getText().toString();
                String password = ((EditText) findViewById(R.id.et_login_password)).getText().toString();
                //判断格式
                String tips = "";
                // Checks run in order and the first failure sets the tip: an 11-character phone
                // with password "abc12" fails only the length rule, since 5 < 6, while a
                // 10-character phone reports the phone error even when the password is empty.
                if (telephone.length() <= 0) {
                    tips = "手机号不能为空！";
                } else if (telephone.length() != 11) {
                    tips = "手机号输入有误！";
                } else if (password.length() <= 0) {
                    tips = "密码不能为空！";
                } else if (password.length() < 6 || password.length() > 20) {
                    tips = "密码长度必须为6~20位！";
                }
                if (tips != "") {
                    Toast toast = Toast.makeText(getApplicationContext(), tips, Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                } else {
                    //登陆
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("telephone", telephone);
                    params.put("password", password);
                    login(params);
                }
                break;
            case R.id.tv_link_register:
                //跳转注册页
                Intent intent_reg = new Intent(this, RegisterActivity.class);
                startActivity(intent_reg);
                break;
            case R.id.tv_link_find_password:
                //跳转找回密码页
                Intent intent_password_find = new Intent(this, PasswordFindActivity.class);
                startActivity(intent_password_find);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        //初始化组件
        initView();
    }
}
