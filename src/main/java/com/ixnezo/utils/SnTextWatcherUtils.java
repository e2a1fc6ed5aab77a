/*
 * Cleans a field's text after each edit by dropping non-digits and anything past twelve digits.
 */
package com.ixnezo.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/** Keeps a serial number field to digits, twelve at most. */
public class SnTextWatcherUtils implements TextWatcher {
	private static final int SN_LEN = 12;
	private final EditText editText;

	public SnTextWatcherUtils(EditText editText) {
		this.editText = editText;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		String digits = s.toString().replaceAll("\\D", "");
		if (digits.length() > SN_LEN) {
			digits = digits.substring(0, SN_LEN);
		}
		// setText runs this method again; the second pass finds the text already clean and stops.
		// E.g. "12a3" becomes "123", with the cursor at the end.
		if (!digits.equals(s.toString())) {
			editText.setText(digits);
			editText.setSelection(digits.length());
		}
	}
}
