/*
 * Supplies the four main tab pages to a ViewPager. All four fragments are created once in the
 * constructor, and getItem hands back those same instances by position. FragmentPagerAdapter calls
 * getItem only when the FragmentManager holds no fragment for that position yet, and destroyItem
 * detaches a page rather than removing it.
 */
package com.brivolix.major.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.brivolix.major.fragment.ExpertFragment;
import com.brivolix.major.fragment.HomeFragment;
import com.brivolix.major.fragment.MajorFragment;
import com.brivolix.major.fragment.MyFragment;

/**
 * 主页面Fragment切换适配器
 */
public class TabPagerAdapter extends FragmentPagerAdapter {
	/**
	 * Must match the cases handled in getItem(int): positions 0 to 3.
	 */
	private final int tabCount = 4;
    private HomeFragment homeFragment = null;
    private ExpertFragment expertFragment = null;
    private MajorFragment majorFragment = null;
    private MyFragment mineFragment = null;
	/**
	 * All four pages are built up front, even ones the user never opens.
	 */
	public TabPagerAdapter(FragmentManager fragmentManager) {
		super(fragmentManager);
        homeFragment = new HomeFragment();
        expertFragment = new ExpertFragment();
        majorFragment = new MajorFragment();
        mineFragment = new MyFragment();
	}

	// 返回对应位置的页面
	@Override
	public Fragment getItem(int position) {
		// Positions 0 to 3 map to home, expert, major and mine; any other position returns null.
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
			return null;
		}
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position)
	{
		return super.instantiateItem(container, position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object)
	{
		// Logs the position to standard output, then lets the base class detach the page.
		System.out.println("position Destory" + position);
		super.destroyItem(container, position, object);
	}

	// 页面数量
	@Override
	public int getCount() {
		return tabCount;
	}
}
