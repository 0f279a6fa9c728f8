/*
 * Posts GCM registration changes to the app's server through JSONParser and records the outcome in
 * GCMRegistrar. register sends the id with a name and email and marks the device as registered on
 * the server only when an answer arrives. unregister sends the id with an unregister flag and
 * clears that mark on success. Each path reports through CommonUtilities.displayMessage.
 */
package com.obletra.findplus;

import android.content.Context;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;
import com.prajas.utilities.JSONParser;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

/** Tells the app's server of a GCM registration id, and of its end. */
public final class ServerUtilities {

	static boolean register(Context context, String name, String email, String regId) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("regId", regId));
		params.add(new BasicNameValuePair("name", name));
		params.add(new BasicNameValuePair("email", email));
		if (post(params)) {
			GCMRegistrar.setRegisteredOnServer(context, true);
			CommonUtilities.displayMessage(context, "From Server: you are registered");
			return true;
		}
		CommonUtilities.displayMessage(context, "Could not register with the server");
		return false;
	}

	/**
	 * On failure nothing is shown, and the registered-on-server mark stays as it was.
	 */
	static void unregister(Context context, String regId) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("regId", regId));
		params.add(new BasicNameValuePair("unregister", "1"));
		if (post(params)) {
			GCMRegistrar.setRegisteredOnServer(context, false);
			CommonUtilities.displayMessage(context, "From Server: you are unregistered");
		}
	}

	private static boolean post(List<NameValuePair> params) {
		try {
			// Any parsed JSON answer counts as success, whatever it holds; a null answer means the
			// server was not reached.
			return new JSONParser().makeHttpRequest(CommonUtilities.SERVER_URL, "POST", params) != null;
		} catch (JSONException e) {
			Log.e(CommonUtilities.TAG, "Bad answer from " + CommonUtilities.SERVER_URL, e);
			return false;
		}
	}
}
