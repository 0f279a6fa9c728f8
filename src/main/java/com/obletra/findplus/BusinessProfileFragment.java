/*
 * Shows the details of one business listing and lets the user call, message, save, rate, review or
 * edit it. onCreateView picks the listing from SearchResult.businesslist or
 * MyListings.businesslist, based on static flags set elsewhere, and splits its "|"-joined fields.
 * It then chooses owner or visitor controls, wires the click handlers, and starts the media and
 * own-review lookups. Each inner AsyncTask sends one HTTP request through JSONParser on a worker
 * thread and applies the outcome on the UI thread. The tasks read fragment state (sid, to_sid,
 * from_sid, pref, db, txtmsg, txttitle1), so those fields must be set before a task is executed.
 */
package com.obletra.findplus;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RatingBar.OnRatingBarChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prajas.utilities.ImageLoader;
import com.prajas.utilities.JSONParser;
import com.prajas.utilities.WorkingHours;
import com.throrinstudio.android.common.libs.validator.Form;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Needed because the fragment has a constructor with arguments; when the framework recreates it
 * through the no-argument constructor, layoutres starts at -1 and is restored from the saved state
 * in onCreateView.
 */
@SuppressLint("ValidFragment")
public class BusinessProfileFragment extends ListFragment{
	TextView txtname;
	TextView txttitle;
	TextView txtaddress;
	TextView txtcountry;
	TextView txtcontactno;
	TextView txtcontactnobus;
	ImageView mobicon1;
	ImageView mobicon2;
	/**
	 * Business id: the part of the listing's sid before the "|". The network tasks send it and the
	 * local rate table is keyed by it.
	 */
	String sid;
	String to_sid;
	/**
	 * Logged-in user's id from preferences, or null when none is stored. A null value makes
	 * Sendsms skip the SMS/push choice.
	 */
	String from_sid;
	String img_url;
	/**
	 * Working-hours id, matched against FragmentChangeActivity.availabletimes to find the caption
	 * shown in txthours.
	 */
	String hours;
	ImageView imglogo;
	TextView txtaddcontact;
	TextView txtsendmsg;
	TextView txtsavelisting;
	TextView txtcomments;
	TextView txtmedia;
	TextView txtratebusiness;
	RateBusiness rateprocess;
    RelativeLayout mediaholder;
	ProgressDialog pDialog;
	/**
	 * Static, so every task and the listener use the rating bar of the most recently created view.
	 * It holds the user's own rating, which comes from the local db, the listing or the fetched
	 * review.
	 */
	public static RatingBar rating;
	/**
	 * Shows the listing's stored rating to visitors, next to ratingcounter.
	 */
	RatingBar ratings;
	TextView ratingcounter;
	/**
	 * True when the listing came from MyListings and false when it came from SearchResult. It is
	 * rewritten on every onCreateView.
	 */
	public static Boolean flagprofile=false;
	RelativeLayout getdirection;
	TextView txtcategory;
	TextView txtsubcategory;
	TextView txtproducts;
	TextView txthours;
	LinearLayout upperlayout;
	/**
	 * Static list that SearchComments fills alongside its adapter. SaveListing clears it on any
	 * non-null response.
	 */
	public static List<SampleItem> commentlist = new ArrayList<SampleItem>();
	ListView lv;
	EditText txttitle1;
	Button mAddcomment;
	Dialog dialog;
	TextView mNodata;
	SessionManager session;
	DatabaseHandler db;
	ProgressBar pBar;
	/**
	 * Static, so SearchComments can swap in a new adapter that other code reaching this field will
	 * then see.
	 */
	public static SampleAdapter adapter;
	Button editbtn;
	Form mForm;
	/**
	 * Rebuilt from scratch each time a comment or message dialog is prepared, so mForm only
	 * validates fields of the current dialog.
	 */
	List<Validator> mValidlist = new ArrayList<Validator>();
	/**
	 * Set to sid just before Reviews or AddRerview is started, so the business id is available
	 * through this static field while those screens run.
	 */
	public static String BSID;
	public static String CURR_SID ;
	/**
	 * Filled by FetchReview from the response array. With several entries the last one wins, and
	 * these values are passed to AddRerview when editing.
	 */
	public static String commentfound;
	public static String ratefound;
	/**
	 * Text after the "|" in user_sid, shown in the dialog opened from txtmedia.
	 */
	String moreinfo="";
	/**
	 * Set only in FetchReview.onPostExecute. It decides whether the rating bar and the comment
	 * button open AddRerview in edit mode.
	 */
	Boolean reviewfound=false;
	SharedPreferences pref;
	LinearLayout layout2;
	View v;
	View v2;
	/**
	 * Layout resource to inflate. It is -1 when built through the no-argument constructor until
	 * onCreateView restores it from the saved state.
	 */
	int layoutres;
	LinearLayout layout1;
	EditText txtmsg;

	/**
	 * Retaining the instance keeps layoutres and the other fields across configuration changes,
	 * because the Fragment object is not rebuilt.
	 */
	public BusinessProfileFragment(int res) {
		layoutres=res;
		setRetainInstance(true);
	}

	/**
	 * -1 is not a layout id, so this path depends on onCreateView finding "layoutres" in
	 * savedInstanceState.
	 */
	public BusinessProfileFragment() {
		this(-1);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
    Bundle savedInstanceState) {
	    
		// Restores the value written by onSaveInstanceState, for the case where the fragment was
		// recreated through the no-argument constructor.
		if (savedInstanceState!=null){
			layoutres=savedInstanceState.getInt("layoutres");
		}
		
		
		SearchFragment.SEARCH_FLAG=true;
		pDialog = new ProgressDialog(getActivity());
		// The handler opens writable storage now, because db.getRate, addStoreItem and the tasks
		// all use it later.
		db=new DatabaseHandler(getActivity());
		db.getWritableDatabase();
		session = new SessionManager(getActivity());
		pref = getActivity().getSharedPreferences("FindWorker", Context.MODE_PRIVATE);
		 v = inflater.inflate(layoutres, null);
		 layout2=(LinearLayout) v.findViewById(R.id.mainlayout22);
		mediaholder=(RelativeLayout) v.findViewById(R.id.imgscroll1);
		txttitle=(TextView) v.findViewById(R.id.username);
		txtname=(TextView) v.findViewById(R.id.fname);
		txtaddress=(TextView) v.findViewById(R.id.address);
		txtcountry=(TextView) v.findViewById(R.id.country);
		txtcontactno=(TextView) v.findViewById(R.id.contactno);
		txtcontactnobus=(TextView) v.findViewById(R.id.contactnobus);
		mobicon1=(ImageView) v.findViewById(R.id.mobicon);
		mobicon2=(ImageView) v.findViewById(R.id.mobicon1);
		imglogo=(ImageView) v.findViewById(R.id.profile_img);
		txtaddcontact=(TextView) v.findViewById(R.id.addcontact);
		txtsendmsg=(TextView) v.findViewById(R.id.sendmsg);
		txtsavelisting=(TextView) v.findViewById(R.id.savelisting);
		txtcomments=(TextView) v.findViewById(R.id.commentlabel2);
		txtmedia=(TextView) v.findViewById(R.id.media);
		editbtn=(Button) v.findViewById(R.id.editbtn);
		mAddcomment=(Button) v.findViewById(R.id.addcomment);
		txtratebusiness=(TextView) v.findViewById(R.id.ratebusiness);
		rating=(RatingBar) v.findViewById(R.id.ratingBar2);
		ratings=(RatingBar) v.findViewById(R.id.ratingBar22);
		
		ratingcounter=(TextView) v.findViewById(R.id.ratingcounter);
		getdirection=(RelativeLayout) v.findViewById(R.id.getdirection);
		txtcategory=(TextView) v.findViewById(R.id.categories);
		txtsubcategory=(TextView) v.findViewById(R.id.subcategories);
		txtproducts=(TextView) v.findViewById(R.id.products);
		txthours=(TextView) v.findViewById(R.id.workinghours);
		layout1=(LinearLayout) v.findViewById(R.id.linearLayout1);
		upperlayout=(LinearLayout) v.findViewById(R.id.upperlayout);
		// A fresh, empty comment adapter becomes the list adapter. It is stored in the static
		// field so SearchComments can replace it.
		adapter= new SampleAdapter(getActivity());
		setListAdapter(adapter);
		// sid, user_sid and category hold two values separated by "|"
		if(SplashActivity.BACK_FLAG){
			flagprofile=false;
		
			// BACK_FLAG true means the screen was reached from search results, so every field
			// comes from SearchResult.businesslist at SearchResult.POSITION.
			txttitle.setText(SearchResult.businesslist.get(SearchResult.POSITION).tag);
			txtname.setText(SearchResult.businesslist.get(SearchResult.POSITION).fname);
			txtaddress.setText(SearchResult.businesslist.get(SearchResult.POSITION).Address+", "+SearchResult.businesslist.get(SearchResult.POSITION).city+ ", "+SearchResult.businesslist.get(SearchResult.POSITION).state+ ", "+SearchResult.businesslist.get(SearchResult.POSITION).zipcode);
			txtcountry.setText(SearchResult.businesslist.get(SearchResult.POSITION).country);
			txtcontactno.setText("+"+SearchResult.businesslist.get(SearchResult.POSITION).OfficeNo);
			txtcontactnobus.setText("+"+SearchResult.businesslist.get(SearchResult.POSITION).Mobile);
			// sid holds "id|products": for "42|Shoes", sid becomes "42" and txtproducts shows
			// "Shoes". If there is no "|", indexOf returns -1 and substring(0, -1) throws
			// StringIndexOutOfBoundsException, aborting onCreateView.
			sid=SearchResult.businesslist.get(SearchResult.POSITION).sid.substring(0, SearchResult.businesslist.get(SearchResult.POSITION).sid.indexOf("|"));
			CURR_SID=sid;
			// Starts from the rating stored locally for this business. The owner branch below
			// overwrites it with the listing's value.
			rating.setRating(db.getRate(sid));
			
			// user_sid holds "ownerId|more info". The part before the bar decides ownership below,
			// and the rest is the text shown by the txtmedia dialog.
			to_sid=SearchResult.businesslist.get(SearchResult.POSITION).user_sid.substring(0, SearchResult.businesslist.get(SearchResult.POSITION).user_sid.indexOf("|"));
			img_url=SearchResult.businesslist.get(SearchResult.POSITION).logo;
			moreinfo=SearchResult.businesslist.get(SearchResult.POSITION).user_sid.substring(SearchResult.businesslist.get(SearchResult.POSITION).user_sid.indexOf("|")+1);
			 
			txtcategory.setText(SearchResult.businesslist.get(SearchResult.POSITION).category.substring(0, SearchResult.businesslist.get(SearchResult.POSITION).category.indexOf("|")));
			
			txtproducts.setText(SearchResult.businesslist.get(SearchResult.POSITION).sid.substring(SearchResult.businesslist.get(SearchResult.POSITION).sid.indexOf("|")+1));
			txtsubcategory.setText(SearchResult.businesslist.get(SearchResult.POSITION).category.substring(SearchResult.businesslist.get(SearchResult.POSITION).category.indexOf("|")+1));
			Log.e("category is", SearchResult.businesslist.get(SearchResult.POSITION).category.substring(SearchResult.businesslist.get(SearchResult.POSITION).category.indexOf("|")+1));

			Log.e("Product is is", SearchResult.businesslist.get(SearchResult.POSITION).sid.substring(SearchResult.businesslist.get(SearchResult.POSITION).sid.indexOf("|")+1));

			hours=SearchResult.businesslist.get(SearchResult.POSITION).working;
			// The viewer is the owner when the listing's owner id equals the stored user_sid. The
			// owner gets the edit button and loses add-contact, save, message, comment and
			// directions.
			if(to_sid.equals(pref.getString("user_sid",""))){
				txtaddcontact.setVisibility(View.INVISIBLE);
				txtsavelisting.setVisibility(View.GONE);
				txtratebusiness.setVisibility(View.VISIBLE);
				txtratebusiness.setText(SearchResult.businesslist.get(SearchResult.POSITION).totalrating+" Ratings");
				rating.setVisibility(View.VISIBLE);
				txtsendmsg.setVisibility(View.GONE);
				rating.setRating(SearchResult.businesslist.get(SearchResult.POSITION).rating);
				ratingcounter.setText(String.valueOf(SearchResult.businesslist.get(SearchResult.POSITION).rating));
				editbtn.setVisibility(View.VISIBLE);
				mAddcomment.setVisibility(View.GONE);
				getdirection.setVisibility(View.GONE);
				layout1.setVisibility(View.VISIBLE);
			}
			else
			{
				txtaddcontact.setVisibility(View.VISIBLE);
				txtsavelisting.setVisibility(View.VISIBLE);
				txtsendmsg.setVisibility(View.VISIBLE);
				mAddcomment.setVisibility(View.INVISIBLE);
				getdirection.setVisibility(View.VISIBLE);
				txtratebusiness.setVisibility(View.VISIBLE);
				rating.setVisibility(View.VISIBLE);
				Log.e("sid is", sid);
				layout1.setVisibility(View.VISIBLE);
				editbtn.setVisibility(View.INVISIBLE);
				txtratebusiness.setText(SearchResult.businesslist.get(SearchResult.POSITION).totalrating+" Ratings");
				ratings.setRating(SearchResult.businesslist.get(SearchResult.POSITION).rating);
				ratingcounter.setText(String.valueOf(SearchResult.businesslist.get(SearchResult.POSITION).rating));
				if(rating.getRating()==0){
					rating.setEnabled(true);
				}
			}
		}
		else
		{
			// Reached when BACK_FLAG is false, so the listing comes from MyListings.businesslist
			// at MyListings.POSITION, with the same "|" splitting as above.
			flagprofile=true;
			Log.e("sid is", MyListings.businesslist.get(MyListings.POSITION).sid);
		 CURR_SID=MyListings.businesslist.get(MyListings.POSITION).sid.substring(0, MyListings.businesslist.get(MyListings.POSITION).sid.indexOf("|"));
		 Log.d("SID", MyListings.businesslist.get(MyListings.POSITION).sid.substring(0, MyListings.businesslist.get(MyListings.POSITION).sid.indexOf("|")));
		 txttitle.setText(MyListings.businesslist.get(MyListings.POSITION).tag);
		 txtname.setText(MyListings.businesslist.get(MyListings.POSITION).fname);
		 txtaddress.setText(MyListings.businesslist.get(MyListings.POSITION).Address+", "+MyListings.businesslist.get(MyListings.POSITION).city+ ", "+MyListings.businesslist.get(MyListings.POSITION).state+ ", "+MyListings.businesslist.get(MyListings.POSITION).zipcode);
		 txtcountry.setText(MyListings.businesslist.get(MyListings.POSITION).country);
		 txtcontactno.setText("+"+MyListings.businesslist.get(MyListings.POSITION).OfficeNo);
		 txtcontactnobus.setText("+"+MyListings.businesslist.get(MyListings.POSITION).Mobile);
		 sid=MyListings.businesslist.get(MyListings.POSITION).sid.substring(0, MyListings.businesslist.get(MyListings.POSITION).sid.indexOf("|"));
		
		 rating.setRating(db.getRate(sid));
		 moreinfo=MyListings.businesslist.get(MyListings.POSITION).user_sid.substring(MyListings.businesslist.get(MyListings.POSITION).user_sid.indexOf("|")+1);
		
		 txtcategory.setText(MyListings.businesslist.get(MyListings.POSITION).category.substring(0, MyListings.businesslist.get(MyListings.POSITION).category.indexOf("|")));
		 txtproducts.setText(MyListings.businesslist.get(MyListings.POSITION).sid.substring(MyListings.businesslist.get(MyListings.POSITION).sid.indexOf("|")+1));

		 txtsubcategory.setText(MyListings.businesslist.get(MyListings.POSITION).category.substring(MyListings.businesslist.get(MyListings.POSITION).category.indexOf("|")+1));
		 hours=MyListings.businesslist.get(MyListings.POSITION).working;
			Log.e("category is", MyListings.businesslist.get(MyListings.POSITION).category.substring(MyListings.businesslist.get(MyListings.POSITION).category.indexOf("|")+1));

		 // SavedListings.BACK_FLAG chooses the owner-style layout for MyListings entries. The
		 // user's rating bar is disabled and the average bar hidden.
		 if(SavedListings.BACK_FLAG){
				txtaddcontact.setVisibility(View.INVISIBLE);
				txtsavelisting.setVisibility(View.GONE);
				txtratebusiness.setVisibility(View.VISIBLE);
				txtratebusiness.setText(MyListings.businesslist.get(MyListings.POSITION).totalrating+" Ratings");
				rating.setVisibility(View.VISIBLE);
				txtsendmsg.setVisibility(View.GONE);
				rating.setRating(MyListings.businesslist.get(MyListings.POSITION).rating);
				ratingcounter.setText(String.valueOf(MyListings.businesslist.get(MyListings.POSITION).rating));
				editbtn.setVisibility(View.VISIBLE);
				mAddcomment.setVisibility(View.GONE);
				getdirection.setVisibility(View.GONE);
				layout1.setVisibility(View.VISIBLE);
				ratings.setVisibility(View.INVISIBLE);
				rating.setEnabled(false);
			}
		 else
		 {
			 editbtn.setVisibility(View.INVISIBLE);
			 ratings.setRating(MyListings.businesslist.get(MyListings.POSITION).rating);
			 ratingcounter.setText(String.valueOf(MyListings.businesslist.get(MyListings.POSITION).rating));
				if(rating.getRating()==0){
					rating.setEnabled(true);
				}
		 }
		 // Set again outside the branches, so both cases of the MyListings path show the listing's
		 // total rating count.
		 txtratebusiness.setText(MyListings.businesslist.get(MyListings.POSITION).totalrating+" Ratings");
		 to_sid=MyListings.businesslist.get(MyListings.POSITION).user_sid.substring(0, MyListings.businesslist.get(MyListings.POSITION).user_sid.indexOf("|"));
		 img_url=MyListings.businesslist.get(MyListings.POSITION).logo;
		 
		}
		
		
		// Linear search for the first working-hours entry whose id equals hours. If none matches,
		// txthours keeps its layout text.
		for(WorkingHours w:FragmentChangeActivity.availabletimes)
		{
			if(w.getSid().equals(hours))
			{
				txthours.setText(w.getCaption());
				break;
				
			}
		}
		

		
		 int loader = R.drawable.no_img;
		 // The listing stores only a file name, so it is prefixed with the pictures folder.
		 // Reassigning img_url lets the logo click handler pass the full URL on.
		 img_url="http://directory.example/files/pictures/"+img_url;
		    // Shows the no_img drawable until the logo is loaded, or when it cannot be loaded.
		    ImageLoader imgLoader=new ImageLoader(getActivity());
		    imgLoader.DisplayImage(img_url, loader, imglogo);
		
		imglogo.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i =new Intent(getActivity(),ImagePreview.class);
				i.putExtra("imgurl",img_url );
				i.putExtra("Title",txttitle.getText().toString());
				i.putExtra("ratings",ratingcounter.getText().toString());
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
			}
		});
		 
		    // From search results the listing is saved on the server first, and SaveListing stores
		    // it locally only after the server confirms. From MyListings it is stored only
		    // locally. addStoreItem returns false when the entry is already there, which picks the
		    // "Saved Already" toast.
		    txtsavelisting.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(SplashActivity.BACK_FLAG){
				
				new SaveListing().execute();
				}
				else
				{
					if(db.addStoreItem(MyListings.businesslist.get(MyListings.POSITION).sid)){
						Toast.makeText(getActivity(), "Business Saved Successfully", Toast.LENGTH_SHORT).show();	
					}else
						Toast.makeText(getActivity(), "Business Saved Already", Toast.LENGTH_SHORT).show();	
				}
			
			}
		});
		    
		    
		    // Office number becomes the primary phone and mobile the secondary one. Address parts
		    // are joined with " , ", so "1 Main St", "Town", "ST", "12345" gives "1 Main St , Town
		    // , ST , 12345".
		    txtaddcontact.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
				
				if(SplashActivity.BACK_FLAG){
					addContact(SearchResult.businesslist.get(SearchResult.POSITION).fname,"+"+SearchResult.businesslist.get(SearchResult.POSITION).OfficeNo,SearchResult.businesslist.get(SearchResult.POSITION).Address +" , "+ SearchResult.businesslist.get(SearchResult.POSITION).city +" , "+ SearchResult.businesslist.get(SearchResult.POSITION).state +" , "+ SearchResult.businesslist.get(SearchResult.POSITION).zipcode,"+"+SearchResult.businesslist.get(SearchResult.POSITION).Mobile);
				
				}
				else
				{
					addContact(MyListings.businesslist.get(MyListings.POSITION).fname,"+"+MyListings.businesslist.get(MyListings.POSITION).OfficeNo,MyListings.businesslist.get(MyListings.POSITION).Address +" , "+ MyListings.businesslist.get(MyListings.POSITION).city +" , "+ MyListings.businesslist.get(MyListings.POSITION).state +" , "+MyListings.businesslist.get(MyListings.POSITION).zipcode,"+"+MyListings.businesslist.get(MyListings.POSITION).Mobile);
				
				}
				}
			});
		    
		    
		    txtsendmsg.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
				

					if(SplashActivity.BACK_FLAG){
					Sendsms("+"+SearchResult.businesslist.get(SearchResult.POSITION).Mobile);
					}
					else
					{
					    Sendsms("+"+MyListings.businesslist.get(MyListings.POSITION).Mobile);
					}
				}
			});
		
		    // Looks up the same view assigned earlier in onCreateView, so the listener is attached
		    // to that layout.
		    getdirection=(RelativeLayout) v.findViewById(R.id.getdirection);
			getdirection.setOnClickListener(new  OnClickListener() {
				
				@Override
				public void onClick(View v) {
	
					// Swaps the content frame for directions and keeps this screen on the back
					// stack. commitAllowingStateLoss lets the commit proceed even after the
					// activity saved its state.
					getActivity().getSupportFragmentManager().beginTransaction().addToBackStack("0").replace(R.id.content_frame, new MapDirections(0)).commitAllowingStateLoss();
				}
			});
			
			

			// BSID is published before Reviews starts. Title and rating texts are passed as extras
			// so the next screen can show them without a lookup.
			txtcomments.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					BSID=sid;
					Intent i =new Intent(getActivity(),Reviews.class);
					i.putExtra("Title",txttitle.getText().toString());
					i.putExtra("ratings",ratingcounter.getText().toString());
					i.putExtra("totalratings", txtratebusiness.getText().toString());
					startActivity(i);
					
				}
			});
			
			
			
			// Despite the label, this opens the moreinfo dialog showing the text after the "|" in
			// user_sid, not the media list.
			txtmedia.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
				
					final Dialog dialog = new Dialog(getActivity());
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialog.setContentView(R.layout.moreinfo);
					TextView mNodata=(TextView) dialog.getWindow().findViewById(R.id.nodata);
					v2=dialog.getWindow().getDecorView();
					mNodata.setText(moreinfo);
					dialog.show();
				}
			});
			
			
			
			
			// from_sid is set only for a logged-in user. Otherwise it stays null and adding
			// comments is hidden.
			if(!pref.getString("user_sid","").equals("")){
	    		 from_sid=pref.getString("user_sid","");
	    		
	    	}
	    	else
	    	{
	    		Log.e("i am here", "in else part ");
	    		mAddcomment.setVisibility(View.INVISIBLE);
	    	}
			
			// Only changes made by the user (fromUser) open AddRerview, so the setRating calls in
			// this fragment and in FetchReview do not start a screen. The rating parameter shadows
			// the static field.
			rating.setOnRatingBarChangeListener(new OnRatingBarChangeListener() {
				
				@Override
				public void onRatingChanged(RatingBar ratingBar, float rating,
						boolean fromUser) {
					Log.d("i am here", "on change"+String.valueOf(rating));
					if(fromUser){
						BSID=sid;
						// With an existing review, the stored text and rating are passed for
						// editing. Otherwise only the newly chosen value is sent as "ratings2",
						// for example "4.0".
						if(reviewfound){
							Intent i =new Intent(getActivity(),AddRerview.class);
							i.putExtra("review", commentfound);
							i.putExtra("ratings", ratefound);
							i.putExtra("edit", "Edit review");
						
							startActivity(i);
							
						}
						else
						{
							Intent i =new Intent(getActivity(),AddRerview.class);
							i.putExtra("ratings2", String.valueOf(rating));
							
						
							startActivity(i);
						}
					}
				}
			});
			
			
			
			
			// Starts AddRerview, in edit mode when FetchReview found a review. It then also builds
			// the addcomment dialog, whose title and comment fields are the ones AddComment later
			// reads.
			mAddcomment.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					BSID=sid;
					if(reviewfound){
						Intent i =new Intent(getActivity(),AddRerview.class);
						i.putExtra("review", commentfound);
						i.putExtra("ratings", ratefound);
						i.putExtra("edit", "Edit review");
						startActivity(i);
						
					}
					else
					{
					Intent i =new Intent(getActivity(),AddRerview.class);
					startActivity(i);
					}

					dialog = new Dialog(getActivity());
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialog.setContentView(R.layout.addcomment);
					dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
					txttitle1 = (EditText) dialog.getWindow().findViewById(R.id.txttitle);
					txtmsg = (EditText) dialog.getWindow().findViewById(R.id.txtcomment);
					// Clearing first keeps validators from earlier dialogs out of the new Form.
					// Without it, stale EditTexts would be validated too.
					mValidlist.clear();
					mValidlist.add(new Validator( txttitle1, "Title",getActivity()));
					mValidlist.add(new Validator( txtmsg, "Comment",getActivity()));
					mForm = new Form();
	                for (Validator v1 : mValidlist) {
	                    mForm.addValidates(v1.mValidate);
	                }

	                Button btnadd=(Button) dialog.getWindow().findViewById(R.id.btnadd);
	                btnadd.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// The comment is posted only when both title and comment pass their
							// validators.
							if (mForm.validate()) {
							new AddComment().execute();
						}
						}
					});
				}
			});
		
			mobicon1.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					 // ACTION_DIAL opens the dialer with the number filled in without placing the
					 // call. The text already carries the "+" prefix added above.
					 Intent callIntent = new Intent(Intent.ACTION_DIAL);
					    callIntent.setData(Uri.parse("tel:"+txtcontactno.getText().toString()));
					    callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					    startActivity(callIntent);
					
				}
			});
			
			
			
			mobicon2.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					 Intent callIntent = new Intent(Intent.ACTION_DIAL);
					    callIntent.setData(Uri.parse("tel:"+txtcontactnobus.getText().toString()));
					    callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					    startActivity(callIntent);
					
				}
			});
			
			
			
			
			txtcontactno.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					 Intent callIntent = new Intent(Intent.ACTION_DIAL);
					    callIntent.setData(Uri.parse("tel:"+txtcontactno.getText().toString()));
					    callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					    startActivity(callIntent);
					
				}
			});
			txtcontactnobus.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					 Intent callIntent = new Intent(Intent.ACTION_DIAL);
					    callIntent.setData(Uri.parse("tel:"+txtcontactnobus.getText().toString()));
					    callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					    startActivity(callIntent);
				}
			});	
			
			// Opens the update pager in place of this screen, through the activity's content
			// switch, after closing the sliding menu.
			editbtn.setOnClickListener(new OnClickListener() {
	            @Override
	            public void onClick(View arg0) {

	            	 Fragment newContent = new UpdateBusinessPager(R.layout.activity_updatebusiness);
	            	 FragmentChangeActivity fca=(FragmentChangeActivity) getActivity();
	                 fca.getSlidingMenu().showContent();
	                 switchFragment(newContent);
	            }
	        });
			
			 mNodata=(TextView) v.findViewById(R.id.nodata);
			 // Both lookups read sid, so they must start only after the branches above have set
			 // it.
			 new SearchMedia().execute();
			 
			 ((FragmentChangeActivity)getActivity()).getSupportActionBar().setTitle("Business Info");
			 
			 new FetchReview().execute();
			 // Signed-out users see neither the personal rating bar nor the upper action layout.
			 if(!FragmentChangeActivity.isLoggedIn)
		    	{
		    	 rating.setVisibility(View.INVISIBLE);
		    	 upperlayout.setVisibility(View.INVISIBLE);
		    	}
		    		  return v;
	}
	
	/**
	 * Returns quietly when the fragment is detached or hosted by another activity type, so the
	 * switch happens only inside FragmentChangeActivity.
	 */
	private void switchFragment(Fragment fragment) {
		if (getActivity() == null)
		    return;
		 
		if (getActivity() instanceof FragmentChangeActivity) {
		    FragmentChangeActivity fca = (FragmentChangeActivity) getActivity();
		    fca.switchContent(fragment);
		}
	 
	}
	
	/**
	 * Uses the contacts app's show-or-create action keyed on the office number. FORCE_CREATE asks
	 * it to go straight to creating a contact, prefilled with name, second phone and postal
	 * address.
	 */
	void addContact(String name, String phone,String add ,String mob) {
	    Intent intent = new Intent("com.android.contacts.action.SHOW_OR_CREATE_CONTACT", Uri.parse("tel:" +phone));
	    intent.putExtra("com.android.contacts.action.FORCE_CREATE", true);
	    intent.putExtra("name", name);
	    intent.putExtra("secondary_phone", mob);
	    intent.putExtra("postal", add);
	    startActivity(intent);
	} 
	
	/**
	 * A logged-in user chooses between a regular SMS and an in-app push message. Without from_sid
	 * the SMS app opens directly with only a short footer.
	 */
	void Sendsms(String tocontact) {
		final String to=tocontact;
		if(from_sid!=null){
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle("Choose One Option");
			builder.setItems(new CharSequence[]{"Regular SMS", "Push Message"}, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialogInterface, int which) {
					switch (which) {
					case 0:
						Uri sms_uri = Uri.parse("smsto:"+to);
						Intent sms_intent = new Intent(Intent.ACTION_SENDTO, sms_uri);
						// The body carries the sender's name and number from preferences, read
						// under the keys "name" and "nubmer", prefixed with "+".
						sms_intent.putExtra("sms_body", pref.getString("name", "")+" \n+"+pref.getString("nubmer", "")+" \n - Sent From FindPlus");
						startActivity(sms_intent);
						break;
					case 1:
						if(from_sid!=null){
							dialog = new Dialog(getActivity());
							dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
							dialog.setContentView(R.layout.message);
							dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
							txtmsg = (EditText) dialog.getWindow().findViewById(R.id.txtcomment);
							mValidlist.clear();
							mValidlist.add(new Validator( txtmsg, "Comment",getActivity()));
							mForm = new Form();
			                for (Validator v1 : mValidlist) {
			                    mForm.addValidates(v1.mValidate);
			                }

			                Button btnadd=(Button) dialog.getWindow().findViewById(R.id.btnadd);
			                btnadd.setOnClickListener(new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									// The dialog is dismissed right after the task starts.
									// SendPushMessage still reads txtmsg, which keeps its text
									// after dismissal.
									if (mForm.validate()) {
									new SendPushMessage().execute();
									dialog.dismiss();
								}
								}
							});
							dialog.show();
						}
						break;
					default:
						break;
					}
				}
			});
			builder.show();
		}
		else
		{
			Uri sms_uri = Uri.parse("smsto:"+to);
			Intent sms_intent = new Intent(Intent.ACTION_SENDTO, sms_uri);
			sms_intent.putExtra("sms_body", " - Sent From FindPlus");
			startActivity(sms_intent);
		}
	}
	
	  /**
	   * check starts at 1 (failure) and becomes 0 only when the response's "success" is "1". A
	   * null response or any exception leaves 1.
	   */
	  public class SendPushMessage extends AsyncTask<String, String, String> {
		  
		  int check=1;
		  
	  	@Override
	  	protected void onPreExecute() {
	  		
	  	}

	  	@Override
	  	protected String doInBackground(String... params) {

	  		try {
	  			Log.e("sid is", String.valueOf(rating.getRating()));
	  			JSONParser jsonParser = new JSONParser();
		            List<NameValuePair> params_var = new ArrayList<NameValuePair>();
		            // Sends the owner as recipient, the logged-in user as sender, the message text
		            // and the sender's name and number from preferences.
		            params_var.add(new BasicNameValuePair("to_sid",to_sid));
		            params_var.add(new BasicNameValuePair("from_sid",from_sid));
		            params_var.add(new BasicNameValuePair("message",txtmsg.getText().toString()));
		            params_var.add(new BasicNameValuePair("fname",pref.getString("name", "")));
		            params_var.add(new BasicNameValuePair("contactno","+"+pref.getString("nubmer", "")));
		            
		            	 JSONObject json = jsonParser.makeHttpRequest("http://directory.example/webservice/gcm/send_msg.php", "GET",
			  	                params_var);
			  	            if (json != null) {
			  	            	if(json.getString("success").equals("1")){
			  	            		this.check=0;	
			  	            		
			  	           }	
		            }
		           
	  		} catch (JSONException e) {
	  			e.printStackTrace();
	  			this.check=1;
	  		} 
	  		
	  		catch (Exception e) {
	  			e.printStackTrace();
	  			this.check=1;
	  		}

	  		return null;
	  	}

	  	@Override
	  	protected void onPostExecute(String result) {
	  		super.onPostExecute(result);
	  		rateprocess=null;
	  		try {
	  		if(this.check==0){
	  			Toast.makeText(getActivity(), "Message Sent Successfully", Toast.LENGTH_SHORT).show();	
	  			// Closes and reopens the database handler before writing the conversation records.
	  			db.close();
	  			db=new DatabaseHandler(getActivity());
	  			db.getWritableDatabase();
	  			Date dt=new Date();
	  			Log.e("i am here in", String.valueOf(dt.getTime()));
	  			
	  	       
	  			// A conversation row is created only if none exists for this pair. The message is
	  			// then always appended, stamped with the current time in milliseconds.
	  			if(!db.checkmsg(to_sid, from_sid)){
	  				
	  				db.addconvo(to_sid, from_sid);
	  			}
	  					
  				db.addmessage(to_sid, from_sid, txtmsg.getText().toString(), false, String.valueOf(dt.getTime()));
	  			
	  			
	  			Log.e("sid is --- ", sid);	  		
	  			}
  			}
  			catch (Exception e) {
	  		}
	  	}
	  }
	  
	  /**
	   * Fetches the logged-in user's own review of this business. check is 0 on "successful", 2
	   * when the server answers with another message, and 1 on a null response or exception.
	   */
	  public class FetchReview extends AsyncTask<String, String, String> {
		  
		  int check=1;
		  
	  	@Override
	  	protected void onPreExecute() {
	  		
	  	}

	  	@Override
	  	protected String doInBackground(String... params) {

	  		try {
	  			Log.e("sid is", String.valueOf(rating.getRating()));
	  			JSONParser jsonParser = new JSONParser();
		            List<NameValuePair> params_var = new ArrayList<NameValuePair>();
		            params_var.add(new BasicNameValuePair("sid",sid));
		            params_var.add(new BasicNameValuePair("user_sid",pref.getString("user_sid","")));
		            JSONObject json = jsonParser.makeHttpRequest("http://directory.example/webservice/fetchownreview.php", "POST",
		  	                params_var);
		  	            if (json != null) {
		  	            	if(json.getString("message").equals("successful")){
		  	            		this.check=0;	
		  	            		// Every entry overwrites ratefound and commentfound, so with
		  	            		// several reviews the last one is kept.
		  	            		for (int i = 0; i < json
				                        .getJSONArray("location").length(); i++) {
		  	        	  			
		  	        	  			Log.d("size is", String.valueOf(json
				                        .getJSONArray("location").length()));
				                JSONObject review = json
				                        .getJSONArray("location").getJSONObject(i);
			                
				             
				                ratefound=review.getString("rating");
				                commentfound=review.getString("message");
				               
		  	        	  		}
		  	           }	
		  	            	else
		  	            	{this.check=2;}
		            }
		           
	  		} catch (JSONException e) {
	  			e.printStackTrace();
	  			this.check=1;
	  		} 
	  		
	  		catch (Exception e) {
	  			e.printStackTrace();
	  			this.check=1;
	  		}

	  		return null;
	  	}

	  	@Override
	  	protected void onPostExecute(String result) {
	  		super.onPostExecute(result);
	  		try {
	  		if(this.check==0){
	  			
	  			Log.e("sid is --- ", sid);
	  			// reviewfound is set before parsing, so a rating that fails Float.parseFloat
	  			// leaves it true while the bar and button text stay unchanged.
	  			reviewfound=true;
	  			// Set by code, so fromUser is false and the rating listener does not open
	  			// AddRerview.
	  			rating.setRating(Float.parseFloat(ratefound));
	  			mAddcomment.setText("Edit Review");
	  		}
	  		else
	  		{
	  			reviewfound=false;
	  		}
  			}
  			catch (Exception e) {
	  		}
	  	}
	  
}
	  /**
	   * Saves the search-result listing on the server. check becomes 1 only on the exact success
	   * message, and only then is the listing stored locally.
	   */
	  public class SaveListing extends AsyncTask<String, String, String> {
		  
		  	int check=0;
		  	@Override
		  	protected void onPreExecute() {
		  		
		  	}

		  	@Override
		  	protected String doInBackground(String... params) {

		  		try {
		  			JSONParser jsonParser = new JSONParser();
			            List<NameValuePair> params_var = new ArrayList<NameValuePair>();
			            // Sends only the id before the "|", the same value the local store
			            // receives in onPostExecute.
			            params_var.add(new BasicNameValuePair("sid",SearchResult.businesslist.get(SearchResult.POSITION).sid.substring(0, SearchResult.businesslist.get(SearchResult.POSITION).sid.indexOf("|"))));
			            params_var.add(new BasicNameValuePair("user_id",pref.getString("user_sid", "")));
			            JSONObject json = jsonParser.makeHttpRequest("http://directory.example/webservice/add_saved_listings.php", "GET",
		  	                params_var);
		  	            if (json != null) {
				  	       commentlist.clear();
				  	   if(json.getString("message").equals("Listing Saved Successfully!")){
		  	        	  	Log.e("i am here", "Listing Saved Successfully");
		  	        	  	this.check=1;
		  	           }	
		  	        	   else
		  	        	   {
		  	        		this.check=0;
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
		  	protected void onPostExecute(String result) {
		  		
		  		try {
  				if(this.check==1)
  					{
  					// addStoreItem returning false means the id was already stored, which selects
  					// the "Saved Already" toast.
  					if(db.addStoreItem(SearchResult.businesslist.get(SearchResult.POSITION).sid.substring(0, SearchResult.businesslist.get(SearchResult.POSITION).sid.indexOf("|")))){
  					Toast.makeText(getActivity(), "Business Saved Successfully", Toast.LENGTH_SHORT).show();	
  					}
  					else
  		  			Toast.makeText(getActivity(), "Business Saved Already", Toast.LENGTH_SHORT).show();	

  					
  						Log.e("i am here in", "postexecute");	 
      					}
  			}
  			catch (Exception e) {
  				
	  			
  			e.printStackTrace();
  			}
		  		super.onPostExecute(result);
		  		
		  	}
		  }
  
	  /**
	   * Loads the business's comments into a new adapter on the worker thread, then replaces the
	   * static adapter and toggles the no-data label. check is 1 when the "location" array has
	   * entries and 0 otherwise.
	   */
	  public class SearchComments extends AsyncTask<String, String, String> {
		  
		  	public SampleAdapter adapter2 = new SampleAdapter(getActivity());
		  int check=0;
		  
		  	@Override
		  	protected void onPreExecute() {
		  		
		  	}

		  	@Override
		  	protected String doInBackground(String... params) {

		  		try {
		  			JSONParser jsonParser = new JSONParser();
			            List<NameValuePair> params_var = new ArrayList<NameValuePair>();
			            params_var.add(new BasicNameValuePair("sid",sid));
			            JSONObject json = jsonParser.makeHttpRequest("http://directory.example/webservice/fetchcomments.php", "GET",
		  	                params_var);
		  	            if (json != null) {
		  	            	// Both adapter2 and commentlist are cleared first, so a repeated run
		  	            	// does not duplicate entries.
		  	            	adapter2.clear();
				  	      commentlist.clear();
				  	      
				  	   if(json.getJSONArray("location").length() >0){
		  	        	  	this.check=1;
		  	           }
		  	        	   else
		  	        	   {
		  	        		 this.check=0; 
		  	        	   }
				  	        	   
				  	       
				                for (int i = 0; i < json
				                        .getJSONArray("location").length(); i++) {
				  	        	  			
				  	        	  			Log.d("size is", String.valueOf(json
						                        .getJSONArray("location").length()));
						                JSONObject comment = json
						                        .getJSONArray("location").getJSONObject(i);
						                // subject becomes the tag, message the comment, and the
						                // author line is "By - " plus first and last name;
						                // FirstName "X" and LastName "Y" give "By - X Y".
						                SampleItem s=new SampleItem(
					                            comment.getString("subject"), comment.getString("message"),"By - "+comment.getString("FirstName")+" "+comment.getString("LastName"));
						                adapter2.add(s);
						                commentlist.add(new SampleItem(
					                            comment.getString("subject"), comment.getString("message"),"By - "+comment.getString("FirstName")+" "+comment.getString("LastName")));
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
		  	protected void onPostExecute(String result) {
		  		
		  		try {
		  			// The old adapter is emptied before the new one replaces it in the list view.
		  			adapter.clear();
		  				adapter=adapter2;
						lv.setAdapter(adapter);
  						adapter.notifyDataSetChanged();
  						pBar.setVisibility(View.INVISIBLE);
  						if(this.check==0)
  						{
  							mNodata.setVisibility(View.VISIBLE);
  						}
  						else
  						{

  							mNodata.setVisibility(View.INVISIBLE);
  						}   			
				  			Log.e("i am here in", "postexecute");	 
	  			}
	  			catch (Exception e) {
		  			e.printStackTrace();
		  		}
		  		super.onPostExecute(result);
		  		
		  	}
		  }
		  
	  
	  
	  /**
	   * Collects the media file names of this business, then adds one thumbnail per file to the
	   * llayout strip. mediaholder is hidden when the list is empty.
	   */
	  public class SearchMedia extends AsyncTask<String, String, String> {
		  
		  List<String> medialist=new ArrayList<String>();
		  	int check=0;
		  @Override
		  	protected void onPreExecute() {
		  		
		  	}

		  	@Override
		  	protected String doInBackground(String... params) {

		  		try {
		  			medialist.clear();
		  			JSONParser jsonParser = new JSONParser();
			            List<NameValuePair> params_var = new ArrayList<NameValuePair>();
			            params_var.add(new BasicNameValuePair("sid",sid));
			            JSONObject json = jsonParser.makeHttpRequest("http://directory.example/webservice/fetchmedia.php", "GET",
		  	                params_var);
		  	            if (json != null) {
				                   if(json.getJSONArray("location").length() >0){
				  	        	  	this.check=1;
				  	           }
				  	        	   else
				  	        	   {
				  	        		 this.check=0; 
				  	        	   }
				  	        	   
				  	       
				                for (int i = 0; i < json
				                        .getJSONArray("location").length(); i++) {
				  	        	  			
				  	        	  			Log.d("size is", String.valueOf(json
						                        .getJSONArray("location").length()));
						                JSONObject media = json
						                        .getJSONArray("location").getJSONObject(i);
						             
						                medialist.add(media.getString("file_name"));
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
		  	protected void onPostExecute(String result) {
		  		
		  		try {
		  			
		  	        	if(medialist.size()==0){
		  	            mediaholder.setVisibility(View.GONE);	
		  	            }
		  					else
		  	            {
		  	            	mediaholder.setVisibility(View.VISIBLE);
		  	            }
		  			
		  			for(int i=0;i<medialist.size();i++)
		  			{
		  				Log.e("media is", medialist.get(i));
						LinearLayout llayout=(LinearLayout) v.findViewById(R.id.llayout);
						 
						final  ImageView imgview=new ImageView(getActivity());
						   // LinearLayout.LayoutParams takes pixels, so each tile is 130 by 130
						   // pixels regardless of screen density.
						   LinearLayout.LayoutParams lparam=new LinearLayout.LayoutParams(130,130);
						   lparam.setMargins(5, 5, 5, 5);
						   lparam.gravity=Gravity.CENTER_VERTICAL;
						   imgview.setLayoutParams(lparam);
						   imgview.setPadding(5, 5, 5, 5);
						   // file names starting with "img" are pictures, the rest are videos
						   if(medialist.get(i).substring(0, 3).equals("img"))
			             {
						   ImageLoader img=new ImageLoader(getActivity());
				    		img.DisplayImage("http://directory.example/files/files/"+medialist.get(i), R.drawable.no_img, imgview);
				    		
				    		// Copied into a final local so the click listener can capture the URL
				    		// for this item.
				    		final String image_url="http://directory.example/files/files/"+medialist.get(i);
				    		imgview.setOnClickListener(new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									Intent i =new Intent(getActivity(),ImagePreview.class);
									i.putExtra("imgurl",image_url );
									i.putExtra("Title","Media");
									i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									startActivity(i);									
								}
							});
			             }
				    		else
				    		{
				    			
				    			final String video_url="http://directory.example/files/video/"+medialist.get(i);
				    			imgview.setImageResource(R.drawable.play_video);
				    			imgview.setOnClickListener(new OnClickListener() {
									
									@Override
									public void onClick(View v) {
									
										Intent tostart = new Intent(Intent.ACTION_VIEW, Uri.parse(video_url));
				    	    		
				    	    		tostart.setDataAndType(Uri.parse(video_url), "video/*");
				    	    		startActivity(tostart);
									}
								});
				    		}
				    		// Views are appended, so running the task again would add a second set
				    		// of thumbnails to the same strip.
				    		llayout.addView(imgview);
		  				}
		  			
	  				Log.e("i am here in", "postexecute fetchmedia");	 
	  			}
	  			catch (Exception e) {
		  			e.printStackTrace();
		  		}
		  		super.onPostExecute(result);
		  		
		  	}
		  
	  }
	  
	  /**
	   * The resource id 0 is never used for inflation, because getView inflates row_comments
	   * itself and reuses convertView when one is given.
	   */
	  @SuppressWarnings("deprecation")
	  public class SampleAdapter extends ArrayAdapter<SampleItem> {

		  public SampleAdapter(Context context) {
		  		super(context, 0);
		  	}

		  	@Override
		  	public View getView(final int position, View convertView, ViewGroup parent) {
		  		if (convertView == null) {
		  			convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_comments, null);
		  		}
		  		final TextView title =  (TextView) convertView.findViewById(R.id.businessname);
		  		TextView contactname=  (TextView) convertView.findViewById(R.id.contactname);
		  		
		  		TextView commentby=  (TextView) convertView.findViewById(R.id.txtusername);
				
		  		title.setText(getItem(position).tag);
		  	
		  		contactname.setText(getItem(position).comment);
				
		  		commentby.setText(getItem(position).username);
		  		
				
		  		return convertView;
		  	}

		}
	  
	  /**
	   * rating is never set by the constructor, so it stays at its default 0 unless assigned
	   * elsewhere.
	   */
	  public static class SampleItem {
		  public String tag;
		  public String comment;
		  public String username;
		  public float rating;
		  public SampleItem(String tag1, String comment1,String username1) {
		  	this.tag = tag1;
		  	this.comment = comment1;
		  	this.username = username1;
		  }

		}
	  
	  /**
	   * Posts the title and comment from the addcomment dialog for this business and user. A
	   * non-cancelable progress dialog blocks the screen until onPostExecute. check becomes 0 only
	   * on the exact success message.
	   */
	  public class AddComment extends AsyncTask<String, String, String> {
		  
		  	int check=1;
		  	@Override
		  	protected void onPreExecute() {
		  		pDialog.setCancelable(false);
		  		pDialog.show();
		  		pDialog.setMessage("Posting Review, Please Wait...");
		  		
		  	}

		  	@Override
		  	protected String doInBackground(String... params) {

		  		try {
		  			Log.e("sid is", String.valueOf(rating.getRating()));
		  			JSONParser jsonParser = new JSONParser();
			            List<NameValuePair> params_var = new ArrayList<NameValuePair>();
			            params_var.add(new BasicNameValuePair("sid",sid));
			            params_var.add(new BasicNameValuePair("msg",txtmsg.getText().toString()));
			            params_var.add(new BasicNameValuePair("user_sid",pref.getString("user_sid", "")));
			            params_var.add(new BasicNameValuePair("Title",txttitle1.getText().toString()));
			            
			            JSONObject json = jsonParser.makeHttpRequest("http://directory.example/webservice/addcomment.php", "POST",
		  	                params_var);
		  	            if (json != null) {
		  	            	if(json.getString("message").equals("Comment inserted successfully!")){
		  	            		this.check=0;	
		  	            	
		            }	
		            }
		           
		  		} catch (JSONException e) {
		  			e.printStackTrace();
		  			this.check=1;
		  			
		  		} 
		  		
		  		catch (Exception e) {
		  			e.printStackTrace();
		  			this.check=1;
		  		}

		  		return null;
		  	}

		  	@Override
		  	protected void onPostExecute(String result) {
		  		super.onPostExecute(result);
		  		pDialog.dismiss();
		  		rateprocess=null;
		  		try {
		  		if(this.check==0){
		  			Toast.makeText(getActivity(), "Review Added successfully", Toast.LENGTH_SHORT).show();	
		  	
		  			Log.e("sid is --- ", sid);
		  			// Closes the addcomment dialog only on success, so after a failure the entered
		  			// text stays for another try.
		  			dialog.dismiss();
		  	}}
  			catch (Exception e) {
	  		}
	  	}
	  }
	  
	  
	  
	  
		/**
		 * Sends the current value of the rating bar for this business. On success it stores that
		 * value through db.addRate, which onCreateView reads back with db.getRate the next time
		 * the listing is opened.
		 */
		public class RateBusiness extends AsyncTask<String, String, String> {
		  
		  	int check=1;
		  	@Override
		  	protected void onPreExecute() {
		  		
		  	}

		  	@Override
		  	protected String doInBackground(String... params) {

		  		try {
		  			Log.e("sid is", String.valueOf(rating.getRating()));
		  			JSONParser jsonParser = new JSONParser();
			            List<NameValuePair> params_var = new ArrayList<NameValuePair>();
			            params_var.add(new BasicNameValuePair("sid",sid));
			            // The value is read on the worker thread at send time, so a change made
			            // after execute() and before this line is what gets sent.
			            params_var.add(new BasicNameValuePair("rating",String.valueOf(rating.getRating())));
			            
			            JSONObject json = jsonParser.makeHttpRequest("http://directory.example/webservice/ratebusiness.php", "GET",
		  	                params_var);
		  	            if (json != null) {
		  	            	if(json.getString("message").equals("Business Rated successfully!")){
		  	            		this.check=0;	
		  	            	
		            }	
		            }
		           
		  		} catch (JSONException e) {
		  			e.printStackTrace();
		  			this.check=1;
		  			
		  		} 
		  		
		  		catch (Exception e) {
		  			e.printStackTrace();
		  			this.check=1;
		  		}

		  		return null;
		  	}

		  	@Override
		  	protected void onPostExecute(String result) {
		  		super.onPostExecute(result);
		  		rateprocess=null;
		  		try {
		  		if(this.check==0){
		  			Toast.makeText(getActivity(), "Business Rated Successfully", Toast.LENGTH_SHORT).show();	
		  			Log.e("sid is --- ", sid);
		  			db.addRate(sid, rating.getRating());
		  	}
	  		}catch (Exception e) {
				e.printStackTrace();
	  		}
	}
		}

		/**
		 * Keeps layoutres in the bundle so a recreation through the no-argument constructor can
		 * inflate the right layout.
		 */
		@Override
		public void onSaveInstanceState(Bundle outState) {
		    outState.putInt("layoutres", layoutres);
		}
}
