/*
 * Supplies the two news tabs to a view pager. Page 0 gets a new all-feeds fragment and any other
 * position gets a new trending fragment. The titles are read from string resources once, when the
 * adapter is built.
 */
package com.norrifen.fallah.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.norrifen.fallah.R;
import com.norrifen.fallah.fragments.news.NewsAllFeedsFragment;
import com.norrifen.fallah.fragments.news.NewsTrendingFragment;

/**
 * The news tabs: all feeds, then trending.
 */
public class NewsPagerAdapter extends FragmentPagerAdapter {

	private String[] mTitles;

	public NewsPagerAdapter(Context context, FragmentManager fm) {
		super(fm);
		mTitles = new String[] { context.getString(R.string.news_all_feeds),
				context.getString(R.string.news_trending) };
	}

	@Override
	public Fragment getItem(int position) {
		// Every position other than 0 gives trending, and getCount keeps positions to 0 and 1
		// because the title array has two entries.
		return position == 0 ? NewsAllFeedsFragment.newInstance() : NewsTrendingFragment.newInstance();
	}

	@Override
	public int getCount() {
		return mTitles.length;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return mTitles[position];
	}
}
