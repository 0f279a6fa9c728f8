/*
 * Base for the sliding-menu screens. The subclass passes its title resource, and onCreate sets
 * that title and puts the menu_frame layout behind the content. The action bar's home icon then
 * opens or closes the menu.
 */
package com.obletra.findplus;

import android.os.Bundle;

import com.actionbarsherlock.view.MenuItem;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

/**
 * Gives its activity the sliding menu: the title, the menu's behind view and the home icon that
 * toggles the menu.
 */
public class BaseActivity extends SlidingFragmentActivity {

	private int mTitleRes;

	public BaseActivity(int titleRes) {
		mTitleRes = titleRes;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(mTitleRes);
		setBehindContentView(R.layout.menu_frame);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// toggle shows the behind view when it is closed and hides it when it is open.
			toggle();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
