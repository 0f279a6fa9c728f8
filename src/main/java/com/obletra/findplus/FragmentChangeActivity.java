/*
 * Hosts the app's screens in one content frame with a sliding side menu. onCreate restores the
 * saved content fragment or picks one from the login session and a pending notification flag,
 * installs the user or main menu to match login, and starts background fetches of categories,
 * timings and, when logged in, names of conversation partners. Fetched data lands in static lists
 * that other classes read, next to the static CONTEXT and isLoggedIn. switchContent pushes screens
 * onto the back stack, and onBackPressed reads flags set by other screens to choose between an
 * exit prompt, popping the stack and paging back.
 */
package com.obletra.findplus;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.prajas.utilities.Categories;
import com.prajas.utilities.JSONParser;
import com.prajas.utilities.WorkingHours;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentChangeActivity extends BaseActivity{

	DatabaseHandler db;

	SessionManager session;
	public static boolean isLoggedIn =false;
	public static FragmentChangeActivity CONTEXT;
	public static String SID;
	SharedPreferences prefs;
	/**
	 * CopyOnWriteArrayList lets SearchNames append from its background thread while the UI thread
	 * iterates without a ConcurrentModificationException.
	 */
	public static List <Names> names=new CopyOnWriteArrayList<Names>();	
	public static List <Categories> categories=new ArrayList<Categories>();
	public static List <WorkingHours> availabletimes=new ArrayList<WorkingHours>();

	/**
	 * Filled from db.getsids with two entries per conversation, repeats included, so SearchNames
	 * adds one name per entry.
	 */
	List<String> sids=new ArrayList<String>();
	AlertDialogManager alert = new AlertDialogManager();
	ConnectionDetector cd;
	private Fragment mContent;
	AsyncTask<Void, Void, Void> mRegisterTask;
	/**
	 * Shared by the exit prompt and both connection-error dialogs; the positive button finishes
	 * the activity in each, so OK on a connection error closes it.
	 */
	final DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which){
			case DialogInterface.BUTTON_POSITIVE:
				//Yes button clicked
				Log.d("Yes Button is","Clicked");
				FragmentChangeActivity.this.finish();
				break;

			case DialogInterface.BUTTON_NEGATIVE:
				//No button clicked
				Log.d("No Button is","Clicked");
				break;
				
				
				
			}
		}
	};
	public FragmentChangeActivity()
	{
		
		super(R.string.changing_fragments);
	}
	@Override
	protected void onStart() { 
		super.onStart(); 
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		db.close();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


		// After recreation the fragment saved under "mContent" is restored and the selection block
		// is skipped; session is only set there, so it stays null and the menu setup below is
		// skipped too.
		if(savedInstanceState!=null)
		{
			
				mContent=getSupportFragmentManager().getFragment(savedInstanceState,"mContent" );
		
		
		}
		if(mContent==null)
		{
			session = new SessionManager(this);
			categories.clear();
			if(!session.checkLogin())
			{
				mContent=new Pagerview(R.layout.activity_main);
			}
			else
			{
			
			// A NOTIFY_MSG of "1" opens the message screen and is reset to "" so the next creation
			// opens search; any other value opens search and is left as is.
			if(GCMIntentService.NOTIFY_MSG !=null){
				
				if(GCMIntentService.NOTIFY_MSG.equals("1")){
					mContent=new MessageFragment(0);
					GCMIntentService.NOTIFY_MSG="";}
				else{
					mContent=new SearchFragment(R.layout.activity_search);				
				}
			}else{
				mContent=new SearchFragment(R.layout.activity_search);
			}}
		}
		CONTEXT=this;
		db=new DatabaseHandler(this);
		// Opening here runs DatabaseHandler.onCreate on a first install before getsids below reads
		// the conversation table.
		db.getWritableDatabase();
		setContentView(R.layout.content_frame);
		// A restored fragment is already attached by the fragment manager, so it is only placed in
		// content_frame when not added.
		if(!mContent.isAdded())
		getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, mContent).commit();
		getSupportActionBar().setTitle("Connect");
		getSupportActionBar().setIcon(R.drawable.menu_btn);
		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.header));
		if(session!=null){
			if(session.checkLogin())
			{
				// sids must be filled before SearchNames starts, since its background loop reads
				// this list.
				sids=db.getsids();
				for (String s : sids){Log.e("sids are",s);}
				isLoggedIn =true;
				new SearchNames().execute();
				setBehindContentView(R.layout.menu_frame);
				getSupportFragmentManager().beginTransaction().replace(R.id.menu_frame, new UserMenuFragment()).commit();

			}
			else
			{
				setBehindContentView(R.layout.menu_frame);
				getSupportFragmentManager().beginTransaction().replace(R.id.menu_frame, new MainMenuFragment()).commit();
				isLoggedIn=false;
			}

		}
		// Fresh list objects replace the old ones; each task then appends a placeholder with id
		// "0" followed by the server entries, in onPostExecute on the UI thread.
		categories=new ArrayList<Categories>();
		new retrivecategory().execute();
		availabletimes=new ArrayList<WorkingHours>();
		new retrivetimings().execute();

		getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Log.e("i am in","adsfsdfsfsfsdsfsdfsd");
		try {
			// putFragment throws when mContent is not attached to this manager; the catch lets the
			// rest of the state still be saved.
			getSupportFragmentManager().putFragment(outState,"mContent" , mContent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}



	/**
	 * mContent is updated first so onSaveInstanceState saves the new screen; addToBackStack lets
	 * Back return to the previous one, and commitAllowingStateLoss permits the commit even after
	 * state was saved.
	 */
	public void switchContent(Fragment fragment) {
		mContent = fragment;
		getSupportFragmentManager()
		.beginTransaction()
		.replace(R.id.content_frame, fragment).addToBackStack("0")
		.commitAllowingStateLoss();
		getSlidingMenu().showContent();
	}

	public void startsmsintent()
	{
		Intent sendIntent;
		sendIntent = new Intent(Intent.ACTION_VIEW);
		sendIntent.putExtra( "sms_body","default content" );
		sendIntent.setType("vnd.android-dir/mms-sms");
		sendIntent.addCategory(Intent.CATEGORY_DEFAULT);
		startActivity(sendIntent);
		


	}
	
	/**
	 * super.onBackPressed is never called, so only Yes in the exit prompt finishes the activity;
	 * the prompt appears whenever SEARCH_FLAG is false, and the flag checks below still run.
	 */
	@Override
	public void onBackPressed() {
		if(!SearchFragment.SEARCH_FLAG)
		{
			
			new AlertDialog.Builder(this).
			setMessage("Are You Sure You Want to Exit the Application ?").setPositiveButton("Yes", dialogClickListener)
			.setNegativeButton("No", dialogClickListener).show();	
		}
		// Null Boolean flags become false here because the conditions below unbox them and would
		// otherwise throw NullPointerException.
		if(MyListings.BACK_FLAG==null)
		{
			MyListings.BACK_FLAG=false;
		}
		if(AddBusinessPager.BACK_FLAG2==null)
		{
			AddBusinessPager.BACK_FLAG2=false;
		}
		if(SplashActivity.BACK_FLAG || MyListings.BACK_FLAG)
		{
			if(getSupportFragmentManager().getBackStackEntryCount()>0)
			{
				getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
				getSupportFragmentManager().popBackStack();
			}
		}
		else if(AddBusinessPager.BACK_FLAG2)
		{
			// Steps the pager from page 1 back to page 0; on any other page Back does nothing
			// here.
			if(AddBusinessPager.vp.getCurrentItem()==1)
			{
				AddBusinessPager.vp.setCurrentItem(0);
			}
			
		}
		
	}

	public class SearchNames extends AsyncTask<String, String, String> {
		@Override
		protected void onPreExecute() {

		}

		/**
		 * Fetches the display name for each conversation sid
		 * */
		protected String doInBackground(String... params) {
			// Building Parameters
			try
			{

				// One GET per sid, in order; a null response skips that sid, while any exception
				// ends the loop for every remaining sid because the try encloses it.
				for (String s : sids) {
					JSONParser jsonParser = new JSONParser();
					List<NameValuePair> params_var = new ArrayList<NameValuePair>();
					params_var.add(new BasicNameValuePair("sid", s));

					JSONObject json = jsonParser.makeHttpRequest("http://services.example/webservice/fetchnames.php",
							"GET", params_var);

					if(json!=null)
					{

						JSONArray jarray=json.getJSONArray("user");
						JSONObject user = jarray.getJSONObject(0);

						names.add(new Names(user.getString("FirstName")+" "+user.getString("LastName") ,s));


					}
				}
			}
			catch(JSONException e)
			{e.printStackTrace();}catch(Exception e)
			{
				e.printStackTrace();
			}
			return null;
		}

		protected void onPostExecute(String result) {
			super.onPostExecute(result);

		}

	}

	
		public class retrivecategory extends AsyncTask<String, Integer, Integer> {

		
		JSONArray jarray;
		JSONObject json = new JSONObject();
		int check=0;
		@Override
		protected void onPreExecute() {

		}

			@Override
			protected Integer doInBackground(String... params) {
				try
				{

					JSONParser jsonParser = new JSONParser();
					List<NameValuePair> params_var = new ArrayList<NameValuePair>();
					json = jsonParser.makeHttpRequest("http://services.example/webservice/fetch_categories.php", "GET", params_var);
	
					if(json!=null)
					{
					 jarray=json.getJSONArray("categories");
			
	
					}

				}
				catch(JSONException e)
				{e.printStackTrace();}
				catch(Exception e)
				{
					// Only exceptions other than JSONException set check; a JSONException leaves
					// check 0 and jarray null.
					check=1;	
				}
				return null;
			
			}

			protected void onPostExecute(Integer aVoid) {
				if(check!=0)
				{
					new AlertDialog.Builder(FragmentChangeActivity.this).setMessage("Please Check your Internet Connection !!!").setPositiveButton("OK", dialogClickListener).show();
				}
				else{
					// When jarray is null, length throws into the empty catch after the
					// placeholder, leaving categories with only "Select Category".
					try{
						categories.add(new Categories("Select Category", "0"));
						for(int i=0;i<jarray.length();i++)
						{
							
							JSONObject category = json.getJSONArray("categories").getJSONObject(i);
							categories.add(new Categories(category.getString("caption"), category.getString("sid")));
						}

					}
					catch(JSONException e)
					{e.printStackTrace();}
					catch(Exception e)
					{	}

				}

			}

		}

		public class retrivetimings extends AsyncTask<String, Integer, Integer> {

			JSONArray jarray;
			JSONObject json = new JSONObject();
			int check=0;
			@Override
			protected void onPreExecute() {

			}

				@Override
				protected Integer doInBackground(String... params) {
					try
					{

						JSONParser jsonParser = new JSONParser();
						List<NameValuePair> params_var = new ArrayList<NameValuePair>();
						json = jsonParser.makeHttpRequest("http://services.example/webservice/fetch_timings.php", "GET", params_var);
		
						if(json!=null)
						{
						 // The timings response is read from a "categories" array as well, then
						 // handled in onPostExecute like retrivecategory.
						 jarray=json.getJSONArray("categories");
				
		
						}

					}
					catch(JSONException e)
					{e.printStackTrace();}
					catch(Exception e)
					{
						check=1;	
					}
					return null;
				
				}

				protected void onPostExecute(Integer aVoid) {
					if(check!=0)
					{
						new AlertDialog.Builder(FragmentChangeActivity.this).setMessage("Please Check your Internet Connection !!!").setPositiveButton("OK", dialogClickListener).show();
					}
					else{
						try{
							availabletimes.add(new WorkingHours("Select Available Timings", "0"));
							for(int i=0;i<jarray.length();i++)
							{
								
								JSONObject timing = json.getJSONArray("categories").getJSONObject(i);
								availabletimes.add(new WorkingHours(timing.getString("caption"), timing.getString("sid")));
							}

						}
						catch(JSONException e)
						{e.printStackTrace();}
						catch(Exception e)
						{	}

					}

				}

			}


	}
