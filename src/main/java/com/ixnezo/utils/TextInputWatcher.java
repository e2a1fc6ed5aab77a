package com.ixnezo.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/** Tells its listener whether the field is empty after each change, and at once when the field already holds text. */
public class TextInputWatcher implements TextWatcher {
	private final EditText editText;
	private TextListener listener;

	public interface TextListener {
		void txtChangeListener(boolean isEmpty);
	}

	public TextInputWatcher(EditText editText) {
		this.editText = editText;
	}

	public TextInputWatcher setTextInputListener(TextListener listener) {
		this.listener = listener;
		if (editText.length() > 0) {
			afterTextChanged(editText.getText());
		}
		return this;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		if (listener != null) {
			listener.txtChangeListener(editText.getText().toString().trim().length() == 0);
		}
	}
}
