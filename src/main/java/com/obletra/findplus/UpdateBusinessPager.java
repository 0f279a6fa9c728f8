/*
 * Shows the screen for updating a business by building a pager in code that swipes cannot move,
 * then loading the business's data before any page exists. onCreateView creates the pager and
 * starts SearchBusiness. Its background step calls two web services with the current sid, fills
 * medialist and the public static detail strings, and then onPostExecute attaches a two-page
 * adapter. Because the adapter is attached only after the fetch, the pages are created after the
 * static fields are filled. The static vp and the static fields are shared state that outlive any
 * single instance.
 */
package com.obletra.findplus;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Scroller;

import com.prajas.utilities.JSONParser;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class UpdateBusinessPager extends Fragment {
	
	private int mLayoutRes = -1;

	public static String name1;
	public static String title1;
	public static String products1;
	public static String moreinfo1;	
	public static String address1;
	public static String city1;
	public static String state1;
	public static String zipcode1;
	public static String busno1;
	public static String mobno1;	
	public static String category1;
	public static String subcategory;
	public static String workinghours;
	public static String logo;
	public static String stringlat;
	public static String stringlong;	
	static String PINCODE;
	EditText pincode,searchtext;
	ImageButton btnsearch,btnpincode;
	String stringLatitude;
	String stringLongitude; 
	String country_code;
	HashMap country_list;
	InputStream fileStream;
	ProgressDialog pDialog;
	Boolean checkuser;	
	public static ArrayList<String>medialist = new ArrayList<String>();
	public static Boolean BACK_FLAG2=false; 
	static ViewPager vp;
	
    /**
     * Retaining the instance keeps this fragment, and the task it started, across configuration
     * changes instead of recreating it.
     */
    public UpdateBusinessPager(int layoutRes) {
        mLayoutRes = layoutRes;
        setRetainInstance(true);
    }
    public UpdateBusinessPager() {
        this(0xFF000000);
    }
 
    @SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
         
        // Restores the layout id that onSaveInstanceState stored under the same key.
        if (savedInstanceState != null) {
            mLayoutRes = savedInstanceState.getInt("mLayoutRes");
        }
 
        inflater.inflate(mLayoutRes, container,false);
        SplashActivity.BACK_FLAG=false;
    	SearchFragment.SEARCH_FLAG=true;
    	BACK_FLAG2=true;
    	
    	pDialog=new ProgressDialog(getActivity());
        
		vp = new mypages(getActivity());
		// A ViewPager that hosts fragments needs a view id for the fragment manager to place pages
		// into, so a fixed id derived from a string hash is assigned.
		vp.setId("VP".hashCode());
		vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				switch(position)
				{
			}
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
			
		}
		});
    	// The pager has no adapter until this task's onPostExecute runs, so it shows nothing while
    	// the progress dialog is up.
    	new SearchBusiness().execute();
    	((FragmentChangeActivity) getActivity()).getSupportActionBar().setTitle("Update Business");
    return vp;
    }

    

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("mLayoutRes", mLayoutRes);
    }

    /**
     * Both pages are created once in the constructor, so getItem always hands back the same two
     * instances and getCount is always 2.
     */
    public class BusinessPagerAdapter extends FragmentStatePagerAdapter {
		
        private ArrayList<Fragment> mFragments = new ArrayList<Fragment>();
 
        public BusinessPagerAdapter(FragmentManager fm) {
            super(fm);
            mFragments.add(0, new UpdateBusinessFragment(R.layout.activity_updatebusiness));
            mFragments.add(1, new UpdateBusiness2(R.layout.activity_updatebusiness2));
            
        }
 
        @Override
        public int getCount() {
            return mFragments.size();
        }
 
        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }
    
    }
    // Pager that ignores touch input, so pages change only from code
    public class mypages extends ViewPager {


        public mypages(Context context) {
            super(context);

            setMyScroller();
        }


        @Override
        public boolean onInterceptTouchEvent(MotionEvent arg0) {
            // Returning false from both touch handlers means swipes are neither intercepted nor
            // consumed, so only setCurrentItem calls change the page.
            return false;
        }

        @Override
        public boolean onTouchEvent(MotionEvent arg0) {
            return false;
        }
        private void setMyScroller() {//it's responsible for scrolling animation
            try {
                Class viewpager = ViewPager.class;
                // Swaps ViewPager's private mScroller field by reflection; if the field cannot be
                // found or set, the stack trace is printed and the default scroller stays.
                Field scroller = viewpager.getDeclaredField("mScroller");
                scroller.setAccessible(true);
                scroller.set(this, new MyScroller(getContext()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public class MyScroller extends Scroller {


            public MyScroller(Context context) {
                super(context, new DecelerateInterpolator());
            }

            @Override
            public void startScroll(int startX, int startY, int dx, int dy, int duration) {
                // Ignores the requested duration, so every page change, for example a smooth
                // setCurrentItem, animates over 500 ms with deceleration.
                super.startScroll(startX, startY, dx, dy, 500);
            }
        }
    }
    public class SearchBusiness extends AsyncTask<String, String, String> {

		int check;
		JSONObject json;
		
		 @Override
		    protected void onPreExecute() {
			 // Not cancelable, so the dialog stays until onPostExecute dismisses it and the
			 // adapter is attached.
			 pDialog.setCancelable(false);
			   pDialog.show();
		       pDialog.setMessage("Retrieving Business Details, Please Wait...");
		 }
		
		@Override
		protected String doInBackground(String... params) {

			try {
				JSONParser jParser = new JSONParser();

				// Building Parameters
				List<NameValuePair> params1 = new ArrayList<NameValuePair>();

				params1.add(new BasicNameValuePair("sid",BusinessProfileFragment.CURR_SID));
				
				JSONObject mediaJson = jParser.makeHttpRequest("http://business-directory.example/webservice/fetchmedia.php", "GET", params1); 
				// On a null media response the list is not cleared, so entries from an earlier
				// fetch stay in medialist.
				if (mediaJson != null) {

				if(mediaJson.getJSONArray("location").length()>0){
						check=1;
				}
				else{
					check=0;
				}
				
				// Clearing before refilling keeps repeated fetches from appending duplicate file
				// names.
				medialist.clear();
				
				for (int i = 0; i < mediaJson.getJSONArray("location").length(); i++) {

						Log.d("size is",""+mediaJson.getJSONArray("location").length());
					
						JSONObject e = mediaJson.getJSONArray("location").getJSONObject(i);
						medialist.add(e.getString("file_name"));
					}
				}
				JSONParser jParser1 = new JSONParser();
				// Building Parameters
				List<NameValuePair> params2 = new ArrayList<NameValuePair>();
				params2.add(new BasicNameValuePair("sid",BusinessProfileFragment.CURR_SID));
				Log.e("i am here in ", "if");
				json = jParser1.makeHttpRequest("http://business-directory.example/webservice/search_for_update.php", "GET", params2);			
				// Each record overwrites the same static fields, so with three records the values
				// of the record at index 2 remain; with zero records or a null response the
				// previous values stay.
				if (json != null) {
				
                 for (int i = 0; i < json.getJSONArray("location").length(); i++) {
						
						JSONObject e = json.getJSONArray("location").getJSONObject(i);
						// Storing each json item in variable
						title1 = e.getString("Title");
						products1 = e.getString("Products");
						moreinfo1 = e.getString("MoreInfo");
						name1 = e.getString("fname");
						address1 = e.getString("Address");
						state1 = e.getString("State");
						city1 = e.getString("City");
						zipcode1 = e.getString("ZipCode");
						mobno1 = e.getString("Mobile");
						busno1 = e.getString("OfficeNo");
						category1 = e.getString("Category");
						subcategory = e.getString("subcat");
						workinghours = e.getString("WorkingHours");
						logo = e.getString("logo");
						stringlat=e.getString("lat");
						stringlong = e.getString("lang");
				 }
               
				

				return null;
				}

				}

			catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

			// The result is always null, and onPostExecute does not use it.
			return null;

		}

		@Override
		protected void onPostExecute(String result) {
			try{
			pDialog.dismiss(); 
			
			// The adapter uses the activity's support fragment manager; if the fragment is no
			// longer attached, getActivity() is null and the catch below absorbs the failure.
			vp.setAdapter(new BusinessPagerAdapter(getActivity().getSupportFragmentManager()));
			// Always opens on the first page, the UpdateBusinessFragment at index 0.
			vp.setCurrentItem(0);
	          
			
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			
			super.onPostExecute(result);
			}


	}
    

}
