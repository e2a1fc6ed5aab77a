package com.ixnezo.view;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Limits the text to 63 UTF-8 bytes. An over-long text is replaced by the one seen before the last
 * change that removed nothing, or before the first change if no such change came yet.
 */
public class TimerTextWatcher implements TextWatcher {

	private String lastStr = new String();
	private String before = null;
	int count = 0;
	@Override
	public void beforeTextChanged(CharSequence s, int start, int _count, int after) {
		if (_count == 0 || before == null)
			before = s.toString();
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		try {
			String str = s.toString();
			// The replace below triggers this watcher again; comparing with lastStr stops that
			// repeat.
			if (lastStr.equals(str))
				return;
			
			lastStr = new String(str);
			if (str.getBytes("UTF-8").length > 63)
			{
				s.replace(0, s.length(), before);
			}
			else
			{
				s.replace(0, s.length(), str);
			}
		}catch (Exception e) {}
	}

}
