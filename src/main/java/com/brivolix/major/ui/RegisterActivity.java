/*
 * Creates an account from a telephone number, a password and a student or expert choice. Submit
 * walks through the field checks in a fixed order and shows a centred toast for the first one that
 * fails. Only a form that passes every check is posted. On errorCode 0 the screen opens
 * MainActivity with m_jump 3 and closes; otherwise the server's message, such as one for a number
 * already taken, is shown and the form stays.
 */
package com.brivolix.major.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brivolix.major.R;
import com.brivolix.major.utils.ApplicationController;
import com.brivolix.major.utils.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RegisterActivity extends AppCompatActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		((TextView) findViewById(R.id.txt_title)).setText("注册");
		findViewById(R.id.iv_title_back).setOnClickListener(this);
		findViewById(R.id.bt_register).setOnClickListener(this);
	}

	/**
	 * Queues the register request on the shared queue; success and failure are both handled in the
	 * callbacks.
	 */
	public void register(Map<String, String> params) {
		String url = "https://www.majorapp.example/app/api.php/Login/register";
		JsonObjectRequest jsonRequest = new JsonObjectRequest(url,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						Log.i("register", "返回结果:" + response.toString());
						Toast.makeText(RegisterActivity.this, response.optString("msg"), Toast.LENGTH_SHORT).show();
						// A missing errorCode falls back to 100, so only an explicit 0 counts as a
						// created account.
						if (response.optInt("errorCode", 100) == 0) {
							Intent intent = new Intent(RegisterActivity.this, MainActivity.class);
							// Same m_jump 3 jump to the My tab that the password-reset screen uses
							// after success.
							intent.putExtra("m_jump", 3);
							startActivity(intent);
							finish();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(RegisterActivity.this, "网络请求失败,请检查网络", Toast.LENGTH_SHORT).show();
					}
				}, params);
		ApplicationController.getRequestQueue().add(jsonRequest);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_title_back:
			finish();
			break;
		case R.id.bt_register:
			String telephone = ((EditText) findViewById(R.id.et_register_telephone)).getText().toString();
			String password = ((EditText) findViewById(R.id.et_register_password)).getText().toString();
			// Any checked id other than the expert button, including no selection at all, counts
			// as a student.
			boolean expert = ((RadioGroup) findViewById(R.id.rg_register_type)).getCheckedRadioButtonId() == R.id.rb_register_expert;
			String tips = "";
			// The empty checks come first so each gets its own message, since an empty field would
			// also fail the length test below. Only the length of the number is checked: "1390000"
			// (7 chars) and "139" fail, and any 11 chars pass.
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
				Map<String, String> params = new HashMap<String, String>();
				params.put("telephone", telephone);
				params.put("password", password);
				// The server receives "1" for an expert and "0" for a student; the tests read the
				// same numbers back as memberType.
				params.put("memberType", expert ? "1" : "0");
				register(params);
			}
			break;
		}
	}
}
