/*
 * Shows one expert's profile and lets a logged-in user ask to consult them. onCreate reads the
 * saved token and the int memberId extra, and sends a user with no stored token to RemindActivity
 * instead of loading anything; otherwise loadExpertDetail fetches the profile with both values,
 * fills eleven text views, then swaps the spinner for the scroll view. The consult button opens a
 * confirmation dialog whose positive button calls submitConsult with the same token and memberId
 * fields. A server refusal or incomplete profile closes the screen with a toast, while a network
 * failure keeps it open with the no-network panel.
 */
package com.brivolix.major.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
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

public class ExpertDetailActivity extends AppCompatActivity {

    /**
     * Set from preferences in onCreate before any request is built; the consult dialog reads this
     * field at click time.
     */
    String token = null;
    /**
     * The default "0" matches what onCreate produces when the memberId extra is missing.
     */
    String memberId = "0";


    /**
     * Uses the same two keys the consult request sends, here for the profile request.
     */
    private Map<String, String> buildParams(String token, String memberId) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", token);
        params.put("memberId", memberId);
        return params;
    }

    /**
     * 获取专家详细信息
     */
    public void loadExpertDetail(String token, String memberId) {
        String url = "https://www.api-host.example/api.php/Expert/getExpertDetail";

        //请求服务器
        JsonObjectRequest jsonObjRequest = new JsonObjectRequest(url,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        int errorCode = 100;
                        String msg = "";
                        String call_name = "";
                        String sex = "";
                        String degree = "";
                        String bachelor_major = "";
                        String master_major = "";
                        String doctor_major = "";
                        String job_begin = "";
                        String job_duty = "";
                        String direction = "";
                        String motto = "";
                        String introduce = "";
                        // Set only after all eleven fields have been read, so a reply missing any
                        // one of them counts as not loaded even when errorCode is 0.
                        boolean loaded = false;
                        try {
                            errorCode = response.getInt("errorCode");
                            msg = response.getString("msg");
                            // A non-zero code skips the fields, leaving loaded false and keeping
                            // the server's msg for the toast below.
                            if (errorCode == 0) {
                                JSONObject records = response.getJSONObject("records");
                                call_name = records.getString("call_name");
                                sex = records.getString("sex");
                                degree = records.getString("degree");
                                bachelor_major = records.getString("bachelor_major");
                                master_major = records.getString("master_major");
                                doctor_major = records.getString("doctor_major");
                                job_begin = records.getString("job_begin");
                                job_duty = records.getString("job_duty");
                                direction = records.getString("direction");
                                motto = records.getString("motto");
                                introduce = records.getString("introduce");
                                loaded = true;

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Overwrites any msg already read, so a reply with errorCode 0 but no
                            // motto key closes the screen with this network message rather than
                            // the server's.
                            msg = "网络请求失败,请检查网络";
                        }
                        // A refused or broken answer closes the screen with its reason.
                        if (!loaded) {
                            Toast.makeText(ExpertDetailActivity.this, msg, Toast.LENGTH_SHORT).show();
                            // finish() does not end this method, so the return is what stops the
                            // views from being filled and the scroll view from being shown on a
                            // closing screen.
                            finish();
                            return;
                        }


                        //昵称
                        TextView et_join_callname = (TextView) findViewById(R.id.et_join_callname);
                        //性别
                        TextView et_join_sex = (TextView) findViewById(R.id.et_join_sex);
                        //学历
                        TextView et_join_degree = (TextView) findViewById(R.id.et_join_degree);
                        //本科专业
                        TextView et_join_bachelor_major = (TextView) findViewById(R.id.et_join_bachelor_major);
                        //研究生专业
                        TextView et_join_master_major = (TextView) findViewById(R.id.et_join_master_major);
                        //博士专业
                        TextView et_join_doctor_major = (TextView) findViewById(R.id.et_join_doctor_major);

                        //任职时间
                        TextView et_join_job_begin = (TextView) findViewById(R.id.et_join_job_begin);

                        TextView et_join_duty = (TextView) findViewById(R.id.et_join_duty);

                        //研究方向
                        TextView et_join_direction = (TextView) findViewById(R.id.et_join_direction);

                        //格言
                        TextView et_join_motto = (TextView) findViewById(R.id.et_join_motto);

                        //专家简介
                        TextView tv_join_expert_intro = (TextView) findViewById(R.id.tv_join_expert_intro);


                        //填充显示数据
                        et_join_callname.setText(call_name);
                        et_join_sex.setText(sex);
                        et_join_degree.setText(degree);
                        et_join_bachelor_major.setText(bachelor_major);
                        et_join_master_major.setText(master_major);
                        et_join_doctor_major.setText(doctor_major);
                        et_join_job_begin.setText(job_begin);
                        et_join_duty.setText(job_duty);
                        et_join_direction.setText(direction);
                        et_join_motto.setText(motto);
                        // After this last field is set the spinner is hidden and the scroll view
                        // shown; the scroll view becomes visible only on this success path.
                        tv_join_expert_intro.setText(introduce);

                        //隐藏LoadingProgressBar
                        ((LinearLayout) findViewById(R.id.lin_load_progressBar)).setVisibility(View.GONE);
                        //显示加载在的页面
                        ((ScrollView) findViewById(R.id.sv_expert_detail)).setVisibility(View.VISIBLE);

                    }

                }, new Response.ErrorListener() {
            // Unlike a refused reply, a network failure leaves the screen open, showing the
            // no-network panel and changing the title.
            @Override
            public void onErrorResponse(VolleyError error) {
                ((LinearLayout) findViewById(R.id.lin_load_progressBar)).setVisibility(View.GONE);
                ((LinearLayout) findViewById(R.id.lin_no_network)).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.txt_title)).setText("网络失败");
            }
        }, buildParams(token, memberId));

        ApplicationController.getRequestQueue().add(jsonObjRequest);
    }


    /**
     * 提交咨询给专家
     */
    public void submitConsult(Map<String, String> params) {
        String url = "https://www.api-host.example/api.php/Expert/consultExpert";

        //请求服务器
        JsonObjectRequest jsonObjRequest = new JsonObjectRequest(url,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        Log.i("consultExpert", "申请返回结果:" + response.toString());
                        int errorCode = 100;
                        String msg = "";
                        try {
                            errorCode = response.getInt("errorCode");
                            msg = response.getString("msg");

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The server's msg is shown whatever errorCode is, so success and refusal
                        // both reach the user this way; if parsing failed, msg is still empty and
                        // the toast has no text.
                        Toast toast = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network error carries no server msg, so a fixed message is shown instead.
                Toast.makeText(ExpertDetailActivity.this, "网络请求失败,请检查网络", Toast.LENGTH_SHORT).show();
            }
        }, params);

        ApplicationController.getRequestQueue().add(jsonObjRequest);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_expert_detail);

        //标题栏
        ((TextView) findViewById(R.id.txt_title)).setText("");
        //返回键
        ((ImageView) findViewById(R.id.iv_title_back))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });

        SharedPreferences sp = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        // Returns "" when no token is stored, so the contains check below, not the value, decides
        // whether the user is logged in; a stored empty token still counts as present.
        token = sp.getString("token", "");
        boolean isToken = sp.contains("token");

        Intent intent = getIntent();
        // getIntExtra gives 0 when the extra is absent, so memberId becomes "0"; an extra of 15
        // becomes "15".
        memberId = Integer.toString(intent.getIntExtra("memberId", 0));
        if (!isToken) {
            Intent intent1 = new Intent(ExpertDetailActivity.this, RemindActivity.class);
            startActivity(intent1);
            // finish() only marks the activity to close; onCreate keeps running, so the consult
            // button below is still wired.
            finish();
        } else {
            // 加载专家详情
            loadExpertDetail(token, memberId);

        }

        //点击咨询按钮
        ((Button) findViewById(R.id.bt_consult_expert))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.i("consultExpert", "咨询成功01！:");
                        //确定咨询对话框
                        AlertDialog.Builder builder = new AlertDialog.Builder(ExpertDetailActivity.this);
                        builder.setTitle("咨询TA");
                        builder.setMessage("您确认申请咨询该专业达人吗？");
                        // The negative button needs no code, since the dialog dismisses itself
                        // when either button is pressed.
                        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Built at click time from the fields, using the same keys
                                // buildParams uses for the profile request.
                                Map<String, String> params = new HashMap<String, String>();
                                params.put("token", token);
                                params.put("memberId", memberId);
                                submitConsult(params);
                            }
                        });
                        builder.show();
                    }
                });
        Log.i("consultExpert", "咨询成功！:");
    }
}
