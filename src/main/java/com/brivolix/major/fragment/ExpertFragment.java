/*
 * Shows the expert list, taking it first from a disk string cache and otherwise fetching it over
 * the network. Either path parses the reply's records array into JoinProfile objects, appends them
 * to the shared items list and sets a new ExpertAdapter on the list view. A successful network
 * reply is also stored in the cache under the same key, so a later onCreateView can skip the
 * request. Tapping a row looks up the profile at that position in the same items list and opens
 * ExpertDetailActivity with its memberId.
 */
package com.brivolix.major.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brivolix.major.R;
import com.brivolix.major.adapter.ExpertAdapter;
import com.brivolix.major.cache.StringCache;
import com.brivolix.major.model.JoinProfile;
import com.brivolix.major.ui.ExpertDetailActivity;
import com.brivolix.major.utils.AppCacheUtils;
import com.brivolix.major.utils.ApplicationController;
import com.brivolix.major.utils.JsonObjectRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 志愿专家参考
 */

public class ExpertFragment extends Fragment {
	View rootView = null;
	private ListView listView = null;
	/**
	 * Created anew in each onCreateView and also used by onDestroy and by the network callback.
	 */
	private StringCache cache = null;
	private ArrayList<Object> items = null;
	private ExpertAdapter adapter = null;

	// 创建视图,优先使用缓存数据
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.activity_expert, container, false);
		// The cache is capped at 1024 * 1024 = 1,048,576 bytes; the L suffix makes the product a
		// long, as the constructor expects.
		cache = new StringCache(getActivity().getApplicationContext(), AppCacheUtils.getExpertCacheKey(), 1024 * 1024L);

		ImageView iv_title_back = (ImageView) rootView.findViewById(R.id.iv_title_back);
		iv_title_back.setVisibility(View.INVISIBLE);
		TextView txt_title = (TextView) rootView.findViewById(R.id.txt_title);
		txt_title.setText("专业达人");

		items = new ArrayList<Object>();
		listView = (ListView) rootView.findViewById(R.id.list_expert_content);
		// StringCache lowercases keys, so this reads the same entry that loadExperts writes. A
		// null result covers both a missing entry and a failed read.
		String cacheData = cache.readString("getExpertList");
		Log.i("返回结果-Cache2", "getExpertList: " + cacheData);
		if(cacheData != null){
			try {
				JSONObject response = new JSONObject(cacheData);
				JSONArray records = response.getJSONArray("records");
				for(int i = 0 ; i< records.length() ; i ++){
					// Null entries in records are skipped, so items holds only parsed profiles.
					if(!records.isNull(i)){
						JoinProfile joinProfile = new JoinProfile();
						JSONObject profileTmp = records.getJSONObject(i);
						joinProfile.parseJson(profileTmp);
						items.add(joinProfile);
					}
				}
				// The adapter is set only when the whole cached string parses. On a JSONException
				// the list gets no adapter, but the progress bar below is still hidden.
				adapter = new ExpertAdapter(getActivity().getApplicationContext(), items);
				listView.setAdapter(adapter);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			LinearLayout lin_load_progressBar = (LinearLayout) rootView.findViewById(R.id.lin_load_progressBar);
			lin_load_progressBar.setVisibility(View.GONE);
		}else{
			//自动加载专家
			loadExperts();
		}
		// The position indexes straight into items, because the adapter is built on that same
		// list.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				JoinProfile joinProfile = (JoinProfile) items.get(position);
				Intent intent = new Intent(getActivity().getApplicationContext(), ExpertDetailActivity.class);
				intent.putExtra("memberId", joinProfile.getMemberId());
				startActivity(intent);
			}
		});
		Log.e("ExpertFragment", "专业达人");
		return rootView;
	}

	// 输出缓存大小和目录
	@Override
	public void onDestroy() {
		// Uses cache, so onCreateView must have run first and set it.
		super.onDestroy();
		Log.i("返回结果-Cache5", "getExpertList: " + cache.getSize());
		Log.i("返回结果-Cache6", "getExpertList: " + cache.getDirectory());
	}

	/**
	 * 加载专家
	 */
	public void loadExperts(){
		//设置请求参数
		Map<String,String> params = buildParams();
		// 创建请求对象
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest("http://www.api-host.example/app/api.php/Expert/getExpertList", new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					// getJSONArray throws JSONException when records is missing, which skips
					// caching and the adapter but still reaches the panel updates below.
					JSONArray records = response.getJSONArray("records");
					for (int i = 0; i < records.length(); i++) {
						if (!records.isNull(i)) {
							JoinProfile joinProfile = new JoinProfile();
							JSONObject profileTmp = records.getJSONObject(i);
							//将返回结果转换成JoinProfile
							joinProfile.parseJson(profileTmp);
							items.add(joinProfile);
						}
					}
					// The whole response text is cached, not just the records, so the cache path
					// above can parse it the same way.
					cache.put("getExpertList", response.toString());
					Log.i("返回结果-Cache1", "getExpertList: " + response.toString());
					adapter = new ExpertAdapter(rootView.getContext().getApplicationContext(), items);
					listView.setAdapter(adapter);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Both the loading and no-network panels are hidden after any response, whether or
				// not it parsed.
				LinearLayout lin_load_progressBar = (LinearLayout) rootView.findViewById(R.id.lin_load_progressBar);
				lin_load_progressBar.setVisibility(View.GONE);
				LinearLayout lin_no_network = (LinearLayout) rootView.findViewById(R.id.lin_no_network);
				lin_no_network.setVisibility(View.GONE);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// On a request error the progress bar is replaced by the no-network panel, and the
				// list is left as it was.
				LinearLayout lin_load_progressBar = (LinearLayout) rootView.findViewById(R.id.lin_load_progressBar);
				lin_load_progressBar.setVisibility(View.GONE);
				LinearLayout lin_no_network = (LinearLayout) rootView.findViewById(R.id.lin_no_network);
				lin_no_network.setVisibility(View.VISIBLE);
			}
		}, params);
		//发送请求获取数据
		ApplicationController.getRequestQueue().add(jsonObjectRequest);
	}

	/**
	 * The map starts and stays empty; nothing is added before it goes into the request.
	 */
	private Map<String,String> buildParams(){
		Map<String,String> params = new HashMap<String, String>();
		return params;
	}
}
