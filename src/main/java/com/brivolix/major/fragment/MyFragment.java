/*
 * Shows the account tab in one of two layouts, chosen by whether the app-private SharedPreferences
 * file named after the package holds a "token" key. Without the key, a login form is inflated, and
 * its button checks phone and password locally before login() sends them. On errorCode 0, login()
 * stores token and memberType, then starts MainActivity and finishes the host activity. With the
 * key, a menu of rows opens other activities, and the logout button confirms, reads the token,
 * calls logout() and clears every stored preference at once. Both network methods take the
 * application context before enqueuing on the shared Volley queue, so their callbacks can still
 * show toasts.
 */
package com.brivolix.major.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brivolix.major.R;
import com.brivolix.major.ui.AboutZybActivity;
import com.brivolix.major.ui.ApplyConsultActivity;
import com.brivolix.major.ui.ApplyJoinActivity;
import com.brivolix.major.ui.ContactUsActivity;
import com.brivolix.major.ui.MainActivity;
import com.brivolix.major.ui.MyInfoActivity;
import com.brivolix.major.ui.PasswordFindActivity;
import com.brivolix.major.ui.PasswordModifyActivity;
import com.brivolix.major.ui.RegisterActivity;
import com.brivolix.major.ui.SuggestActivity;
import com.brivolix.major.utils.ApplicationController;
import com.brivolix.major.utils.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment keeps no login state of its own; every decision reads the preferences file again,
 * so a layout only changes when onCreateView runs again.
 */
public class MyFragment extends Fragment {


    /**
     * Root of whichever layout onCreateView inflated; the login button's listener reads the phone
     * and password fields through it, so it must be set before any click arrives.
     */
    View view;
    String text = "";

    /**
     * Runs each time the fragment's view is built, so the choice between the login form and the
     * menu is made again on every rebuild, not once per fragment.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        /**
         * 初始化sp
         */
        SharedPreferences sp = getActivity().getSharedPreferences(getActivity().getApplicationContext().getPackageName(), getActivity().getApplicationContext().MODE_PRIVATE);
        // Only the presence of the key is tested, not its value, so any stored token string, even
        // one left at its default after a failed parse in login(), selects the logged-in menu.
        boolean is_token = sp.contains("token");
        Log.i("sharedPreferences", "is_token: " + is_token);

        // No token means the user is treated as logged out, and only the login form's listeners
        // are wired; none of the menu rows exist in this layout.
        if (!is_token) {

            view = inflater.inflate(R.layout.activity_login, container, false);

            TextView title = (TextView) view.findViewById(R.id.txt_title);
            title.setText("我的");
            ImageView back = (ImageView) view.findViewById(R.id.iv_title_back);
            // The tab is top level in this layout, so the shared title bar's back arrow is hidden
            // but still takes its space.
            back.setVisibility(View.INVISIBLE);
            /**
             * 注册文字点击事件
             */
            TextView tv_register = (TextView) view.findViewById(R.id.tv_link_register);
            tv_register.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    /**
                     * 注册动作
                     */
                    Intent intent = new Intent(getActivity().getApplicationContext(), RegisterActivity.class);
                    startActivity(intent);
                }
            });

            /**
             * 找回密码文字点击事件
             */
            TextView tv_find_password = (TextView) view.findViewById(R.id.tv_link_find_password);
            tv_find_password.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    /**
                     * 找回密码动作
                     */
                    Intent intent = new Intent(getActivity().getApplicationContext(), PasswordFindActivity.class);
                    startActivity(intent);

                }
            });

            /**
             * 点击登录按钮，登录操作
             */
            Button bt_login_in = (Button) view.findViewById(R.id.bt_login_in);
            bt_login_in.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Here view is the fragment field, not a click parameter, because this
                    // listener names its parameter v; the register listener's parameter named view
                    // would shadow it.
                    String strPhone = ((EditText) view.findViewById(R.id.et_login_telephone)).getText().toString();
                    Log.i("register", "返回结果:" + strPhone);
                    String strPassword = ((EditText) view.findViewById(R.id.et_login_password)).getText().toString();

                    /**
                     * 判断手机号是否为空
                     */
                    if (strPhone.length() <= 0) {
                        // The checks run in a fixed order and each returns at its first failure,
                        // so only one toast shows. An empty phone gets this message rather than
                        // the length error below.
                        Toast toast = Toast.makeText(getActivity().getApplicationContext(), "手机号不能为空！", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                        return;
                    }
                    /**
                     * 判断手机号是否为11位
                     */
                    if (strPhone.length() != 11) {
                        // Only the length is checked, not the characters. A 10-character entry
                        // such as 1381234567 stops here, and 11 characters of any kind pass.
                        Toast toast = Toast.makeText(getActivity().getApplicationContext(), "手机号输入有误！", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                        return;
                    }
                    /**
                     * 判断密码是否为空
                     */
                    if (strPassword.length() <= 0) {
                        Toast toast = Toast.makeText(getActivity().getApplicationContext(), "密码不能为空！", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();

                        return;
                    }

                    /**
                     * 判断密码长度是否为6-20位
                     */
                    if (strPassword.length() < 6 || strPassword.length() > 20) {
                        // Bounds are inclusive: a 5-character password is rejected, while 6 and 20
                        // characters pass. An empty password never reaches this check.
                        Toast toast = Toast.makeText(getActivity().getApplicationContext(), "密码长度必须为6~20位！", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                        return;
                    }

                    // The keys telephone and password are what the login request sends to the
                    // server.
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("telephone", strPhone);
                    params.put("password", strPassword);

                    /**
                     * 访问接口登录操作
                     */
                    login(params);

                }
            });
        } else {

            // A token exists, so the menu layout is inflated instead; the rows below only open
            // activities, except the logout button.
            view = inflater.inflate(R.layout.activity_my, container, false);
            ImageView back = (ImageView) view.findViewById(R.id.iv_title_back);
            back.setVisibility(View.INVISIBLE);
            TextView title = (TextView) view.findViewById(R.id.txt_title);
            title.setText("我的");

            RelativeLayout rel_myinfo = (RelativeLayout) view.findViewById(R.id.re_my_myinfo);
            rel_myinfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent1 = new Intent(getActivity().getApplicationContext(), MyInfoActivity.class);
                    startActivity(intent1);

                }
            });

            RelativeLayout rel_myMajorInfo = (RelativeLayout) view.findViewById(R.id.re_my_major_info);
            rel_myMajorInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SharedPreferences sp = getActivity().getSharedPreferences(getActivity().getApplicationContext().getPackageName(), getActivity().getApplicationContext().MODE_PRIVATE);
                    // The default of 10 applies when memberType was never stored. Like 100, which
                    // login() stores when the field is missing, it falls to the else branch and
                    // shows the invalid-type toast.
                    int memberType = sp.getInt("memberType", 10);
                    Intent intent;
                    //用户类型
                    if (memberType == 0) {
                        intent = new Intent(getActivity().getApplicationContext(), ApplyConsultActivity.class);
                    } else if (memberType == 1) {
                        intent = new Intent(getActivity().getApplicationContext(), ApplyJoinActivity.class);

                    } else {
                        Toast.makeText(getActivity().getApplicationContext(), "用户类型有误！", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Reached only for type 0, which opens ApplyConsultActivity, or type 1, which
                    // opens ApplyJoinActivity; every other value has already returned.
                    startActivity(intent);
                }
            });

            RelativeLayout rel_modiy_password = (RelativeLayout) view.findViewById(R.id.re_my_modiy_password);
            rel_modiy_password.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity().getApplicationContext(), PasswordModifyActivity.class);
                    startActivity(intent);
                }
            });

            RelativeLayout rel_about_zyb = (RelativeLayout) view.findViewById(R.id.re_my_about_zyb);
            rel_about_zyb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Intent intent1 = new Intent(getActivity().getApplicationContext(), AboutZybActivity.class);
                    startActivity(intent1);
                }
            });

            /**
             * 联系我们
             */
            RelativeLayout rel_contact_us = (RelativeLayout) view.findViewById(R.id.re_my_contact_us);
            rel_contact_us.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity().getApplicationContext(), ContactUsActivity.class);
                    startActivity(intent);
                }
            });


            /**
             * 意见建议模块
             */
            RelativeLayout tv_suggest = (RelativeLayout) view.findViewById(R.id.re_my_suggest);
            tv_suggest.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Intent intent = new Intent(getActivity().getApplicationContext(), SuggestActivity.class);
                    startActivity(intent);

                }
            });

            Button bt_log_out = (Button) view.findViewById(R.id.bt_my_login_out);
            bt_log_out.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle("退出登录");
                    builder.setMessage("您确认退出登录吗？");
                    // Back and outside taps cannot dismiss the dialog, so the user must pick one
                    // of the two buttons.
                    builder.setCancelable(false);

                    // The cancel handler is empty because a button click already dismisses the
                    // dialog and nothing needs undoing.
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {


                        }
                    });
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            SharedPreferences sp = getActivity().getSharedPreferences(getActivity().getApplicationContext().getPackageName(), getActivity().getApplicationContext().MODE_PRIVATE);
                            SharedPreferences.Editor editor = sp.edit();
                            // The token is read before the editor clears the file; the string is
                            // copied into params, so clearing afterwards does not change what is
                            // sent.
                            String strToken = sp.getString("token", "");
                            Map<String, String> params = new HashMap<String, String>();
                            params.put("token", strToken);
                            // logout() only enqueues the request and returns at once, so the clear
                            // below runs before any server answer and happens whatever errorCode
                            // comes back.
                            logout(params);
                            /**
                             * 移除SP所有内容并提交
                             */
                            editor.clear();
                            // commit() writes synchronously, so the token key is already gone by
                            // the time a callback starts MainActivity and the tab is rebuilt with
                            // the login form.
                            editor.commit();
                            Log.i("SharedPreferences", "退出成功！:");
                        }
                    });

                    builder.show();
                }

            });
        }
        Log.e("MyFragment", "我的");
        return view;
    }

    /**
     * 用户登录
     */

    public void login(Map<String, String> params) {

        // Every request goes through the one queue returned by ApplicationController; Volley runs
        // it off the main thread and calls the listeners back on the main thread.
        RequestQueue queue = ApplicationController.getRequestQueue();
        // The answer may come after the screen is gone, when getActivity() is null.
        final Context context = getActivity().getApplicationContext();

        // The request is built from the URL, a success listener, an error listener and the params
        // map; the project's JsonObjectRequest decides how the map is encoded.
        JsonObjectRequest jsonRequest = new JsonObjectRequest("https://www.app-server.example/service/api.php/Login/login",
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        String strMsg = "";
                        // 100 stands for failure when errorCode is missing or the response is not
                        // parsable, so the success branch runs only on an explicit 0.
                        int result = 100;
                        /**
                         * 获取返回值errorCode和msg
                         */
                        try {
                            // If errorCode parses but msg does not, result keeps the parsed code
                            // and strMsg stays empty, so the toast that follows may be blank.
                            result = response.getInt("errorCode");
                            strMsg = response.getString("msg");

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        /**
                         * 判断返回值
                         */
                        if (result == 0) {
                            String strToken = "";
                            // If records lacks token or memberType, the defaults "" and 100 are
                            // what get stored, and the menu will later reject type 100.
                            int memberType = 100;
                            try {
                                strToken = response.getJSONObject("records").getString("token");
                                memberType = response.getJSONObject("records").getInt("memberType");
                            } catch (JSONException e) {

                                e.printStackTrace();
                            }
                            /**
                             * 初始化sp
                             */
                            SharedPreferences sp = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
                            SharedPreferences.Editor edit = sp.edit();
                            edit.putString("token", strToken);
                            edit.putInt("memberType", memberType);
                            // commit() blocks until the file is written, so the token is on disk
                            // before MainActivity starts and reads it.
                            edit.commit();
                            /**
                             * 创建Toast消息
                             */
                            Toast.makeText(context, strMsg, Toast.LENGTH_SHORT).show();
                            /**
                             * 登录跳转到首页
                             */
                            if (getActivity() != null) {
                                // Starting MainActivity and finishing the current host rebuilds
                                // the screen, which then takes the logged-in branch; without an
                                // activity the data is saved, but the screen stays as it is.
                                Intent intent = new Intent(context, MainActivity.class);
                                startActivity(intent);
                                getActivity().finish();
                            }

                        } else {
                            /**
                             * 创建Toast消息
                             */
                            Toast.makeText(context, strMsg, Toast.LENGTH_SHORT).show();
                        }
                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                /**
                 * 创建Toast消息
                 */
                Toast.makeText(context, "网络请求失败,请检查网络", Toast.LENGTH_SHORT).show();

            }
        }, params);
        // The method returns as soon as the request is queued; all results arrive later through
        // the two listeners.
        queue.add(jsonRequest);
    }

    /**
     * 退出登录
     */

    public void logout(Map<String, String> params) {

        RequestQueue queue = ApplicationController.getRequestQueue();
        // Taken while the fragment is attached, because by the time the reply arrives the clear
        // has already run and the activity may be gone.
        final Context context = getActivity().getApplicationContext();

        // The body carries only the token that was read before the preferences were cleared.
        final JsonObjectRequest jsonRequest = new JsonObjectRequest("https://www.app-server.example/service/api.php/Login/loginOut",
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        Log.i("register", "返回结果:" + response.toString());
                        // If errorCode cannot be parsed, the catch only logs and no toast or
                        // navigation happens; the stored data is already cleared regardless.
                        int result = 100;
                        String strMsg = "";
                        try {
                            result = response.getInt("errorCode");
                            strMsg = response.getString("msg");

                            // Only code 0 rebuilds the screen. Any other code just shows a failure
                            // toast, though the local token was removed anyway.
                            if (result == 0) {
                                Toast.makeText(context, "退出登录成功", Toast.LENGTH_SHORT).show();
                                if (getActivity() != null) {
                                    Intent intent = new Intent(context, MainActivity.class);
                                    startActivity(intent);
                                    getActivity().finish();
                                }

                            } else {
                                // The menu layout stays on screen here until the fragment's view
                                // is rebuilt, even though no token is stored any more.
                                Toast.makeText(context, "退出失败", Toast.LENGTH_SHORT).show();
                            }

                        } catch (JSONException e) {

                            e.printStackTrace();
                        }

                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                /**
                 * 创建Toast消息
                 */
                Toast.makeText(context, "网络请求失败,请检查网络", Toast.LENGTH_SHORT).show();
                // A network error is handled like a successful logout, since the local data is
                // already gone, so the screen is rebuilt to show the login form.
                if (getActivity() != null) {
                    Intent intent = new Intent(context, MainActivity.class);
                    startActivity(intent);
                    getActivity().finish();
                }

            }
        }, params);
        // Queued on the same shared queue as login; the fragment does not keep the request to
        // cancel it.
        queue.add(jsonRequest);
    }

}
