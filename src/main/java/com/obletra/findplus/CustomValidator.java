/*
 * A non-empty check whose error message is "Please Enter " plus the given field label, for example
 * "Please Enter Name".
 */
package com.obletra.findplus;

import android.content.Context;

import com.throrinstudio.android.common.libs.validator.validator.NotEmptyValidator;

public class CustomValidator extends NotEmptyValidator {
    String fieldName;
    public CustomValidator(Context context, String fname) {
        super(context);
        fieldName = "Please Enter "+fname;
    }
    @Override
    public String getMessage() {
        return fieldName;
    }
}
