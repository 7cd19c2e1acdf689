/*
 * Lets a signed-in user view and send a consultation request form. onCreate inflates the layout
 * and calls initView, which wires the back arrow and submit button, reads the token saved in the
 * package-named SharedPreferences and calls loadConsultData to prefill the form from the
 * applyConsult endpoint. The load response hides the progress layout and reveals the form's scroll
 * view, or on error shows the no-network layout instead. Pressing submit reads every field plus a
 * fresh token and passes them to submitConsult, which posts to saveMajorInfo and opens
 * MainActivity when errorCode is 0.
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

public class ApplyConsultActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Posts the form map through the shared Volley queue. On a response the server's msg is
     * toasted whatever the errorCode; only errorCode 0 starts MainActivity, and this activity is
     * not finished, so it stays on the back stack. A response missing errorCode or msg is logged
     * and ignored, with no toast.
     */
    public void submitConsult(Map<String, String> map) {
        String url = "https://www.studyhelper.example/app/api.php/My/saveMajorInfo";
        JsonObjectRequest objectRequest = new JsonObjectRequest(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.i("response", "返回结果:" + response.toString());


                try {
                    int errorCode = response.getInt("errorCode");
                    String msg = response.getString("msg");

                    Toast.makeText(ApplyConsultActivity.this, msg, Toast.LENGTH_SHORT).show();
                    if (errorCode == 0) {
                        Intent intent = new Intent(ApplyConsultActivity.this, MainActivity.class);
                        startActivity(intent);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Toast.makeText(ApplyConsultActivity.this, "网络请求失败,请检查网络", Toast.LENGTH_SHORT).show();
            }
        }, map);

        // Volley delivers the listener callbacks on the main thread, so they may update views and
        // show toasts directly.
        ApplicationController.getRequestQueue().add(objectRequest);
    }

    /**
     * Fetches the user's saved consultation record so the form opens prefilled; initView passes
     * only the token in params.
     */
    public void loadConsultData(Map<String, String> params) {
        String url = "https://www.studyhelper.example/app/api.php/Index/applyConsult";
        JsonObjectRequest objectRequest = new JsonObjectRequest(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.i("getConsultData", "返回结果:" + response.toString());
                try {
                    int errorCode = response.getInt("errorCode");
                    String msgStr = response.getString("msg");

                    // A nonzero errorCode skips prefilling, but the code after the catch still
                    // reveals the form, so the fields keep whatever the layout gives them.
                    if (errorCode == 0) {
                        // All nine keys are read before any view is touched, and getString throws
                        // on a missing key, so one absent key leaves every field unfilled: if
                        // records lacks grade, the exception at that read skips all nine setText
                        // calls.
                        JSONObject records = response.getJSONObject("records");
                        String callName = records.getString("call_name");
                        String sex = records.getString("sex");
                        String grade = records.getString("grade");
                        String intentMajorOne = records.getString("intent_major_one");
                        String intentMajorTwo = records.getString("intent_major_two");
                        String intentMajorThree = records.getString("intent_major_three");
                        String intentMajorFour = records.getString("intent_major_four");
                        String intentMajorFive = records.getString("intent_major_five");
                        String introduce = records.getString("introduce");

                        EditText etCallName = (EditText) findViewById(R.id.et_consult_callname);
                        EditText etSex = (EditText) findViewById(R.id.et_consult_sex);
                        EditText etGrade = (EditText) findViewById(R.id.et_consult_grade);
                        EditText etIntentMajorOne = (EditText) findViewById(R.id.et_intent_major_one);
                        EditText etIntentMajorTwo = (EditText) findViewById(R.id.et_intent_major_two);
                        EditText etIntentMajorThree = (EditText) findViewById(R.id.et_intent_major_three);
                        EditText etIntentMajorFour = (EditText) findViewById(R.id.et_intent_major_four);
                        EditText etIntentMajorFive = (EditText) findViewById(R.id.et_intent_major_five);
                        EditText etIntroduce = (EditText) findViewById(R.id.tv_consult_expert_intro);

                        etCallName.setText(callName);
                        etSex.setText(sex);
                        etGrade.setText(grade);
                        etIntentMajorOne.setText(intentMajorOne);
                        etIntentMajorTwo.setText(intentMajorTwo);
                        etIntentMajorThree.setText(intentMajorThree);
                        etIntentMajorFour.setText(intentMajorFour);
                        etIntentMajorFive.setText(intentMajorFive);
                        etIntroduce.setText(introduce);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // This runs after the try, so the form opens even when a key is missing.
                LinearLayout linPB = (LinearLayout) findViewById(R.id.lin_load_progressBar);
                linPB.setVisibility(View.GONE);

                ScrollView svJoin = (ScrollView) findViewById(R.id.sv_apply_consult);
                svJoin.setVisibility(View.VISIBLE);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // On a network or HTTP error the form stays hidden; the progress layout is
                // replaced by the no-network layout and the title changes to a failure message.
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
     * Must run after setContentView, because every findViewById here and in the callbacks looks up
     * views of that layout.
     */
    public void initView() {
        TextView tx = (TextView) findViewById(R.id.txt_title);
        tx.setText("申请咨询");

        View iv = findViewById(R.id.iv_title_back);
        iv.setOnClickListener(this);

        View btnConsultSubmit = findViewById(R.id.bt_consult_submit);
        btnConsultSubmit.setOnClickListener(this);


        //获取本地token信息
        SharedPreferences sharedPreferences = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        // A missing token is sent as an empty string rather than skipping the request.
        String token = sharedPreferences.getString("token", "");
        // Only a mask is logged: *** when a token exists, nothing when it is empty.
        Log.i("sharedPreferences", "ApplyJoinActivity:" + (token.isEmpty() ? "" : "***"));


        Map<String, String> params = new HashMap<>();
        params.put("token", token);

        loadConsultData(params);
    }

    @Override
    public void onClick(View view) {
        // Clicks from views other than the back arrow and the submit button match no case and are
        // ignored.
        switch (view.getId()) {

            case R.id.iv_title_back:
            {
                finish();
                break;
            }
            case R.id.bt_consult_submit: {
                //TODO:在提交表单之前,对表单内容进行非空检查
                EditText etCallName = (EditText) findViewById(R.id.et_consult_callname);
                EditText etSex = (EditText) findViewById(R.id.et_consult_sex);
                EditText etGrade = (EditText) findViewById(R.id.et_consult_grade);
                EditText etIntentMajorOne = (EditText) findViewById(R.id.et_intent_major_one);
                EditText etIntentMajorTwo = (EditText) findViewById(R.id.et_intent_major_two);
                EditText etIntentMajorThree = (EditText) findViewById(R.id.et_intent_major_three);
                EditText etIntentMajorFour = (EditText) findViewById(R.id.et_intent_major_four);
                EditText etIntentMajorFive = (EditText) findViewById(R.id.et_intent_major_five);
                EditText etIntroduce = (EditText) findViewById(R.id.tv_consult_expert_intro);

                // Values are taken as they stand, so prefilled text is resent unchanged and blank
                // fields go out as empty strings.
                String callName = etCallName.getText().toString();
                String sex = etSex.getText().toString();
                String grade = etGrade.getText().toString();
                String intentMajorOne = etIntentMajorOne.getText().toString();
                String intentMajorTwo = etIntentMajorTwo.getText().toString();
                String intentMajorThree = etIntentMajorThree.getText().toString();
                String intentMajorFour = etIntentMajorFour.getText().toString();
                String intentMajorFive = etIntentMajorFive.getText().toString();
                String introduce = etIntroduce.getText().toString();

                //获取本地token信息
                SharedPreferences sharedPreferences = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
                // The token is read again at submit time rather than reused from initView, so a
                // token stored after the screen opened is the one sent.
                String token = sharedPreferences.getString("token", "");
                Log.i("sharedPreferences", "ApplyJoinActivity:" + (token.isEmpty() ? "" : "***"));


                Map<String, String> params = new HashMap<>();
                params.put("token", token);
                // Parameter names are camelCase, while the load response uses snake_case keys such
                // as call_name.
                params.put("callName", callName);
                params.put("sex", sex);
                params.put("grade", grade);
                params.put("intentMajorOne", intentMajorOne);
                params.put("intentMajorTwo", intentMajorTwo);
                params.put("intentMajorThree", intentMajorThree);
                params.put("intentMajorFour", intentMajorFour);
                params.put("intentMajorFive", intentMajorFive);
                params.put("introduce", introduce);

                // 日志中不输出token
                Map<String, String> loggedParams = new HashMap<>(params);
                // Removing from the copy keeps the token in params, which still goes to
                // submitConsult.
                loggedParams.remove("token");
                Log.i("申请咨询", "onClick: " + loggedParams.toString());
                submitConsult(params);
            }
        }
    }


    /**
     * Layout first, then initView: the views it looks up exist only once the content view is set.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_consult);


        initView();
    }


}
