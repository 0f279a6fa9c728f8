/*
 * Checks the first screen FragmentChangeActivity shows for each state. Logged out gives Pagerview
 * with MainMenuFragment, and logged in gives SearchFragment with UserMenuFragment. A set
 * NOTIFY_MSG gives MessageFragment. The last test stops the server after start-up, so the connect
 * click shows the internet alert.
 */
package com.obletra.findplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.ListFragment;
import android.widget.Button;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The launcher opens the right first screen for each state, with its menu behind. */
public class StartTest extends ServerTestBase {

	@Test
	public void loggedOutLauncherShowsConnectPagerWithDiallingCodeAndTwoRowMenu() throws Exception {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(FragmentChangeActivity.class.getName(), next.getComponent().getClassName());
		// The splash finishes itself once it has started the main activity.
		assertTrue(splash.isFinishing());
		// NOTIFY_MSG is static; it is cleared so that a value from another test cannot send the
		// start to Messages.
		GCMIntentService.NOTIFY_MSG = null;
		FragmentChangeActivity activity = startApp();
		assertTrue(content(activity) instanceof Pagerview);
		EditText number = (EditText) activity.findViewById(R.id.mobno);
		// The dialling code comes from the telephony country "in" set in ServerTestBase.
		assertEquals("91", number.getText().toString());
		// Index 0 of the compound drawables is the left-hand one.
		assertTrue(number.getCompoundDrawables()[0] != null);
		ListFragment menu = (ListFragment) menu(activity);
		assertTrue(menu instanceof MainMenuFragment);
		// The logged-out menu has two rows; the logged-in menu below has seven.
		assertEquals(2, menu.getListAdapter().getCount());
		// Index 1 is read because waits elsewhere treat a size above one as loaded.
		assertEquals("Restaurants", FragmentChangeActivity.categories.get(1).getCaption());
		assertEquals("9 AM - 6 PM", FragmentChangeActivity.availabletimes.get(1).getCaption());
	}

	@Test
	public void loggedInStartShowsSearchWithSevenRowUserMenu() throws Exception {
		logIn();
		GCMIntentService.NOTIFY_MSG = null;
		ActivityController<FragmentChangeActivity> c = Robolectric.buildActivity(FragmentChangeActivity.class).setup();
		FragmentChangeActivity activity = c.get();
		assertTrue(content(activity) instanceof SearchFragment);
		ListFragment menu = (ListFragment) menu(activity);
		assertTrue(menu instanceof UserMenuFragment);
		assertEquals(7, menu.getListAdapter().getCount());
		// the phone turns: the first screen comes back in its frame
		assertTrue(content(c.recreate().get()) instanceof SearchFragment);
	}

	@Test
	public void startFromPushNotificationShowsMessagesOnce() throws Exception {
		logIn();
		// A non-null NOTIFY_MSG makes start-up open Messages. It is then cleared to an empty
		// string, so the next start does not open it again.
		GCMIntentService.NOTIFY_MSG = "1";
		FragmentChangeActivity activity = startApp();
		assertTrue(content(activity) instanceof MessageFragment);
		assertEquals("", GCMIntentService.NOTIFY_MSG);
	}

	@Test
	public void serverDownShowsInternetAlertOnConnect() throws Exception {
		FragmentChangeActivity activity = startApp();
		// The server is stopped only after the start-up loads have finished.
		server.stop();
		// STATUS is static and outlives a single test, so it is reset before the click.
		MainFragment.STATUS = null;
		EditText number = (EditText) activity.findViewById(R.id.mobno);
		number.setText("919876543210");
		((Button) activity.findViewById(R.id.btnsubmit)).performClick();
		// The connect check runs in the background, so the test waits until the alert is both
		// created and showing.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
		AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Please Check your Internet Connection !!!", shadowOf(alert).getMessage().toString());
	}
}
