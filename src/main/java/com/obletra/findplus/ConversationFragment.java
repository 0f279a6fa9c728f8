/*
 * Shows one message thread and sends new messages in it. When the view is created, it loads the
 * stored messages between the current user and the conversation selected in MessageFragment. It
 * takes the partner's sid from those messages, fills the static adapter and scrolls to the end.
 * The Enter key and the send button both show a new message at once, stamp it in TIME_STAMP and
 * start SendPushMessage. That task posts the message to the server and saves it locally only on
 * success. The static list and adapters are shared with other classes and cleared again in
 * onDestroyView.
 */
package com.obletra.findplus;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.prajas.utilities.JSONParser;
import com.throrinstudio.android.common.libs.validator.Form;

import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

@SuppressLint("ValidFragment")
public class ConversationFragment extends Fragment {

	private EditText editText1;
	private int mLayoutRes = -1;
	public Button btnsend;
	public static ListView lv;
	public static String MSG_SID;
	InputStream fileStream;
	String country_code;
	EditText mobno;
	Form mForm;
	ImageButton btnsubmit;
	public static DiscussArrayAdapter adapter;
	public static SampleAdapter adapter1;
	static String STATUS,STATUS2;
	static String MOBILE_NO,MOBILE_PIN,MSG,DATE;
	ProgressDialog pDialog;
	SharedPreferences pref;
	List<Validator> mValidlist = new ArrayList<Validator>();
	SessionManager session;
	Boolean checkuser;
	static long TIME_STAMP;
	DatabaseHandler db;
	String from_sid,to_sid;
	/**
	 * setRetainInstance(true) keeps this instance across configuration changes instead of creating
	 * a new one.
	 */
	public ConversationFragment(int layoutRes) {
		mLayoutRes = layoutRes;
		setRetainInstance(true);
	}

	/**
	 * The system needs a public no-argument constructor to recreate the fragment. This one
	 * delegates with -1.
	 */
	public ConversationFragment() {
		this(-1);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			mLayoutRes = savedInstanceState.getInt("mLayoutRes");
		}
		SearchFragment.SEARCH_FLAG =  true;
		DATE="";
		pDialog = new ProgressDialog(getActivity());
		SplashActivity.BACK_FLAG = true;
		db = new DatabaseHandler(getActivity());
		db.getWritableDatabase();
		View v = inflater.inflate(R.layout.activity_discuss, container, false);
		session = new SessionManager(getActivity());
		
		pref = getActivity().getSharedPreferences("FindWorker", Context.MODE_PRIVATE); 
		
		btnsend=(Button)v.findViewById(R.id.btnsend);
		lv = (ListView) v.findViewById(R.id.listView1);
	
		adapter = new DiscussArrayAdapter(getActivity(), R.layout.listitem_discuss);
		// Stays empty if every stored message was sent by this user, and in that case
		// SendPushMessage posts an empty to_sid.
		to_sid = "";
		for(Messages cn:db.getmessagesfromsid(pref.getString("user_sid", ""),MessageFragment.msglist.get(MessageFragment.POSITION).getId())){
			// the first message not sent by this user gives the conversation partner
			if(to_sid.equals("")){
				if(!cn.getFrom_sid().equals(pref.getString("user_sid", ""))){
					to_sid =cn.getFrom_sid();
					MSG_SID = to_sid;
				}else{
					to_sid = "";
				}
			}
			// Stored timestamps are epoch-millisecond strings shown as "HH:mm  dd-MM-yyyy". A
			// value that does not parse skips only that message.
			try {
				DateFormat dateformatter = new SimpleDateFormat("dd-MM-yyyy");
				DateFormat formatter = new SimpleDateFormat("HH:mm");
				Calendar cal = Calendar.getInstance();
				cal.setTimeInMillis(Long.parseLong(cn.getTime_stamp()));
				Log.e("i am here", formatter.format(cal.getTime()));
				// A stored direction of "true" maps to OneComment's flag true. Anything else,
				// including outgoing messages saved with false, maps to false.
				if(cn.getDirection().equals("true")){
					adapter.add(new OneComment(true, cn.getMessage(), formatter.format(cal.getTime())+"  "+dateformatter.format(cal.getTime())));
				}else{
					adapter.add(new OneComment(false, cn.getMessage(), formatter.format(cal.getTime())+"  "+dateformatter.format(cal.getTime())));
				}
          } catch (Exception e) {
			e.printStackTrace();
        }
        
      }
		// The handler is closed once the thread is loaded, which is why SendPushMessage opens a
		// fresh one before saving.
		db.close();
		lv.setAdapter(adapter);
		lv.setSelection(lv.getCount());
		editText1 = (EditText) v.findViewById(R.id.editText1);
		editText1.setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Acting only on ACTION_DOWN sends once per press. Returning true for every Enter
				// means Enter never reaches the field, even when the text is empty.
				if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
					if(!editText1.getText().toString().equals("")){
					DateFormat dateformatter = new SimpleDateFormat("dd-MM-yyyy");
					DateFormat formatter = new SimpleDateFormat("HH:mm");
					Date dt = new Date();
					// TIME_STAMP is set before the task is created because SendPushMessage copies
					// it in a field initializer. Each task therefore keeps the timestamp of its
					// own message.
					TIME_STAMP = dt.getTime();
					Calendar cal = Calendar.getInstance();
					cal.setTimeInMillis(TIME_STAMP);
					adapter.add(new OneComment(false, editText1.getText().toString(), formatter.format(cal.getTime())+"  "+dateformatter.format(cal.getTime())));
					lv.setSelection(lv.getCount());
					MSG = editText1.getText().toString();
					editText1.setText("");
					String[] msg={MSG};
					new SendPushMessage().execute(msg);
					}
					
					return true;
				}
				
				return false;
			}
		});

	
		// Repeats the Enter-key steps exactly, so any change to sending must be made in both
		// places.
		btnsend.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!editText1.getText().toString().equals("")){
					DateFormat dateformatter = new SimpleDateFormat("dd-MM-yyyy");
					DateFormat formatter = new SimpleDateFormat("HH:mm");
					Date dt = new Date();
					TIME_STAMP = dt.getTime();
					Calendar cal = Calendar.getInstance();
					cal.setTimeInMillis(TIME_STAMP);
					adapter.add(new OneComment(false, editText1.getText().toString(), formatter.format(cal.getTime())+"  "+dateformatter.format(cal.getTime())));
					lv.setSelection(lv.getCount());
					MSG = editText1.getText().toString();
					editText1.setText("");
					String[] msg={MSG};
					
					new SendPushMessage().execute(msg);
					}
			}
		});
		((FragmentChangeActivity) getActivity()).getSupportActionBar().setTitle("Messages");
		return v;
	}

	private static Random random;
	
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putInt("mLayoutRes", mLayoutRes);
	}
	

	/**
	 * The statics are cleared so other classes holding this fragment's list or adapters find null
	 * once the view is gone.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		adapter1 = null;
		adapter = null;
		lv = null;
	}
	
	/**
	 * Builds each row from an item's tag (message text) and fname (sender), reusing convertView
	 * when the list supplies one.
	 */
	public class SampleAdapter extends ArrayAdapter<SampleItem> {

		public SampleAdapter(Context context) {
			super(context, 0);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_msg, null);
			}
			TextView title = (TextView) convertView.findViewById(R.id.txtmsg);
			TextView contactno = (TextView) convertView.findViewById(R.id.txtfrom);
			title.setText(getItem(position).tag);
			contactno.setText(getItem(position).fname);
			return convertView;
		}

	}

	/**
	 * Only tag and fname are set by the constructor. The other public fields must be assigned
	 * directly by callers.
	 */
	public static class SampleItem {
		public String tag,fname;
		public String category,sid,user_sid,Address,OfficeNo,latitude,longitude,featured,country,totalrating;
		public float rating;
		public SampleItem(String tag, String fname) {
			this.tag = tag;
			this.fname = fname;
		}
	}
	public class SendPushMessage extends AsyncTask<String,String,String> {
		/**
		 * Starts as success (0). Only a null response or an exception sets it to 1; the response
		 * body itself is never checked.
		 */
		int check=0;
		String msg="";
		String time_stamp=String.valueOf(TIME_STAMP);
		/**
		 * Captured when the task is created on the UI thread, so onPostExecute does not depend on
		 * getActivity() at that later point.
		 */
		Context context=getActivity();
		@Override
		protected void onPreExecute() {
		}
	   
			
			@Override
			protected String doInBackground(String... args) {
				try{
					msg = args[0];
					Log.e("messafgew is", editText1.getText().toString());
					JSONParser jsonParser = new JSONParser();
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("to_sid", to_sid));
					params.add(new BasicNameValuePair("from_sid", pref.getString("user_sid", "")));
					params.add(new BasicNameValuePair("message", msg));
					params.add(new BasicNameValuePair("fname", pref.getString("name", "")));
					// The stored number is sent with a leading "+".
					params.add(new BasicNameValuePair("contactno", "+"+pref.getString("nubmer", "")));
					if(jsonParser.makeHttpRequest(
						    "http://service-host.example/webservice/gcm/send_msg2.php",
						    "GET", params)==null){
						check=1;
					}
					
				} catch (JSONException e) {
		            e.printStackTrace();
		            check =1;
		        }
				catch(Exception e) {
		        	e.printStackTrace();
		        	check=1;
		        }
				return null;
			}
	
			@Override
			protected void onPostExecute(final String result1) {
				super.onPostExecute(result1);	
				 try{
					 if(check==0){
						 // A new handler is opened because the one from onCreateView was closed
						 // after loading.
						 db = new DatabaseHandler(context);
						db.getWritableDatabase();
						Log.e("i am here in", String.valueOf(new Date().getTime()));
						// Saved with direction false, like every outgoing message, and with the
						// timestamp captured when the task was created.
						db.addmessage(to_sid, pref.getString("user_sid", ""), msg,false,time_stamp);
						
					 }else{
						 Toast.makeText(context, "Message Not Sent. Please Check your Internet Connection !!!", Toast.LENGTH_LONG).show();
					 }	
					 // MSG is cleared whether or not the send succeeded.
					 MSG="";
				 }catch(Exception e){
					 e.printStackTrace();
				 }
			}
		
	}
	
}
