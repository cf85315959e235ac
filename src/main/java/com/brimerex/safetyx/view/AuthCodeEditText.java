/*
 * Every constructor calls init, which sets a number input type and replaces any filters from the
 * layout with a single 4-character length filter, so longer input or pastes are cut to 4.
 */
package com.brimerex.safetyx.view;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The field for the 4-digit SMS verification code: digits only, at most 4.
 */
public class AuthCodeEditText extends EditText {

	private static final int CODE_LENGTH = 4;

	public AuthCodeEditText(Context context) {
		super(context);
		init();
	}

	public AuthCodeEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public AuthCodeEditText(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		// Only the keyboard class is set; text set from code is not limited to digits.
		setInputType(InputType.TYPE_CLASS_NUMBER);
		setFilters(new InputFilter[]{new InputFilter.LengthFilter(CODE_LENGTH)});
	}
}
