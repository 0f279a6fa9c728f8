/*
 * Drives the add-business and edit-business forms through the app's activity, and checks what each
 * page shows, which inputs each page refuses and where the back key leads. Each test begins with
 * start, which logs in, clears static fields that would otherwise carry state over from an earlier
 * test, launches the app and opens one menu row. Small helpers then type, pick spinner positions
 * and click by view id, and each click is followed by a waitFor before the next step. Results are
 * read back from the My Businesses list and the search result list, which the server fills.
 */
package com.obletra.findplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.support.v4.app.ListFragment;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Add and edit one's business, and the back key. */
public class BusinessFormTest extends ServerTestBase {

	/**
	 * The activity under test, replaced by every start call; each helper looks its views up here,
	 * so start must run before any of them.
	 */
	FragmentChangeActivity a;

	void type(int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	String text(int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	void click(int id) throws Exception {
		a.findViewById(id).performClick();
		// The condition is always true, so this waitFor only gives the work queued by the click a
		// chance to run before the next step reads the screen.
		waitFor(() -> true);
	}

	void spin(int id, int i) {
		((Spinner) a.findViewById(id)).setSelection(i);
	}

	void row(ListFragment f, int i) throws Exception {
		// Calls the fragment's handler directly with a null view and passes the position as the id
		// too, so the row counts as clicked even if the list has not laid it out.
		f.onListItemClick(f.getListView(), null, i, i);
		waitFor(() -> true);
	}

	ListFragment list(Class<?> c, int n) throws Exception {
		// The count must match exactly, so the wait ends only when the list has finished loading,
		// not on an earlier or partly filled one; a wrong n never satisfies it.
		waitFor(() -> c.isInstance(content(a)) && ((ListFragment) content(a)).getListAdapter().getCount() == n);
		return (ListFragment) content(a);
	}

	/**
	 * menuRow is a position in the logged-in menu: in these tests 1 opens the screen with the
	 * havebusiness button, 2 opens the add pager and 3 opens My Businesses.
	 */
	void start(int menuRow) throws Exception {
		logIn();
		// Both fields are static and survive between tests in the same run, so they are reset
		// before the app starts.
		GCMIntentService.NOTIFY_MSG = null;
		AddBusinessPager.BACK_FLAG2 = false;
		a = startApp();
		row((ListFragment) menu(a), menuRow);
	}

	/**
	 * Spinner positions 1 and 2 are Restaurants and 10 AM - 8 PM, as the first test asserts;
	 * position 0 is refused, as the empty-fields test shows.
	 */
	void page1(String title) throws Exception {
		type(R.id.et_title, title);
		type(R.id.et_ownername, "Rahul Sharma");
		spin(R.id.sp_category, 1);
		spin(R.id.sp_workinghours, 2);
		click(R.id.btn_next);
	}

	void search(String keyword) throws Exception {
		// Menu row 0 opens the search screen, and every search uses the same pincode.
		row((ListFragment) menu(a), 0);
		type(R.id.pincode, "400001");
		type(R.id.searchtext, keyword);
		click(R.id.btnsubmit);
	}

	AlertDialog alert() throws Exception {
		// ProgressDialog is a subclass of AlertDialog, so the second check skips a progress dialog
		// that is still current and waits for a real alert box.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() instanceof AlertDialog
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void addBusinessReachesMyBusinessesAndSearch() throws Exception {
		// The device location is set before start, and its latitude 19.07 reappears below as the
		// new business's latitude in the search result.
		locate(19.07, 72.88);
		start(2);
		assertTrue(content(a) instanceof AddBusinessPager);
		assertEquals("Restaurants", ((Spinner) a.findViewById(R.id.sp_category)).getItemAtPosition(1));
		assertEquals("10 AM - 8 PM", ((Spinner) a.findViewById(R.id.sp_workinghours)).getItemAtPosition(2));
		page1("Mehta Dairy");
		// Item 1 means the pager moved to its second page, which it does only when page one passes
		// its checks.
		assertEquals(1, AddBusinessPager.vp.getCurrentItem());
		type(R.id.et_address, "5 Hill Road");
		type(R.id.et_city, "Mumbai");
		type(R.id.et_zipcode, "400001");
		type(R.id.et_mobile, "919800000000");
		click(R.id.btn_save);
		// The user already owns two businesses, as the edit test shows, so the new one makes three
		// and lands last, at index 2.
		list(MyListings.class, 3);
		assertEquals("Mehta Dairy", MyListings.businesslist.get(2).tag);
		search("Mehta Dairy");
		list(SearchResult.class, 1);
		SearchResult.SampleItem b = SearchResult.businesslist.get(0);
		// Only the category text before the first bar is compared. working holds the chosen
		// spinner position 2, not its caption, and the owner sid must begin with the logged-in sid
		// 1 and a bar.
		assertEquals("Mehta Dairy|Restaurants|2|919800000000|19.07", b.tag + "|" + b.category.split("\\|")[0] + "|" + b.working + "|" + b.Mobile + "|" + b.latitude);
		assertTrue(b.user_sid.startsWith("1|"));
	}

	@Test
	public void editOwnBusinessFromMyBusinesses() throws Exception {
		// title1 is static, so it is cleared to keep a title from an earlier test out of the edit
		// form.
		UpdateBusinessPager.title1 = null;
		start(3);
		row(list(MyListings.class, 2), 1);
		click(R.id.editbtn);
		// The edit form is filled in after the click returns, so the test waits until even the
		// city field exists before it reads any field.
		waitFor(() -> a.findViewById(R.id.et_city) != null);
		assertEquals("Sharma Electricals", text(R.id.et_title));
		assertEquals("Electricians", ((Spinner) a.findViewById(R.id.sp_category)).getSelectedItem());
		assertEquals("9 AM - 6 PM", ((Spinner) a.findViewById(R.id.sp_workinghours)).getSelectedItem());
		type(R.id.et_title, "Sharma Electric Works");
		click(R.id.btn_next);
		assertEquals("Mumbai", text(R.id.et_city));
		type(R.id.et_city, "Thane");
		click(R.id.btn_save);
		waitFor(() -> content(a) instanceof MyListings && MyListings.businesslist.size() == 2
				&& MyListings.businesslist.get(1).city.equals("Thane"));
		assertEquals("Sharma Electric Works", MyListings.businesslist.get(1).tag);
		// Working hours are kept as the spinner position, as in the add test, so 1 is the
		// unchanged 9 AM - 6 PM; only the title and the city were edited.
		assertEquals("1", MyListings.businesslist.get(1).working);
	}

	@Test
	public void backGoesToPageOneThenPopsThenAsksToExit() throws Exception {
		start(2);
		page1("X");
		// On page two, back returns the pager to page one instead of leaving the screen.
		a.onBackPressed();
		assertEquals(0, AddBusinessPager.vp.getCurrentItem());
		search("Sharma");
		row(list(SearchResult.class, 1), 0);
		// Back from a profile opened from search returns to the result list, which must come back
		// with its one row.
		a.onBackPressed();
		list(SearchResult.class, 1);
		a.onBackPressed();
		waitFor(() -> content(a) instanceof SearchFragment);
		// Once only the search screen is left, back asks before exiting instead of finishing at
		// once.
		a.onBackPressed();
		AlertDialog d = alert();
		assertEquals("Are You Sure You Want to Exit the Application ?", shadowOf(d).getMessage().toString());
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> a.isFinishing());
	}

	@Test
	public void emptyFieldsPlaceholdersAndServerDownAreRefused() throws Exception {
		start(2);
		// Only the owner name is filled. The steps that follow show the order of the checks, title
		// then category then working hours, and each one stops the move to page two.
		type(R.id.et_ownername, "Y");
		click(R.id.btn_next);
		assertEquals("Please Enter Business Title", ((EditText) a.findViewById(R.id.et_title)).getError().toString());
		type(R.id.et_title, "X");
		click(R.id.btn_next);
		assertEquals("Please Select Category", ShadowToast.getTextOfLatestToast());
		spin(R.id.sp_category, 1);
		click(R.id.btn_next);
		assertEquals("Please Select Working Hours", ShadowToast.getTextOfLatestToast());
		assertEquals(0, AddBusinessPager.vp.getCurrentItem());
		spin(R.id.sp_workinghours, 1);
		click(R.id.btn_next);
		type(R.id.et_address, "A");
		type(R.id.et_city, "C");
		type(R.id.et_mobile, "9");
		// The zip code is the only empty field, so the zip error is what save reports, even though
		// the mobile number is a single digit.
		click(R.id.btn_save);
		assertEquals("Please Enter Zip Code", ((EditText) a.findViewById(R.id.et_zipcode)).getError().toString());
		type(R.id.et_zipcode, "400001");
		// With the server stopped, save cannot connect; the user must see a connection alert and
		// stay on the add pager.
		server.stop();
		click(R.id.btn_save);
		assertEquals("Please Check your Internet Connection !!!", shadowOf(alert()).getMessage().toString());
		assertTrue(content(a) instanceof AddBusinessPager);
	}

	@Test
	public void pagesTakeTheirModeFromThePagerShown() throws Exception {
		start(1);
		click(R.id.havebusiness);
		assertTrue(content(a) instanceof AddBusinessPager);
		// CURR_SID is static and is set to the logged-in sid 1 before the profile opens; the test
		// then expects the profile's edit button to open an edit form filled with this business.
		BusinessProfileFragment.CURR_SID = "1";
		search("Electric");
		row(list(SearchResult.class, 1), 0);
		click(R.id.editbtn);
		waitFor(() -> a.findViewById(R.id.et_title) != null);
		assertEquals("Sharma Electricals", text(R.id.et_title));
		row((ListFragment) menu(a), 2);
		// Opening add from the menu after the edit form must show an empty title, so values from
		// the edit pager do not reach the add pager.
		assertEquals("", text(R.id.et_title));
	}

	@Test
	public void backPopsMyBusinessProfileLeavingNoFlagForAddPagerAndNoStays() throws Exception {
		start(3);
		row(list(MyListings.class, 2), 0);
		// Back from a business opened from My Businesses returns to the same two-row list.
		a.onBackPressed();
		row(list(MyListings.class, 2), 0);
		row((ListFragment) menu(a), 2);
		page1("X");
		a.onBackPressed();
		assertEquals(0, AddBusinessPager.vp.getCurrentItem());
		// Once page one is showing, a second back leaves the add pager in place: the earlier
		// profile visit set nothing that makes it pop.
		a.onBackPressed();
		waitFor(() -> true);
		assertTrue(content(a) instanceof AddBusinessPager);
		row((ListFragment) menu(a), 0);
		a.onBackPressed();
		// The negative button closes the exit question and the activity keeps running.
		alert().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		waitFor(() -> true);
		assertFalse(a.isFinishing());
	}
}
