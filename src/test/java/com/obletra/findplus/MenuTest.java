/*
 * Drives FragmentChangeActivity's sliding menus. First it runs logged out, where row 0 opens
 * search and row 1 opens the connect pager. Then, after logIn, a fresh activity is started and
 * each of its seven rows is clicked. open reports which fragment ended up in the content frame.
 */
package com.obletra.findplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;

import org.junit.Test;

/** Every row of both sliding menus opens its screen; the home icon toggles the menu. */
public class MenuTest extends ServerTestBase {

	@Test
	public void menuRowsOpenTheirScreensAndHomeTogglesMenu() throws Exception {
		FragmentChangeActivity a = startApp();
		// The home icon opens the menu. Clicking a row then closes it again.
		shadowOf(a).clickMenuItem(android.R.id.home);
		assertTrue(a.getSlidingMenu().isMenuShowing());
		assertEquals("SearchFragment", open(a, 0));
		assertFalse(a.getSlidingMenu().isMenuShowing());
		assertEquals("Pagerview", open(a, 1));
		// Two home clicks open and then close the menu, which shows that home toggles rather than
		// only opens.
		shadowOf(a).clickMenuItem(android.R.id.home);
		shadowOf(a).clickMenuItem(android.R.id.home);
		assertFalse(a.getSlidingMenu().isMenuShowing());
		// A new activity is started after logIn so that its menu is built from the logged-in
		// session.
		logIn();
		FragmentChangeActivity b = startApp();
		String screens = "";
		for (int row = 0; row < 7; row++) {
			screens += open(b, row) + " ";
		}
		// Rows 3 and 4 both open MyListings. They are told apart by its flg value, 0 then 1.
		assertEquals("SearchFragment ProfileFragment AddBusinessPager MyListings0 MyListings1 MessageFragment Support ",
				screens);
	}

	/** Clicks the menu row; the content's class, with MyListings' kind. */
	private static String open(FragmentChangeActivity a, int row) throws Exception {
		((ListFragment) menu(a)).getListView().performItemClick(null, row, row);
		// An always-true condition idles the main looper once, so the fragment change is committed
		// before the content frame is read.
		waitFor(() -> true);
		Fragment f = content(a);
		return f.getClass().getSimpleName() + (f instanceof MyListings ? ((MyListings) f).flg : "");
	}
}
