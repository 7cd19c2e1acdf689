/*
 * Lets a logged-in member change their password. On submit it reads the old and new password and
 * checks only the new one's length on the device. If the length passes, it posts both passwords
 * with the stored token through the app's shared request queue. The server's message is always
 * shown as a toast, and the screen closes only when the reply's errorCode is 0.
 */
package com.brivolix.major.ui;

import android.content.Context;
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
import com.brivolix.major.utils.ApplicationController;
import com.brivolix.major.utils.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PasswordModifyActivity extends AppCompatActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_password_modify);
		((TextView) findViewById(R.id.txt_title)).setText("修改密码");
		findViewById(R.id.iv_title_back).setOnClickListener(this);
		findViewById(R.id.bt_modify_submit).setOnClickListener(this);
	}

	/**
	 * Builds a JSON request to the modify endpoint and queues it, then returns at once. One of the
	 * two callbacks runs later, once an answer or a failure arrives.
	 */
	public void modifyPassword(Map<String, String> params) {
		String url = "https://www.majorapp.example/app/api.php/My/modifyPassword";
		JsonObjectRequest jsonRequest = new JsonObjectRequest(url,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						Log.i("modifyPassword", "返回结果:" + response.toString());
						Toast.makeText(PasswordModifyActivity.this, response.optString("msg"), Toast.LENGTH_SHORT).show();
						// A reply with no numeric errorCode falls back to 100, so it counts as a
						// failure and the screen stays open.
						if (response.optInt("errorCode", 100) == 0) {
							finish();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// The form keeps its contents after a failed request, so the user can
						// submit again.
						Toast.makeText(PasswordModifyActivity.this, "网络请求失败,请检查网络", Toast.LENGTH_SHORT).show();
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
		case R.id.bt_modify_submit:
			String oldPassword = ((EditText) findViewById(R.id.et_modify_old_password)).getText().toString();
			String newPassword = ((EditText) findViewById(R.id.et_modify_new_password)).getText().toString();
			// Length counts UTF-16 chars: "12345" (5) and a 21-char entry are refused here and
			// never sent. The old password is not checked on the device.
			if (newPassword.length() < 6 || newPassword.length() > 20) {
				Toast toast = Toast.makeText(getApplicationContext(), "密码长度必须为6~20位！", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			} else {
				Map<String, String> params = new HashMap<String, String>();
				// The token is read from the package-named preferences at click time, not when the
				// screen opens, so a token stored meanwhile is the one sent.
				params.put("token", getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getString("token", ""));
				params.put("oldPassword", oldPassword);
				params.put("newPassword", newPassword);
				modifyPassword(params);
			}
			break;
		}
	}
}
