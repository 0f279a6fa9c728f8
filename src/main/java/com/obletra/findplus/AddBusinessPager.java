package com.obletra.findplus;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * The two business pages with nothing prefilled. BACK_FLAG2 is true exactly while this pager is
 * shown: FragmentChangeActivity's back key uses it, and the pages read it to know they are adding
 * a business rather than updating UpdateBusinessPager's one.
 */
@SuppressLint("ValidFragment")
public class AddBusinessPager extends Fragment {

	private int mColorRes = -1;
	public static Boolean BACK_FLAG2 = false;
	static ViewPager vp;

	public AddBusinessPager(int colorRes) {
		mColorRes = colorRes;
		setRetainInstance(true);
	}

	public AddBusinessPager() {
		this(0xFF000000);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			mColorRes = savedInstanceState.getInt("mColorRes");
		}
		inflater.inflate(mColorRes, container, false);
		SplashActivity.BACK_FLAG = false;
		SearchFragment.SEARCH_FLAG = true;
		// set before the pages are made: they read it when constructed
		BACK_FLAG2 = true;
		vp = new mypages(getActivity());
		vp.setId("VP".hashCode());
		vp.setAdapter(new ColorPagerAdapter(getActivity().getSupportFragmentManager()));
		vp.setCurrentItem(0);
		((FragmentChangeActivity) getActivity()).getSupportActionBar().setTitle("Add Business");
		return vp;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		BACK_FLAG2 = false;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("mColorRes", mColorRes);
	}

	public class ColorPagerAdapter extends FragmentStatePagerAdapter {
		private ArrayList<Fragment> mFragments = new ArrayList<Fragment>();

		public ColorPagerAdapter(FragmentManager fm) {
			super(fm);
			mFragments.add(0, new UpdateBusinessFragment(R.layout.activity_updatebusiness));
			mFragments.add(1, new UpdateBusiness2(R.layout.activity_updatebusiness2));
		}

		@Override
		public int getCount() {
			return mFragments.size();
		}

		@Override
		public Fragment getItem(int position) {
			return mFragments.get(position);
		}
	}

	// Pager that ignores touch input, so pages change only from code
	public class mypages extends ViewPager {

		public mypages(Context context) {
			super(context);
			setMyScroller();
		}

		@Override
		public boolean onInterceptTouchEvent(MotionEvent arg0) {
			return false;
		}

		@Override
		public boolean onTouchEvent(MotionEvent arg0) {
			return false;
		}

		private void setMyScroller() {
			try {
				Field scroller = ViewPager.class.getDeclaredField("mScroller");
				scroller.setAccessible(true);
				scroller.set(this, new Scroller(getContext(), new DecelerateInterpolator()) {
					@Override
					public void startScroll(int startX, int startY, int dx, int dy, int duration) {
						super.startScroll(startX, startY, dx, dy, 500);
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
