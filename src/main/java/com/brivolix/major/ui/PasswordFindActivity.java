/*
 * Runs the first part of password recovery in two steps. The code button sends the telephone to
 * findPassword and starts a 90-second countdown that disables the button, and a refused reply
 * cancels the countdown early. The next-step button sends the telephone and the entered code to
 * checkVerifyCode. Only errorCode 0 opens PasswordResetActivity, with the telephone as an extra.
 * The timer field is shared by onClick, the findPassword listener and onDestroy.
 */
package com.brivolix.major.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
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

public class PasswordFindActivity extends AppCompatActivity implements View.OnClickListener {

	/**
	 * Null until the first accepted code request; each accepted request replaces it with a new
	 * countdown.
	 */
	private CountDownTimer timer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_password_find);
		initViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops further ticks from writing to the button of a destroyed screen. The
		// null check covers screens closed before any code was requested.
		if (timer != null) {
			timer.cancel();
		}
	}
	
	private void initViews(){
		TextView title = (TextView)findViewById(R.id.txt_title);
		title.setText("找回密码");
		findViewById(R.id.iv_title_back).setOnClickListener(this);
		findViewById(R.id.tv_get_verify_code).setOnClickListener(this);
		findViewById(R.id.bt_next_step).setOnClickListener(this);
	}
	
	public void verifyCode(Map<String,String> requestInfo){
		RequestQueue requestQueue = ApplicationController.getRequestQueue();

		String url = "https://www.majorapp.example/app/api.php/Login/checkVerifyCode";

		JsonObjectRequest jsonRequest = new JsonObjectRequest(url,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						Log.i("register", "返回结果:"+ response.toString());
						// Starts at 100, so a reply without errorCode counts as refused and shows
						// msg, which may then be empty.
						int code = 100;
						String msg = "";
						try {
							code = response.getInt("errorCode");
							msg = response.getString("msg");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if (code == 0) {
							EditText et_telephone = (EditText) findViewById(R.id.et_find_telephone);
							// The telephone is read from the field again at reply time, so it is
							// whatever the field holds then.
							String telephone = et_telephone.getText().toString();
							Intent intent = new Intent(PasswordFindActivity.this, PasswordResetActivity.class);
							intent.putExtra("telephone", telephone);
							startActivity(intent);
						} else {
							Toast.makeText(PasswordFindActivity.this, msg, Toast.LENGTH_SHORT).show();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(PasswordFindActivity.this, "网络请求失败,请检查网络",
								Toast.LENGTH_SHORT).show();
					}
				}, requestInfo);

		requestQueue.add(jsonRequest);
	}
	
	public void requestPasswordReset(Map<String,String> requestInfo){
		RequestQueue requestQueue = ApplicationController.getRequestQueue();
		String url = "https://www.majorapp.example/app/api.php/Login/findPassword";
		JsonObjectRequest jsonRequest = new JsonObjectRequest(url,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						Log.i("register", "返回结果:"+ response.toString());
						// A refused telephone gets the server's reason, and the countdown stops.
						if (response.optInt("errorCode", 100) != 0) {
							Toast.makeText(PasswordFindActivity.this, response.optString("msg"), Toast.LENGTH_SHORT).show();
							// cancel() does not call onFinish, so onFinish is called directly to
							// re-enable the button and restore its label.
							timer.cancel();
							timer.onFinish();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(PasswordFindActivity.this, "网络请求失败,请检查网络",
								Toast.LENGTH_SHORT).show();
					}
				}, requestInfo);

		requestQueue.add(jsonRequest);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.iv_title_back:
			finish();
			break;
		case R.id.tv_get_verify_code:
		    EditText et_telephone = (EditText) findViewById(R.id.et_find_telephone);
			String telephone = et_telephone.getText().toString();	
			Log.i("findPassword", "手机号: " + telephone);
			Toast toast = null;
			// Only the length is checked: any 11 characters pass, and the digits are left to the
			// server.
			if (telephone.length() > 0) {
				if (telephone.length() == 11) {
					Map<String,String> requestInfo = new HashMap<String, String>();
					requestInfo.put("telephone", telephone);
					requestPasswordReset(requestInfo);
					// 设置90秒倒计时，每间隔1秒回调“倒计时间变化”和“完成”
					timer = new CountDownTimer(90000, 1000) {
						TextView verifyButton = (TextView) findViewById(R.id.tv_get_verify_code);
						@Override
						public void onTick(long millisUntilFinished) {
							// 设置按钮为灰色，这时是不能点击的
							verifyButton.setEnabled(false);
							// Example: with 89500 ms left, integer division gives 89, so the label
							// shows 89s; the button stays disabled until onFinish.
							verifyButton.setText("已发送 "
									+ millisUntilFinished / 1000 + "s");
						}

						@Override
						public void onFinish() {
							verifyButton.setEnabled(true);
							verifyButton.setText("获取动态码");
						}
					};
					timer.start();
					// Returning skips the toast code below, which runs only for the two rejected
					// inputs, and both of those set toast.
					return;
				} else {
					toast = Toast.makeText(getApplicationContext(), "手机号输入有误！",
							Toast.LENGTH_SHORT);
				}
			} else {
				toast = Toast.makeText(getApplicationContext(),
						"手机号不能为空！", Toast.LENGTH_SHORT);
			}
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			break;
		case R.id.bt_next_step:
			EditText et_telephone01 = (EditText) findViewById(R.id.et_find_telephone);
			EditText et_verify_code = (EditText) findViewById(R.id.et_verify_code);
			String telephone01 = et_telephone01.getText().toString();	
			String verifyCode01 = et_verify_code.getText().toString();	
			Toast toast01 = null;
			if (telephone01.length() > 0) {
				if (telephone01.length() == 11) {
					// Only an empty code is rejected here; checkVerifyCode decides whether the
					// code is right.
					if (verifyCode01.length() > 0) {
						Map<String,String> requestInfo = new HashMap<String, String>();
						requestInfo.put("telephone", telephone01);
						requestInfo.put("verifyCode", verifyCode01);
						verifyCode(requestInfo);
						return;
					}else {
						toast01 = Toast.makeText(getApplicationContext(), "验证码不能为空！",
								Toast.LENGTH_SHORT);
					}
				} else {
					toast01 = Toast.makeText(getApplicationContext(), "手机号输入有误！",
							Toast.LENGTH_SHORT);
				}
			} else {
				toast01 = Toast.makeText(getApplicationContext(),
						"手机号不能为空！", Toast.LENGTH_SHORT);
			}
			toast01.setGravity(Gravity.CENTER, 0, 0);
			toast01.show();
			break;
		}
	}

}
