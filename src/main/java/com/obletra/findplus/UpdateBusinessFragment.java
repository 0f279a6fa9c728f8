/*
 * First page of the business form. It fills two spinners from FragmentChangeActivity's category
 * and working-hours lists and requires a title and an owner name. When updating, it prefills the
 * fields and both selections from UpdateBusinessPager's statics. Next checks the form and both
 * spinners, copies the values into the public statics, and turns the pager that made this page to
 * page 2.
 */
package com.obletra.findplus;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.prajas.utilities.Categories;
import com.prajas.utilities.WorkingHours;
import com.throrinstudio.android.common.libs.validator.Form;

import java.util.ArrayList;
import java.util.List;

/**
 * Page 1 of AddBusinessPager and UpdateBusinessPager. Next keeps the page's values in the statics
 * below for UpdateBusiness2's Save: CATEGORY is a category caption, WORKINGHOURS a timing sid.
 */
@SuppressLint("ValidFragment")
public class UpdateBusinessFragment extends Fragment {

	private int mLayoutRes = -1;
	public static String TITLE, NAME, CATEGORY, SUBCAT, PRODUCTS, MOREINFO, WORKINGHOURS;
	// made by AddBusinessPager while its BACK_FLAG2 is true, else by UpdateBusinessPager
	boolean adding = AddBusinessPager.BACK_FLAG2 != null && AddBusinessPager.BACK_FLAG2;
	EditText title, name, subcat, products, moreinfo;
	Spinner category, hours;
	Button btnnext;
	List<Validator> mValidlist = new ArrayList<Validator>();
	Form mForm;

	public UpdateBusinessFragment(int layoutRes) {
		mLayoutRes = layoutRes;
		setRetainInstance(true);
	}

	public UpdateBusinessFragment() {
		this(-1);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			mLayoutRes = savedInstanceState.getInt("mLayoutRes");
		}
		View v = inflater.inflate(mLayoutRes, container, false);
		title = (EditText) v.findViewById(R.id.et_title);
		name = (EditText) v.findViewById(R.id.et_ownername);
		subcat = (EditText) v.findViewById(R.id.et_subcategory);
		products = (EditText) v.findViewById(R.id.et_products);
		moreinfo = (EditText) v.findViewById(R.id.et_moreinfo);
		category = (Spinner) v.findViewById(R.id.sp_category);
		hours = (Spinner) v.findViewById(R.id.sp_workinghours);
		btnnext = (Button) v.findViewById(R.id.btn_next);

		// Spinner positions equal list indexes, and Next relies on this to map a position back to
		// its category or timing.
		List<String> captions = new ArrayList<String>();
		for (Categories c : FragmentChangeActivity.categories)
			captions.add(c.getCaption());
		List<String> times = new ArrayList<String>();
		for (WorkingHours w : FragmentChangeActivity.availabletimes)
			times.add(w.getCaption());
		category.setAdapter(spinnerAdapter(captions));
		hours.setAdapter(spinnerAdapter(times));

		mValidlist.clear();
		mValidlist.add(new Validator(title, "Business Title", getActivity()));
		mValidlist.add(new Validator(name, "Owner Name", getActivity()));
		mForm = new Form();
		for (Validator v1 : mValidlist) {
			mForm.addValidates(v1.mValidate);
		}

		if (!adding) {
			title.setText(UpdateBusinessPager.title1);
			name.setText(UpdateBusinessPager.name1);
			subcat.setText(UpdateBusinessPager.subcategory);
			products.setText(UpdateBusinessPager.products1);
			moreinfo.setText(UpdateBusinessPager.moreinfo1);
			// Category is matched by caption but hours by sid. With duplicate captions the last
			// match wins, and no match leaves the spinner at position 0.
			for (int i = 0; i < FragmentChangeActivity.categories.size(); i++)
				if (FragmentChangeActivity.categories.get(i).getCaption().equals(UpdateBusinessPager.category1))
					category.setSelection(i);
			for (int i = 0; i < FragmentChangeActivity.availabletimes.size(); i++)
				if (FragmentChangeActivity.availabletimes.get(i).getSid().equals(UpdateBusinessPager.workinghours))
					hours.setSelection(i);
		}

		btnnext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!mForm.validate())
					return;
				// Position 0 counts as nothing chosen, so the first entry of each list can never
				// be saved; -1, meaning no selection, is refused the same way.
				if (category.getSelectedItemPosition() <= 0) {
					Toast.makeText(getActivity(), "Please Select Category", Toast.LENGTH_LONG).show();
					return;
				}
				if (hours.getSelectedItemPosition() <= 0) {
					Toast.makeText(getActivity(), "Please Select Working Hours", Toast.LENGTH_LONG).show();
					return;
				}
				// Assigned only after every check passes, so UpdateBusiness2 reads checked values;
				// the pager chosen by adding is then moved to page 2.
				TITLE = title.getText().toString().trim();
				NAME = name.getText().toString().trim();
				// The position maps straight to the list: picking position 3 stores
				// categories.get(3)'s caption, and the hours spinner stores the timing's sid the
				// same way.
				CATEGORY = FragmentChangeActivity.categories.get(category.getSelectedItemPosition()).getCaption();
				SUBCAT = subcat.getText().toString().trim();
				PRODUCTS = products.getText().toString().trim();
				MOREINFO = moreinfo.getText().toString().trim();
				WORKINGHOURS = FragmentChangeActivity.availabletimes.get(hours.getSelectedItemPosition()).getSid();
				(adding ? AddBusinessPager.vp : UpdateBusinessPager.vp).setCurrentItem(1);
			}
		});
		return v;
	}

	ArrayAdapter<String> spinnerAdapter(List<String> items) {
		// Shared by both spinners: a plain view for the closed item and a dropdown view for the
		// open list.
		ArrayAdapter<String> a = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, items);
		a.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		return a;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("mLayoutRes", mLayoutRes);
	}
}
