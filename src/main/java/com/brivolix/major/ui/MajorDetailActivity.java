/*
 * Shows a student's detail record and lets the user apply to guide that student. onCreate reads
 * the stored token and sends users without one to RemindActivity. Otherwise it calls loadDetail,
 * which posts token and memberId and fills the views when the server answers errorCode 0. The
 * token and memberId fields are set once in onCreate and read again by the guide dialog, so
 * requestGuide sends the same pair that loaded the page. A progress layout stays visible until the
 * load succeeds or fails.
 */
package com.brivolix.major.ui;

import android.app.AlertDialog;
import android.content.Context;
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
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brivolix.major.R;
import com.brivolix.major.utils.ApplicationController;
import com.brivolix.major.utils.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MajorDetailActivity extends AppCompatActivity {

	/**
	 * Filled from shared preferences in onCreate; it is an empty string when no token is stored.
	 */
	String token = null;
	/**
	 * Kept as text because it goes straight into the request parameters; the intent's int extra
	 * defaults to 0, giving "0".
	 */
	String memberId = "0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_major_detail);
		TextView txt_topbar = (TextView) findViewById(R.id.txt_title);
		txt_topbar.setText("");
		ImageView iv_title = (ImageView) findViewById(R.id.iv_title_back);
		iv_title.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		SharedPreferences sharedPreferences = getSharedPreferences(
				getPackageName(), Context.MODE_PRIVATE);
		token = sharedPreferences.getString("token", "");
		// Login is judged by whether the key exists, not by its value, so a stored empty token
		// still counts as logged in.
		boolean isLogin = sharedPreferences.contains("token");
		memberId = Integer.toString(getIntent().getIntExtra("memberId", 0));
		// finish() ends the screen, but onCreate still runs to its end, so the guide button
		// listener is attached either way.
		if (!isLogin) {
			Intent intent = new Intent(this, RemindActivity.class);
			startActivity(intent);
			finish();
		} else {
			loadDetail(token, memberId);
		}
		Button btn_guide_student = (Button)findViewById(R.id.bt_guide_student);
		btn_guide_student.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Log.i("guideStudent", "咨询成功01！:");
				// Only the positive button does any work; the negative one just closes the dialog
				// without a request.
				AlertDialog.Builder builder = new AlertDialog.Builder(MajorDetailActivity.this);
				builder.setTitle("指导TA");
				builder.setMessage("您确认申请咨指导该学生吗？");
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
					}
				});
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						Map<String,String> requestInfo = new HashMap<String,String>();
						requestInfo.put("token", token);
						requestInfo.put("memberId", memberId);
						requestGuide(requestInfo);
					}
				});
				builder.show();
			}
		});
	}

	/**
	 * Builds the two-entry form for loadDetail from its arguments, not from the fields.
	 */
	private Map<String, String> buildParams(String token, String memberId) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		params.put("memberId", memberId);
		return params;
	}

	/**
	 * The success listener treats any nonzero errorCode, or any missing field, as a failure. It
	 * then toasts the server's msg, or a network message when parsing threw, and closes the
	 * screen. Only a complete record swaps the progress layout for the scroll view.
	 */
	public void loadDetail(String token, String memberId) {
		RequestQueue requestQueue = ApplicationController.getRequestQueue();
		String url = "https://www.majorapp.example/app/api.php/Student/getStudentDetail";
		JsonObjectRequest jsonRequest = new JsonObjectRequest(url,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						Log.e("详情", "getStudentDetail: " + response.toString());
						JSONObject jsonObject;
						String callname = "";
						String sex = "";
						String grade = "";
						String intentMajor1 = "";
						String intentMajor2 = "";
						String intentMajor3 = "";
						String intentMajor4 = "";
						String intentMajor5 = "";
						String introduce = "";
						String msg = "";
						boolean loaded = false;
						try {
							// Example: {"errorCode":0,"msg":"ok","records":{...}} with all nine
							// keys fills the nine text views, while {"errorCode":3,"msg":"x"}
							// toasts "x" and finishes without reading records.
							int errorcode = response.getInt("errorCode");
							msg = response.getString("msg");
							if (errorcode == 0) {
								jsonObject = response.getJSONObject("records");
								callname = jsonObject.getString("call_name");
								sex = jsonObject.getString("sex");
								grade = jsonObject.getString("grade");
								intentMajor1 = jsonObject
										.getString("intent_major_one");
								intentMajor2 = jsonObject
										.getString("intent_major_two");
								intentMajor3 = jsonObject
										.getString("intent_major_three");
								intentMajor4 = jsonObject
										.getString("intent_major_four");
								intentMajor5 = jsonObject
										.getString("intent_major_five");
								introduce = jsonObject.getString("introduce");
								loaded = true;
							}
						} catch (JSONException e) {
							e.printStackTrace();
							msg = "网络请求失败,请检查网络";
						}
						// A refused or broken answer closes the screen with its reason.
						if (!loaded) {
							Toast.makeText(MajorDetailActivity.this, msg, Toast.LENGTH_SHORT).show();
							finish();
							return;
						}

						TextView et_consult_callname = (TextView) findViewById(R.id.et_consult_callname);
						TextView et_consult_sex = (TextView) findViewById(R.id.et_consult_sex);
						TextView et_consult_grade = (TextView) findViewById(R.id.et_consult_grade);
						TextView et_intent_major_one = (TextView) findViewById(R.id.et_intent_major_one);
						TextView et_intent_major_two = (TextView) findViewById(R.id.et_intent_major_two);
						TextView et_intent_major_three = (TextView) findViewById(R.id.et_intent_major_three);
						TextView et_intent_major_four = (TextView) findViewById(R.id.et_intent_major_four);
						TextView et_intent_major_five = (TextView) findViewById(R.id.et_intent_major_five);
						TextView tv_intro = (TextView) findViewById(R.id.tv_consult_expert_intro);
						
						et_consult_callname.setText(callname);
						et_consult_sex.setText(sex);
						et_consult_grade.setText(grade);
						et_intent_major_one.setText(intentMajor1);
						et_intent_major_two.setText(intentMajor2);
						et_intent_major_three.setText(intentMajor3);
						et_intent_major_four.setText(intentMajor4);
						et_intent_major_five.setText(intentMajor5);
						tv_intro.setText(introduce);
						
						LinearLayout topLayout = (LinearLayout) findViewById(R.id.lin_load_progressBar);
						topLayout.setVisibility(View.GONE);
						ScrollView bottomLayout = (ScrollView) findViewById(R.id.sv_major_detail);
						bottomLayout.setVisibility(View.VISIBLE);
						SharedPreferences sharedPreferences = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
						// A missing memberType reads as 100, so only a stored 0 hides the guide
						// section.
						int memberType = sharedPreferences.getInt("memberType", 100);
						if (memberType == 0) {
							RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.re_guide_student);
							relativeLayout.setVisibility(View.GONE);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						LinearLayout layout = (LinearLayout) findViewById(R.id.lin_load_progressBar);
						layout.setVisibility(View.GONE);
						LinearLayout failLayout = (LinearLayout) findViewById(R.id.lin_no_network);
						failLayout.setVisibility(View.VISIBLE);
						TextView titleView = (TextView) findViewById(R.id.txt_title);
						titleView.setText("网络失败");
					}
				}, buildParams(token, memberId));

		requestQueue.add(jsonRequest);
	}
	
	/**
	 * Posts the caller's map as it is, and shows the reply's msg in a centred toast whatever its
	 * errorCode.
	 */
	public void requestGuide(Map<String,String> requestInfo) {
		RequestQueue requestQueue = ApplicationController.getRequestQueue();

		String url = "https://www.majorapp.example/app/api.php/Student/guideStudent";

		JsonObjectRequest jsonRequest = new JsonObjectRequest(url,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						Log.i("guideStudent", "申请返回结果:" + response.toString());
						String msg = "";
						try {
							// errorCode is read so that a reply without it throws before msg is
							// read; the toast then shows empty text.
							response.getInt("errorCode");
							msg = response.getString("msg");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						Toast toast = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(MajorDetailActivity.this, "网络请求失败,请检查网络",
								Toast.LENGTH_SHORT).show();
					}
				}, requestInfo);

		requestQueue.add(jsonRequest);
	}
}
