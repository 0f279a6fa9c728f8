// Stand-in for the android-validator library: fails on empty or whitespace-only text.
package com.throrinstudio.android.common.libs.validator.validator;

import android.content.Context;

import com.throrinstudio.android.common.libs.validator.AbstractValidator;

public class NotEmptyValidator extends AbstractValidator {

	public NotEmptyValidator(Context context) {
		super(context);
	}

	@Override
	public boolean isValid(String value) {
		return value.trim().length() > 0;
	}

	@Override
	public String getMessage() {
		return "This field must not be empty";
	}
}
