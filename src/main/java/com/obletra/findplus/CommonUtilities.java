/*
 * Holds the constants for push-message registration and an in-app text broadcast. displayMessage
 * wraps a message in an Intent with DISPLAY_MESSAGE_ACTION, stored under EXTRA_MESSAGE.
 */
package com.obletra.findplus;

import android.content.Context;
import android.content.Intent;

/**
 * Helper class to provide methods and constants common to other classes in the app.
 */
public final class CommonUtilities {
    static final String SERVER_URL ="http://service-host.example/webservice/gcm/register.php";
    
    static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
    /**
     * Tag used on log messages.
     */
    static final String TAG = "AndroidHive GCM";
 
    /**
     * Receivers must register for this exact action and read the text under EXTRA_MESSAGE, or they
     * will never see the broadcast.
     */
    static final String DISPLAY_MESSAGE_ACTION ="com.obletra.findplus.DISPLAY_MESSAGE";

    static final String EXTRA_MESSAGE = "message";

    /**
     * Notifies UI to display a message.
     *
     * @param context
     * application's context.
     * @param message
     * message to be displayed.
     */
    static void displayMessage(Context context, String message) {
        Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
        intent.putExtra(EXTRA_MESSAGE, message);
        context.sendBroadcast(intent);
    }
}
