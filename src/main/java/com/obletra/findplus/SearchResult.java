/*
 * Shows paged business results for SearchFragment's KEYWORD and the last six characters of its
 * PINCODE. onActivityCreated installs an empty adapter and starts the first SearchBusiness task.
 * That task shows a blocking progress dialog, fetches one page from the current start offset,
 * appends each business to adapter2 and the static businesslist, then swaps adapter2 in as the
 * static adapter. A scroll listener tracks the first visible row and the visible count; when the
 * last page came back full, it raises the offset by ten, rebuilds adapter2 from businesslist and
 * fetches the next page. Clicking a row stores its position and opens a business profile through
 * FragmentChangeActivity.
 */
package com.obletra.findplus;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.prajas.utilities.ImageLoader;
import com.prajas.utilities.JSONParser;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class SearchResult extends ListFragment {
	/**
	 * Holds every row loaded so far, in adapter order. Rebuilding adapter2 from it keeps earlier
	 * pages when a new page is appended.
	 */
	public static List<SampleItem> businesslist = new ArrayList<SampleItem>();

	ProgressDialog pDialog;
	public static SampleAdapter adapter;
	public ImageView mNodata;
	/**
	 * Set to the clicked row's position just before the profile fragment is shown.
	 */
	public static int POSITION;

	Fragment newContent;

	int type_flag;
	/**
	 * Start offset sent to the service, stepping by ten: 0, 10, 20 and so on.
	 */
	int currentpage=0;
	/**
	 * Both fields are updated by onScroll. They are read by the paging check and by setSelection
	 * after a reload.
	 */
	int currentfirst;
	int currentvisible = 0;

	public SearchResult(int result) {
		type_flag = result;

	}

	public SearchResult() {
		// A type_flag of 0 is used when the fragment is built without an argument.
		this(0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {


		Log.d("i am here in ", "Serch Results");
		// Inflated with no parent, so the container's layout parameters are not applied to the
		// root view.
		View v = inflater.inflate(R.layout.list, null);
		mNodata=(ImageView)v.findViewById(R.id.nodata);
		((FragmentChangeActivity) getActivity()).getSupportActionBar().setTitle("Search Results");
		SearchFragment.SEARCH_FLAG = true;

		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The empty adapter is set first so the list exists before results arrive. adapter2 must
		// exist before execute(), since doInBackground fills it.
		adapter= new SampleAdapter(getActivity());
		pDialog = new ProgressDialog(getActivity());
		setListAdapter(adapter);
		
		// Resetting to 0 makes doInBackground clear both collections, so a re-created view starts
		// again from the first page.
		currentpage=0;
		adapter2= new SampleAdapter(getActivity());
		new SearchBusiness().execute();

		getListView().setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				Log.e("i am here", "on SCROLL "+scrollState);								
				// advance the page offset and fetch that page, after the rows shown, when the user
				// starts scrolling past the top and the last page came full
				if(scrollState == 1 && currentvisible>0 && currentfirst>0 && adapter.getCount()==currentpage+10){
					// Worked example: if the first page returns 10 rows, the count 10 equals 0+10,
					// so the offset becomes 10 and page two is fetched. If the first page returns
					// only 7 rows, the count 7 does not equal 10, so no further fetch happens.
					// After a full second page, the count 20 equals 10+10.
					currentpage=currentpage+10;
					// A fresh adapter2 preloaded with every earlier row. Because currentpage is no
					// longer 0, doInBackground skips the clear and appends the next page after
					// these rows.
					adapter2= new SampleAdapter(getActivity());
					adapter2.addAll(businesslist);
					new SearchBusiness().execute();
				}  				

			}


			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

				Log.e("i am here", "on SCROLL2222");				
				currentfirst=firstVisibleItem;
				currentvisible=visibleItemCount;

			}

		});
	}

	public void onResume() {
		super.onResume();
		Log.e("i am here on ", "Resume");
	}

	@Override
	public void onListItemClick(ListView lv, View v, int position, long id) {
		POSITION=position;
		FragmentChangeActivity fca = (FragmentChangeActivity) getActivity();
		newContent= new BusinessProfileFragment(R.layout.activity_businessprofile);
		fca.getSlidingMenu().showContent();
		// The switch has only a default branch, so every position opens the profile.
		switch (position) {

		default:
			
			if (newContent != null)
				switchFragment(newContent);
			break;
		}
	}

	private void switchFragment(Fragment fragment) 
	{ 
		// Returns early when the fragment is detached. The switch happens only when the host is a
		// FragmentChangeActivity.
		if (getActivity() == null) 
			return; 
		if (getActivity() instanceof FragmentChangeActivity) { 
			FragmentChangeActivity fca = (FragmentChangeActivity) getActivity(); 
			fca.switchContent(fragment); 


		} 
	}


	/**
	 * Several fields hold two service values joined by "|": sid is sid|Products, user_sid is
	 * user_sid|MoreInfo, and category is Category|subcat.
	 */
	public static class SampleItem {
		public float rating;
		public String OfficeNo;
		public String latitude;
		public String longitude;
		public String tag;
		public String logo;
		public String working;
		public String fname;
		public String Address;
		public String country;
		public String sid;
		public String user_sid;
		public String featured;
		public String totalrating;
		public String category;
		public String Mobile;
		public String city;
		public String state;
		public String zipcode;

		public SampleItem(String tag,String fname,String Address,String OfficeNo,String Mobile,String featured,String country,String latitude,String longitude,String sid,float rating,String user_sid,String totalrating,String category,String logo,String working,String city,String state,String zipcode) {
			super();
			this.tag= tag;
			this.fname = fname;
			this.Address = Address;
			this.OfficeNo = OfficeNo;
			this.featured = featured;
			this.country = country;
			this.latitude=latitude;
			this.longitude=longitude;
			this.sid = sid;
			this.rating = rating;
			this.user_sid = user_sid;
			this.totalrating = totalrating;
			this.category = category;
			this.Mobile=Mobile;
			this.logo=logo;
			this.working=working;
			this.city=city;
			this.state=state;
			this.zipcode=zipcode;
		}
	}


	public class SampleAdapter extends ArrayAdapter<SampleItem> {

		/**
		 * One image loader per adapter, shared by all of its rows.
		 */
		ImageLoader imgLoader = new ImageLoader(getActivity());
		public SampleAdapter(Context context) {
			super(context, 0);

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			// Inflates a new row on every call and ignores convertView.
			View view = LayoutInflater.from(getContext()).inflate(R.layout.row_search_new, null);

			TextView title = (TextView) view.findViewById(R.id.businessname);
			TextView contactno = (TextView) view.findViewById(R.id.contactno);
			TextView address = (TextView) view.findViewById(R.id.address);
			ImageView imglogo=(ImageView)view.findViewById(R.id.imglogo);
			RatingBar verified=(RatingBar)view.findViewById(R.id.verifiedicon);
			RatingBar ratings=(RatingBar)view.findViewById(R.id.ratingbar);
			TextView totalratings = (TextView) view.findViewById(R.id.totalratings);
			TextView category = (TextView) view.findViewById(R.id.category);
			ImageView featured=(ImageView)view.findViewById(R.id.featured);

			title.setText(getItem(position).tag);
			contactno.setText("+"+getItem(position).Mobile);
			address.setText(getItem(position).city);
			ratings.setRating(getItem(position).rating);
			totalratings.setText(" | "+getItem(position).totalrating +" Reviews");
			// Shows only the text after the first "|", the subcategory: "Food|Bakery" shows
			// "Bakery". If there is no "|", indexOf returns -1 and substring(0) keeps the whole
			// string.
			category.setText(getItem(position).category.substring(getItem(position).category.indexOf("|") + 1));		

			// Only the exact string "1" counts as featured. That case sets the verified bar to one
			// star and shows the featured icon.
			if(getItem(position).featured.equals("1"))
			{
				verified.setRating(1);
				featured.setVisibility(View.VISIBLE);
			}else
			{
				verified.setRating(0);
				featured.setVisibility(View.INVISIBLE);
			}
			int loader = R.drawable.no_img;		
			// The stored logo file name is appended to the service's thumbnail path. The no_img
			// drawable shows until the image arrives.
			String img_url = "http://search-service.example/files/thumb/"+getItem(position).logo;	

			// whenever you want to load an image from url
			// call DisplayImage function
			// url - image url to load
			// loader - loader image, will be displayed before getting image
			// image - ImageView 
			imgLoader.DisplayImage(img_url, loader, imglogo);
			return view;
		}
	}



	/**
	 * Shared by the fragment and its tasks. It must be created before each execute, because
	 * doInBackground writes into it.
	 */
	public SampleAdapter adapter2;
	public class SearchBusiness extends AsyncTask<String, String, String> 
	{
		@Override
		protected void onPreExecute() 
		{
			// The dialog cannot be cancelled, so the user waits until onPostExecute dismisses it.
			pDialog.setCancelable(false);
			pDialog.setMessage("Searching Business, Please Wait...");
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... args) {

			try{
				// Both lists are emptied before the first page so their indexes stay aligned;
				// later pages are added after the rows shown.
				if(currentpage==0){
					adapter2.clear();
					businesslist.clear();
				}

				// Building Parameters
				JSONParser jsonParser = new JSONParser();
				List<NameValuePair> params = new ArrayList<NameValuePair>();


				params.add(new BasicNameValuePair("Title", SearchFragment.KEYWORD));
				// Keeps the last six characters of PINCODE. A shorter value throws, and the
				// generic catch ends the task with no new rows.
				params.add(new BasicNameValuePair("Location_ZipCode", SearchFragment.PINCODE.substring(SearchFragment.PINCODE.length() - 6)));
				// The offset lets the service return the page that starts at currentpage.
				params.add(new BasicNameValuePair("start", String.valueOf(currentpage)));
				// Make a search request URL
				JSONObject json = jsonParser.makeHttpRequest(
						"http://search-service.example/webservice/search.php", "GET", params);

				// A null response adds nothing. On the first page this leaves both collections
				// empty, so the no-data image shows.
				if (json != null) {
					// A missing key throws JSONException partway through; rows added before the
					// failure stay in both collections.
					for(int i=0;i<json.getJSONArray("location").length();i++)
					{					
						JSONObject business=json.getJSONArray("location").getJSONObject(i);

						adapter2.add(new SampleItem(business.getString("Title"),business.getString("fname"),business.getString("Address"),business.getString("OfficeNo"),business.getString("Mobile"),business.getString("featured"),business.getString("Country"),business.getString("lat"),business.getString("lang"),business.getString("sid")+"|"+business.getString("Products"),(float) business.getDouble("rates"),business.getString("user_sid")+"|"+business.getString("MoreInfo"),business.getString("totalratings"),business.getString("Category")+"|"+business.getString("subcat"),business.getString("Logo"),business.getString("WorkingHours"),business.getString("City"),business.getString("State"),business.getString("ZipCode")));
						// An equal copy goes into businesslist in the same order, so list
						// positions match adapter positions.
						businesslist.add(new SampleItem(business.getString("Title"),business.getString("fname"),business.getString("Address"),business.getString("OfficeNo"),business.getString("Mobile"),business.getString("featured"),business.getString("Country"),business.getString("lat"),business.getString("lang"),business.getString("sid")+"|"+business.getString("Products"),(float) business.getDouble("rates"),business.getString("user_sid")+"|"+business.getString("MoreInfo"),business.getString("totalratings"),business.getString("Category")+"|"+business.getString("subcat"),business.getString("Logo"),business.getString("WorkingHours"),business.getString("City"),business.getString("State"),business.getString("ZipCode")));

					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
			catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(String file_url) {
			// Dismissed before the try block, so the dialog closes even if a later step throws.
			pDialog.dismiss();
			try {
				// Only the previous adapter is emptied. On later pages adapter2 was rebuilt from
				// businesslist, so no rows are lost.
				adapter.clear();
				adapter=adapter2;
				setListAdapter(adapter);
				// Setting a new adapter returns the list to the top; this call restores the row
				// that was first visible before the reload.
				getListView().setSelection(currentfirst);

				if(adapter2.isEmpty())
				{
					mNodata.setVisibility(View.VISIBLE);
				}else
				{
					mNodata.setVisibility(View.INVISIBLE);
				}

			}catch( Exception e) {

			}
			super.onPostExecute(file_url);


		}
	}



}
