/*
 * Sliding-menu list with two entries, "Search" and "Connect". Tapping one closes the menu and has
 * FragmentChangeActivity swap in the matching content fragment. SampleAdapter shows each
 * SampleItem's tag in the row layout.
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

public class MainMenuFragment extends ListFragment {
	SampleAdapter adapter;
	Fragment newContent;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	View v = inflater.inflate(R.layout.list_menu, null);
	
	return v;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
	  super.onActivityCreated(savedInstanceState);

	  adapter = new SampleAdapter(getActivity());
	  adapter.add(new SampleItem("Search"));
	  adapter.add(new SampleItem("Connect"));
	  setListAdapter(adapter);
	}

	public class SampleAdapter extends ArrayAdapter<SampleItem> {

	  public SampleAdapter(Context context) {
	    // A resource id of 0 is never used, because getView inflates the row layout itself.
	    super(context, 0);
	  }

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
		  // Recycled rows are reused; only the title text is rebound.
		  if (convertView == null) {
		    convertView = LayoutInflater.from(getContext()).inflate(R.layout.row, null);
		  }
		  TextView title = (TextView) convertView.findViewById(R.id.row_title);
		  title.setText(getItem(position).tag);
		  return convertView;
		}
	}
	private class SampleItem {
		  public String tag;
		  
		  public SampleItem(String tag) {
		    this.tag = tag;
		  }
		}
	
	@Override
	public void onListItemClick(ListView lv, View v, int position, long id) {
		final FragmentChangeActivity activity = (FragmentChangeActivity) getActivity();
		// Positions follow the order the items were added in onActivityCreated: 0 is Search, 1 is
		// Connect.
		switch (position) {
		case 0:
		     newContent = new SearchFragment(R.layout.activity_search);
		        activity.getSlidingMenu().showContent();
		    break;
		case 1:
		    activity.getSlidingMenu().showContent();
			newContent = new Pagerview(R.layout.activity_main);
		    break;
		case 2:
		    activity.getSlidingMenu().showContent();
		    newContent = new Support(0);
			break;
		case 3:
		    activity.getSlidingMenu().showContent();
		    newContent = new Support(0);
			break;
		}
		// newContent is a field, so after the first tap it holds the last fragment chosen.
		if (newContent != null){
		    Log.d("adf", "sdasd");
		switchFragment(newContent);
		}
		}
	private void switchFragment(Fragment fragment) {
		// Returns quietly if the fragment is no longer attached.
		if (getActivity() == null)
			return;
		
		if (getActivity() instanceof FragmentChangeActivity) {
			FragmentChangeActivity fca = (FragmentChangeActivity) getActivity();
			// Full-screen touch mode lets the menu be swiped open from anywhere over the new
			// content.
			fca.getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
			fca.switchContent(fragment);
		}
		
	}
	
}
