/*
 * Search screen where the user enters a location text and a keyword, then moves on to results.
 * onCreateView first checks connectivity and the GCM settings, returning early on failure. For a
 * logged-in session it copies the stored "user_sid" into FragmentChangeActivity.SID, registers a
 * push receiver and handles GCM registration, and registers with the app server in the background
 * when needed. The location button reads GPS and runs findpincode, which reverse-geocodes the
 * coordinates into the pincode field. Focusing the keyword field opens SearchFragment2, while the
 * search button stores the static PINCODE and KEYWORD and opens SearchResult. onDestroyView
 * cancels the registration task and unregisters the receiver.
 */
package com.obletra.findplus;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.google.android.gcm.GCMRegistrar;
import com.prajas.utilities.GPSTracker;
import com.prajas.utilities.JSONParser;
import com.throrinstudio.android.common.libs.validator.Form;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class SearchFragment extends SherlockFragment {

	/**
	 * Stays -1 unless a layout id is given to the constructor or restored from saved state in
	 * onCreateView.
	 */
	private int mLayoutRes = -1;
	/**
	 * Static, so they outlive this instance's view, and onResume null-checks them.
	 */
	static EditText pincode,searchtext;
	SharedPreferences prefs;
	ImageView btnpincode;
	ImageButton btnsearch;
	InputStream fileStream;
	ProgressDialog pDialog;
	String stringLongitude, stringLatitude;
	/**
	 * Set true when the pincode field is clicked and false once a GPS lookup starts.
	 */
	static Boolean textInserted = null;
	Boolean checkuser = null;
	String country_code;
	HashMap country_list;
	// Alert Dialog Manager
	AlertDialogManager alert = new AlertDialogManager();

	// Connection detector
	ConnectionDetector cd;
	SessionManager session;

	// GCM Asyntask
	AsyncTask<Void, Void, Void> mRegisterTask;
	ViewPager vp;
	Form mForm,mForm2;
	/**
	 * Cleared in onCreateView and set true by SavedListings.onCreateView.
	 */
	static Boolean SEARCH_FLAG = false;
	/**
	 * PINCODE is written both by findpincode and by the search button; KEYWORD only by the button.
	 */
	static String PINCODE,KEYWORD;
	public static String SID;

	List<Validator> mValidlist = new ArrayList<Validator>();

	/**
	 * The retained instance survives configuration changes, and mLayoutRes is also saved in
	 * onSaveInstanceState.
	 */
	public SearchFragment(int layoutRes) {
		mLayoutRes = layoutRes;
		setRetainInstance(true);
	}

	/**
	 * Delegates with -1 as the layout id; onCreateView takes the id from a saved bundle if there
	 * is one.
	 */
	public SearchFragment() {
		this(-1);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// Restores the layout id saved in onSaveInstanceState.
		if (savedInstanceState != null)
			mLayoutRes = savedInstanceState.getInt("mLayoutRes");
		SplashActivity.BACK_FLAG=false;
		View v = inflater.inflate(mLayoutRes, container, false);
		
		SEARCH_FLAG=false;

		// creating connection detector class instance
		cd = new ConnectionDetector(getActivity());

		// get Internet status
		if (!cd.isConnectingToInternet()) {
			// Internet Connection is not present
			alert.showAlertDialog(getActivity(),
					"Internet Connection Error",
					"Please connect to working Internet connection", false);
			// stop executing code by return
			return v;
		}
		// Check if GCM configuration is set
		if (CommonUtilities.SERVER_URL == null || CommonUtilities.SENDER_ID == null
				|| CommonUtilities.SERVER_URL.length() == 0
				|| CommonUtilities.SENDER_ID.length() == 0) {

			// GCM sernder id / server url is missing
			alert.showAlertDialog(getActivity(), "Configuration Error!",
					"Please set your Server URL and GCM Sender ID",
					false);
			// stop executing code by return
			return v;
		}
		// The two early returns above skip everything below, so when offline or unconfigured the
		// fields and listeners stay unset.
		session = new SessionManager(getActivity());
		if (session.checkLogin()) {

			prefs = getActivity().getSharedPreferences("FindWorker", Context.MODE_PRIVATE);
			if(FragmentChangeActivity.SID==null){
				FragmentChangeActivity.SID="";
			}
			// Any previous value is overwritten with the stored sid, or "" if absent, which the
			// server registration below sends.
			FragmentChangeActivity.SID=prefs.getString("user_sid", "");
				// Make sure the device has the proper dependencies.
			GCMRegistrar.checkDevice(getActivity());

			// Make sure the manifest was properly set
			GCMRegistrar.checkManifest(getActivity());

			// Registered only on this logged-in path, so the unregister in onDestroyView can
			// throw; that exception is caught there.
			getActivity().registerReceiver(mHandleMessageReceiver,
					new IntentFilter(CommonUtilities.DISPLAY_MESSAGE_ACTION));
			// Get GCM registration id
			final String regId = GCMRegistrar.getRegistrationId(getActivity());

			// Check if regid already presents
			if (regId.equals("")) {

				// Register with GCM
				GCMRegistrar.register(getActivity(), CommonUtilities.SENDER_ID);

			} else {
				// Device is already registered on GCM Server
				if (GCMRegistrar.isRegisteredOnServer(getActivity())) {

				} else {

					// Try to register again, but not in the UI thread.
					// It's also necessary to cancel the thread in onDestroyView(),
					// hence the use of AsyncTask instead of a raw thread.
					mRegisterTask = new AsyncTask<Void, Void, Void>() {

						@Override
						protected Void doInBackground(Void... params) {
							// Register on our server
							ServerUtilities.register(getActivity(),
									"Findwork", FragmentChangeActivity.SID, regId);
							return null;
						}

						@Override
						protected void onPostExecute(Void result) {
							// Clears the reference so onDestroyView does not cancel a task that
							// has already finished.
							mRegisterTask = null;
						}

					};

					// execute AsyncTask
					mRegisterTask.execute(null, null, null);
				}
			}
		
		}
		pDialog = new ProgressDialog(getActivity());
		pincode = (EditText) v.findViewById(R.id.pincode);	
		pincode.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Marks the pincode as typed by the user rather than filled from GPS.
				textInserted = true;
				Log.d("textInserted", String.valueOf(textInserted));
				
			}
		});
		searchtext = (EditText) v.findViewById(R.id.searchtext);
		searchtext.setText("");		
		// mValidlist is an instance field kept by the retained fragment, so clearing it stops
		// repeated onCreateView calls from adding duplicate validators.
		mValidlist.clear();
		mValidlist.add(new Validator(pincode, "Pincode",getActivity()));
		mValidlist.add(new Validator(searchtext, "Search Text",getActivity()));
		// A fresh Form collects each Validator's mValidate.
		mForm = new Form();
		for (Validator v2 : mValidlist) {
			mForm.addValidates(v2.mValidate);
		}
		searchtext.setOnFocusChangeListener(new View.OnFocusChangeListener() {			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus)
				{
					// With an empty pincode, focus goes back to the pincode field instead of
					// leaving the screen.
					if(pincode.getText().toString().isEmpty())
					{
						pincode.requestFocus();
					}	
					else
					{
						// Replaces this screen with SearchFragment2(0), adding the change to the
						// back stack under the name "0".
						getActivity().getSupportFragmentManager()
						.beginTransaction().addToBackStack("0").replace(R.id.content_frame, new SearchFragment2(0)).commit();
					}
				}
			}
		});
		btnpincode=(ImageView) v.findViewById(R.id.btnpincode);
		btnpincode.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {			
				GPSTracker gpsTracker = new GPSTracker(getActivity());
				if (gpsTracker.canGetLocation()) {
					textInserted=false;
					Log.d("textInserted", String.valueOf(textInserted));
					// The coordinates are kept as strings for the latlng query built in
					// findpincode.
					stringLatitude = String.valueOf(gpsTracker.latitude);
					stringLongitude = String.valueOf(gpsTracker.longitude);
					new findpincode().execute();
				} else {
					gpsTracker.showSettingsAlert();
				}
			}
		});
		btnsearch=(ImageButton) v.findViewById(R.id.btnsubmit);
		btnsearch.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				Log.e("i am here in ", "btnclioc");
				// Both fields must be non-empty after trimming; a pincode of "  " blocks the
				// search, but the untrimmed text is what gets stored.
				if(!pincode.getText().toString().trim().isEmpty() && !searchtext.getText().toString().trim().isEmpty())
				 {
					Log.e("i am here", "asdasdas");
					PINCODE=pincode.getText().toString();
				    KEYWORD=searchtext.getText().toString();
				    SplashActivity.BACK_FLAG=true;
					// Marks the back flag before replacing this screen with SearchResult(0) on the
					// back stack.
					getActivity().getSupportFragmentManager().beginTransaction().addToBackStack("0").replace(R.id.content_frame,new SearchResult(0)).commit();				
				 }
				// Validation runs after the navigation above, whatever the outcome, and its result
				// only leads to log lines.
				if(mForm.validate())
				{
					Log.d("i ambefore","setcurrent Item");				
					Log.d("i ambefore","setcurrent Item 222 ");
				}
			}
		});
		((FragmentChangeActivity) getActivity()).getSupportActionBar().setTitle("Search");
		return v;
	}
	
	/**
	 * Only tag is set by the constructor; the other fields keep their defaults.
	 */
	public static class SampleItem {
		public String tag;
		public String fname;
		public String Address;
		public String OfficeNo;
		public float rating;
		public String user_sid;
		public String featured,country,latitude,longitude,sid;

		public SampleItem(String tag) {
			this.tag = tag;
		}
	}

	public class SampleAdapter extends ArrayAdapter<SampleItem> {

		public SampleAdapter(Context context) {
			super(context, 0);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Unlike the adapter in SavedListings, this one reuses convertView when it is given.
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(
						R.layout.row_search, null);
			}
			TextView title = (TextView) convertView
					.findViewById(R.id.businessname);
			title.setText(getItem(position).tag);

			return convertView;
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// The unbraced if makes the if/else below its body, so it runs only when all three are
		// non-null; an empty pincode clears the keyword, otherwise SearchFragment2.KEYWORD is
		// copied in.
		if(SearchFragment2.KEYWORD!=null && searchtext!=null && pincode!=null)
		if(pincode.getText().toString().equals("")){
			searchtext.setText("");
		}
		else{
			searchtext.setText(SearchFragment2.KEYWORD);
		}
	}

	public class findpincode extends AsyncTask<String, String, String> {
		JSONObject json;
		@Override
		protected void onPreExecute() {
			pDialog.setCancelable(false);
			pDialog.show();
			pDialog.setMessage("Fetching Pincode Please Wait...");
		}

		protected String doInBackground(String... params) {
			try {
				JSONParser jsonParser = new JSONParser();
				List<NameValuePair> params1 = new ArrayList<NameValuePair>();
				// Sent as "lat,lng", e.g. latitude 12.5 and longitude 77.6 give "12.5,77.6".
				params1.add(new BasicNameValuePair("latlng",
						String.valueOf(stringLatitude) + ","
								+ String.valueOf(stringLongitude)));
				
				Log.d("location",String.valueOf(stringLatitude) + ","
						+ String.valueOf(stringLongitude));
				// Passes sensor=true with the coordinates to the geocoding service.
				params1.add(new BasicNameValuePair("sensor", "true"));
				json = jsonParser.makeHttpRequest(
						"http://maps.googleapis.com/maps/api/geocode/json",
						"GET", params1);
				if (json != null) {
					// Only the first geocoding result is used.
					JSONObject postalCode = json.getJSONArray("results")
							.getJSONObject(0);
					Log.e("Response111: ", "> latlng," + stringLatitude + "," + stringLongitude);
					// Picks components by their distance from the end: with 7 components, postal
					// is index 6, city index 2 and state index 4.
					postalCode=postalCode.getJSONArray("address_components").getJSONObject((postalCode.getJSONArray("address_components")).length()-1);
					JSONObject city = json.getJSONArray("results").getJSONObject(0);
					// With fewer than 5 components the index is negative; getJSONObject then
					// throws, the exception is caught and PINCODE keeps its earlier value.
					city=city.getJSONArray("address_components").getJSONObject((city.getJSONArray("address_components")).length()-5);
					JSONObject state = json.getJSONArray("results").getJSONObject(0);
					state=state.getJSONArray("address_components").getJSONObject((state.getJSONArray("address_components")).length()-3);
					// Builds "city long name,state short name, postal long name".
					PINCODE=city.getString("long_name")+","+state.getString("short_name")+", "+postalCode.getString("long_name");
					Log.e("Response: ", "> " + postalCode.getString("long_name"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		protected void onPostExecute(String file_url) {
			pDialog.dismiss();
			// Writes PINCODE even when the lookup failed, so the field shows the previous value,
			// or empty if it was never set.
			pincode.setText(PINCODE);
			// Moves the cursor to the end of the filled text.
			pincode.setSelection(pincode.getText().toString().length());
			super.onPostExecute(file_url);
		}
	}

	@Override
	public void onDestroyView() {
		// Stops a server registration still in progress when the view goes away.
		if (mRegisterTask != null) {
			mRegisterTask.cancel(true);
		}
		// Unregister receiver
		try {
			// Unregisters the receiver and calls GCMRegistrar.onDestroy; failures are only logged
			// so super.onDestroyView still runs.
			getActivity().unregisterReceiver(mHandleMessageReceiver);
			GCMRegistrar.onDestroy(getActivity());
		} catch (Exception e) {
			Log.e("UnRegister Receiver Error", "> " + e.getMessage());
		}

		super.onDestroyView();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Saves the layout id that onCreateView reads back when it inflates again.
		outState.putInt("mLayoutRes", mLayoutRes);
	}

	/**
	 * Receiving push messages
	 * */
	private final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {
		// Each broadcast matching DISPLAY_MESSAGE_ACTION reads the message extra, then calls
		// WakeLocker.acquire followed straight away by WakeLocker.release.
		@Override
		public void onReceive(Context context, Intent intent) {
			intent.getExtras().getString(CommonUtilities.EXTRA_MESSAGE);
			// Waking up mobile if it is sleeping
			WakeLocker.acquire(getActivity());

			// Releasing wake lock
			WakeLocker.release();
		}
	};

}
