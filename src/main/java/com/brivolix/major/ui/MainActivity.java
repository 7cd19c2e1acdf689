/*
 * Hosts four tab pages in a ViewPager driven by a bottom RadioGroup, and keeps the two in step
 * both ways. Checking a radio button moves the pager in onCheckedChanged. When a swipe settles,
 * onPageScrollStateChanged checks the matching button, which fires onCheckedChanged again with
 * that page already current. On start it may clear three page caches, then picks the first tab
 * from the "m_jump" intent extra.
 */
package com.brivolix.major.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.brivolix.major.R;
import com.brivolix.major.adapter.TabPagerAdapter;
import com.brivolix.major.cache.StringCache;
import com.brivolix.major.utils.AppCacheUtils;
import com.brivolix.major.utils.NetworkUtils;

public class MainActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener,
		RadioGroup.OnCheckedChangeListener {

	private RadioGroup tabBar;
	private RadioButton homeTab, expertTab, majorTab, myTab;
	private TextView titleText;
	private ViewPager viewPager;
	private TabPagerAdapter pagerAdapter;

	private void initViews() {
		titleText = (TextView) findViewById(R.id.txt_topbar);
		tabBar = (RadioGroup) findViewById(R.id.rg_tab_bar);
		homeTab = (RadioButton) findViewById(R.id.rb_home);
		expertTab = (RadioButton) findViewById(R.id.rb_expert);
		majorTab = (RadioButton) findViewById(R.id.rb_major);
		myTab = (RadioButton) findViewById(R.id.rb_my);
		tabBar.setOnCheckedChangeListener(this);

		viewPager = (ViewPager) findViewById(R.id.vpager);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setCurrentItem(0);
		viewPager.addOnPageChangeListener(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// The adapter must exist before initViews, because initViews hands it to the pager;
		// swapping these two calls would attach a null adapter.
		pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
		initViews();
		int networkType = NetworkUtils
				.getNetworkType(getApplicationContext());
		// For network type 1 the cached page data is cleared on start
		if (1 == networkType) {
			StringCache majorStringCache = new StringCache(
					getApplicationContext(), AppCacheUtils.getMajorCacheKey(),
					1048576L);
			majorStringCache.clear();
			StringCache expertStringCache = new StringCache(
					getApplicationContext(), AppCacheUtils.getExpertCacheKey(),
					1048576L);
			expertStringCache.clear();
			StringCache homeStringCache = new StringCache(
					getApplicationContext(), AppCacheUtils.getHomeCacheKey(),
					1048576L);
			homeStringCache.clear();
		}
		Intent intent = getIntent();
		// Extra values 0 to 3 select home, expert, major and my, and checking a button moves the
		// pager through onCheckedChanged. A missing extra reads as 0. Any other value checks no
		// button and leaves the pager on page 0, as set in initViews.
		int jump = intent.getIntExtra("m_jump", 0);
		switch (jump) {
		case 0:
			homeTab.setChecked(true);
			break;
		case 1:
			expertTab.setChecked(true);
			break;
		case 2:
			majorTab.setChecked(true);
			break;
		case 3:
			myTab.setChecked(true);
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.rb_home:
			viewPager.setCurrentItem(0);
			break;
		case R.id.rb_expert:
			viewPager.setCurrentItem(1);
			break;
		case R.id.rb_major:
			viewPager.setCurrentItem(2);
			break;
		case R.id.rb_my:
			viewPager.setCurrentItem(3);
			break;
		}
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int position) {

	}

	@Override
	public void onPageScrollStateChanged(int status) {
		// Syncing only while settling makes the radio follow the page the swipe lands on, not each
		// intermediate scroll position.
		if (status == ViewPager.SCROLL_STATE_SETTLING) {
			RadioButton currentRadioButton = null;
			switch (viewPager.getCurrentItem()) {
			case 0:
				currentRadioButton = homeTab;
				break;
			case 1:
				currentRadioButton = expertTab;
				break;
			case 2:
				currentRadioButton = majorTab;
				break;
			case 3:
				currentRadioButton = myTab;
				break;
			// Pages past index 3 have no button, so the method returns instead of dereferencing a
			// null button.
			default:
				return;
			}
			currentRadioButton.setChecked(true);
		}
	}
}
