/*
 * Keeps the logged-in user's session in a private SharedPreferences file. createLoginSession
 * writes the login flag with name, number, since, address, image and user sid. createLoginSession2
 * writes the flag with only name, address and image, leaving the other keys unchanged. checkLogin
 * and isLoggedIn read the flag, and getUserDetails returns four of the stored strings. logoutUser
 * erases every key in the file, and each write method commits through the single editor opened in
 * the constructor.
 */
package com.obletra.findplus;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.HashMap;

public class SessionManager {

	SharedPreferences pref;
	SharedPreferences.Editor editor;
	Context _context;
	int PRIVATE_MODE = Context.MODE_PRIVATE;

	/**
	 * Support opens the same file by this name directly, so renaming it here would separate the
	 * two.
	 */
	private static final String PREF_NAME = "FindWorker";

	private static final String IS_LOGIN = "IsLoggedIn";

	public static final String KEY_NAME = "name";

	public static final String KEY_SINCE = "since";
	public static final String KEY_ADDRESS = "address";
	/**
	 * The stored key string. Changing it would leave values already saved under the old key
	 * unread.
	 */
	public static final String KEY_NUMBER = "nubmer";
	public static final String KEY_IMG="image";
	public static final String KEY_SID="user_sid";


	public SessionManager(Context context){
		this._context = context;
		// MODE_PRIVATE limits the file to this app.
		pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
		editor = pref.edit();
		Log.d("i am here", "in COnstructor");
	}

	public void createLoginSession(String name, String number, String since,String address, String image, String sid){

		editor.putBoolean(IS_LOGIN, true);

		editor.putString(KEY_NAME, name);
		editor.putString(KEY_NUMBER, number);
		Log.d("since","sadasdas");
		Log.d("since",name +" "+address);
		editor.putString(KEY_SINCE, since);
		editor.putString(KEY_ADDRESS, address);
		editor.putString(KEY_IMG, image);
		editor.putString(KEY_SID, sid);
		// commit writes synchronously and returns a success flag, which is not checked here.
		editor.commit();
	}
	/**
	 * Number, since and user sid keep whatever values were stored before.
	 */
	public void createLoginSession2(String name, String address, String image){

		editor.putBoolean(IS_LOGIN, true);
		editor.putString(KEY_NAME, name);
		Log.d("since","sadasdas");
		Log.d("since",name +" "+address);

		editor.putString(KEY_ADDRESS, address);
		editor.putString(KEY_IMG, image);
		editor.commit();
	}

	
	/**
	 * Gives the same result as isLoggedIn.
	 */
	public boolean checkLogin(){
		// Check login status
		boolean flag=false;
		if(!this.isLoggedIn()){
			Log.d("i am in if", "of checklogin");
			flag=false;
		}else{
			flag=true;
		}
		return flag;
	}

	/**
	 * Keys never written come back as null values. Image and user sid are not included.
	 */
	public HashMap<String, String> getUserDetails(){
		HashMap<String, String> user = new HashMap<String, String>();
		user.put(KEY_NAME, pref.getString(KEY_NAME, null));
		user.put(KEY_NUMBER, pref.getString(KEY_NUMBER, null));
		user.put(KEY_SINCE, pref.getString(KEY_SINCE, null));
		user.put(KEY_ADDRESS, pref.getString(KEY_ADDRESS, null));
		return user;
	}

	

	public void logoutUser(){

		// Removes every key, the login flag included, so isLoggedIn returns false afterwards.
		editor.clear();
		editor.commit();

	}

	/**
	 * Quick check for login
	 * **/
	// Get Login State
	public boolean isLoggedIn(){
		Log.d("this is", "is logged in check");
		// Both branches end up returning the stored flag, which defaults to false when absent.
		if(pref.getBoolean(IS_LOGIN, false)){
			
			return pref.getBoolean(IS_LOGIN, false);
		}
		else
		return false;
	}
}
