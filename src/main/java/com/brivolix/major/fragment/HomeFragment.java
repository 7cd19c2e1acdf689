/*
 * Builds the home screen: an article list plus two counters, one for joined users and one for
 * consultations. The data comes from the "getHomeInfo" cache entry when one exists. Otherwise a
 * network request fills the screen and then stores its response in that cache entry. initViews
 * runs from onCreateView after rootView is set, because the request callbacks find their views
 * through rootView. The articles list is shared by the adapter, both loaders and the item click
 * listener. Taps on the consult and join tiles are routed by login state and the member type kept
 * in shared preferences.
 */
package com.brivolix.major.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brivolix.major.R;
import com.brivolix.major.adapter.ArticleAdapter;
import com.brivolix.major.cache.StringCache;
import com.brivolix.major.model.Article;
import com.brivolix.major.ui.AboutZybActivity;
import com.brivolix.major.ui.ApplyConsultActivity;
import com.brivolix.major.ui.ApplyJoinActivity;
import com.brivolix.major.ui.ArticleActivity;
import com.brivolix.major.ui.ArticleDetailActivity;
import com.brivolix.major.ui.RemindActivity;
import com.brivolix.major.utils.AppCacheUtils;
import com.brivolix.major.utils.ApplicationController;
import com.brivolix.major.utils.JsonObjectRequest;
import com.brivolix.major.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends Fragment implements View.OnClickListener{
    /**
     * Kept as a field so the network callbacks, which run after onCreateView has returned, can
     * still look up views; it must be assigned before initViews runs.
     */
    View rootView;
    private ListView articleListView = null;
    /**
     * Backing list for the adapter and the click listener alike; a clicked position indexes
     * straight into it, so only Article objects may be added.
     */
    private ArrayList<Object> articles = null;
    private ArticleAdapter articleAdapter = null;
    /**
     * Created in initViews, read there, written by loadHomeInfo on success and queried again in
     * onDestroy.
     */
    private StringCache cache;
    /**
     * 创建一个Map对象，存放需要传递的参数
     */
    private Map<String, String> buildParams() {
        Map<String, String> params = new HashMap<String, String>();
        return params;
    }
    private void initViews(View view) {
        // The cache must exist before readString below and before any loadHomeInfo callback calls
        // put.
        cache = new StringCache(getActivity().getApplicationContext(),
                AppCacheUtils.getHomeCacheKey(), 1048576L);
        ImageView btnBack = (ImageView) view.findViewById(R.id.iv_title_back);
        btnBack.setVisibility(View.INVISIBLE);

        view.findViewById(R.id.re_home_consult).setOnClickListener(this);
        view.findViewById(R.id.re_home_join).setOnClickListener(this);
        view.findViewById(R.id.more_text).setOnClickListener(this);
        view.findViewById(R.id.iv_home_lunbo).setOnClickListener(this);

        articles = new ArrayList<Object>();
        articleListView = (ListView) view.findViewById(R.id.list_home_article);
        articleListView.setFocusable(false);

        // A null result sends control to loadHomeInfo. Any non-null string, even one that fails to
        // parse, takes the cached path, and this call makes no network request.
        String responseValue = cache.readString("getHomeInfo");
        Log.i("返回结果-Cache2", "getHomeInfo: " + responseValue);
        if(responseValue != null){
            Log.i("返回结果-Cache3", "getHomeInfo: " + NetworkUtils.isNetworkAvailable(getActivity()));
            Log.i("返回结果-Cache4", "getHomeInfo: " + responseValue);
            JSONObject responseObj = null;
            // The counts start at 0, so a parse failure still leaves both labels with a number to
            // show.
            int joinCount = 0;
            int consultCount = 0;
            // One JSONException ends the whole block. For example, if "records" is missing, both
            // counts are already read but no adapter is ever set.
            try {
                responseObj = new JSONObject(responseValue);
                joinCount = responseObj.getInt("joinCount");
                Log.i("response", "返回结果:" + joinCount);
                consultCount = responseObj.getInt("consultCount");
                Log.i("response", "返回结果:" + consultCount);

                JSONArray records = responseObj.getJSONArray("records");
                for (int i = 0; i < records.length(); i++) {
                    // Null entries are skipped, so list positions can differ from array indexes:
                    // records [a, null, b] gives articles [a, b], and position 1 is b.
                    if (!records.isNull(i)) {
                        Article article = new Article();

                        article.parseJson(records.getJSONObject(i));

                        articles.add(article);
                    }
                }
                articleAdapter = new ArticleAdapter(getActivity()
                        .getApplicationContext(), articles);
                articleListView.setAdapter(articleAdapter);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            TextView tvJoinNumber = (TextView) view.findViewById(R.id.tv_home_join_number);
            // With joinCount 12, the label reads "已入驻12人".
            tvJoinNumber.setText("已入驻" + Integer.toString(joinCount) + "人");
            TextView tvConsultNumber = (TextView) view.findViewById(R.id.tv_home_consult_number);
            tvConsultNumber.setText("已咨询" + Integer.toString(consultCount) + "人");
            LinearLayout lin_load_progressBar = (LinearLayout) view.findViewById(R.id.lin_load_progressBar);
            // The cached path hides the spinner and shows the content at once; it never touches
            // the no-network panel.
            lin_load_progressBar.setVisibility(View.GONE);
            ScrollView sv_home_info = (ScrollView) view.findViewById(R.id.sv_home_info);
            sv_home_info.setVisibility(View.VISIBLE);
        }else {
            // This returns immediately; the views change later, inside the request callbacks.
            loadHomeInfo();
        }

        articleListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the same list the adapter was built over, so the clicked
                // row and the article agree. Only the article's id is handed to the detail screen.
                Article article = (Article) articles.get(position);
                Log.i("ArticleId","onItemClick: "+article.getArticleId());
                Log.i("getPictureUrl","onItemClick: "+article.getPictureUrl());
                Intent intent = new Intent(getActivity().getApplicationContext(),ArticleDetailActivity.class);
                intent.putExtra("articleId",article.getArticleId());
                startActivity(intent);
            }
        });
    }

    /**
     * Queues a request for the home data. The callbacks read rootView, articles, articleListView
     * and cache, so all of them must be set first, which initViews does before calling this.
     */
    public void loadHomeInfo() {
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(
                "http://www.campus-service.example/app/api.php/Index/getIndexInfo", new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                Log.i("getHomeInfo", "返回结果:" + response.toString());
                JSONObject responseObj = null;
                int joinCount = 0;
                int consultCount = 0;
                try {
                    // Both "errorCode" and "msg" are read before the branch. If either is missing,
                    // the exception skips all parsing and the labels below show 0.
                    int errorCode = response.getInt("errorCode");
                    String errorMsg = response.getString("msg");
                    // A non-zero errorCode parses and caches nothing, yet the code after the try
                    // still reveals the content, with both counts at 0.
                    if (0 == errorCode) {//获取成功
                        joinCount = response.getInt("joinCount");
                        Log.i("response", "返回结果:" + joinCount);
                        consultCount = response.getInt("consultCount");
                        Log.i("response", "返回结果:" + consultCount);

                        JSONArray records = response.getJSONArray("records");
                        for (int i = 0; i < records.length(); i++) {
                            if (!records.isNull(i)) {
                                Article article = new Article();

                                article.parseJson(records.getJSONObject(i));

                                articles.add(article);
                            }
                        }
                        // The new adapter wraps the same shared articles list, so the click
                        // listener set in initViews resolves the rows loaded here.
                        articleAdapter = new ArticleAdapter(rootView.getContext()
                                .getApplicationContext(), articles);
                        articleListView.setAdapter(articleAdapter);
                        // Cached only once every field parsed, so a broken answer is not read back
                        // on the next start.
                        cache.put("getHomeInfo", response.toString());
                        Log.i("返回结果-Cache1", "getHomeInfo: " + response.toString());

                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                // Runs after every outcome of the try: success, a non-zero errorCode or a JSON
                // error. The content becomes visible in each case, with counts of 0 unless parsing
                // succeeded.
                TextView tvJoinNumber = (TextView) rootView.findViewById(R.id.tv_home_join_number);
                tvJoinNumber.setText("已入驻" + Integer.toString(joinCount) + "人");
                TextView tvConsultNumber = (TextView) rootView.findViewById(R.id.tv_home_consult_number);
                tvConsultNumber.setText("已咨询" + Integer.toString(consultCount) + "人");
                LinearLayout lin_load_progressBar = (LinearLayout) rootView.findViewById(R.id.lin_load_progressBar);
                lin_load_progressBar.setVisibility(View.GONE);
                LinearLayout lin_no_network = (LinearLayout) rootView.findViewById(R.id.lin_no_network);
                // Hides the no-network panel, which an earlier failed request may have shown.
                lin_no_network.setVisibility(View.GONE);
                ScrollView sv_home_info = (ScrollView) rootView.findViewById(R.id.sv_home_info);
                sv_home_info.setVisibility(View.VISIBLE);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network failure the spinner is replaced by the no-network panel; the
                // articles and the cache stay untouched.
                LinearLayout lin_load_progressBar = (LinearLayout) rootView.findViewById(R.id.lin_load_progressBar);
                lin_load_progressBar.setVisibility(View.GONE);
                LinearLayout lin_no_network = (LinearLayout) rootView.findViewById(R.id.lin_no_network);
                lin_no_network.setVisibility(View.VISIBLE);
            }
        }, buildParams());
        // The request goes onto the app-wide queue and runs asynchronously; only the listeners
        // above react to its result.
        ApplicationController.getRequestQueue().add(jsObjRequest);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is assigned before initViews because loadHomeInfo's callbacks read it.
        rootView = inflater.inflate(R.layout.activity_home, container, false);
        initViews(rootView);
        Log.e("HomeFragment", "首页");
        return rootView;
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // onDestroy only logs the cache size and directory; nothing is cleared or cancelled.
        Log.i("返回结果-Cache5", "getHomeInfo: " + cache.getSize());
        Log.i("返回结果-Cache6", "getHomeInfo: " +cache.getDirectory());
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        Toast toast = null;
        // Preferences come from a private file named after the package. hasToken tests only that
        // the key is present, not its value.
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences(getActivity().getApplicationContext().getPackageName(), Context.MODE_PRIVATE);
        boolean hasToken = sharedPreferences.contains("token");
        // memberType defaults to 10, which matches neither 0 nor 1. A logged-in user with no
        // stored type therefore gets the "用户类型有误" toast on both tiles.
        int memberType = sharedPreferences.getInt("memberType", 10);
        Log.i("sharedPreferences", "getToken: " + hasToken);
        // Each branch either sets intent and breaks, or shows a toast and returns, so intent is
        // non-null when it reaches startActivity.
        switch (v.getId()) {
            case R.id.re_home_consult:
                // A user without a token is sent to RemindActivity from the consult tile and the
                // join tile alike.
                if (!hasToken){//没登录
                    intent = new Intent(getActivity().getApplicationContext(), RemindActivity.class);
                }else {
                    // Type 0 may apply for a consultation and type 1 may not; the join tile below
                    // reverses this.
                    if (0 == memberType) {//学生类型，申请咨询
                        intent = new Intent(getActivity().getApplicationContext(), ApplyConsultActivity.class);
                    } else if (1 == memberType) {//专业达人类型，无法申请咨询
                        toast = Toast.makeText(getActivity().getApplicationContext(),
                                "您是专业达人用户，\n暂不支持发布咨询！", Toast.LENGTH_SHORT);
                        // Refusals based on type are shown centered, while the invalid-type toast
                        // keeps the default position.
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                        return;
                    } else {
                        toast = Toast.makeText(getActivity().getApplicationContext(),
                                "用户类型有误！", Toast.LENGTH_SHORT);
                        toast.show();
                        return;
                    }
                }
                break;
            case R.id.re_home_join:
                if (!hasToken){//没登录
                    intent = new Intent(getActivity().getApplicationContext(), RemindActivity.class);
                }else {
                    if (0 == memberType) {//学生类型
                        toast = Toast.makeText(getActivity().getApplicationContext(),
                                "您是学生用户，\n暂不支持申请入驻！", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                        return;
                    } else if (1 == memberType) {//专业达人类型
                        intent = new Intent(getActivity().getApplicationContext(), ApplyJoinActivity.class);
                    } else {
                        toast = Toast.makeText(getActivity().getApplicationContext(),
                                "用户类型有误！", Toast.LENGTH_SHORT);
                        toast.show();
                        return;
                    }
                }
                break;
            //跳转到更多文章的Activity
            case       R.id.more_text:
                intent = new Intent(getActivity().getApplicationContext(),ArticleActivity.class);
                break;
            case R.id.iv_home_lunbo:
                Log.i("iv_home_lunbo", "点击轮播图 ");
                intent = new Intent(getActivity().getApplicationContext(), AboutZybActivity.class);
                break;
            default:
                // Any other view id leaves without starting an activity.
                return;
        }
        startActivity(intent);
    }
}
