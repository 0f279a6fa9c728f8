/*
 * Drives SearchFragment, SearchFragment2 and SearchResult through the UI against StubServer's
 * seeded businesses. start signs in and opens the app, and suggest focuses the search box to bring
 * up SearchFragment2 and types a keyword. results fills both fields and submits. Each wait runs
 * the main looper, because the lookups run as background tasks and post their answers there.
 */
package com.obletra.findplus;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.AssetManager.AssetInputStream;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.*;

import java.net.URL;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Search by pincode (typed or located) and keyword, suggestions and result rows. */
public class SearchTest extends ServerTestBase {

	/**
	 * Set by start or directly by a test; the helpers read their views from it.
	 */
	private FragmentChangeActivity a;

	private FragmentChangeActivity start() throws Exception {
		logIn();
		GCMIntentService.NOTIFY_MSG = null;
		return a = startApp();
	}

	private EditText edit(int id) {
		return (EditText) a.findViewById(id);
	}

	private String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Types the keyword into SearchFragment2 and waits for its answer. */
	private ListFragment suggest(String keyword) throws Exception {
		// Focusing the search box is what swaps SearchFragment2 in; typing waits until it is
		// there.
		edit(R.id.searchtext).requestFocus();
		waitFor(() -> content(a) instanceof SearchFragment2);
		ListFragment s2 = (ListFragment) content(a);
		edit(R.id.txtsearch).setText(keyword);
		// The wait accepts either outcome, because no match shows the nodata image instead of
		// rows.
		waitFor(() -> s2.getListAdapter().getCount() > 0 || s2.getView().findViewById(R.id.nodata).getVisibility() == View.VISIBLE);
		return s2;
	}

	/** Clicks Search with the given fields and waits for the result list. */
	private ListFragment results(String pin, String keyword) throws Exception {
		edit(R.id.pincode).setText(pin);
		edit(R.id.searchtext).setText(keyword);
		a.findViewById(R.id.btnsubmit).performClick();
		waitFor(() -> content(a) instanceof SearchResult);
		ListFragment r = (ListFragment) content(a);
		waitFor(() -> r.getListAdapter().getCount() > 0 || r.getView().findViewById(R.id.nodata).getVisibility() == View.VISIBLE);
		return r;
	}

	@Test
	public void typedPincodeAndKeywordGiveSuggestionsAndResultRows() throws Exception {
		start();
		edit(R.id.pincode).performClick();
		edit(R.id.pincode).setText("400001");
		ListFragment s2 = suggest("spi");
		assertEquals(1, s2.getListAdapter().getCount());
		View row = s2.getListAdapter().getView(0, null, s2.getListView());
		assertEquals("Spice Garden Restaurant", text(row, R.id.txttitle));
		assertEquals("in Restaurants", text(row, R.id.txtcategory));
		// a further keystroke's search has its (empty) answer but has not yet shown it
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		edit(R.id.txtsearch).append("x");
		ShadowPausedAsyncTask.overrideExecutor(null);
		// Clicking a suggestion returns to SearchFragment with its title in the search box.
		s2.getListView().performItemClick(row, 0, 0);
		waitFor(() -> content(a) instanceof SearchFragment);
		assertEquals("Spice Garden Restaurant", edit(R.id.searchtext).getText().toString());
		a.findViewById(R.id.btnsubmit).performClick();
		waitFor(() -> content(a) instanceof SearchResult);
		ListFragment r = (ListFragment) content(a);
		waitFor(() -> r.getListAdapter().getCount() > 0);
		View v = r.getListAdapter().getView(0, null, r.getListView());
		assertEquals("Spice Garden Restaurant|+919876543210|Mumbai| | 2 Reviews|North Indian",
				text(v, R.id.businessname) + "|" + text(v, R.id.contactno) + "|" + text(v, R.id.address) + "|"
						+ text(v, R.id.totalratings) + "|" + text(v, R.id.category));
		assertEquals(4.5f, ((RatingBar) v.findViewById(R.id.ratingbar)).getRating(), 0);
		// This first result is featured, so its marker is visible.
		assertEquals(View.VISIBLE, v.findViewById(R.id.featured).getVisibility());
		ImageView logo = (ImageView) v.findViewById(R.id.imglogo);
		// the downloaded thumbnail replaces the no_img placeholder (a resource)
		waitFor(() -> !(shadowOf(((BitmapDrawable) logo.getDrawable()).getBitmap()).getCreatedFromStream() instanceof AssetInputStream));
	}

	@Test
	public void locateButtonFillsCityStatePincodeUsedForSuggestions() throws Exception {
		// The fix is set before start so the location is ready when the button is pressed.
		locate(19.0760, 72.8777);
		start();
		a.findViewById(R.id.btnpincode).performClick();
		waitFor(() -> edit(R.id.pincode).length() > 0);
		// The located value joins city, state and postcode, and suggestions still work with it in
		// the pincode field.
		assertEquals("Mumbai,Maharashtra, 400001", edit(R.id.pincode).getText().toString());
		ListFragment s2 = suggest("zzz");
		assertEquals(View.VISIBLE, s2.getView().findViewById(R.id.nodata).getVisibility());
		edit(R.id.txtsearch).setText("spi");
		waitFor(() -> s2.getListAdapter().getCount() > 0);
		// The nodata image is hidden again once a later keyword finds rows.
		assertEquals(View.INVISIBLE, s2.getView().findViewById(R.id.nodata).getVisibility());
	}

	@Test
	public void emptyFieldsAndNoLocationAreRefused() throws Exception {
		start();
		// An empty submit puts errors on both fields at once.
		a.findViewById(R.id.btnsubmit).performClick();
		assertEquals("Please Enter Pincode", edit(R.id.pincode).getError().toString());
		assertEquals("Please Enter Search Text", edit(R.id.searchtext).getError().toString());
		edit(R.id.searchtext).requestFocus();
		edit(R.id.pincode).setText("400001");
		a.findViewById(R.id.btnsubmit).performClick();
		waitFor(() -> true);
		assertTrue(edit(R.id.pincode).isFocused());
		assertTrue(content(a) instanceof SearchFragment);
		// This test never calls locate, so GPS is off and the button asks to open settings
		// instead.
		a.findViewById(R.id.btnpincode).performClick();
		assertEquals("GPS is not enabled. Do you want to go to settings menu?",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void resultsPutFeaturedFirstAndShowNoDataForNoMatchOrShortPincode() throws Exception {
		start();
		ListFragment r = results("400001", "ri");
		// Two businesses match. The featured one comes first, so row 1 is the one without the
		// featured marker.
		assertEquals(2, r.getListAdapter().getCount());
		View v = r.getListAdapter().getView(1, null, r.getListView());
		assertEquals("Sharma Electricals", text(v, R.id.businessname));
		assertEquals("Wiring", text(v, R.id.category));
		assertEquals(View.INVISIBLE, v.findViewById(R.id.featured).getVisibility());
		a.onBackPressed();
		waitFor(() -> content(a) instanceof SearchFragment);
		assertEquals(0, results("400001", "zzz").getListAdapter().getCount());
		a.onBackPressed();
		waitFor(() -> content(a) instanceof SearchFragment);
		// A four-digit pincode gives no results, the same as a keyword with no match.
		assertEquals(0, results("4000", "ri").getListAdapter().getCount());
	}

	@Test
	public void scrollingDownAddsTheNextTenResultsThenTheScreenTurns() throws Exception {
		// eleven shops match: the server answers ten at a time
		for (int i = 1; i <= 11; i++) {
			// Each request goes straight to the server's port and adds a business with the given
			// ZipCode and Title.
			new URL("http://127.0.0.1:" + server.port() + "/webservice/add_business.php?ZipCode=400001&Title=Shop+" + i).openStream().close();
		}
		logIn();
		GCMIntentService.NOTIFY_MSG = null;
		// The controller is kept so the activity can be recreated at the end.
		ActivityController<FragmentChangeActivity> c = Robolectric.buildActivity(FragmentChangeActivity.class).setup();
		a = c.get();
		ListFragment r = results("400001", "shop");
		ListView lv = r.getListView();
		AbsListView.OnScrollListener l = shadowOf(lv).getOnScrollListener();
		// This reports the list scrolled to its end: rows 4 to 8 are visible out of 10. The
		// touch-scroll state change then makes the screen fetch the next page.
		l.onScroll(lv, 4, 5, 10);
		l.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
		waitFor(() -> r.getListAdapter().getCount() == 11);
		assertEquals("Shop 11", ((SearchResult.SampleItem) r.getListAdapter().getItem(10)).tag);
		// The static businesslist holds the appended row too, not only the adapter.
		assertEquals("Shop 11", SearchResult.businesslist.get(10).tag);
		// Appending the page leaves the list's position unchanged at row 4.
		assertEquals(4, lv.getFirstVisiblePosition());
		// the phone turns on the results screen
		c.recreate();
	}
}
