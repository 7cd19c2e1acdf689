/*
 * Shows a list of consult profiles, parsed from the "records" array of either the "getMajorList"
 * cache entry or a network response. onCreateView sets up the context, cache, list and title, then
 * picks the cached data or loadMajorList. The network callback caches the whole response once
 * records parse. The majors list is shared by the adapter, both loaders and the click listener,
 * which opens a detail screen with the tapped profile's memberId.
 */
package com.brivolix.major.fragment;

import android.content.Context;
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
import com.brivolix.major.adapter.MajorAdapter;
import com.brivolix.major.cache.StringCache;
import com.brivolix.major.model.ConsultProfile;
import com.brivolix.major.ui.MajorDetailActivity;
import com.brivolix.major.utils.AppCacheUtils;
import com.brivolix.major.utils.ApplicationController;
import com.brivolix.major.utils.AppHelper;
import com.brivolix.major.utils.JsonObjectRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MajorFragment extends Fragment{
    /**
     * Set at the start of onCreateView; the network callback uses it to build its adapter.
     */
    private Context appContext;
    View rootView = null;
    private ListView majorListView = null;
    private ArrayList<Object> majors = null;
    private MajorAdapter majorAdapter = null;
    /**
     * Created in onCreateView before the cache read; loadMajorList writes to it and onDestroy
     * queries it.
     */
    private StringCache cache;
    /**
     * 创建一个Map对象，存放需要传递的参数
     */
    private Map<String, String> buildParams() {
        Map<String, String> params = new HashMap<String, String>();
        return params;
    }

    /**
     * Unlike the home request, the response is not checked for an errorCode. Any response whose
     * "records" parse is cached, before the adapter is set. It relies on rootView, appContext,
     * cache, majors and majorListView, all of which onCreateView assigns before calling this.
     */
    public void loadMajorList() {
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(
                "http://www.campus-service.example/app/api.php/Student/getStudentList", new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {

                try {
                    JSONArray records = response.getJSONArray("records");
                    for (int i = 0; i < records.length(); i++) {
                        // Null entries are skipped, so [a, null, b] becomes [a, b], and a clicked
                        // position maps to the list, not the array.
                        if (!records.isNull(i)) {
                            ConsultProfile consultProfile = new ConsultProfile();
                            consultProfile.parseJson(records.getJSONObject(i));
                            majors.add(consultProfile);
                        }
                    }
                    // Once this entry exists, the next onCreateView takes the cached path and
                    // makes no request.
                    cache.put("getMajorList", response.toString());
                    Log.i("返回结果-Cache1", "getMajorList: " + response.toString());
                    majorAdapter = new MajorAdapter(appContext, majors);
                    majorListView.setAdapter(majorAdapter);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                // Runs whether or not parsing succeeded, so the spinner and no-network panel are
                // hidden in both cases.
                LinearLayout lin_load_progressBar = (LinearLayout) rootView.findViewById(R.id.lin_load_progressBar);
                lin_load_progressBar.setVisibility(View.GONE);
                LinearLayout lin_no_network = (LinearLayout) rootView.findViewById(R.id.lin_no_network);
                lin_no_network.setVisibility(View.GONE);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed request shows the no-network panel instead of the spinner; majors and
                // the cache are unchanged.
                LinearLayout lin_load_progressBar = (LinearLayout) rootView.findViewById(R.id.lin_load_progressBar);
                lin_load_progressBar.setVisibility(View.GONE);
                LinearLayout lin_no_network = (LinearLayout) rootView.findViewById(R.id.lin_no_network);
                lin_no_network.setVisibility(View.VISIBLE);
            }
        }, buildParams());
        ApplicationController.getRequestQueue().add(jsObjRequest);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        appContext = getActivity().getApplicationContext();
        AppHelper.init(appContext);
        rootView = inflater.inflate(R.layout.activity_major, container, false);
        // Must exist before readString below and before loadMajorList's callback calls put.
        cache = new StringCache(getActivity().getApplicationContext(),
                AppCacheUtils.getMajorCacheKey(), 1048576L);
        ImageView btnBack = (ImageView) rootView.findViewById(R.id.iv_title_back);
        btnBack.setVisibility(View.INVISIBLE);
        TextView title = (TextView) rootView.findViewById(R.id.txt_title);
        title.setText("选专业");

        majors = new ArrayList<Object>();
        majorListView = (ListView) rootView.findViewById(R.id.list_select_major);

        String responseValue = cache.readString("getMajorList");
        Log.i("返回结果-Cache2", "getMajorList: " + responseValue);
        // Any non-null cached string takes this path, even one that fails to parse; then no
        // network request is made and the list stays empty.
        if(responseValue != null){
            try {
                JSONObject responseObj = new JSONObject(responseValue);
                JSONArray records = responseObj.getJSONArray("records");
                for (int i = 0; i < records.length(); i++) {
                    if (!records.isNull(i)) {
                        ConsultProfile consultProfile = new ConsultProfile();
                        consultProfile.parseJson(records.getJSONObject(i));
                        majors.add(consultProfile);
                    }
                }
                majorAdapter = new MajorAdapter(getActivity().getApplicationContext(), majors);
                majorListView.setAdapter(majorAdapter);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            // Only the spinner is hidden here; the no-network panel is left as the layout defines
            // it.
            LinearLayout lin_load_progressBar = (LinearLayout) rootView.findViewById(R.id.lin_load_progressBar);
            lin_load_progressBar.setVisibility(View.GONE);
        }else {
            loadMajorList();
        }

        majorListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes majors directly, the list the adapter was built over. Only
                // the profile's memberId is passed to MajorDetailActivity.
                ConsultProfile consultProfile = (ConsultProfile) majors.get(position);

                Intent intent = new Intent(getActivity().getApplicationContext(),MajorDetailActivity.class);
                intent.putExtra("memberId", consultProfile.getMemberId());
                startActivity(intent);
            }
        });

        Log.e("MajorFragment", "选专业");
        return rootView;
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // onDestroy only logs the cache size and directory.
        Log.i("返回结果-Cache5", "getMajorList: " + cache.getSize());
        Log.i("返回结果-Cache6", "getMajorList: " +cache.getDirectory());
    }
}
