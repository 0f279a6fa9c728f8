/*
 * Shows the signed-in user's saved business listings in a list loaded from a web service. When the
 * host activity is ready, onActivityCreated builds the adapter, dialog and preferences, then
 * starts SearchBusiness. That task reads the stored "user_sid", fetches listings off the UI thread
 * into a separate adapter and the static businesslist, then swaps that adapter in and shows or
 * hides the no-data image. Tapping a row records its index in the static POSITION, sets the
 * navigation flags and asks FragmentChangeActivity to show a business profile fragment.
 */
package com.obletra.findplus;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.prajas.utilities.JSONParser;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lint's ValidFragment check is suppressed because the fragment is built through a constructor
 * that takes an argument.
 */
@SuppressLint("ValidFragment")
public class SavedListings extends ListFragment {

	SessionManager session;
	ProgressDialog pDialog;
	SharedPreferences pref;
	public ImageView mNodata;
	/**
	 * Static, and replaced by the task's filled adapter in onPostExecute, so it does not keep
	 * pointing at the empty one made in onActivityCreated.
	 */
	public static SampleAdapter adapter;
	/**
	 * Index of the last tapped row, stored before the profile fragment is shown.
	 */
	public static int POSITION;
	public static Boolean BACK_FLAG;

	/**
	 * Receives its own copy of each parsed listing, in the same order the rows are added to the
	 * task's adapter.
	 */
	public static List<SampleItem> businesslist = new ArrayList<SampleItem>();	
	
	int type_flag;
	Fragment newContent;
	/**
	 * The argument is only stored in type_flag.
	 */
	public SavedListings(int result) {
		type_flag=result;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		Log.d("i am here in ", "Serch Results Saved Listings");
		View v = inflater.inflate(R.layout.list, null);
		mNodata=(ImageView) v.findViewById(R.id.nodata);
		// Clears this screen's back flag on each view creation and raises
		// SearchFragment.SEARCH_FLAG, which SearchFragment clears again in its own onCreateView.
		BACK_FLAG = false;
		SearchFragment.SEARCH_FLAG=true;		
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Starts empty, so the list shows nothing until the task's onPostExecute attaches the
		// filled adapter.
		adapter = new SampleAdapter(getActivity());
		pDialog = new ProgressDialog(getActivity());
		session = new SessionManager(getActivity());
		// Same preferences file SearchFragment reads "user_sid" from.
		pref = getActivity().getSharedPreferences("FindWorker", Context.MODE_PRIVATE);
		setListAdapter(adapter);
		((FragmentChangeActivity) getActivity()).getSupportActionBar().setTitle("Saved Listings");
		// Must run after pDialog and pref are set above, because onPreExecute shows pDialog and
		// doInBackground reads pref.
		new SearchBusiness().execute();
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.e("i am here on ", "Resume");
	}

	public class SampleAdapter extends ArrayAdapter<SampleItem> {

		public SampleAdapter(Context context) {
			super(context, 0);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row view is inflated on every call and convertView is never reused.
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_search, null);
			TextView title = (TextView) convertView.findViewById(R.id.businessname);
			TextView contactno = (TextView) convertView.findViewById(R.id.contactno);
			TextView contactname = (TextView) convertView.findViewById(R.id.contactname);
			TextView address=(TextView) convertView.findViewById(R.id.address);
			RatingBar verified=(RatingBar) convertView.findViewById(R.id.verifiedicon);
			title.setText(getItem(position).tag);
			contactno.setText(getItem(position).OfficeNo);
			contactname.setText(getItem(position).fname);
			address.setText(getItem(position).Address);
			// Only the exact string "1" fills one star; any other value, such as "0" or "", leaves
			// the bar at zero.
			if(getItem(position).featured.equals("1"))
			{
				verified.setRating(1);
			}
			else
			{
				verified.setRating(0);
			}
	  	
			return convertView;
		}

	}
	
	/**
	 * Holds one listing's strings, filled from the JSON keys read in doInBackground.
	 */
	public static class SampleItem {
		public String tag;
		public String fname;
		public String Address;
		public String OfficeNo;
		public String featured,country,latitude,longitude,sid;

		public SampleItem(String tag, String fname,String Address,String OfficeNo,String featured,String country,String latitude,String longitude,String sid) {
			this.tag = tag;
			this.fname=fname;
			this.Address=Address;
			this.OfficeNo=OfficeNo;
			this.featured=featured;
			this.country=country;
			this.latitude=latitude;
			this.longitude=longitude;
			this.sid=sid;
		}
	}

	public class SearchBusiness extends AsyncTask<String, String, String> {
		JSONObject json;
		/**
		 * Built with the task on the UI thread and filled in doInBackground, but attached only in
		 * onPostExecute, so the adapter on screen is not changed from the background thread.
		 */
		public SampleAdapter adapter2 = new SampleAdapter(getActivity());

		@Override
		protected void onPreExecute() {
			// The dialog cannot be dismissed by the user, which blocks the screen until
			// onPostExecute dismisses it.
			pDialog.setCancelable(false);
			pDialog.show();
			pDialog.setMessage("Searching Business, Please Wait...");
		}

		protected String doInBackground(String... params) {

			try {
				JSONParser jsonParser = new JSONParser();
				List<NameValuePair> params1 = new ArrayList<NameValuePair>();
				// Sends the sid saved under "user_sid", or "" if none was stored.
				params1.add(new BasicNameValuePair("sid", pref.getString("user_sid","")));
				json = jsonParser.makeHttpRequest("http://listings.example/webservice/search2.php","GET", params1);
				
				// A null response leaves adapter2 empty, so onPostExecute shows the no-data image.
				if (json != null) {
					
					adapter2.clear();					
					// Expects a "location" array; if the key is missing, the JSONException is
					// caught below and the adapter keeps only the rows added so far.
					for(int i=0;i<json.getJSONArray("location").length();i++)
					{
						JSONObject business = json.getJSONArray("location").getJSONObject(i);
									// "Title", "Country", "lat" and "lang" fill tag, country,
									// latitude and longitude; a missing key in any element throws
									// and stops the loop at that element.
									adapter2.add(new SampleItem(business.getString("Title"), business.getString("fname"),business.getString("Address"),business.getString("OfficeNo"),business.getString("featured"),business.getString("Country"),business.getString("lat"),business.getString("lang"),business.getString("sid")));
									// A second SampleItem with the same values goes into the
									// shared static list.
									businesslist.add(new SampleItem(business.getString("Title"), business.getString("fname"),business.getString("Address"),business.getString("OfficeNo"),business.getString("featured"),business.getString("Country"),business.getString("lat"),business.getString("lang"),business.getString("sid")));

					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The result is not used; onPostExecute reads adapter2 directly.
			return null;
		}

		protected void onPostExecute(String file_url) {
			pDialog.dismiss();
			try {				
				// Updates the static reference and reattaches it so the list shows the loaded
				// rows.
				adapter=adapter2;
				setListAdapter(adapter);
				// For example, zero loaded elements make the image VISIBLE; three elements make it
				// INVISIBLE, which still keeps its space in the layout.
				if(adapter2.isEmpty())
				{
					mNodata.setVisibility(View.VISIBLE);
				}else{
					mNodata.setVisibility(View.INVISIBLE);
				}
			} catch (Exception e) {

			}
			super.onPostExecute(file_url);
		}
	}

	@Override
	public void onListItemClick(ListView lv, View v, int position, long id) {
		POSITION=position;
		// Sets the static current_holder on SplashActivity to "Search" before the switch.
		SplashActivity.current_holder="Search";
		Log.d("SplashActivity.current_holdersdsdsdsddssd", SplashActivity.current_holder);
		BACK_FLAG=true;
		FragmentChangeActivity fca = (FragmentChangeActivity) getActivity();
		newContent = new BusinessProfileFragment(R.layout.activity_businessprofile);
		// Shows the sliding menu's content area before the fragment is replaced.
		fca.getSlidingMenu().showContent();
		// The only case is default, so every position takes the same path.
		switch (position) 
        {
        default:
            if (newContent != null)
                switchFragment(newContent);
            break;
        
        }
	}
	
	/**
	 * Does nothing if the fragment is detached or the host is not a FragmentChangeActivity.
	 */
	private void switchFragment(Fragment fragment) {
		if (getActivity() == null)
			return;

		if (getActivity() instanceof FragmentChangeActivity) {
			FragmentChangeActivity fca = (FragmentChangeActivity) getActivity();
			fca.switchContent(fragment);
		} 
	}
}
