/*
 * Watches incoming SMS broadcasts. When the first message body starts with the verification
 * prefix, it writes the rest of the text into MainFragment's static PIN field. Any error is caught
 * and printed, such as a body shorter than the prefix or a PIN field that is not set.
 */
package com.obletra.findplus;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.util.Log;

public class SMSBroadcastReceiver extends BroadcastReceiver 
{  	
            private static final String TAG = "SMSBroadcastReceiver";
            /**
             * Action of the system SMS-received broadcast; intents with any other action are
             * ignored.
             */
            private static final String SMS_RECEIVED = "android.provider.Telephony.SMS_RECEIVED";
            public String defaultmsg = "Your pin for verification is ";
          
            @Override
            public void onReceive(Context context, Intent intent)
            {
                    Log.i(TAG, "Intent recieved: " + intent.getAction());
                    try {
	                    if (SMS_RECEIVED.equals(intent.getAction())) 
	                    {
		                    Bundle bundle = intent.getExtras();
		                    if (bundle != null) 
		                    {
		                            // The "pdus" extra holds one raw byte array per message part,
		                            // and each part is decoded with createFromPdu.
		                            Object[] pdus = (Object[]) bundle.get("pdus");
		                            final SmsMessage[] messages = new SmsMessage[pdus.length];
		                            for (int i = 0; i < pdus.length; i++)
		                            {
		                                    messages[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
		                            }
		                            if (messages.length > -1) 
		                            {
		                            	
		                                    // Only the first part is read, so the PIN text must
		                                    // sit in the first part of a multi-part message.
		                                    String message = messages[0].getMessageBody();
		                            	
                                    	// For "Your pin for verification is 4821" the prefix
                                    	// matches and "4821" goes into the field. A body shorter
                                    	// than the prefix makes substring throw, and the outer
                                    	// catch handles it.
                                    	String substr = message.substring(0,defaultmsg.length());
                                    	if(substr.equals("Your pin for verification is "))
                                    	{
                                    		// fill the pin field with the text after the prefix
                                    		MainFragment.staticpin.setText(message.substring(defaultmsg.length()));
                                    		Log.e("i am here","in if");
                                    	}
                                    	else
                                    	{
                                    		
                                    		Log.e("i am here","in else ");
                                    	}
		                            }
		                    }
	                    }
                    }
                    catch(Exception e)
                    {
                    	e.printStackTrace();
                    }
                    
            }
}
