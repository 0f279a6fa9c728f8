/*
 * Shows a list of businesses fetched from a web service in one of two modes chosen by flg:
 * businesses for the user_sid stored in preferences (0), or businesses whose sids are saved in the
 * local database (1). onActivityCreated picks the mode and starts SearchBusiness or
 * SearchBusiness2. Each task shows a blocking progress dialog, downloads JSON off the UI thread,
 * and fills a new SampleAdapter and the static businesslist in the same order. It then swaps that
 * adapter in and shows or hides the no-data image. Tapping a row records its index in POSITION and
 * switches the host activity to a BusinessProfileFragment. Static flags here and on other screens
 * are set on create and on click to steer back navigation.
 */
package com.obletra.findplus;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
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

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.prajas.utilities.ImageLoader;
import com.prajas.utilities.JSONParser;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The lint suppression is needed because the class has a constructor with arguments. When the
 * framework re-creates the fragment it uses the no-argument constructor, which resets flg to 0, so
 * flg is also saved and restored through the instance-state Bundle.
 */
@SuppressLint("ValidFragment")
public class MyListings extends ListFragment  {
	
	/**
	 * Static, so whichever adapter the last finished task installed is reachable outside this
	 * fragment.
	 */
	public static SampleAdapter adapter;
	/**
	 * Filled in the same order as the adapter, so businesslist.get(POSITION) is the row the user
	 * tapped.
	 */
	public static List<SampleItem> businesslist = new ArrayList<SampleItem>();
	/**
	 * Index of the last tapped row, written before the profile fragment is created.
	 */
	public static int POSITION;
	/**
	 * True when ProfileFragment.BACK_FLAG was true on entry, or after any row tap.
	 */
	public static Boolean BACK_FLAG;
	Fragment newContent;
	public ImageView mNodata;
	SharedPreferences pref;
	ProgressDialog pDialog;
	SessionManager session ;
	/**
	 * flg selects the mode: 1 loads saved businesses, 0 loads the user's own; any other value
	 * starts no load.
	 */
	int type_flag,flg;
	/**
	 * Caches one row's child views on the row via setTag, so recycled rows skip findViewById.
	 */
	private static class ViewHolder {
		public TextView title, contactno,address,totalratings,category,distView;
		public RatingBar verified,ratings;
		public ImageView imglogo,featured;
	}
	
	/**
	 * result is kept in type_flag and flg picks the list mode read in onActivityCreated.
	 */
	public MyListings(int result,int flg)
	{
		Log.e("i am here in constructor", "//////////" + String.valueOf(flg));
		this.type_flag = result;
		this.flg = flg;
		
	}

	/**
	 * Used on re-creation; both values start at 0 until onCreateView restores flg.
	 */
	public MyListings() {
		this(0, 0);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A restored flg overrides the constructor's 0, so a re-created fragment that was showing
		// saved businesses reloads them instead of the user's own.
		if (savedInstanceState != null)
			flg = savedInstanceState.getInt("flg");
		Log.d("i am here in ", "Serch Results");
		View v = inflater.inflate(R.layout.list, null);
		mNodata = (ImageView) v.findViewById(R.id.nodata);
		// ProfileFragment.BACK_FLAG is a Boolean that may be null; null is treated as false.
		if(ProfileFragment.BACK_FLAG != null && ProfileFragment.BACK_FLAG)
			BACK_FLAG = true;
		else
			BACK_FLAG = false;
		
		SavedListings.BACK_FLAG = true;
		SplashActivity.BACK_FLAG = false;
		SearchFragment.SEARCH_FLAG = true;	
		
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The adapter, dialog, session and preferences need the attached activity, which is why
		// they are built here rather than in the constructor.
		adapter = new SampleAdapter(getActivity());
		pDialog = new ProgressDialog(getActivity());
		session = new SessionManager(getActivity());
		// The user_sid read from these preferences is the only parameter sent in "My Business(es)"
		// mode.
		pref =getActivity().getSharedPreferences("FindWorker", Context.MODE_PRIVATE);
		setListAdapter(adapter);
		// SavedListings.BACK_FLAG is set per mode, overriding the true set in onCreateView when
		// flg is 1.
		if(flg==1)
		{
			((FragmentChangeActivity) getActivity()).getSupportActionBar().setTitle("Saved Business(es)");
			SavedListings.BACK_FLAG = false;
			new SearchBusiness2().execute();
		}
		else if(flg==0)
		{
				((FragmentChangeActivity) getActivity()).getSupportActionBar().setTitle("My Business(es)");
				SavedListings.BACK_FLAG = true;
				new SearchBusiness().execute();
		}
				// These requests are built but never added to a request queue.
				StringRequest req = new StringRequest(Request.Method.POST,
						"http://directory.example/webservice/search2.php",
						new Response.Listener<String>() {
							@Override
							public void onResponse(String response) {
								Log.e("fetch",
										response.toString());
								pDialog.hide();
							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								VolleyLog.d("fetch",
										"Error: " + error.getMessage());
								pDialog.hide();
							}
						}) {
					@Override
					protected Map<String, String> getParams() {
						Map<String, String> params = new HashMap<String, String>();
						params.put("sid", "3");
						return params;
					}

				};
				Request.Priority priority = Request.Priority.HIGH;
				StringRequest req2 = new StringRequest(Request.Method.POST,
						"http://directory.example/webservice/search2.php",
						new Response.Listener<String>() {
							@Override
							public void onResponse(String response) {
								Log.e("fetch 22",
										response.toString());
							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								VolleyLog.d("fetch",
										"Error: " + error.getMessage());
							}
						}) {
					@Override
					protected Map<String, String> getParams() {
						Map<String, String> params = new HashMap<String, String>();
						params.put("sid", "3");
						return params;
					}
					@Override
					public Request.Priority getPriority() {
						return priority;
					}
				};
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.e("i am here on ", "Resume");
	}
	
	/**
	 * POSITION and BACK_FLAG must be set before the switch so the profile screen sees them.
	 */
	@Override
	public void onListItemClick(ListView lv, View v, int position, long id) {
		POSITION = position;
		BACK_FLAG = true;
		SplashActivity.current_holder = "MyListings";
		
		FragmentChangeActivity fca = (FragmentChangeActivity) getActivity();
		Log.d("activity", "activity_businessprofile1");
		// The fragment is built before the sliding menu is closed; the switch has only a default
		// case, so every position opens the same layout.
		newContent = new BusinessProfileFragment((R.layout.activity_businessprofile1));
		fca.getSlidingMenu().showContent();
	
		switch (position) {
		
		default:
			if(newContent != null){
				switchFragment(newContent);
			}
			break;
		}
	}
	


/**
 * Returns silently when the fragment is detached or the host is not a FragmentChangeActivity.
 */
private void switchFragment(Fragment fragment) {
	if (getActivity() == null)
		return;

	if (getActivity() instanceof FragmentChangeActivity) {
		FragmentChangeActivity fca = (FragmentChangeActivity) getActivity();
		fca.switchContent(fragment);
	}
}
	
	public static class SampleItem {
		/**
		 * sid holds "sid|Products", user_sid holds "user_sid|MoreInfo" and category holds
		 * "Category|subcat", each joined by the loading tasks.
		 */
		public String tag, fname,Address,OfficeNo,country,latitude,longitude,sid,user_sid,totalrating,category,Mobile,featured,logo,working,city,state,zipcode;
		public float rating;


		/**
		 * Mobile and featured come after OfficeNo in the argument order, unlike the field
		 * declaration, so callers must follow this order.
		 */
		public SampleItem(String tag, String fname,String Address,String OfficeNo,String Mobile,String featured,String country,String latitude,String longitude,String sid,float rating,String user_sid,String totalrating,String category,String logo,String working,String city,String state,String zipcode ) {
			this.tag = tag;
			this.fname = fname;
			this.Address = Address;
			this.OfficeNo = OfficeNo;
			this.featured = featured;
			this.country = country;
			this.latitude = latitude;
			this.longitude = longitude;
			this.sid = sid;
			this.rating = rating;
			this.user_sid = user_sid;
			this.totalrating = totalrating;
			this.category = category;
			this.Mobile = Mobile;
			this.logo = logo;
			this.working = working;
			this.city = city;
			this.state = state;
			this.zipcode = zipcode;
		}

	}
	
	/**
	 * Has no backing list of its own; items are added one by one by the tasks and read back
	 * through getItem.
	 */
	public class SampleAdapter extends ArrayAdapter<SampleItem> {
		LayoutInflater inflater;
		ImageLoader imgloader = new ImageLoader(MyListings.this.getActivity());
		
		public SampleAdapter(Context context) {
			super(context, 0);
			 inflater = (LayoutInflater) MyListings.this.getActivity().
					  getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			// A new holder is built on every call but replaced by the tagged one when convertView
			// is recycled.
			ViewHolder holder = new ViewHolder();
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.row_search_new, null);
				Log.e("i am here in ", "converview null");
				
				TextView title = (TextView) convertView
						.findViewById(R.id.businessname);
				TextView contactno = (TextView) convertView
						.findViewById(R.id.contactno);
				TextView address = (TextView) convertView
						.findViewById(R.id.address);
				ImageView imglogo = (ImageView) convertView
						.findViewById(R.id.imglogo);
				RatingBar verified = (RatingBar) convertView
						.findViewById(R.id.verifiedicon);
				RatingBar ratings = (RatingBar) convertView
						.findViewById(R.id.ratingbar);
				TextView totalratings = (TextView) convertView
						.findViewById(R.id.totalratings);
				TextView category = (TextView) convertView
						.findViewById(R.id.category);
				ImageView featured = (ImageView)convertView.findViewById(R.id.featured);

				holder.title = title;
				holder.contactno = contactno;
				holder.address = address;
				holder.imglogo = imglogo;
				holder.verified = verified;
				holder.ratings = ratings;
				holder.totalratings = totalratings;
				holder.category = category;
				holder.featured =featured;
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.title.setText(getItem(position).tag);
			// The stored number has no plus sign; one is prepended, e.g. "15551234" shows as
			// "+15551234".
			holder.contactno.setText("+" + getItem(position).Mobile);
			holder.address.setText(getItem(position).city);
			
		
			
			holder.ratings.setRating(getItem(position).rating);
			// Renders as e.g. " | 12 Ratings" after the rating bar.
			holder.totalratings.setText(" | " + getItem(position).totalrating
					+ " Ratings");
			// category is stored as "Category|subcat"; show only the subcategory
			holder.category.setText(getItem(position).category.substring(getItem(position).category.indexOf("|") + 1));
			// Only the exact string "1" marks a row as featured; any other value fills the
			// verified bar with 0 and hides the badge without removing its space.
			if(getItem(position).featured.equals("1"))
			{
				holder.verified.setRating(1);
				holder.featured.setVisibility(View.VISIBLE);
			}
			else{
				holder.verified.setRating(0);
				holder.featured.setVisibility(View.INVISIBLE);
			}
			// logo is a file name appended to the thumbnail folder; the no_img drawable shows
			// until or unless the image loads.
			String img_url = "http://directory.example/files/thumb/"
					+ getItem(position).logo;

			imgloader.DisplayImage(img_url, R.drawable.no_img,
					holder.imglogo);
			return convertView;
		}
	}

	/**
	 * Loads the businesses belonging to the stored user_sid with one GET request.
	 */
	public class SearchBusiness extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			pDialog.setCancelable(false);
			pDialog.show();
			pDialog
					.setMessage("Retrieving My Business(es), Please Wait...");

		}

		/**
		 * Built on the UI thread when the task is created, since the adapter constructor needs the
		 * activity.
		 */
		public SampleAdapter adapter2 = new SampleAdapter(
				MyListings.this.getActivity());
		JSONObject json;

		@Override
		protected String doInBackground(String... params) {
			try {
				JSONParser jsonParser = new JSONParser();
				List<NameValuePair> params_var = new ArrayList<NameValuePair>();
				Log.d("sidddddd", pref.getString("user_sid", ""));
				// An empty string is sent when no user_sid is stored.
				params_var.add(new BasicNameValuePair("sid",pref.getString("user_sid", "")));
				Log.e("i am here in ", "if");
				adapter2.clear();

				json = jsonParser.makeHttpRequest(
						"http://directory.example/webservice/search2.php",
						"GET", params_var);
				// A null response leaves businesslist untouched and adapter2 empty, which ends in
				// the no-data image.
				if (json != null) {
					businesslist.clear();

					for (int i = 0; i < json.getJSONArray("location")
							.length(); i++) {
						JSONObject business = json.getJSONArray("location")
								.getJSONObject(i);

						// Missing keys throw JSONException, which ends the loop; rows added before
						// the failure stay in both lists.
						adapter2.add(new SampleItem(business
								.getString("Title"), business
								.getString("fname"), business
								.getString("Address"), business
								.getString("OfficeNo"), business
								.getString("Mobile"), business
								.getString("featured"), business
								.getString("Country"), business
								.getString("lat"), business
								.getString("lang"), business
								.getString("sid") + "|" + business.getString("Products"),(float) business
								.getDouble("rates"), business
								.getString("user_sid") + "|" + business.getString("MoreInfo"), business
								.getString("totalratings"), business
								.getString("Category") + "|" + business.getString("subcat"), business
								.getString("Logo"), business
								.getString("WorkingHours"), business
								.getString("City"), business
								.getString("State"), business
								.getString("ZipCode")));
						
						// A second, separate SampleItem is built so businesslist stays parallel to
						// adapter2.
						businesslist.add(new SampleItem(business
								.getString("Title"), business
								.getString("fname"), business
								.getString("Address"), business
								.getString("OfficeNo"), business
								.getString("Mobile"), business
								.getString("featured"), business
								.getString("Country"), business
								.getString("lat"), business
								.getString("lang"), business
								.getString("sid") + "|" + business.getString("Products"),(float) business
								.getDouble("rates"), business
								.getString("user_sid") + "|" + business.getString("MoreInfo"), business
								.getString("totalratings"), business
								.getString("Category") + "|" + business.getString("subcat"), business
								.getString("Logo"), business
								.getString("WorkingHours"), business
								.getString("City"), business
								.getString("State"), business
								.getString("ZipCode")));
						
					}
					
				}

			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The result is always null; onPostExecute reads the filled adapter, not the return
			// value.
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			pDialog.dismiss();
			try {
				adapter.clear();
				// The static adapter field is replaced so later code reaches the freshly filled
				// adapter.
				adapter = adapter2;
				setListAdapter(adapter);
				// The no-data image is shown for both an empty list and a failed request.
				if (adapter2.isEmpty()) {
					mNodata.setVisibility(View.VISIBLE);
				} else {
					mNodata.setVisibility(View.INVISIBLE);
				}
			} catch (Exception e) {
				Log.e("i am here in", "Exception");
				e.printStackTrace();
			}
			super.onPostExecute(result);
		}
	}
	/**
	 * Loads the businesses whose sids are stored locally, issuing one GET request per saved sid.
	 */
	public class SearchBusiness2 extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			pDialog.setCancelable(false);
			pDialog.show();
			pDialog
					.setMessage("Retrieving Saved Business(es), Please Wait...");
			  // The database handler is created on the UI thread before doInBackground reads from
			  // it.
			  db = new DatabaseHandler(getActivity());
		}

		public SampleAdapter adapter3 = new SampleAdapter(
				MyListings.this.getActivity());
		JSONObject json;
		DatabaseHandler db;

		@Override
		protected String doInBackground(String... params) {
			try {
				JSONParser jsonParser = new JSONParser();
				List<NameValuePair> params_var = new ArrayList<NameValuePair>();
				Log.e("i am here in ", "else");
				adapter3.clear();
				businesslist.clear();
				// Results are appended in the order of this list, so with sids [7, 3] rows for 7
				// come before rows for 3.
				List<Integer> sidlist = db.getSavedListings();
				
				for (int i = 0; i < sidlist.size(); i++) {
					// The same parameter list is reused, so it is cleared before each sid to send
					// exactly one "sid" value.
					params_var.clear();
					params_var.add(new BasicNameValuePair("sid",String
							.valueOf(sidlist.get(i))));
					json = jsonParser.makeHttpRequest(
							"http://directory.example/webservice/search3.php",
							"GET", params_var);
					// A null response skips only that sid; the loop continues with the next one.
					if (json != null) {

						for (int ii = 0; ii < json.getJSONArray("location")
								.length(); ii++) {
							JSONObject business = json.getJSONArray("location")
									.getJSONObject(ii);
							
							adapter3.add(new SampleItem(business
									.getString("Title"), business
									.getString("fname"), business
									.getString("Address"), business
									.getString("OfficeNo"), business
									.getString("Mobile"), business
									.getString("featured"), business
									.getString("Country"), business
									.getString("lat"), business
									.getString("lang"), business
									.getString("sid") + "|" + business.getString("Products"),(float) business
									.getDouble("rates"), business
									.getString("user_sid") + "|" + business.getString("MoreInfo"), business
									.getString("totalratings"), business
									.getString("Category") + "|" + business.getString("subcat"), business
									.getString("Logo"), business
									.getString("WorkingHours"), business
									.getString("City"), business
									.getString("State"), business
									.getString("ZipCode")));
							// Kept in step with adapter3 so POSITION indexes the same business in
							// both.
							businesslist.add(new SampleItem(business
									.getString("Title"), business
									.getString("fname"), business
									.getString("Address"), business
									.getString("OfficeNo"), business
									.getString("Mobile"), business
									.getString("featured"), business
									.getString("Country"), business
									.getString("lat"), business
									.getString("lang"), business
									.getString("sid") + "|" + business.getString("Products"),(float) business
									.getDouble("rates"), business
									.getString("user_sid") + "|" + business.getString("MoreInfo"), business
									.getString("totalratings"), business
									.getString("Category") + "|" + business.getString("subcat"), business
									.getString("Logo"), business
									.getString("WorkingHours"), business
									.getString("City"), business
									.getString("State"), business
									.getString("ZipCode")));
							
						}
					}

				}

			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			pDialog.dismiss();
			try {
				adapter.clear();
				adapter = adapter3;
				if(adapter3.isEmpty())
				{
					Log.e("sdasd", "sdasd");
					adapter = adapter3; 
				}
				// adapter3 is installed directly, and the no-data image reflects whether any saved
				// sid returned rows.
				setListAdapter(adapter3);
				if (adapter3.isEmpty()) {
					mNodata.setVisibility(View.VISIBLE);
				} else {
					mNodata.setVisibility(View.INVISIBLE);
				}
					Log.e("i am here in", "Exception");
			} catch (Exception e) {
				e.printStackTrace();
			}
			super.onPostExecute(result);
		}
	}

		public class imgload implements Runnable {
			String img_url;
			ImageView imglogo;

			public imgload(String img_url, ImageView imglogo) {
				this.img_url = img_url;
				this.imglogo = imglogo;

			}

			public void run() {
				try {
					Drawable d = Drawable.createFromStream((InputStream) new URL(
							img_url).getContent(), "src name");
					imglogo.setBackgroundDrawable(d);
				} catch (Exception e) {
					e.printStackTrace();

				}

			}
		}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stored so a re-created instance, which starts with flg 0, can restore the mode in
		// onCreateView.
		outState.putInt("flg", flg);
	}
}
