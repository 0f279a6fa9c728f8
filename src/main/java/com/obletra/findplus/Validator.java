/*
 * Wraps a text field in a Validate object with one CustomValidator attached, built from the given
 * context and field name, and keeps these in public fields.
 */
package com.obletra.findplus;

import android.content.Context;
import android.widget.TextView;

import com.throrinstudio.android.common.libs.validator.Validate;

public class Validator {

	public TextView mSource;
	public Validate mValidate;
	public String mFieldname;
	public Context mContext;

	public Validator(TextView source, String fieldName, Context context) {
		mContext = context;
		mSource = source;
		mFieldname = fieldName;
		mValidate = new Validate(source);
		CustomValidator custvalidator = new CustomValidator(context, fieldName);
		mValidate.addValidator(custvalidator);

	}

}
