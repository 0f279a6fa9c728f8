/*
 * Covers the logged-in data screens. Conversation partner names are loaded at start-up, the
 * dashboard in ProfileFragment shows the session and links to other screens, and MyListings lists
 * the user's own and saved businesses. row clicks a menu row and waits until that screen's list
 * has rows or shows its nodata image; loaded does the second wait alone, for fragments put in
 * place without the menu.
 */
package com.obletra.findplus;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.AssetManager.AssetInputStream;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The names of conversation partners, the dashboard, and my and saved businesses. */
public class UserDataTest extends ServerTestBase {

	/**
	 * Set by start or by the test; row and the assertions read their views from it.
	 */
	private FragmentChangeActivity a;

	private FragmentChangeActivity start() throws Exception {
		logIn();
		GCMIntentService.NOTIFY_MSG = null;
		return a = startApp();
	}

	/** Picks a user menu row and waits for its screen's list (or no-data image). */
	private ListFragment row(int position) throws Exception {
		((ListFragment) menu(a)).getListView().performItemClick(null, position, position);
		// The view must exist as well, because getView is null until the fragment's view is
		// created.
		waitFor(() -> content(a) instanceof ListFragment && content(a).getView() != null);
		return loaded((ListFragment) content(a));
	}

	private static ListFragment loaded(ListFragment f) throws Exception {
		waitFor(() -> f.getListAdapter().getCount() > 0 || noData(f) == View.VISIBLE);
		return f;
	}

	private static int noData(ListFragment f) {
		return f.getView().findViewById(R.id.nodata).getVisibility();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void loggedInStartLoadsNamesOfConversationPartners() throws Exception {
		FragmentChangeActivity.names.clear();
		// The pair is stored before start, so its names are fetched during start-up.
		new DatabaseHandler(RuntimeEnvironment.getApplication()).addconvo("1", "2");
		start();
		// names gets one entry per sid of the stored pair, so the partner, sid 2, is at index 1.
		waitFor(() -> FragmentChangeActivity.names.size() == 2);
		Names partner = FragmentChangeActivity.names.get(1);
		assertEquals("Priya Patil 2", partner.getName() + " " + partner.getSid());
	}

	@Test
	public void dashboardShowsStoredUserAndTotalAndItsLinksOpenTheirScreens() throws Exception {
		start();
		((ListFragment) menu(a)).getListView().performItemClick(null, 1, 1);
		// The total comes from the server, so its text being filled marks the dashboard as loaded.
		waitFor(() -> content(a) instanceof ProfileFragment && text(a.getWindow().getDecorView(), R.id.totalbusiness).length() > 0);
		View v = a.getWindow().getDecorView();
		// The session's yyyy-MM-dd join date is shown day first.
		assertEquals("Rahul Sharma|+919876543210|14-05-2013|Fort, Mumbai|Business(es) 2 Total", text(v, R.id.username) + "|"
				+ text(v, R.id.phonetext) + "|" + text(v, R.id.sincetext) + "|" + text(v, R.id.addresstext) + "|" + text(v, R.id.totalbusiness));
		ImageView photo = (ImageView) a.findViewById(R.id.profile_img);
		// The placeholder is decoded from an asset stream, so a bitmap from any other stream means
		// the photo has downloaded.
		waitFor(() -> !(shadowOf(((BitmapDrawable) photo.getDrawable()).getBitmap()).getCreatedFromStream() instanceof AssetInputStream));
		photo.performClick();
		Intent preview = shadowOf(a).getNextStartedActivity();
		assertEquals(ImagePreview.class.getName(), preview.getComponent().getClassName());
		// The preview gets the full picture address built from the session's image name.
		assertEquals("http://backend.example/files/pictures/user1.png", preview.getStringExtra("imgurl"));
		int[] links = { R.id.editlayout, R.id.listings, R.id.listings12, R.id.messeges, R.id.havebusiness };
		String[] titles = { "Update Profile", "My Business(es)", "Saved Business(es)", "Messages", "Add Business" };
		for (int i = 0; i < links.length; i++) {
			((ListFragment) menu(a)).getListView().performItemClick(null, 1, 1);
			waitFor(() -> content(a) instanceof ProfileFragment && content(a).getView() != null);
			a.findViewById(links[i]).performClick();
			waitFor(() -> !(content(a) instanceof ProfileFragment));
			assertEquals(titles[i], a.getSupportActionBar().getTitle());
		}
	}

	@Test
	public void myAndSavedBusinessesListTheirRows() throws Exception {
		start();
		// Sids 3 and 4 are saved after start but before the saved screen opens, which reads them
		// then.
		new DatabaseHandler(RuntimeEnvironment.getApplication()).addStoreItem("3");
		new DatabaseHandler(RuntimeEnvironment.getApplication()).addStoreItem("4");
		// Row 3 opens MyListings with flg 0, the user's own businesses.
		ListFragment mine = row(3);
		assertEquals("My Business(es)", a.getSupportActionBar().getTitle());
		assertEquals(2, mine.getListAdapter().getCount());
		assertEquals(View.INVISIBLE, noData(mine));
		View v = mine.getListAdapter().getView(0, null, mine.getListView());
		// Here the count says Ratings, whereas search results say Reviews.
		assertEquals("Spice Garden Restaurant|+919876543210|Mumbai| | 2 Ratings|North Indian", text(v, R.id.businessname) + "|"
				+ text(v, R.id.contactno) + "|" + text(v, R.id.address) + "|" + text(v, R.id.totalratings) + "|" + text(v, R.id.category));
		ListFragment saved = row(4);
		assertEquals("Saved Business(es)", a.getSupportActionBar().getTitle());
		assertEquals(View.INVISIBLE, noData(saved));
		// The saved rows follow ascending sid order: 3, then 4.
		assertEquals("Patil Hospital", ((MyListings.SampleItem) saved.getListAdapter().getItem(0)).tag);
		assertEquals("Pune Pizza Corner", ((MyListings.SampleItem) saved.getListAdapter().getItem(1)).tag);
		// nothing in the app opens SavedListings: it is put in place as MyListings would be
		SavedListings all = new SavedListings(0);
		// switchContent puts the fragment in the content frame just as a menu row would.
		a.switchContent(all);
		waitFor(() -> all.getView() != null);
		loaded(all);
		assertEquals(2, all.getListAdapter().getCount());
		assertEquals("Sharma Electricals", text(all.getListAdapter().getView(1, null, all.getListView()), R.id.businessname));
		assertEquals(View.INVISIBLE, noData(all));
	}

	@Test
	public void noSavedBusinessesShowsNoDataImage() throws Exception {
		logIn();
		GCMIntentService.NOTIFY_MSG = null;
		ActivityController<FragmentChangeActivity> c = Robolectric.buildActivity(FragmentChangeActivity.class).setup();
		a = c.get();
		ListFragment saved = row(4);
		// With nothing saved, the list is empty and the nodata image is shown.
		assertEquals(0, saved.getListAdapter().getCount());
		assertEquals(View.VISIBLE, noData(saved));
		// the phone turns: the screen is built again as the saved businesses
		a = c.recreate().get();
		// The recreated activity rebuilds the saved screen in the content frame, and its list
		// loads again.
		loaded((ListFragment) content(a));
		assertEquals("Saved Business(es)", a.getSupportActionBar().getTitle());
	}
}
