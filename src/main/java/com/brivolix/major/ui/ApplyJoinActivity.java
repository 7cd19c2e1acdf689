/*
 * Shows a join-application form, prefilled from the server and sent back on submit. onCreate sets
 * the layout and calls initView, which wires the back arrow and submit button, reads the saved
 * token from the package-named SharedPreferences and passes it to loadJoinData. Its response fills
 * eleven fields from records, hides the progress layout and reveals the form, or on failure swaps
 * in the no-network layout. Submit gathers the eleven fields and a fresh token into a map for
 * submitJoin, which posts to the same saveMajorInfo endpoint the consult form uses and opens
 * MainActivity on errorCode 0.
 */
package com.brivolix.major.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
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

public class ApplyJoinActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * The server's msg is toasted for any errorCode, but MainActivity is started only for 0,
     * without finishing this screen. If errorCode or msg is missing, the JSONException is printed
     * and the user sees nothing.
     */
    public void submitJoin(Map<String, String> map) {
        String url = "https://www.studyhelper.example/app/api.php/My/saveMajorInfo";
        JsonObjectRequest objectRequest = new JsonObjectRequest(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.i("saveMajorInfo", "返回结果:" + response.toString());


                try {
                    int errorCode = response.getInt("errorCode");
                    String msg = response.getString("msg");

                    Toast.makeText(ApplyJoinActivity.this, msg, Toast.LENGTH_SHORT).show();
                    if (errorCode == 0) {
                        Intent intent = new Intent(ApplyJoinActivity.this, MainActivity.class);
                        startActivity(intent);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Toast.makeText(ApplyJoinActivity.this, "网络请求失败,请检查网络", Toast.LENGTH_SHORT).show();
            }
        }, map);

        // Adding to the shared queue is all that starts the request; results return through the
        // two listeners above.
        ApplicationController.getRequestQueue().add(objectRequest);
    }

    /**
     * initView calls this with just the token; the endpoint's records object supplies the prefill
     * values.
     */
    public void loadJoinData(Map<String, String> params) {
        String url = "https://www.studyhelper.example/app/api.php/Index/applyJoin";

        JsonObjectRequest objectRequest = new JsonObjectRequest(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.i("response", "返回结果:" + response.toString());
                try {
                    int errorCode = response.getInt("errorCode");
                    String msgStr = response.getString("msg");

                    // For a nonzero errorCode nothing is filled, yet control still reaches the
                    // code after the catch, so the form is shown with its fields untouched.
                    if (errorCode == 0) {
                        // Every key is read before any setText, and getString throws on an absent
                        // key, so the fill is all or nothing: a records object lacking motto fails
                        // at that read and leaves all eleven fields as they were. The same happens
                        // if records itself is absent.
                        JSONObject records = response.getJSONObject("records");
                        String callName = records.getString("call_name");
                        String sex = records.getString("sex");
                        String degree = records.getString("degree");
                        String bachelorMajor = records.getString("bachelor_major");
                        String masterMajor = records.getString("master_major");
                        String doctorMajor = records.getString("doctor_major");
                        String jobBegin = records.getString("job_begin");
                        String jobDuty = records.getString("job_duty");
                        String direction = records.getString("direction");
                        // motto and sex are loaded and submitted here but have no field in
                        // JoinProfile.
                        String motto = records.getString("motto");
                        String introduce = records.getString("introduce");

                        EditText etCallName = (EditText) findViewById(R.id.et_join_callname);
                        EditText etSex = (EditText) findViewById(R.id.et_join_sex);
                        EditText etDegree = (EditText) findViewById(R.id.et_join_degree);
                        EditText etBachelorMajor = (EditText) findViewById(R.id.et_join_bachelor_major);
                        EditText etMasterMajor = (EditText) findViewById(R.id.et_join_master_major);
                        EditText etDoctorMajor = (EditText) findViewById(R.id.et_join_doctor_major);
                        EditText etJobJoin = (EditText) findViewById(R.id.et_join_job_begin);
                        EditText etJobDuty = (EditText) findViewById(R.id.et_join_duty);
                        EditText etJobDirection = (EditText) findViewById(R.id.et_join_direction);
                        EditText etMotto = (EditText) findViewById(R.id.et_join_motto);
                        EditText etIntroduce = (EditText) findViewById(R.id.tv_join_expert_intro);

                        etCallName.setText(callName);
                        etSex.setText(sex);
                        etDegree.setText(degree);
                        etBachelorMajor.setText(bachelorMajor);
                        etMasterMajor.setText(masterMajor);
                        etDoctorMajor.setText(doctorMajor);
                        etJobJoin.setText(jobBegin);
                        etJobDuty.setText(jobDuty);
                        etJobDirection.setText(direction);
                        etMotto.setText(motto);
                        etIntroduce.setText(introduce);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Placed after the try so the form is revealed even when parsing threw.
                LinearLayout linPB = (LinearLayout) findViewById(R.id.lin_load_progressBar);
                linPB.setVisibility(View.GONE);

                ScrollView svJoin = (ScrollView) findViewById(R.id.sv_apply_join);
                svJoin.setVisibility(View.VISIBLE);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // The error path never reveals the form; the no-network layout takes the progress
                // layout's place and the title reports the failure.
                LinearLayout linPB = (LinearLayout) findViewById(R.id.lin_load_progressBar);
                linPB.setVisibility(View.GONE);

                LinearLayout linNoNetwork = (LinearLayout) findViewById(R.id.lin_no_network);
                linNoNetwork.setVisibility(View.VISIBLE);

                TextView tx = (TextView) findViewById(R.id.txt_title);
                tx.setText("网络失败");

            }
        }, params);
        ApplicationController.getRequestQueue().add(objectRequest);
    }

    /**
     * Relies on setContentView having run, since all lookups here target the join layout.
     */
    public void initView() {
        TextView tx = (TextView) findViewById(R.id.txt_title);
        tx.setText("申请入驻");

        View iv = findViewById(R.id.iv_title_back);
        iv.setOnClickListener(this);

        View btnJoinSubmit = findViewById(R.id.bt_join_submit);
        btnJoinSubmit.setOnClickListener(this);

        //获取本地token信息
        SharedPreferences sharedPreferences = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        // An absent token becomes an empty string and the load still goes out.
        String token = sharedPreferences.getString("token", "");
        // The log shows *** for a stored token and an empty string otherwise, never the token
        // itself.
        Log.i("sharedPreferences", "ApplyJoinActivity:" + (token.isEmpty() ? "" : "***"));


        Map<String, String> params = new HashMap<>();
        params.put("token", token);

        loadJoinData(params);
    }


    @Override
    public void onClick(View view) {
        // Only the back arrow and submit button are handled; other ids match no case and nothing
        // happens.
        switch (view.getId()) {
            case R.id.iv_title_back: {
                finish();
                break;
            }
            case R.id.bt_join_submit: {
                //TODO:在提交表单之前,对表单内容进行非空检查

                EditText etCallName = (EditText) findViewById(R.id.et_join_callname);
                EditText etSex = (EditText) findViewById(R.id.et_join_sex);
                EditText etDegree = (EditText) findViewById(R.id.et_join_degree);
                EditText etBachelorMajor = (EditText) findViewById(R.id.et_join_bachelor_major);
                EditText etMasterMajor = (EditText) findViewById(R.id.et_join_master_major);
                EditText etDoctorMajor = (EditText) findViewById(R.id.et_join_doctor_major);
                EditText etJobJoin = (EditText) findViewById(R.id.et_join_job_begin);
                EditText etJobDuty = (EditText) findViewById(R.id.et_join_duty);
                EditText etJobDirection = (EditText) findViewById(R.id.et_join_direction);
                EditText etMotto = (EditText) findViewById(R.id.et_join_motto);
                EditText etIntroduce = (EditText) findViewById(R.id.tv_join_expert_intro);


                // Current text is read as is, including prefilled values, and blank fields are
                // sent as empty strings.
                String callName = etCallName.getText().toString();
                String sex = etSex.getText().toString();
                String degree = etDegree.getText().toString();
                String bachelorMajor = etBachelorMajor.getText().toString();
                String masterMajor = etMasterMajor.getText().toString();
                String doctorMajor = etDoctorMajor.getText().toString();
                String jobBegin = etJobJoin.getText().toString();
                String jobDuty = etJobDuty.getText().toString();
                String direction = etJobDirection.getText().toString();
                String motto = etMotto.getText().toString();
                String introduce = etIntroduce.getText().toString();

                //获取本地token信息
                SharedPreferences sharedPreferences = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
                // Read fresh on each submit, so the map carries whatever token is stored at click
                // time.
                String token = sharedPreferences.getString("token", "");
                Log.i("sharedPreferences", "bt_join_submit: " + (token.isEmpty() ? "" : "***"));


                Map<String, String> params = new HashMap<>();
                // Keys here are camelCase, unlike the snake_case keys in the load response, e.g.
                // jobBegin for job_begin.
                params.put("token", token);
                params.put("callName", callName);
                params.put("sex", sex);
                params.put("degree", degree);
                params.put("bachelorMajor", bachelorMajor);
                params.put("masterMajor", masterMajor);
                params.put("doctorMajor", doctorMajor);
                params.put("jobBegin", jobBegin);
                params.put("jobDuty", jobDuty);
                params.put("direction", direction);
                params.put("motto", motto);
                params.put("introduce", introduce);

                // 日志中不输出token
                Map<String, String> loggedParams = new HashMap<>(params);
                // Only the copy loses its token; params keeps it for submitJoin.
                loggedParams.remove("token");
                Log.i("申请入驻", "onClick: " + loggedParams.toString());
                submitJoin(params);
            }
        }
    }


    /**
     * initView must follow setContentView because it and the load callbacks find views in that
     * layout.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_join);

        initView();
    }

}
