/*
 * Shows a sliding-menu list of seven fixed entries and, when one is tapped, closes the menu and
 * hands a newly built fragment to the hosting FragmentChangeActivity to display. The labels added
 * in onActivityCreated line up by index with the cases in onListItemClick, so reordering one list
 * means reordering the other. switchFragment sets full-screen touch mode on the sliding menu
 * before swapping the content.
 */
package com.obletra.findplus;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class UserMenuFragment extends ListFragment {

	/**
	 * Holds the last fragment picked; as a field it keeps its value from one tap to the next.
	 */
	Fragment newContent;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with a null root, so layout params from the container are not applied to the
		// returned view.
		View v = inflater.inflate(R.layout.list_menu, null);
		return v;

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		SampleAdapter adapter = new SampleAdapter(getActivity());
		adapter.add(new SampleItem("Search"));
		adapter.add(new SampleItem("Dashboard"));
		adapter.add(new SampleItem("Add Business"));
		adapter.add(new SampleItem("My Business(es)"));
		adapter.add(new SampleItem("Saved Business(es)"));
		adapter.add(new SampleItem("Messages"));
		adapter.add(new SampleItem("Support"));

		setListAdapter(adapter);
	}

	@Override
	public void onListItemClick(ListView lv, View v, int position, long id) {
		// The cast requires the host to be a FragmentChangeActivity; any other host throws
		// ClassCastException here, before switchFragment's own check runs.
		FragmentChangeActivity fca = (FragmentChangeActivity) getActivity();
		// Positions 3 and 4 both open MyListings and differ only in the second argument: 0 for My
		// Business(es), 1 for Saved Business(es).
		switch (position) {
		case 0:
			newContent = new SearchFragment(R.layout.activity_search);
			fca.getSlidingMenu().showContent();
			break;
		case 1:
			fca.getSlidingMenu().showContent();
			newContent = new ProfileFragment(
					R.layout.activity_profile);
			break;
		case 2:
			fca.getSlidingMenu().showContent();
			newContent = new AddBusinessPager(
					R.layout.activity_addbusiness);
			break;
		case 3:
			fca.getSlidingMenu().showContent();
			newContent = new MyListings(0, 0);
			break;
		case 4:
			fca.getSlidingMenu().showContent();
			newContent = new MyListings(0, 1);
			break;
		case 5:
			fca.getSlidingMenu().showContent();
			newContent = new MessageFragment(0);
			break;
		case 6:
			fca.getSlidingMenu().showContent();
			newContent = new Support(0);
			break;
		}
		// Null only while no tap has yet matched one of the cases.
		if (newContent != null) {
			Log.d("adf", "sdasd");
			switchFragment(newContent);
		}
	}

	private void switchFragment(Fragment fragment) {
		// Returns quietly if the fragment is no longer attached to an activity.
		if (getActivity() == null)
			return;
		if (getActivity() instanceof FragmentChangeActivity) {
			FragmentChangeActivity fca = (FragmentChangeActivity) getActivity();
			fca.getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
			fca.switchContent(fragment);
		}
	}

	private class SampleItem {
		public String tag;

		public SampleItem(String tag) {
			this.tag = tag;
		}
	}

	public class SampleAdapter extends ArrayAdapter<SampleItem> {

		public SampleAdapter(Context context) {
			// Resource id 0 is passed because getView below inflates its own row layout.
			super(context, 0);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// A row is inflated only when no recycled view is given; otherwise the old row is
				// reused and only its title text is replaced.
				convertView = LayoutInflater.from(getContext()).inflate(
						R.layout.row, null);
			}
			TextView title = (TextView) convertView
					.findViewById(R.id.row_title);
			title.setText(getItem(position).tag);
			return convertView;
		}

	}

}
