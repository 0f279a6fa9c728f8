/*
 * Shows UpdateBusinessPager's two pages for adding a business. It clears the other screens' back
 * flags and raises BACK_FLAG2 before the pager and its adapter build the pages. It lowers
 * BACK_FLAG2 again once the view is destroyed.
 */
package com.obletra.findplus;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * UpdateBusinessPager's two pages with nothing fetched or prefilled. BACK_FLAG2 is true exactly
 * while this pager is shown: FragmentChangeActivity's back key uses it, and the pages read it to
 * know they are adding a business rather than updating UpdateBusinessPager's one.
 */
@SuppressLint("ValidFragment")
public class AddBusinessPager extends UpdateBusinessPager {

	public static Boolean BACK_FLAG2 = false;
	/**
	 * Static, and reset on each onCreateView, so UpdateBusinessFragment's Next can turn this pager
	 * to page 2.
	 */
	static ViewPager vp;

	public AddBusinessPager(int layoutRes) {
		super(layoutRes);
	}

	public AddBusinessPager() {
		super();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// With this flag false, back from this page does not pop the back stack.
		SplashActivity.BACK_FLAG = false;
		// left true by a profile opened from My Business(es), it would make back pop instead
		MyListings.BACK_FLAG = false;
		SearchFragment.SEARCH_FLAG = true;
		// set before the pages are made: they read it when constructed
		BACK_FLAG2 = true;
		vp = new mypages(getActivity());
		// A ViewPager made in code has no id, and its fragment adapter needs one to attach pages;
		// hashing a fixed string gives the same id every time.
		vp.setId("VP".hashCode());
		vp.setAdapter(new BusinessPagerAdapter(getActivity().getSupportFragmentManager()));
		((FragmentChangeActivity) getActivity()).getSupportActionBar().setTitle("Add Business");
		return vp;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Cleared once the view is gone, so pages made later by UpdateBusinessPager prefill its
		// business instead of starting empty.
		BACK_FLAG2 = false;
	}
}
