/*
 * Wraps one EditText that takes digits only, masks them as a password and centres them with wide
 * letter spacing; getPassWord returns the typed text as it stands, which may hold fewer than six
 * digits.
 */
package com.ixnezo.utils.gridpasswordview;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;

/** A numeric password field of fixed length (six digits). */
public class GridPasswordView extends LinearLayout {
	private static final int PASSWORD_LENGTH = 6;
	private final EditText input;

	public GridPasswordView(Context context) {
		this(context, null);
	}

	public GridPasswordView(Context context, AttributeSet attrs) {
		super(context, attrs);
		input = new EditText(context);
		input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
		// The length filter cuts off typed or pasted input beyond six characters.
		input.setFilters(new InputFilter[] { new InputFilter.LengthFilter(PASSWORD_LENGTH) });
		input.setGravity(Gravity.CENTER);
		input.setLetterSpacing(1f);
		addView(input, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public String getPassWord() {
		return input.getText().toString();
	}
}
