package com.brivolix.major.adapter;

import android.support.v4.a.g;
import android.support.v4.a.j;
import android.support.v4.a.m;
import android.view.ViewGroup;

import com.brivolix.major.fragment.ExpertFragment;
import com.brivolix.major.fragment.HomeFragment;
import com.brivolix.major.fragment.MajorFragment;
import com.brivolix.major.fragment.MyFragment;

/**
 * 主页面Fragment切换适配器
 */
public class TabPagerAdapter extends m {
	/**
	 * Must match the cases handled in a(int): positions 0 to 3.
	 */
	private final int tabCount = 4;
    private HomeFragment homeFragment = null;
    private ExpertFragment expertFragment = null;
    private MajorFragment majorFragment = null;
    private MyFragment mineFragment = null;
	/**
	 * All four pages are created once here. The same instances are then returned on every request
	 * for as long as this adapter lives.
	 */
	public TabPagerAdapter(j fragmentManager) {
		super(fragmentManager);
        homeFragment = new HomeFragment();
        expertFragment = new ExpertFragment();
        majorFragment = new MajorFragment();
        mineFragment = new MyFragment();
	}

	// 返回对应位置的页面
	@Override
	public g a(int position) {
		switch (position) {
		case 0:
			return homeFragment;
		case 1:
			return expertFragment;
		case 2:
			return majorFragment;
		case 3:
			return mineFragment;
		default:
			// Any position outside 0 to 3 yields null.
			return null;
		}
	}

	@Override
	public Object a(ViewGroup container, int position)
	{
		return super.a(container, position);
	}

	@Override
	public void a(ViewGroup container, int position, Object object)
	{
		System.out.println("position Destory" + position);
		super.a(container, position, object);
	}

	// 页面数量
	@Override
	public int b() {
		return tabCount;
	}
}
