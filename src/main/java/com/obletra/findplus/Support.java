/*
 * A support form that shows the user's stored number with a "+" prefix. Once both the subject and
 * message fields pass validation, it opens a chooser of email apps addressed to the support
 * mailbox, with the number prefixed to the subject. The number is read directly from the
 * SharedPreferences file that SessionManager writes. If no app can take the send intent, a toast
 * is shown.
 */
package com.obletra.findplus;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.throrinstudio.android.common.libs.validator.Form;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class Support extends Fragment {
	
	EditText txtsubject,txtmessage;
	TextView username;
	Button btnsave;	
	Form mForm;
	public static String imgurl;
	SharedPreferences pref;
	SessionManager session;
	private int mLayoutRes = -1;
	List<Validator> mValidlist = new ArrayList<Validator>();
	/**
	 * setRetainInstance keeps this instance, including mValidlist and mLayoutRes, across
	 * configuration changes.
	 */
	public Support(int layoutRes) {
		mLayoutRes = layoutRes;
		setRetainInstance(true);
	}

	public Support() {
		this(-1);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			mLayoutRes = savedInstanceState.getInt("mLayoutRes");
		}

		// The session object is used here only for its KEY_NUMBER constant.
		session = new SessionManager(getActivity());
		pref = getActivity().getSharedPreferences("FindWorker", Context.MODE_PRIVATE);

		View v = inflater.inflate(R.layout.activity_support, container, false);

		txtsubject=(EditText)v.findViewById(R.id.subject);
		txtmessage=(EditText)v.findViewById(R.id.message);
		username=(TextView)v.findViewById(R.id.username);
		btnsave=(Button)v.findViewById(R.id.btnsave);
		
		// With no stored number, this shows just "+".
		username.setText("+"+pref.getString(session.KEY_NUMBER, ""));
		
		// The retained instance keeps mValidlist when the view is re-created. Clearing it stops
		// the validators from piling up.
		mValidlist.clear();
		mValidlist.add(new Validator(txtsubject,"Subject" ,getActivity()));
		mValidlist.add(new Validator(txtmessage,"Message" ,getActivity()));

		// A new Form is built for each view, so it validates only the current EditTexts.
		mForm = new Form();
		for (Validator validator : mValidlist) {
			mForm.addValidates(validator.mValidate);
		}
		
		btnsave.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mForm.validate()) {
					

					Intent i = new Intent(Intent.ACTION_SEND);
					// The message/rfc822 type narrows the chooser to apps that handle email.
					i.setType("message/rfc822");
					i.putExtra(Intent.EXTRA_EMAIL  , new String[]{"support@search-service.example"});
					// For example, number "+123" and subject "Help" give the subject "+123 -
					// Help".
					i.putExtra(Intent.EXTRA_SUBJECT, username.getText().toString()+" - "+txtsubject.getText().toString());
					i.putExtra(Intent.EXTRA_TEXT   , txtmessage.getText().toString());
					try {
					    startActivity(Intent.createChooser(i, "Send mail..."));
					} catch (ActivityNotFoundException ex) {
					    Toast.makeText(getActivity(), "There are no email clients installed.", Toast.LENGTH_SHORT).show();
					}
				}
				
				
			}
		});
		
		// Set on each view creation, the same as the other screens do.
		SearchFragment.SEARCH_FLAG=true;
		((FragmentChangeActivity) getActivity()).getSupportActionBar().setTitle("Support");
		return v;
	}

	

	

	
}
