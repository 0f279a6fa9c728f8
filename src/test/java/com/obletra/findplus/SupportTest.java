/*
 * Opens Support from the logged-in menu and rotates the activity. Then it checks the form: empty
 * fields each get an error, and filling the subject clears only its own error. With both fields
 * filled, an ACTION_CHOOSER intent wrapping ACTION_SEND is started, its subject prefixed with the
 * session's phone number.
 */
package com.obletra.findplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.ListFragment;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The Support form validates both fields and opens an email chooser. */
public class SupportTest extends ServerTestBase {

	@Test
	public void supportValidatesThenOpensEmailChooser() throws Exception {
		logIn();
		GCMIntentService.NOTIFY_MSG = null;
		ActivityController<FragmentChangeActivity> c = Robolectric.buildActivity(FragmentChangeActivity.class).setup();
		((ListFragment) menu(c.get())).getListView().performItemClick(null, 6, 6);
		waitFor(() -> content(c.get()) instanceof Support);
		// the phone turns: the retained form builds its fields again
		FragmentChangeActivity a = c.recreate().get();
		// The recreated activity restores its fragment asynchronously, so the test waits for it
		// before reading fields.
		waitFor(() -> content(a) instanceof Support);
		// The phone number from the session is shown with a leading +.
		assertEquals("+919876543210", ((TextView) a.findViewById(R.id.username)).getText().toString());
		EditText subject = (EditText) a.findViewById(R.id.subject), message = (EditText) a.findViewById(R.id.message);
		a.findViewById(R.id.btnsave).performClick();
		assertEquals("Please Enter Subject", subject.getError().toString());
		assertEquals("Please Enter Message", message.getError().toString());
		subject.setText("Login");
		a.findViewById(R.id.btnsave).performClick();
		assertNull(subject.getError());
		assertEquals("Please Enter Message", message.getError().toString());
		// While the message is still empty, no activity is started.
		assertNull(shadowOf(a).getNextStartedActivity());
		message.setText("Cannot log in");
		a.findViewById(R.id.btnsave).performClick();
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser carries the real send intent in EXTRA_INTENT.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		// The subject is the shown number, " - ", then the typed subject.
		assertEquals("+919876543210 - Login", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Cannot log in", send.getStringExtra(Intent.EXTRA_TEXT));
	}
}
