/*
 * Covers the messaging path. Conversations and messages are stored through DatabaseHandler and
 * shown by MessageFragment and ConversationFragment. Sends are posted to StubServer, and
 * GCMIntentService handles registration, unregistration, errors and incoming pushes. setUp signs
 * in and resets the static NOTIFY_MSG and FragmentChangeActivity.names, which outlive a single
 * test. It also builds one service instance, whose onHandleIntent the tests call directly on the
 * test thread. stored reads the server's JSON tables to check what reached it, and shown collects
 * the display broadcasts.
 */
package com.obletra.findplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.ListFragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;
import com.obletra.findplus.server.StubServer;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Messages and push, and the DatabaseHandler rules they rest on. */
public class MessagingTest extends ServerTestBase {

	Application app;
	DatabaseHandler db;
	GCMIntentService gcm;

	@Before
	public void setUp() {
		logIn();
		// NOTIFY_MSG is static; if it is left set, the app starts on Messages instead of Search,
		// as StartTest shows.
		GCMIntentService.NOTIFY_MSG = null;
		// names is static and is filled when the app starts. Clearing it keeps the size counts in
		// the waits exact.
		FragmentChangeActivity.names.clear();
		app = RuntimeEnvironment.getApplication();
		db = new DatabaseHandler(app);
		gcm = Robolectric.buildService(GCMIntentService.class).create().get();
	}

	@Test
	public void messagesListsConversationsOpensThreadAndSends() throws Exception {
		db.addconvo("2", "1");
		db.addmessage("2", "1", "Is it open?", true, "1000");
		db.addconvo("3", "1");
		db.addmessage("3", "1", "Hi", false, "2000");
		FragmentChangeActivity a = startApp();
		// The list rows show partner names, so the test waits for them to load: two entries per
		// stored pair here.
		waitFor(() -> FragmentChangeActivity.names.size() == 4);
		MessageFragment list = messages(a);
		SimpleDateFormat f = new SimpleDateFormat("HH:mm  dd-MM-yyyy");
		// A row is labelled with the partner's name, or "You" when its last message has direction
		// false, followed by the time formatted as HH:mm  dd-MM-yyyy.
		assertEquals("Priya Patil " + f.format(new Date(1000)), MessageFragment.adapter1.getItem(0).fname);
		assertEquals("You " + f.format(new Date(2000)), MessageFragment.adapter1.getItem(1).fname);
		list.getListView().performItemClick(null, 0, 0);
		waitFor(() -> content(a) instanceof ConversationFragment);
		ConversationFragment c = (ConversationFragment) content(a);
		EditText text = (EditText) a.findViewById(R.id.editText1);
		text.setText("Yes, till 9");
		// There are two ways to send: the send button, and the Enter key on the text field.
		c.btnsend.performClick();
		text.setText("Come by");
		text.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		// Here the second argument 1 selects the conversation added first, with sid 2. Its one
		// stored message plus both sends make 3.
		waitFor(() -> db.getmessagesfromsid("1", 1).size() == 3);
		// An empty text is not sent, so the server still holds only the 2 earlier messages.
		text.setText("");
		c.btnsend.performClick();
		waitFor(() -> true);
		JSONArray sent = stored("messages");
		assertEquals(2, sent.length());
		// Copying only these five keys leaves out any other fields the server stored with the
		// message.
		assertEquals("{\"to_sid\":\"2\",\"from_sid\":\"1\",\"message\":\"Yes, till 9\",\"fname\":\"Rahul Sharma\",\"contactno\":\"+919876543210\"}",
				new JSONObject(sent.getJSONObject(0), new String[] { "to_sid", "from_sid", "message", "fname", "contactno" }).toString());
		Messages last = db.getmessagesfromsid("1", 1).get(2);
		assertEquals("Come by", last.getMessage());
		// Sent messages are stored with direction false, which matches the "You" label in the
		// list.
		assertEquals("false", last.getDirection());
		assertEquals(3, ConversationFragment.adapter.getCount());
		// Incoming messages fill wrapper and comment; the user's own messages fill wrapper2 and
		// comment2.
		assertEquals("Is it open?", bubble(0, R.id.wrapper, R.id.comment));
		assertEquals("Come by", bubble(2, R.id.wrapper2, R.id.comment2));
		// With the server stopped, a send shows a toast and stores nothing, so the thread stays at
		// 3.
		server.stop();
		text.setText("Lost");
		c.btnsend.performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("Message Not Sent. Please Check your Internet Connection !!!", ShadowToast.getTextOfLatestToast());
		assertEquals(3, db.getmessagesfromsid("1", 1).size());
	}

	@Test
	public void pushRegistersThenStoresShowsAndNotifiesAMessage() throws Exception {
		FragmentChangeActivity a = startApp();
		// startApp started the GCM registration service intent. Handling it here posts regId, with
		// the session sid as email, to StubServer.
		gcm.onHandleIntent(shadowOf(app).getNextStartedService());
		JSONObject reg = stored("gcm").getJSONObject(0);
		assertEquals(GCMRegistrar.getRegistrationId(app), reg.getString("regId"));
		assertEquals("1", reg.getString("email"));
		messages(a);
		// The package category lets the app's receiver take the broadcast. The receiver starts the
		// service, and that started intent is handled by hand below.
		app.sendBroadcast(push("2", "Is it open?", "Reply please").addCategory("com.obletra.findplus"));
		waitFor(() -> true);
		gcm.onHandleIntent(shadowOf(app).getNextStartedService());
		List<Messages> thread = db.getmessagesfromsid("1", 1);
		// For a new conversation, the push's initial_msg is stored before its message, and both
		// are incoming (direction true).
		assertEquals("[Is it open?, Reply please]", Arrays.asList(thread.get(0).getMessage(), thread.get(1).getMessage()).toString());
		assertEquals("true", thread.get(1).getDirection());
		// The open MessageFragment list is updated with the new conversation.
		assertEquals(1, MessageFragment.adapter1.getCount());
		Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
		assertEquals("Reply please", shadowOf(n).getContentText());
		// Replaying the notification's saved content intent into a new activity opens Messages.
		FragmentChangeActivity b = Robolectric.buildActivity(FragmentChangeActivity.class, shadowOf(n.contentIntent).getSavedIntent()).setup().get();
		assertTrue(content(b) instanceof MessageFragment);
		db.addconvo("3", "1");
		db.addmessage("3", "1", "Hi", false, "2000");
		// A further push refreshes the open list. That list is now led by the row for the
		// conversation added by hand.
		gcm.onHandleIntent(push("2", "x", "More"));
		assertEquals("You " + new SimpleDateFormat("HH:mm  dd-MM-yyyy").format(new Date(2000)), MessageFragment.adapter1.getItem(0).fname);
	}

	@Test
	public void pushToKnownConversationAddsOneBubbleOnlyToItsOpenThread() throws Exception {
		db.addconvo("2", "1");
		db.addmessage("2", "1", "Is it open?", true, "1000");
		FragmentChangeActivity a = startApp();
		messages(a).getListView().performItemClick(null, 0, 0);
		waitFor(() -> content(a) instanceof ConversationFragment);
		// Conversation 2 already exists, so this push's initial_msg is ignored and only its
		// message is stored.
		gcm.onHandleIntent(push("2", "ignored", "Reply please"));
		// A push from sid 3 creates a second conversation. db.getmessage counts it, but the open
		// thread for sid 2 gains only the one earlier bubble.
		gcm.onHandleIntent(push("3", "Hello", "Anyone?"));
		assertEquals(2, db.getmessagesfromsid("1", 1).size());
		assertEquals(2, db.getmessage().size());
		assertEquals(2, ConversationFragment.adapter.getCount());
		assertEquals("Reply please", bubble(1, R.id.wrapper, R.id.comment));
	}

	@Test
	public void registrationFailedWhileServerDownIsRetriedWithUserSid() throws Exception {
		// With the server down at start, registration fails and the device is not marked as
		// registered on the server.
		server.stop();
		Robolectric.buildActivity(FragmentChangeActivity.class).setup();
		gcm.onHandleIntent(shadowOf(app).getNextStartedService());
		assertTrue(shown().contains("Could not register with the server"));
		assertFalse(GCMRegistrar.isRegisteredOnServer(app));
		// The new server gets a new port, so the proxy port must be pointed at it or requests
		// would still go to the stopped one.
		server = StubServer.start(0);
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		// The next start retries the registration, again sending the session sid as email.
		startApp();
		waitFor(() -> GCMRegistrar.isRegisteredOnServer(app));
		assertEquals("1", stored("gcm").getJSONObject(0).getString("email"));
	}

	@Test
	public void unregistrationAndErrorsAreBroadcast() throws Exception {
		startApp();
		gcm.onHandleIntent(shadowOf(app).getNextStartedService());
		// Unregistering starts the service again. Handling that intent removes the device's entry
		// from the server's gcm table.
		GCMRegistrar.unregister(app);
		gcm.onHandleIntent(shadowOf(app).getNextStartedService());
		assertEquals(0, stored("gcm").length());
		// A registration intent carrying an error extra reports that error in a display broadcast.
		gcm.onHandleIntent(new Intent(GCMIntentService.ACTION_REGISTRATION).putExtra("error", "ACCOUNT_MISSING"));
		List<String> s = shown();
		assertEquals(Arrays.asList("Device unregistered from the push server", "From Server: you are unregistered",
				"Could not register device for push messages (error: ACCOUNT_MISSING)"), s.subList(s.size() - 3, s.size()));
	}

	@Test
	public void storedMessagesKeepConversationDirectionAndTimeOrder() {
		db.addconvo("2", "1");
		db.addconvo("3", "1");
		// checkmsg is false while the pair has no message stored.
		assertFalse(db.checkmsg("1", "2"));
		db.addmessage("3", "1", "c", true, "500");
		db.addmessage("2", "1", "b", false, "1000");
		// Added last but timed 900, so it sorts before the 1000 message in the thread.
		db.addmessage("2", "1", "a", true, "900");
		List<Messages> t = db.getmessagesfromsid("1", 1);
		assertEquals(2, t.size());
		assertEquals("a true", t.get(0).getMessage() + " " + t.get(0).getDirection());
		assertEquals("b false", t.get(1).getMessage() + " " + t.get(1).getDirection());
		// getmessage gives one row per conversation, here with the later-added conversation (id 2)
		// first.
		List<Messages> convos = db.getmessage();
		assertEquals(2, convos.size());
		assertEquals("3", convos.get(0).getFrom_sid());
		assertEquals(2, convos.get(0).getId());
		assertEquals(Arrays.asList("2", "1", "3", "1"), db.getsids());
	}

	private Intent push(String from, String initial, String message) {
		// to_sid is always "1", the sid that logIn stores in the session.
		return new Intent(GCMIntentService.ACTION_RECEIVE).putExtra("from_sid", from).putExtra("to_sid", "1")
				.putExtra("initial_msg", initial).putExtra("message", message);
	}

	private MessageFragment messages(FragmentChangeActivity a) throws Exception {
		((ListFragment) menu(a)).getListView().performItemClick(null, 5, 5);
		waitFor(() -> content(a) instanceof MessageFragment);
		return (MessageFragment) content(a);
	}

	private String bubble(int i, int wrapper, int comment) {
		// Renders row i and checks that the given wrapper is visible, which shows the side the
		// bubble is drawn on.
		View row = ConversationFragment.adapter.getView(i, null, ConversationFragment.lv);
		assertEquals(View.VISIBLE, row.findViewById(wrapper).getVisibility());
		return ((TextView) row.findViewById(comment)).getText().toString();
	}

	private List<String> shown() {
		List<String> l = new ArrayList<String>();
		// Only DISPLAY_MESSAGE_ACTION broadcasts are kept, in the order they were sent.
		for (Intent i : shadowOf(app).getBroadcastIntents())
			if (CommonUtilities.DISPLAY_MESSAGE_ACTION.equals(i.getAction())) l.add(i.getStringExtra(CommonUtilities.EXTRA_MESSAGE));
		return l;
	}

	private JSONArray stored(String name) throws Exception {
		// StubServer keeps its tables in a private db field, so reflection is used to read it.
		Field f = StubServer.class.getDeclaredField("db");
		f.setAccessible(true);
		return ((JSONObject) f.get(server)).getJSONArray(name);
	}
}
