/*
 * Sends a feedback text with the stored token. Submit refuses text that is blank after trimming
 * and otherwise posts it through the shared request queue. The server's message is always shown,
 * and the screen closes only on errorCode 0, so a refused token leaves the text in place to send
 * again.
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

public class SuggestActivity extends AppCompatActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_suggest);
		((TextView) findViewById(R.id.txt_title)).setText("意见反馈");
		findViewById(R.id.iv_title_back).setOnClickListener(this);
		findViewById(R.id.bt_suggest_submit).setOnClickListener(this);
	}

	/**
	 * Queues the suggestion request; the callbacks decide whether the screen closes.
	 */
	public void saveSuggest(Map<String, String> params) {
		String url = "https://www.majorapp.example/app/api.php/My/saveSuggest";
		JsonObjectRequest jsonRequest = new JsonObjectRequest(url,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						Log.i("saveSuggest", "返回结果:" + response.toString());
						Toast.makeText(SuggestActivity.this, response.optString("msg"), Toast.LENGTH_SHORT).show();
						// Without a numeric errorCode the default 100 keeps the screen open.
						if (response.optInt("errorCode", 100) == 0) {
							finish();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(SuggestActivity.this, "网络请求失败,请检查网络", Toast.LENGTH_SHORT).show();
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
		case R.id.bt_suggest_submit:
			String content = ((EditText) findViewById(R.id.et_suggest_content)).getText().toString();
			// Whitespace-only text counts as empty, but the text sent below is the untrimmed
			// original.
			if (content.trim().length() <= 0) {
				Toast toast = Toast.makeText(getApplicationContext(), "反馈内容不能为空！", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			} else {
				Map<String, String> params = new HashMap<String, String>();
				// The token is read again on every click, so a login stored after a refusal is
				// used on the next submit.
				params.put("token", getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getString("token", ""));
				params.put("content", content);
				saveSuggest(params);
			}
			break;
		}
	}
}
