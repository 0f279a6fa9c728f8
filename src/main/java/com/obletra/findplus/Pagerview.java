/*
 * Hosts the Connect ViewPager. It inflates its layout, finds the pager and gives it an adapter
 * holding three pages in a fixed order: the number page, the PIN page, then the registration page.
 * The layout id survives recreation through the saved state.
 */
package com.obletra.findplus;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * The Connect pager: the number, the PIN and the registration page.
 */
@SuppressLint("ValidFragment")
public class Pagerview extends Fragment {

	private int mLayoutRes = -1;
	/**
	 * Static and set on every onCreateView, so it always holds the latest pager built.
	 */
	static ViewPager vp;

	public Pagerview(int layoutRes) {
		mLayoutRes = layoutRes;
		// Retaining the instance keeps mLayoutRes and this fragment across configuration changes.
		setRetainInstance(true);
	}

	public Pagerview() {
		this(R.layout.activity_main);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Restores the layout id saved in onSaveInstanceState, in case this instance was made
		// again without it.
		if (savedInstanceState != null) {
			mLayoutRes = savedInstanceState.getInt("mLayoutRes");
		}
		View v = inflater.inflate(mLayoutRes, container, false);
		vp = (ViewPager) v.findViewById(R.id.pager);
		vp.setAdapter(new ConnectPagerAdapter(getActivity().getSupportFragmentManager()));
		((FragmentChangeActivity) getActivity()).getSupportActionBar().setTitle("Connect");
		return v;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("mLayoutRes", mLayoutRes);
	}

	public class ConnectPagerAdapter extends FragmentStatePagerAdapter {
		private ArrayList<Fragment> mFragments = new ArrayList<Fragment>();

		public ConnectPagerAdapter(FragmentManager fm) {
			super(fm);
			// The three pages are built once, together with the adapter, and getItem returns these
			// same instances for positions 0 to 2.
			mFragments.add(new MainFragment(R.layout.activity_mainfragment));
			mFragments.add(new MobilePinFragment(R.layout.activity_mobilepin, 0));
			mFragments.add(new UpdateProfileFragment(R.layout.activity_updateprofile));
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
}
