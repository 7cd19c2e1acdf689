/*
 * Shows a list of articles fetched from the server and opens a detail screen for the one tapped.
 * onCreate inflates the layout and builds the list in initView, then queues a request through
 * loadArticleList. The response handler turns each non-null entry of the records array into an
 * Article, appends it to articleList and binds a new ArticleAdapter over that list. The item click
 * handler indexes the same articleList by position and passes the article id to
 * ArticleDetailActivity. initView must run before loadArticleList and before the click listener is
 * set, since both use the list and the ListView it creates.
 */
package com.brivolix.major.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brivolix.major.R;
import com.brivolix.major.adapter.ArticleAdapter;
import com.brivolix.major.model.Article;
import com.brivolix.major.utils.ApplicationController;
import com.brivolix.major.utils.JsonObjectRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArticleActivity extends AppCompatActivity{


	private ListView listView = null;
	/**
	 * Holds Article objects in the order they were parsed; the adapter is built over this list and
	 * the click handler reads it, so a ListView position is used directly as an index here.
	 */
	private ArrayList<Object> articleList = null;
	private ArticleAdapter adapter = null;

	/**
	 * 初始化View
	 */
	private void initView(){
		((TextView)findViewById(R.id.txt_title)).setText("文章");
		articleList = new ArrayList<Object>();
		listView = (ListView) findViewById(R.id.list_article_content);
	}


	/**
	 * 构造请求参数
	 */
	private Map<String, String> createParams() {
		// The list request sends no parameters, so this map is always empty.
		Map<String, String> params = new HashMap<String, String>();

		return params;
	}



	/**
	 * 加载文章列表
	 */
	public void loadArticleList(){
		String url = "http://www.api-host.example/api.php/Article/getArticleList";

		//请求服务器
		JsonObjectRequest jsonObjRequest = new JsonObjectRequest(url,
				new Response.Listener<JSONObject>(){
					@Override
					public void onResponse(JSONObject response) {
						JSONArray records = null;
						try {
							// A missing or non-array records key throws JSONException, which skips
							// the adapter step so the list stays empty, though the progress bar is
							// still hidden afterwards.
							records = response.getJSONArray("records");
							for (int i = 0; i < records.length(); i++) {
								// Null slots are skipped, so a record at server index 3 that
								// follows a null at index 1 lands at list index 2; clicks use list
								// indexes, not server indexes.
								if (!records.isNull(i)) {
									Article article = new Article();
									article.parseJson(records.getJSONObject(i));
									articleList.add(article);
								}
							}
							//数据显示,文章列表
							adapter = new ArticleAdapter(ArticleActivity.this,articleList);
							listView.setAdapter(adapter);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						((LinearLayout)findViewById(R.id.lin_load_progressBar)).setVisibility(View.GONE);
					};
				},
				new Response.ErrorListener(){

					@Override
					public void onErrorResponse(VolleyError error) {
						((LinearLayout)findViewById(R.id.lin_load_progressBar)).setVisibility(View.GONE);
						((LinearLayout)findViewById(R.id.lin_no_network)).setVisibility(View.VISIBLE);
						((TextView)findViewById(R.id.txt_title)).setText("网络失败");
					}
				},
				createParams());
		ApplicationController.getRequestQueue().add(jsonObjRequest);
	}








	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_article);

		//初始化View
		initView();

		// 返回键
		((ImageView) findViewById(R.id.iv_title_back))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});

		//加载文章列表
		loadArticleList();


		//listView的单项单击
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// The cast is needed because the list is typed as Object; only Article instances
				// are added to it.
				Article article = (Article) articleList.get(position);
				Log.i("ArticleId", "onItemClick: " + article.getArticleId());
				Log.i("getPictureUrl", "onItemClick: "+article.getPictureUrl());
				//跳转文章详情
				Intent intent = new Intent(ArticleActivity.this,
						ArticleDetailActivity.class);
				intent.putExtra("articleId", article.getArticleId());
				startActivity(intent);
			}
		});
	}


}
