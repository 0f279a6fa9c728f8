/*
 * Receives push messages from the GCM client library, stores each incoming chat message in the
 * local database, refreshes any open conversation and message-list screens on the UI thread, and
 * posts a status-bar notification. The registration callbacks pass the registration id and
 * FragmentChangeActivity.SID to ServerUtilities. The other callbacks log and show a status text
 * through CommonUtilities.displayMessage. onMessage writes to the database before calling
 * updatemessage, which re-reads every message, so the rebuilt list includes the rows just
 * inserted. Shared state lives in static fields of FragmentChangeActivity, ConversationFragment
 * and MessageFragment, and each is null-checked because its screen may not exist.
 */
package com.obletra.findplus;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class GCMIntentService extends GCMBaseIntentService {
	/**
	 * Set to "1" whenever a notification is posted and never reset in this class.
	 */
	public static String NOTIFY_MSG;
	private static final String TAG = "GCMIntentService";
	protected FragmentChangeActivity activity;
	  DatabaseHandler db;
	  /**
	   * Hold the extras of the latest push between the parse step and the storage step of
	   * onMessage.
	   */
	  String message,from_sid,to_sid,initialmsg,time_stamp;
	  Context context;
	public GCMIntentService() {
		// The sender id passed to the base class tells the library which sender's messages this
		// service accepts.
		super(CommonUtilities.SENDER_ID);
	}

	@Override
	protected void onRegistered(Context context, String registrationId) {
		Log.i(TAG, "Device registered: regId = " + registrationId);
		CommonUtilities.displayMessage(context, "Your device registred with GCM");
		Log.d("NAME", FragmentChangeActivity.SID);
		// Ties the new registration id to the current SID on the server, so pushes addressed to
		// that SID reach this device.
		ServerUtilities.register(context, "Android",FragmentChangeActivity. SID, registrationId);
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		Log.i(TAG, "Device unregistered");
		CommonUtilities.displayMessage(context, getString(R.string.gcm_unregistered));
		ServerUtilities.unregister(context, registrationId);
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
	
		Log.i(TAG, "Received message");
		// Reset first, so a push without a "message" extra skips storage, UI refresh and
		// notification entirely.
		message=null;
		if(intent.getExtras().getString("message")!=null){
		// Single quotes are removed before storing, e.g. "don't" is stored and shown as "dont".
		message = intent.getExtras().getString("message").replaceAll("'", "");
		from_sid=intent.getExtras().getString("from_sid");
		to_sid=intent.getExtras().getString("to_sid");
		initialmsg=intent.getExtras().getString("initial_msg");
		time_stamp=intent.getExtras().getString("time_stamp");
		}
		db = new DatabaseHandler(context); 
		db.getWritableDatabase();
			if(message!=null)
		    {
		    	Log.d("messege is",String.valueOf(initialmsg));
		      CommonUtilities.displayMessage(context, message);
		      Date dt = new Date();
		       // For a first message between this pair, the conversation row is created and
		       // initial_msg is stored before the message itself. Both rows get the same timestamp
		       // and reach the UI in that order.
		       if(!db.checkmsg(from_sid, to_sid)){
		    	   db.addconvo(from_sid, to_sid);
		    	   db.addmessage(from_sid, to_sid, initialmsg,true,String.valueOf(dt.getTime()));
		    	   updatemessage(context, initialmsg, from_sid);
		    	  	db.addmessage(from_sid, to_sid, message,true,String.valueOf(dt.getTime()));
		    	  	updatemessage(context, message, from_sid);
		       }
		      else{
		    	  // For an existing conversation, only the new message is stored and shown.
		    	  db.addmessage(from_sid, to_sid, message,true,String.valueOf(dt.getTime()));
		    	  updatemessage(context, message, from_sid);
		    	  
		      }
		      // Only pushes that carried a message reach this point, so other pushes raise no
		      // notification.
		      generateNotification(context, message);
		    }
			db.close();
		
	}
	
	
	 
		/**
		 * Does nothing while FragmentChangeActivity.CONTEXT is null. The text is appended to the
		 * open conversation only when ConversationFragment.MSG_SID equals from_sid. The message
		 * list is rebuilt from the database on every call.
		 */
		public   void updatemessage(Context context,final String text,final String from_sid) {
			activity=FragmentChangeActivity.CONTEXT;
			    	   if(activity !=null)
					    activity.runOnUiThread(new Runnable() {
					      public void run() {
					          DateFormat dateformatter = new SimpleDateFormat(
								"dd-MM-yyyy");
						      DateFormat formatter = new SimpleDateFormat("HH:mm");
						      Date dt = new Date();
							  final Calendar calendar = Calendar.getInstance();
						      calendar.setTimeInMillis(dt.getTime());
						      // Row labels read time then date, e.g. "14:05  03-07-2015".
						      final String timeText=formatter.format(calendar.getTime());
					          if(ConversationFragment.adapter!=null){
					        	  if(ConversationFragment.MSG_SID!=null){
					        		  if(ConversationFragment.MSG_SID.equals(from_sid)){
					        		  
					        	
					          ConversationFragment.adapter.add(new OneComment(true, text, timeText+"  "+dateformatter.format(calendar.getTime())));
					          // Selecting the last position scrolls so the newly added row is
					          // visible.
					          ConversationFragment.lv.setSelection(ConversationFragment.lv.getCount());
					        	  }}
					          }
					          if(MessageFragment.adapter1!=null)
					          {
					        	  // The list is cleared and refilled from the database rather than
					        	  // patched, so its order and content match the stored rows.
					        	  MessageFragment.adapter1.clear();
					        	  final DatabaseHandler	db = new DatabaseHandler(activity);
					              db.getWritableDatabase();
					              String name="";
					              List<Names> list = FragmentChangeActivity.names;
					          
					      			 List<Messages> msglist = db.getmessage();
					      			// MessageFragment.msglist gets its own list from a second
					      			// query, separate from the one iterated below.
					      			MessageFragment.msglist=db.getmessage();
					      			db.close();
					   	
					           // populate items to the adapter, each row with its own sender and time as MessageFragment shows it
					           for (Messages messages : msglist) {
					        	   // Direction "true" marks an incoming message. Its name starts
					        	   // empty and is replaced by the matching entry in
					        	   // FragmentChangeActivity.names. Outgoing rows are labelled
					        	   // "You".
					        	   name=messages.getDirection().equals("true")?"":"You";
					        	   for (Names n : list) {
					        		   if (messages.getDirection().equals("true") && messages.getFrom_sid().equals(n.getSid())) {
					        			   name=n.getName();
					        			   break;
					        		   }}
					        	   // Timestamps are millisecond strings, as written by onMessage;
					        	   // the one calendar is reused for every row.
					        	   calendar.setTimeInMillis(Long.parseLong(messages.getTime_stamp()));
					   	                MessageFragment.adapter1.add(new MessageFragment.SampleItem(messages.getMessage(),name+" "+formatter.format(calendar.getTime())+"  "+dateformatter.format(calendar.getTime())));
					   	            
					           }}
					      }
					    });
			}
	

	@Override
	protected void onDeletedMessages(Context context, int total) {
		Log.i(TAG, "Received deleted messages notification");
		// The number of messages the server dropped is inserted into the resource string.
		String message = getString(R.string.gcm_deleted, total);
		CommonUtilities.displayMessage(context, message);
		// notifies user
		generateNotification(context, message);
	}

	@Override
	public void onError(Context context, String errorId) {
		Log.i(TAG, "Received error: " + errorId);
		CommonUtilities.displayMessage(context, getString(R.string.gcm_error, errorId));
	}

	@Override
	protected boolean onRecoverableError(Context context, String errorId) {
		Log.i(TAG, "Received recoverable error: " + errorId);
		CommonUtilities.displayMessage(context, getString(R.string.gcm_recoverable_error, errorId));
		// Returning the base class result leaves the retry decision to the library.
		return super.onRecoverableError(context, errorId);
	}

	
	/**
	 * Tapping the notification opens FragmentChangeActivity. The fixed id 0 means each new
	 * notification replaces the previous one.
	 */
	private static void generateNotification(Context context, String message) {
		int icon = R.drawable.notification_icon;
		long when = System.currentTimeMillis();
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		String title = context.getString(R.string.app_name);
		Intent notificationIntent = new Intent(context, FragmentChangeActivity.class);
		// set intent so it does not start a new activity
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
				Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent intent =
			PendingIntent.getActivity(context, 0, notificationIntent, 0);
		NOTIFY_MSG="1";
		Notification notification = new Notification.Builder(context).setSmallIcon(icon).setTicker(message).setWhen(when).setContentTitle(title).setContentText(message).setContentIntent(intent).build();
		  // Auto-cancel removes the notification once tapped; the default sound plays on arrival.
		  notification.flags |= Notification.FLAG_AUTO_CANCEL;
		  notification.defaults |= Notification.DEFAULT_SOUND;
		notificationManager.notify(0, notification);
	}

}
