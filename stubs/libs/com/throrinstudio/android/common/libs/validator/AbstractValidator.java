// Stand-in for the android-validator library: the base of every validator (a check on a field's
// text and the message shown when it fails).
package com.throrinstudio.android.common.libs.validator;

import android.content.Context;

public abstract class AbstractValidator {

	protected Context mContext;

	public AbstractValidator(Context context) {
		mContext = context;
	}

	public abstract boolean isValid(String value);

	public abstract String getMessage();
}
