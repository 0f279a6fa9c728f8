// Stand-in for the android-validator library: a form is its fields' Validates; validate() checks
// all of them (so every failing field shows its error) and is true only if all pass.
package com.throrinstudio.android.common.libs.validator;

import java.util.ArrayList;
import java.util.List;

public class Form {

	private final List<Validate> mValidates = new ArrayList<Validate>();

	public void addValidates(Validate validate) {
		mValidates.add(validate);
	}

	public boolean validate() {
		boolean valid = true;
		for (Validate validate : mValidates) {
			valid &= validate.isValid();
		}
		return valid;
	}
}
