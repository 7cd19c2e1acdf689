/*
 * Loads the user's contact details into editable fields and posts edits back. initViews reads the
 * stored token and calls loadMyInfo, whose success listener fills the fields and swaps the
 * progress layout for the info layout. The modify button reads the three editable fields and calls
 * saveMyInfo with the same token, so the token field must be set by initViews before any click.
 * Telephone is shown read-only and never sent.
 */
package com.brivolix.major.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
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

public class MyInfoActivity extends AppCompatActivity implements View.OnClickListener {
	/**
	 * Read from shared preferences in initViews; it is an empty string when nothing is stored.
	 */
	String token = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_info);
		initViews();
	}

	/**
	 * Runs once from onCreate after setContentView, because it looks up views and starts the load
	 * at once.
	 */
	public void initViews() {
		TextView title = (TextView) findViewById(R.id.txt_title);
		title.setText("我的信息");
		findViewById(R.id.iv_title_back).setOnClickListener(this);
		findViewById(R.id.bt_myinfo_modify).setOnClickListener(this);
		SharedPreferences sharedPreferences = getSharedPreferences(
				getPackageName(), Context.MODE_PRIVATE);
		token = sharedPreferences.getString("token", "");
		Map<String, String> userInfo = new HashMap<String, String>();
		userInfo.put("token", token);
		loadMyInfo(userInfo);
	}

	/**
	 * Only errorCode 0 with all four record fields fills the form. Anything else toasts msg, or a
	 * network message when parsing threw, and closes the screen. Example: a records object lacking
	 * "weixin" throws, so nothing is filled and the screen closes.
	 */
	public void loadMyInfo(Map<String, String> userInfo) {
		RequestQueue requestQueue = ApplicationController.getRequestQueue();
		String url = "https://www.majorapp.example/app/api.php/My/getMyInfo";
		JsonObjectRequest jsonRequest = new JsonObjectRequest(url,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						Log.i("getMyInfo", "返回结果:" + response.toString());
						JSONObject jsonObject;
						String telephone = "";
						String email = "";
						String qq = "";
						String weixin = "";
						String msg = "";
						boolean loaded = false;
						try {
							int errorcode = response.getInt("errorCode");
							msg = response.getString("msg");
							if (errorcode == 0) {
								jsonObject = response.getJSONObject("records");
								telephone = jsonObject.getString("telephone");
								email = jsonObject.getString("email");
								qq = jsonObject.getString("qq");
								weixin = jsonObject.getString("weixin");
								loaded = true;
							}
						} catch (JSONException e) {
							e.printStackTrace();
							msg = "网络请求失败,请检查网络";
						}
						// A refused or broken answer closes the screen with its reason.
						if (!loaded) {
							Toast.makeText(MyInfoActivity.this, msg, Toast.LENGTH_SHORT).show();
							finish();
							return;
						}
						TextView tv_telephone = (TextView) findViewById(R.id.tv_myinfo_telephone);
						// The three contact fields are EditTexts so the modify button can read and
						// resend edits; telephone is a plain TextView.
						EditText tv_qq = (EditText) findViewById(R.id.et_myinfo_qq);
						EditText tv_email = (EditText) findViewById(R.id.et_myinfo_email);
						EditText tv_weixin = (EditText) findViewById(R.id.et_myinfo_weixin);
						tv_telephone.setText(telephone);
						tv_email.setText(email);
						tv_qq.setText(qq);
						tv_weixin.setText(weixin);
						LinearLayout progressLayout = (LinearLayout) findViewById(R.id.lin_load_progressBar);
						progressLayout.setVisibility(View.GONE);
						LinearLayout infoLayout = (LinearLayout) findViewById(R.id.lin_myinfo);
						infoLayout.setVisibility(View.VISIBLE);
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
				}, userInfo);

		requestQueue.add(jsonRequest);
	}

	/**
	 * Shows the server's msg for any reply without checking errorCode; a reply without msg gives
	 * an empty toast.
	 */
	public void saveMyInfo(Map<String, String> userInfo) {
		RequestQueue requestQueue = ApplicationController.getRequestQueue();
		String url = "https://www.majorapp.example/app/api.php/My/saveMyInfo";
		JsonObjectRequest jsonRequest = new JsonObjectRequest(url,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						Log.i("saveMyInfo", "返回结果:" + response.toString());
						String msg = "";
						try {
							msg = response.getString("msg");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						Toast.makeText(MyInfoActivity.this, msg,
								Toast.LENGTH_SHORT).show();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(MyInfoActivity.this, "网络请求失败,请检查网络",
								Toast.LENGTH_SHORT).show();
					}
				}, userInfo);

		requestQueue.add(jsonRequest);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The back arrow closes the screen without saving edits.
		case R.id.iv_title_back:
			finish();
			break;

		// Empty fields are sent as empty strings; nothing is validated before saving.
		case R.id.bt_myinfo_modify:
			EditText et_qq = (EditText) findViewById(R.id.et_myinfo_qq);
			EditText et_email = (EditText) findViewById(R.id.et_myinfo_email);
			EditText et_weixin = (EditText) findViewById(R.id.et_myinfo_weixin);
			String qq = et_qq.getText().toString();
			String email = et_email.getText().toString();
			String weixin = et_weixin.getText().toString();
			Map<String, String> userInfo = new HashMap<String, String>();
			userInfo.put("token", token);
			userInfo.put("qq", qq);
			userInfo.put("email", email);
			userInfo.put("weixin", weixin);
			saveMyInfo(userInfo);
			break;
		}
	}
}
