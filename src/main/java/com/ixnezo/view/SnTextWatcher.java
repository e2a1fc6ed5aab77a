/*
 * Normalises an edit field as the user types: spaces are removed, all-digit text under 13
 * characters is regrouped in fours, and text that grows too long reverts to the copy saved in
 * beforeTextChanged. Emptying the field sends MSGWHAT_CLEARPWD to the optional handler.
 */
package com.ixnezo.view;

import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;

public class SnTextWatcher implements TextWatcher{
	public static final int MSGWHAT_CLEARPWD = 0x1234;
	
	private String lastStr=new String();
	private String before = null;
	private Handler handler;
	public SnTextWatcher() {
		
	}
	public SnTextWatcher(Handler handler) {
		this.handler = handler;
	}
	@Override
	public void afterTextChanged(Editable s) {
		try {
			String snStr = s.toString();
			// s.replace below fires this method again; this check ends the nested call once the
			// text stops changing.
			if(lastStr.equals(snStr)) {
				return;
			}
        	lastStr = new String(snStr);
        	snStr = snStr.replaceAll(" ", "");
        	if(snStr.length() == 0 && handler != null)
        		handler.sendEmptyMessage(MSGWHAT_CLEARPWD);
	    	
        	// Fewer characters than default-charset bytes means a multibyte character; such text
        	// is capped at 16 UTF-8 bytes.
        	if(snStr.length() < snStr.getBytes().length) {	//非ascii字符
        		if(snStr.getBytes("UTF-8").length <= 16)
        			s.replace(0, s.length(), snStr);
        		else
        			s.replace(0, s.length(), before);
        	} else {
        		 if(snStr.matches("[0-9]+") && snStr.length() < 13) {
  	    			snStr = formatId(snStr);
  	    			s.replace(0, s.length(), snStr);
  	    		} else if(snStr.length() > 16){	//超过长度不改变
  	    			s.replace(0, s.length(), before);
  	    		} else {
  	    			s.replace(0, s.length(), snStr);
  	    		}
        	}
		} catch (Exception e) {
            
        }
	}
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		if(count == 0 || this.before == null) {
			// Saved for pure insertions, and once for the first change, so reverting undoes the last typed or pasted text.
			before = s.toString();
		}
	}
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}
	
	/**
	 * Example: 123456789 gives three groups, 1234 5678 9; the last group takes the remainder.
	 */
	private String formatId(String id) {
		int idx;
		String result = new String();
		int maxCnt = id.length()/4;
		maxCnt +=(id.length()%4>0)?1:0;
		for(idx=0; idx<maxCnt; idx++) {
			if(idx+1 < maxCnt) {
				result += id.substring(idx*4, idx*4+4);
				result += " ";
			} else {
				result += id.substring(idx*4);
			}
		}
		return result;
	}
}
