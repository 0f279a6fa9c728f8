/*
 * Exercises the business profile and the screens it starts: reviews, adding or editing a review,
 * image preview, map directions and the route map. Tests reach a profile the way a user does,
 * through search results or through a row of the user menu, with results, clickFirstRow and
 * openRow. They then act on views and read the effects in three places: the views themselves, the
 * intents captured by next, and the state held by the server (read through serverDb) or by the
 * device's DatabaseHandler. offline switches the proxy port to make requests fail, and afterTasks
 * waits for the background tasks already queued, so that a later assertion sees their end result.
 */
package com.obletra.findplus;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.lang.reflect.Field;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Business profile, reviews, adding a review, directions; and the rules they rest on. */
public class BusinessProfileTest extends ServerTestBase {

	/**
	 * Set by start; every helper reads its views from this activity.
	 */
	FragmentChangeActivity a;

	@Test
	public void visitorProfileFromSearchShowsDetailsSavesCallsAndMessages() throws Exception {
		search("411001", "pizza");
		assertEquals("Pune Pizza Corner", text(R.id.username));
		assertEquals("21 FC Road, Shivajinagar, Pune, Maharashtra, 411001", text(R.id.address));
		assertEquals("+912025535678", text(R.id.contactno));
		assertEquals("Restaurants/Pizza/10 AM - 8 PM", text(R.id.categories) + "/" + text(R.id.subcategories) + "/" + text(R.id.workinghours));
		// A visitor's view of the profile hides the edit button.
		assertFalse(a.findViewById(R.id.editbtn).isShown());
		final ViewGroup media = (ViewGroup) a.findViewById(R.id.llayout);
		// Both images load in the background; loaded is true once a drawable is no longer the
		// no_img placeholder.
		waitFor(() -> media.getChildCount() == 1 && loaded((ImageView) media.getChildAt(0)) && loaded(img(R.id.profile_img)));
		a.findViewById(R.id.media).performClick();
		assertEquals("Wood-fired pizzas.", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.nodata)).getText().toString());
		// The first click saves and the second is refused as already saved; the toast is reset
		// each time so the wait matches only that click's toast.
		for (String toast : new String[] { "Business Saved Successfully", "Business Saved Already" }) {
			ShadowToast.reset();
			a.findViewById(R.id.savelisting).performClick();
			waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
		}
		// The server records the save for user 1 and business sid 4, and the device's saved list
		// now holds the same sid.
		assertTrue(serverDb().getJSONArray("saved").toString().contains("{\"user_id\":\"1\",\"sid\":\"4\"}"));
		assertEquals("[4]", new DatabaseHandler(a).getSavedListings().toString());
		a.findViewById(R.id.mobicon1).performClick();
		assertEquals("tel:+919812345678", next().getDataString());
		a.findViewById(R.id.addcontact).performClick();
		assertEquals("Priya Patil", next().getStringExtra("name"));
		a.findViewById(R.id.sendmsg).performClick();
		ShadowAlertDialog choice = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		// The message choice offers two items; position 1 is the push message.
		assertArrayEquals(new CharSequence[] { "Regular SMS", "Push Message" }, choice.getItems());
		choice.clickOnItem(1);
		// The first push dialog is closed with back, so nothing is sent.
		ShadowDialog.getLatestDialog().onBackPressed();
		// With the connection down, a push message is not stored on the device; afterTasks lets
		// the failed send finish before the count is checked.
		offline(true);
		a.findViewById(R.id.sendmsg).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.txtcomment)).setText("Lost?");
		ShadowDialog.getLatestDialog().findViewById(R.id.btnadd).performClick();
		afterTasks();
		assertEquals(0, new DatabaseHandler(a).getmessage().size());
		offline(false);
		a.findViewById(R.id.sendmsg).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Dialog push = ShadowDialog.getLatestDialog();
		((EditText) push.findViewById(R.id.txtcomment)).setText("Open on Sunday?");
		push.findViewById(R.id.btnadd).performClick();
		// Once back online, the message is stored on the device and reaches the server addressed
		// to sid 2 from the user's sid 1.
		waitFor(() -> new DatabaseHandler(a).getmessage().size() == 1);
		assertEquals("Open on Sunday?", new DatabaseHandler(a).getmessage().get(0).getMessage());
		JSONObject sent = serverDb().getJSONArray("messages").getJSONObject(0);
		assertEquals("2 1 Open on Sunday?", sent.getString("to_sid") + " " + sent.getString("from_sid") + " " + sent.getString("message"));
		a.findViewById(R.id.profile_img).performClick();
		// Robolectric only records started intents and does not launch their activities, so the
		// preview is built from the captured intent.
		ImagePreview preview = Robolectric.buildActivity(ImagePreview.class, next()).setup().get();
		assertEquals("Pune Pizza Corner", preview.getSupportActionBar().getTitle().toString());
		waitFor(() -> loaded((ImageView) preview.findViewById(R.id.imgprofile)));
	}

	@Test
	public void ownBusinessShowsEdit_savedBusinessShowsVisitorActionsAndEditReview() throws Exception {
		start();
		// Business 3 is marked as saved on the device; it is the business opened from the saved
		// row below, so saving it again is refused.
		new DatabaseHandler(a).addStoreItem("3");
		// Row 3 lists the user's own businesses, so the profile shows edit and hides every visitor
		// action.
		openRow(3);
		assertEquals("Spice Garden Restaurant 11 AM - 11 PM", text(R.id.username) + " " + text(R.id.workinghours));
		assertTrue(a.findViewById(R.id.editbtn).isShown());
		for (int id : new int[] { R.id.addcontact, R.id.savelisting, R.id.sendmsg, R.id.getdirection })
			assertFalse(a.findViewById(id).isShown());
		// Row 4 lists saved businesses; its first belongs to someone else, so the visitor actions
		// show and edit is hidden.
		openRow(4);
		assertEquals("Patil Hospital", text(R.id.username));
		assertFalse(a.findViewById(R.id.editbtn).isShown());
		for (int id : new int[] { R.id.addcontact, R.id.savelisting, R.id.sendmsg, R.id.getdirection })
			assertTrue(a.findViewById(id).isShown());
		a.findViewById(R.id.savelisting).performClick();
		// The toast is asserted without a wait, so the device's saved list alone decides the
		// refusal.
		assertEquals("Business Saved Already", ShadowToast.getTextOfLatestToast());
		// The user has already reviewed this business, so the label turns into Edit Review once
		// the review fetch ends.
		waitFor(() -> text(R.id.addcomment).equals("Edit Review"));
		a.findViewById(R.id.addcomment).performClick();
		AddRerview review = Robolectric.buildActivity(AddRerview.class, next()).setup().get();
		assertEquals("Edit review", review.getSupportActionBar().getTitle().toString());
		a.findViewById(R.id.getdirection).performClick(); // the device has no location
		waitFor(() -> content(a) instanceof MapDirections);
		// With no location, the directions screen leaves no progress dialog showing and keeps the
		// navigate button disabled.
		assertFalse(((MapDirections) content(a)).mPdialoge.isShowing());
		assertFalse(a.findViewById(R.id.okbtn).isEnabled());
	}

	@Test
	public void failedReviewFetchAfterAReviewedBusinessFindsNoReview() throws Exception {
		results("411001", "i"); // Patil Hospital, which the user reviewed, then Pune Pizza Corner
		clickFirstRow(SearchResult.class);
		waitFor(() -> text(R.id.addcomment).equals("Edit Review"));
		// Popping the profile reloads the result list, and afterTasks lets that reload finish
		// before the connection drops.
		a.getSupportFragmentManager().popBackStackImmediate();
		afterTasks(); // the results reload on their way back
		offline(true);
		((ListFragment) content(a)).getListView().performItemClick(null, 1, 1);
		waitFor(() -> text(R.id.username).equals("Pune Pizza Corner"));
		afterTasks();
		// After the failed fetch the label must read Add Review, not the Edit Review left over
		// from the first profile.
		assertEquals("Add Review", text(R.id.addcomment));
	}

	@Test
	public void reviewsListRatingAuthorDateAndPicture() throws Exception {
		search("400001", "spice");
		// This label opens the reviews screen for the profile's business.
		a.findViewById(R.id.commentlabel2).performClick();
		Reviews reviews = Robolectric.buildActivity(Reviews.class, next()).setup().get();
		// The header carries the business title, its 2 ratings and their 4.5 average.
		assertEquals("Spice Garden Restaurant 2 Ratings 4.5", ((TextView) reviews.findViewById(R.id.title)).getText() + " "
				+ ((TextView) reviews.findViewById(R.id.ratebusiness)).getText() + " " + ((TextView) reviews.findViewById(R.id.ratecounter)).getText());
		ListView list = (ListView) reviews.findViewById(R.id.list);
		waitFor(() -> list.getAdapter().getCount() == 2);
		// Row 1, the second review, is built straight from the adapter, because the list may not
		// have laid it out.
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("Arjun Rao|Good thali, a little crowded.|2013-08-05", ((TextView) row.findViewById(R.id.username)).getText() + "|"
				+ ((TextView) row.findViewById(R.id.comment)).getText() + "|" + ((TextView) row.findViewById(R.id.time)).getText());
		// The row's rating bar shows exactly that review's 4 stars.
		assertEquals(4f, ((RatingBar) row.findViewById(R.id.ratings)).getRating(), 0);
		waitFor(() -> loaded((ImageView) row.findViewById(R.id.imgprofile)));
	}

	@Test
	public void ownReviewOpensAsEditCancelRestoresAndSubmitRatesBusiness() throws Exception {
		search("411001", "hospital");
		RatingBar bar = BusinessProfileFragment.rating;
		// The user's earlier review rated this business 5, and the bar shows it once the fetch
		// ends.
		waitFor(() -> bar.getRating() == 5);
		AddRerview review = rate(bar);
		assertEquals("Edit review", review.getSupportActionBar().getTitle().toString());
		assertEquals("Caring staff and clean rooms.", ((TextView) review.findViewById(R.id.txtcomment)).getText().toString());
		review.findViewById(R.id.btncancel).performClick();
		// Cancel puts the bar back to 5 instead of keeping the lowered value.
		assertEquals(5f, bar.getRating(), 0);
		review = rate(bar);
		((RatingBar) review.findViewById(R.id.ratingBar2)).setRating(3);
		((EditText) review.findViewById(R.id.txtcomment)).setText("Slow billing.");
		// review is reassigned, so lambdas cannot capture it; r is an effectively final copy for
		// the waits.
		AddRerview r = review;
		offline(true);
		// While offline the post fails: the progress dialog closes, a toast reports it and the
		// screen stays open.
		review.findViewById(R.id.btnadd).performClick();
		waitFor(() -> !r.pDialog.isShowing());
		assertEquals("Review could not be posted", ShadowToast.getTextOfLatestToast());
		assertFalse(review.isFinishing());
		offline(false);
		review.findViewById(R.id.btnadd).performClick();
		waitFor(() -> r.isFinishing());
		JSONObject b = serverDb().getJSONArray("businesses").getJSONObject(2);
		// Server business index 2 is sid 3; with the single review of 3 its average reads 3.0 and
		// its count 1, so the edit replaced the earlier review instead of adding one.
		assertEquals("3.0 1", b.get("rates") + " " + b.get("totalratings"));
		assertTrue(serverDb().getJSONArray("reviews").toString().contains("\"message\":\"Slow billing.\""));
		// The device's stored rate and the profile's bar both follow the new 3.
		assertEquals(3f, new DatabaseHandler(a).getRate("3"), 0);
		assertEquals(3f, bar.getRating(), 0);
		serverDb().getJSONArray("businesses").remove(2); // gone from the server, so rating it fails
		AddRerview r2 = rate(bar);
		((RatingBar) r2.findViewById(R.id.ratingBar2)).setRating(1);
		r2.findViewById(R.id.btnadd).performClick();
		waitFor(() -> !r2.pDialog.isShowing());
		// A rating the server refuses leaves the review screen open and the device's rate at 3.
		assertFalse(r2.isFinishing());
		assertEquals(3f, new DatabaseHandler(a).getRate("3"), 0);
	}

	@Test
	public void directionsShowMarkersRouteAndNavigate_mapNavMovesMarker() throws Exception {
		// The device location becomes the start of the route and the saddr of the navigation link
		// below.
		locate(18.53, 73.85);
		search("411001", "hospital");
		a.findViewById(R.id.getdirection).performClick();
		GoogleMap map = map();
		// Marker 0 is the user, whose info window has no category line; marker 1 is the business,
		// with its category.
		assertEquals("Your Position|", info(map.getMarkers().get(0)));
		assertEquals("Patil Hospital|Hospitals", info(map.getMarkers().get(1)));
		// Waits for the single route line to be drawn and for the progress dialog to close.
		waitFor(() -> map.getPolylines().size() == 1 && !ShadowDialog.getLatestDialog().isShowing());
		a.findViewById(R.id.okbtn).performClick();
		// Navigate opens a maps link from the device location to the business coordinates.
		assertEquals("http://maps.google.com/maps?saddr=18.53,73.85&daddr=18.5204,73.8567", next().getDataString());
		a.getSupportFragmentManager().popBackStackImmediate();
		// Waits until the old map fragment is gone, so that map() below finds the new screen's map
		// and not this one.
		waitFor(() -> a.getSupportFragmentManager().findFragmentById(R.id.map) == null);
		a.switchContent(new MapNav(0));
		GoogleMap nav = map();
		waitFor(() -> nav.getPolylines().size() == 1);
		assertEquals("17.4034949,78.4562869", at(last(nav.getPolylines().get(0).getPoints())));
		// A click on the map leaves exactly one marker, placed at the clicked point.
		nav.performMapClick(new LatLng(17.39, 78.47));
		assertEquals(1, nav.getMarkers().size());
		assertEquals("17.39,78.47", at(nav.getMarkers().get(0).getPosition()));
		a.switchContent(new Fragment());
		// Another fragment replaces the route map and popping returns to it; the map object is
		// new, so back != nav, and it must draw the route again and still take clicks.
		a.getSupportFragmentManager().popBackStackImmediate();
		GoogleMap back = map();
		waitFor(() -> back != nav && back.getPolylines().size() == 1);
		back.performMapClick(new LatLng(17.39, 78.47));
		assertEquals("17.39,78.47", at(back.getMarkers().get(0).getPosition()));
		// the phone turns on the route screen: it is built again with its route
		ActivityController<FragmentChangeActivity> c = Robolectric.buildActivity(FragmentChangeActivity.class).setup();
		c.get().switchContent(new MapNav(0));
		a = c.recreate().get();
		// After recreate the new activity's map must show the route again.
		waitFor(() -> map().getPolylines().size() == 1);
	}

	@Test
	public void categorySplitsAtFirstBarOnly() throws Exception {
		// Business index 3 is the pizza result; a bar in its subcategory shows that only the
		// category field is split.
		serverDb().getJSONArray("businesses").getJSONObject(3).put("subcat", "Pizza|Pasta");
		results("411001", "pizza");
		ListView list = ((ListFragment) content(a)).getListView();
		assertEquals("Pizza|Pasta", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.category)).getText().toString());
		clickFirstRow(SearchResult.class);
		// The category keeps only the text before its first bar, while the subcategory is shown
		// whole, bar included.
		assertEquals("Restaurants", text(R.id.categories));
		assertEquals("Pizza|Pasta", text(R.id.subcategories));
	}

	@Test
	public void businessMarkerWithinTenMetresOfOriginIsYourPosition() throws Exception {
		locate(18.52048, 73.8567); // 8.9 m north of Patil Hospital
		start();
		new DatabaseHandler(a).addStoreItem("3");
		openRow(4);
		a.findViewById(R.id.getdirection).performClick();
		// The device is within ten metres of the business, so its marker is labelled as the user's
		// position.
		assertEquals("Your Position|", info(map().getMarkers().get(1)));
		a.getSupportFragmentManager().popBackStackImmediate();
		waitFor(() -> a.getSupportFragmentManager().findFragmentById(R.id.map) == null);
		locate(18.5205, 73.8567); // 11.1 m
		a.findViewById(R.id.getdirection).performClick();
		// At about eleven metres the business keeps its own name and category.
		assertEquals("Patil Hospital|Hospitals", info(map().getMarkers().get(1)));
	}

	private void start() throws Exception {
		logIn();
		// NOTIFY_MSG is static, so it is cleared to keep a message from an earlier test from
		// reaching the new app.
		GCMIntentService.NOTIFY_MSG = null;
		a = startApp();
	}

	/** Searches as the user would and opens the first result. */
	private void search(String pin, String keyword) throws Exception {
		results(pin, keyword);
		clickFirstRow(SearchResult.class);
	}

	private void results(String pin, String keyword) throws Exception {
		start();
		((EditText) a.findViewById(R.id.pincode)).setText(pin);
		((EditText) a.findViewById(R.id.searchtext)).setText(keyword);
		a.findViewById(R.id.btnsubmit).performClick();
		// Waits for at least one result, not an exact count.
		waitFor(() -> content(a) instanceof SearchResult && ((ListFragment) content(a)).getListAdapter().getCount() > 0);
	}

	/** Opens a row of the user menu (3 My, 4 Saved Business(es)), then its first business. */
	private void openRow(int menuRow) throws Exception {
		((ListFragment) menu(a)).getListView().performItemClick(null, menuRow, menuRow);
		clickFirstRow(MyListings.class);
	}

	private void clickFirstRow(Class<?> screen) throws Exception {
		// Waits until the given screen has rows, clicks position 0 with a null view, then waits
		// for the profile to replace it.
		waitFor(() -> screen.isInstance(content(a)) && ((ListFragment) content(a)).getListAdapter().getCount() > 0);
		((ListFragment) content(a)).getListView().performItemClick(null, 0, 0);
		waitFor(() -> content(a) instanceof BusinessProfileFragment);
	}

	private GoogleMap map() throws Exception {
		// The map fragment is added after the click that opens it, so this waits before reading
		// its map.
		waitFor(() -> a.getSupportFragmentManager().findFragmentById(R.id.map) != null);
		return ((SupportMapFragment) a.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
	}

	private static String info(Marker m) {
		m.showInfoWindow();
		TextView category = (TextView) m.getInfoWindowView().findViewById(R.id.category);
		// Opens the info window and joins name and category; a hidden category reads as empty,
		// which is how the user's own marker appears.
		return ((TextView) m.getInfoWindowView().findViewById(R.id.businessname)).getText() + "|" + (category.getVisibility() == View.VISIBLE ? category.getText() : "");
	}

	/** Moves the profile's rating bar one star down, as a user would, and opens the review screen it starts. */
	private AddRerview rate(RatingBar bar) {
		bar.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
		// The review screen is built from the intent the rating change started.
		return Robolectric.buildActivity(AddRerview.class, next()).setup().get();
	}

	/** Points the app at a closed port, as if the network were down, or back at the stand-in. */
	private void offline(boolean down) {
		// System properties are global, so the choice holds for every later request in the test
		// until it is switched back.
		System.setProperty("http.proxyPort", down ? "1" : String.valueOf(server.port()));
	}

	/** Waits for the background tasks started so far: execute() runs them one at a time, in order. */
	private static void afterTasks() throws Exception {
		AsyncTask<Void, Void, Void> last = new AsyncTask<Void, Void, Void>() {
			protected Void doInBackground(Void... v) {
				return null;
			}
		}.execute();
		// The empty task is queued behind every earlier one, so when it reports FINISHED all of
		// them have run.
		waitFor(() -> last.getStatus() == AsyncTask.Status.FINISHED);
	}

	private Intent next() {
		// Each call takes one recorded intent off the queue, so two calls return two different
		// starts.
		return shadowOf(a).getNextStartedActivity();
	}

	private String text(int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private ImageView img(int id) {
		return (ImageView) a.findViewById(id);
	}

	private static boolean loaded(ImageView v) {
		// Compares the drawable's resource id with the placeholder's.
		return shadowOf(v.getDrawable()).getCreatedFromResId() != R.drawable.no_img;
	}

	private static String at(LatLng p) {
		return p.latitude + "," + p.longitude;
	}

	private static <T> T last(java.util.List<T> list) {
		// Throws on an empty list, since index -1 does not exist.
		return list.get(list.size() - 1);
	}

	/** The stand-in server's memory. */
	private JSONObject serverDb() throws Exception {
		// Reflection returns the server's own object, not a copy, so puts and removes made by
		// tests change what the server answers.
		Field db = server.getClass().getDeclaredField("db");
		db.setAccessible(true);
		return (JSONObject) db.get(server);
	}
}
