/*
 * Covers logging in by missed call. The user enters a number and the app asks the server about it;
 * a missed call from the expected number then completes the login, straight into search for a
 * known number or into the profile page for a new one. submit resets the static call state in
 * IncomingCall and MainFragment so earlier tests leave nothing behind, and call drives the
 * telephony shadow through ringing, an optional off-hook and idle with a fresh receiver. Other
 * tests cover the PIN read from an SMS, the rules of the number field and the session kept in
 * shared preferences.
 */
package com.obletra.findplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.ListFragment;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.android.internal.telephony.GsmAlphabet;
import com.prajas.utilities.JSONParser;

import java.util.Arrays;
import java.util.Collections;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Connect by missed call, the PIN by SMS, register and edit the profile. */
public class ConnectTest extends ServerTestBase {

	@Test
	public void knownNumberLogsInByMissedCall() throws Exception {
		FragmentChangeActivity a = submit("919876543210");
		// A missed call from the number that was submitted logs the user in, and the menu grows to
		// its seven logged-in rows.
		call("919876543210", false);
		waitFor(() -> content(a) instanceof SearchFragment);
		assertEquals(7, ((ListFragment) menu(a)).getListAdapter().getCount());
		// The session holds name, number and sid 1, and the device's saved list is filled from the
		// server.
		assertEquals("Rahul Sharma 919876543210 1", session(a));
		assertEquals(Arrays.asList(3), new DatabaseHandler(a).getSavedListings());
	}

	@Test
	public void newNumberRegistersThenEditsProfile() throws Exception {
		FragmentChangeActivity a = submit("919000000001");
		assertEquals("You will Recieve One Time Password Shortly", ShadowToast.getTextOfLatestToast());
		call("919000000001", false);
		// Page 2 of the connect pager is the profile form a new number is sent to.
		assertEquals(2, Pagerview.vp.getCurrentItem());
		profile(a, "Asha", "Kale", "Fort, Mumbai");
		waitFor(() -> content(a) instanceof SearchFragment);
		assertTrue(menu(a) instanceof UserMenuFragment);
		// The server gives the new user sid 4, which the session keeps.
		assertEquals("Asha Kale 919000000001 4", session(a));
		// Read back from the server to show that registration reached it.
		assertEquals("Kale", user("919000000001").getString("LastName"));
		((ListFragment) menu(a)).getListView().performItemClick(null, 1, 1);
		waitFor(() -> content(a) instanceof ProfileFragment);
		a.findViewById(R.id.editlayout).performClick();
		waitFor(() -> content(a) instanceof UpdateProfileFragment);
		assertEquals("Kale", ((TextView) a.findViewById(R.id.et_lname)).getText().toString());
		// Submitting the same form from the profile screen updates the user instead of registering
		// again.
		profile(a, "Asha", "Joshi", "Pune");
		waitFor(() -> content(a) instanceof ProfileFragment);
		JSONObject u = user("919000000001");
		assertEquals("Joshi Pune", u.getString("LastName") + " " + u.getString("Location"));
		// The session takes the new last name, while number and sid stay the same.
		assertEquals("Asha Joshi 919000000001 4", session(a));
		assertEquals("Pune", ((TextView) a.findViewById(R.id.addresstext)).getText().toString());
	}

	@Test
	public void pinSmsFillsPinField() throws Exception {
		FragmentChangeActivity a = startApp();
		TextView pin = (TextView) a.findViewById(R.id.pinno);
		sms("Your balance is 1234");
		// A message without the verification wording leaves the PIN field empty.
		assertEquals("", pin.getText().toString());
		sms("Your pin for verification is 1234");
		assertEquals("1234", pin.getText().toString());
	}

	@Test
	public void numberFieldKeepsDiallingCodeAndRefusesEmptyOrShortNumbers() throws Exception {
		FragmentChangeActivity a = startApp();
		EditText no = (EditText) a.findViewById(R.id.mobno);
		no.setText("919");
		// With the cursor at the end, two deletes stop at 91, the dialling code, which cannot be
		// deleted.
		no.setSelection(3);
		for (int i = 0; i < 2; i++) {
			no.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
		}
		assertEquals("91", no.getText().toString());
		no.setText("");
		a.findViewById(R.id.btnsubmit).performClick();
		// An empty field is refused with a field error before any dialog opens.
		assertEquals("Please Enter Mobile No", no.getError().toString());
		assertEquals(null, ShadowDialog.getLatestDialog());
		// Ten digits in all are refused; the numbers accepted in these tests are 91 followed by
		// ten digits.
		no.setText("9198765432");
		a.findViewById(R.id.btnsubmit).performClick();
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Please Enter Valid 10 Digit Mobile Number !!!", shadowOf(d).getMessage().toString());
		// With no network country, a newly started app puts no code in the field, so delete leaves
		// it empty.
		shadowOf((TelephonyManager) a.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkCountryIso("");
		no = (EditText) startApp().findViewById(R.id.mobno);
		no.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
		assertEquals("", no.getText().toString());
	}

	@Test
	public void answeredCallIsNotALoginButALaterMissedCallIs() throws Exception {
		FragmentChangeActivity a = submit("919876543210");
		// An answered call from another number, twice, does not log in.
		call("919822222222", true);
		call("919822222222", true);
		// Pressing login with no PIN reports a wrong password and keeps the user on the connect
		// pager.
		MobilePinFragment.btnlogin.performClick();
		assertEquals("You Have Entered Wrong Password. Please Check !!!!", ShadowToast.getTextOfLatestToast());
		assertTrue(content(a) instanceof Pagerview);
		// A later missed call from the submitted number still logs in.
		call("919876543210", false);
		waitFor(() -> content(a) instanceof SearchFragment);
	}

	@Test
	public void noMissedCallIn30SecondsAsksForTheNumberAgain() throws Exception {
		MainFragment.counter = 30; // the timer has waited 30 s
		FragmentChangeActivity a = submit("919876543210");
		waitFor(() -> "Authentication Failed !! Please Re Enter Your Mobile Number".equals(ShadowToast.getTextOfLatestToast()));
		// The field is reset to the dialling code alone.
		assertEquals("91", ((TextView) a.findViewById(R.id.mobno)).getText().toString());
	}

	@Test
	public void sessionLoginState() {
		SessionManager s = new SessionManager(RuntimeEnvironment.getApplication());
		// A fresh session is not logged in.
		assertFalse(s.checkLogin());
		logIn();
		s.createLoginSession2("Rahul S", "Pune", "");
		assertTrue(s.checkLogin());
		// Number and sid come from logIn, and the name from createLoginSession2.
		assertEquals("Rahul S 919876543210 1", s.pref.getString(SessionManager.KEY_NAME, "") + " "
				+ s.pref.getString(SessionManager.KEY_NUMBER, "") + " " + s.pref.getString(SessionManager.KEY_SID, ""));
		s.logoutUser();
		// Logging out clears the logged-in state.
		assertFalse(s.checkLogin());
	}

	/** Opens the Connect pager and submits the number; returns when checkno.php and the missed-call request are done. */
	private static FragmentChangeActivity submit(String number) throws Exception {
		// These statics hold call state, so a call received in an earlier test would otherwise
		// still count.
		IncomingCall.telManager = null;
		IncomingCall.callReceived = false;
		MainFragment.callflag = false;
		FragmentChangeActivity a = startApp();
		((EditText) a.findViewById(R.id.mobno)).setText(number);
		a.findViewById(R.id.btnsubmit).performClick();
		// Waits for the request's progress dialog to close.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		return a;
	}

	/** The phone rings with the number (and says so by broadcast, to a new receiver as Android makes for each), is answered or not, and goes idle. */
	private static void call(String number, boolean answered) throws Exception {
		Context c = RuntimeEnvironment.getApplication();
		TelephonyManager tm = (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);
		// The ringing number is set before the receiver runs, so the receiver can read it.
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING, number);
		new IncomingCall().onReceive(c, new Intent("android.intent.action.PHONE_STATE"));
		// The states below are set only after the receiver has set telManager, so none of them
		// comes too early for it.
		waitFor(() -> IncomingCall.telManager != null);
		if (answered) {
			shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		}
		// Going idle ends the call, answered or not.
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE);
		waitFor(() -> true);
	}

	/** An SMS-DELIVER PDU from +919876543210 in GSM 7-bit, broadcast as the phone does. */
	private static void sms(String text) throws Exception {
		byte[] head = { 0, 4, 12, (byte) 0x91, 0x19, (byte) 0x89, 0x67, 0x45, 0x23, 0x01, 0, 0, 0x32, 0x40, 0x11, 0x21, 0x43, 0x65, 0 };
		// Packs the text into GSM 7-bit form and appends it after the fixed header bytes to make a
		// single PDU.
		byte[] ud = GsmAlphabet.stringToGsm7BitPacked(text);
		byte[] pdu = Arrays.copyOf(head, head.length + ud.length);
		System.arraycopy(ud, 0, pdu, head.length, ud.length);
		RuntimeEnvironment.getApplication().sendBroadcast(
				new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", new Object[] { pdu }));
		waitFor(() -> true);
	}

	private static void profile(FragmentChangeActivity a, String first, String last, String location) {
		((EditText) a.findViewById(R.id.et_fname)).setText(first);
		((EditText) a.findViewById(R.id.et_lname)).setText(last);
		((EditText) a.findViewById(R.id.et_location)).setText(location);
		a.findViewById(R.id.btn_submit).performClick();
	}

	private static String session(Context c) {
		// Reads the same preferences file that the session is written to; mode 0 is MODE_PRIVATE.
		SharedPreferences p = c.getSharedPreferences("FindWorker", 0);
		return p.getString(SessionManager.KEY_NAME, "") + " " + p.getString(SessionManager.KEY_NUMBER, "") + " "
				+ p.getString(SessionManager.KEY_SID, "");
	}

	/** The user the server now holds for the number. */
	private static JSONObject user(String number) throws Exception {
		// Queries the server by number with the app's own parser and returns the first user in its
		// reply.
		return new JSONParser().makeHttpRequest("http://api.example/webservice/fetchprofile.php", "GET",
				Collections.singletonList(new BasicNameValuePair("name", number))).getJSONArray("user").getJSONObject(0);
	}
}
