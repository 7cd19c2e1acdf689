/*
 * Shows one article inside an embedded WebView. onCreate inflates the layout and calls initData,
 * which sets the title, wires the back arrow to onClick, reads the int articleId extra and sends
 * it as a string parameter to loadArticleDetail. When the reply's errorCode is 0 its article_url
 * is loaded into the WebView; any other code shows the server's msg as a toast, and a network
 * error reveals the no-network panel instead.
 */
package com.brivolix.major.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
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

public class ArticleDetailActivity extends AppCompatActivity implements View.OnClickListener{

	private WebView webView;


	/**
	 * 加载文章详情
	 */
	public void loadArticleDetail(Map<String, String> params) {

		String url = "http://www.api-host.example/api.php/Article/getArticleDetail";

		//请求服务器
		JsonObjectRequest jsonObjRequest = new JsonObjectRequest(url,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						Log.i("getArticleDetail","申请返回结果:" + response.toString());
						int errorCode = 100;
						String msg = "";
						String url = "";
						try {
							// getInt and getString throw JSONException when a key is missing,
							// which jumps past the WebView setup; the spinner is hidden after the
							// try in either case, so every server reply clears it.
							errorCode = response.getInt("errorCode");
							msg = response.getString("msg");
							if(errorCode == 0){
								url = response.getJSONObject("records").getString("article_url");
								webView = (WebView)findViewById(R.id.rl_article_webview);
								// 开启JavaScript支持
								webView.getSettings().setJavaScriptEnabled(true);
								// 加载URL
								webView.loadUrl(url);
								// 必须要添加这个，否则，无法浏览网页，而是直接调起手机中其他浏览器
								webView.setWebViewClient(new WebViewClient() {
									@Override
									public boolean shouldOverrideUrlLoading(WebView view, String url) {
										view.loadUrl(url);
										// Returning true after loading the link in the same view
										// keeps each followed link inside this screen.
										return true;
									}
								});
							} else {
								Toast.makeText(ArticleDetailActivity.this, msg, Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

						((LinearLayout)findViewById(R.id.lin_load_progressBar)).setVisibility(View.GONE);
					}


				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						((LinearLayout)findViewById(R.id.lin_load_progressBar)).setVisibility(View.GONE);
						((LinearLayout)findViewById(R.id.lin_no_network)).setVisibility(View.VISIBLE);
						((TextView)findViewById(R.id.txt_title)).setText("网络失败");
					}
				}, params);

		ApplicationController.getRequestQueue().add(jsonObjRequest);
	}

	/**
	 * 初始化View
	 */
	public void initData() {

		//标题文字
		((TextView) findViewById(R.id.txt_title)).setText("文章");
		//left按钮
		findViewById(R.id.iv_title_back).setOnClickListener(this);

		//文章id
		Intent intent = getIntent();
		// getIntExtra yields 0 when no articleId extra was passed, so the request then asks for
		// article "0"; an extra of 42 is sent as "42".
		String articleId = Integer.toString(intent.getIntExtra("articleId", 0));
		Map<String, String> params = new HashMap<String, String>();
		params.put("articleId", articleId);
		loadArticleDetail(params);
	}

	@Override
	public void onClick(View v) {
		// Only the back arrow is registered with this listener, so any other view id falls through
		// and does nothing.
		switch (v.getId()){
		case R.id.iv_title_back:
			finish();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initData, which looks up views by id.
		setContentView(R.layout.activity_article_detail);

		//初始化数据
		initData();
	}
}
