/*
 * Loads all stored messages from DatabaseHandler into a list, one row each. A row shows the
 * message text with a line of sender, time (HH:mm) and date (dd-MM-yyyy). A message whose
 * direction is "true" is incoming and shows the sender name found in FragmentChangeActivity.names.
 * Any other direction is shown as from "You". Tapping a row stores its index in the static
 * POSITION and opens a ConversationFragment on the back stack. msglist and adapter1 are static and
 * rebuilt on every onCreateView, and adapter1 is cleared in onDestroyView.
 */
package com.obletra.findplus;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.throrinstudio.android.common.libs.validator.Form;

import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;

@SuppressLint("ValidFragment")
public class MessageFragment extends ListFragment {

	/**
	 * Replaced by the database result on each onCreateView; one adapter row is added per entry in
	 * the same order, so a row index is also an index into this list.
	 */
	public static List<Messages> msglist = new ArrayList<Messages>();
	public static ListView lv;
	/**
	 * Index of the tapped row, written before ConversationFragment is created.
	 */
	public static int POSITION;
	/**
	 * Kept across recreation through onSaveInstanceState; -1 when the no-argument constructor is
	 * used.
	 */
	private int mLayoutRes = -1;
	public static SampleAdapter adapter1;

	public MessageFragment(int layoutRes) {
		super();
		mLayoutRes = layoutRes;
		// Retaining the instance keeps this fragment object across configuration changes instead
		// of rebuilding it.
		setRetainInstance(true);

	}

	public MessageFragment() {
		this(-1);
	}

	public static DiscussArrayAdapter adapter;
	Fragment newContent = null;
	SharedPreferences pref;
	Boolean checkuser;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			mLayoutRes = savedInstanceState.getInt("mLayoutRes");

		}
		pDialog = new ProgressDialog(getActivity());
		SplashActivity.BACK_FLAG = false;
		MyListings.BACK_FLAG = false;

		session = new SessionManager(getActivity());
		pref = getActivity().getSharedPreferences("FindWorker",
				Context.MODE_PRIVATE);

		View v = inflater.inflate(R.layout.activity_messagelist, container,
				false);
		// A fresh adapter is created on every view creation, so rows are never duplicated across
		// visits.
		adapter1 = new SampleAdapter(getActivity());
		
		DatabaseHandler	db = new DatabaseHandler(getActivity());
		db.getWritableDatabase();
		 msglist = db.getmessage();
		
		
		Log.e("messege list length is",String.valueOf(msglist.size()));
		for(Messages s : msglist){
			String Name = "";
			DateFormat dateformatter = new SimpleDateFormat("dd-MM-yyyy");
			DateFormat formatter = new SimpleDateFormat("HH:mm");
			Calendar calendar = Calendar.getInstance();
			// time_stamp must be epoch milliseconds as a string; Long.parseLong throws
			// NumberFormatException otherwise.
			calendar.setTimeInMillis(Long.parseLong(s.getTime_stamp()));

			// incoming messages show the sender's name
			for(Names n: FragmentChangeActivity.names){
				// The first Names entry whose sid matches from_sid gives the name. With no match
				// Name stays empty, and the line starts with a space before the time.
				if(s.getDirection().equals("true") && s.getFrom_sid().equals(n.getSid())){
					Name = n.getName();
					break;
				}
			}
			// Only the exact string "true" counts as incoming; "false" or any other value is
			// labelled "You".
			if(s.getDirection().equals("true")){

			adapter1.add(new SampleItem(s.getMessage(), Name
					+ " "
					+ formatter.format(calendar.getTime())
					+ "  "
					+ dateformatter.format(calendar.getTime())));
			}else{
				adapter1.add(new SampleItem(s.getMessage(),
						"You " 
					
						+ formatter.format(calendar.getTime())
						+ "  "
						+ dateformatter.format(calendar.getTime())));
			}
		
		}
		setListAdapter(adapter1);
		mNodata = (ImageView) v.findViewById(R.id.nodata);
		// The no-data image is shown only when the database returned no messages.
		if (adapter1.isEmpty()) {
			mNodata.setVisibility(View.VISIBLE);
		} else {
			mNodata.setVisibility(View.INVISIBLE);
		}
		((FragmentChangeActivity) getActivity()).getSupportActionBar().setTitle(
				"Messages");

		return v;
	}
	

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);

		POSITION = position;
		// addToBackStack lets back return to this list from the conversation.
		getActivity()
				.getSupportFragmentManager()
				.beginTransaction()
				.addToBackStack("0")
				.replace(R.id.content_frame, new ConversationFragment(0))
				.commit();

	}

	/**
	 * Does nothing when the fragment is detached or the host activity is not a
	 * FragmentChangeActivity.
	 */
	private void switchFragment(Fragment fragment) {
		if (getActivity() == null)
			return;

		if (getActivity() instanceof FragmentChangeActivity) {
			FragmentChangeActivity fca = (FragmentChangeActivity) getActivity();
			fca.switchContent(fragment);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Saves only mLayoutRes, which onCreateView reads back from the bundle.
		outState.putInt("mLayoutRes", mLayoutRes);

	}

	ProgressDialog pDialog;
	SessionManager session;

	static String STATUS;
	static String STATUS2;

	Form mForm;
	/**
	 * Reuses convertView when given and inflates row_msg otherwise. tag goes to txtmsg and fname
	 * to txtfrom.
	 */
	public class SampleAdapter extends ArrayAdapter<SampleItem> {

		public SampleAdapter(Context context) {

			super(context, 0);

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(
						R.layout.row_msg, null);

			}
			TextView title = (TextView) convertView.findViewById(R.id.txtmsg);
			TextView contactno = (TextView) convertView
					.findViewById(R.id.txtfrom);

			title.setText(getItem(position).tag);
			contactno.setText(getItem(position).fname);

			return convertView;
		}

	}

	/**
	 * The constructor sets only tag and fname, the two fields the adapter reads; all others keep
	 * their defaults of null or 0.
	 */
	public static class SampleItem {

		public String tag, fname;
		public String Address;
		public String category;
		public String country;
		public float rating;
		public String featured;
		public String latitude;
		public String longitude;
		public String sid;
		public String user_sid;
		public String OfficeNo;
		public String totalrating;

		public SampleItem(String tag, String fname) {

			super();
			this.tag = tag;
			this.fname = fname;

		}

	}

	List<Validator> mValidlist = new ArrayList<Validator>();

	static String MOBILE_PIN;
	static String MOBILE_NO;

	InputStream fileStream;
	EditText mobno;
	private EditText editText1;
	String country_code;

	private static Random random;
	ImageButton btnsubmit;
	ImageView mNodata;

	@Override
	public void onDestroyView() {

		super.onDestroyView();
		// Clearing the static field stops it holding the adapter, and through it the activity
		// context, after the view is gone.
		adapter1 = null;
	}

}
