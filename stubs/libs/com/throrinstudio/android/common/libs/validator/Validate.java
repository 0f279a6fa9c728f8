// Stand-in for the android-validator library: the validators of one TextView; a failing one puts
// its message on the field with setError.
package com.throrinstudio.android.common.libs.validator;

import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class Validate {

	private final TextView mSource;
	private final List<AbstractValidator> mValidators = new ArrayList<AbstractValidator>();

	public Validate(TextView source) {
		mSource = source;
	}

	public void addValidator(AbstractValidator validator) {
		mValidators.add(validator);
	}

	/** Stops at the first failing validator; a valid field has its error cleared. */
	public boolean isValid() {
		String text = mSource.getText().toString();
		for (AbstractValidator validator : mValidators) {
			if (!validator.isValid(text)) {
				mSource.setError(validator.getMessage());
				return false;
			}
		}
		mSource.setError(null);
		return true;
	}
}
