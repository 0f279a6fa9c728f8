// Stand-in for the SlidingMenu library: a FrameLayout holding a behind view (the menu) and the
// content. Showing the menu makes the behind view visible and hides the content; no sliding or gestures.
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	public static final int TOUCHMODE_MARGIN = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;

	private View mMenu;
	private View mContent;
	private boolean mMenuShowing;
	private int mTouchModeAbove;

	public SlidingMenu(Context context) {
		super(context);
	}

	/** Sets the behind view, replacing any earlier one. */
	public void setMenu(View v) {
		if (mMenu != null)
			removeView(mMenu);
		mMenu = v;
		addView(v, 0);
		update();
	}

	/** Sets the content view (drawn above the behind view), replacing any earlier one. */
	public void setContent(View v) {
		if (mContent != null)
			removeView(mContent);
		mContent = v;
		addView(v);
		update();
	}

	public void showMenu() {
		mMenuShowing = true;
		update();
	}

	public void showContent() {
		mMenuShowing = false;
		update();
	}

	public void toggle() {
		if (mMenuShowing)
			showContent();
		else
			showMenu();
	}

	public boolean isMenuShowing() {
		return mMenuShowing;
	}

	/** Only kept: the stand-in has no swipe gestures. */
	public void setTouchModeAbove(int mode) {
		mTouchModeAbove = mode;
	}

	public int getTouchModeAbove() {
		return mTouchModeAbove;
	}

	private void update() {
		if (mMenu != null)
			mMenu.setVisibility(mMenuShowing ? VISIBLE : GONE);
		if (mContent != null)
			mContent.setVisibility(mMenuShowing ? GONE : VISIBLE);
	}
}
