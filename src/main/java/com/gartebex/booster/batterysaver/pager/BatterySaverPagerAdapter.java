/*
 * Feeds a ViewPager a single page: position 0 gets a new BatterySaverFragment, and its title comes
 * from resources through the stored context. Any other position gives null for both the item and
 * the title, but getCount returning 1 keeps the pager at position 0.
 */
package com.gartebex.booster.batterysaver.pager;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.gartebex.booster.R;
import com.gartebex.booster.batterysaver.BatterySaverFragment;

public class BatterySaverPagerAdapter extends FragmentStatePagerAdapter {

	private final Context context;

	public BatterySaverPagerAdapter(FragmentManager fm, Context context) {

		super(fm);
		this.context = context;
	}

	@Override
	public Fragment getItem(int i) {

		Fragment frag = null;

		switch (i) {

			case 0:

				frag = new BatterySaverFragment();
				break;

		}

		return frag;
	}

	@Override
	public int getCount() {

		return 1;
	}

	@Override
	public CharSequence getPageTitle(int position) {

		switch (position) {

			case 0:

				return context.getString(R.string.viewpager_title);

		}
		return null;
	}
}
