/*
 * Wraps an EditText in a RelativeLayout with a TextView counter pinned to its right edge that
 * shows "current/max" characters. The EditText reports each change back to this class through the
 * TextWatcher callbacks, which recount the trimmed text and rewrite the counter. setMaxLenth both
 * installs the input length limit and refreshes the counter. Layout changes such as the right
 * margin reach the screen only when commitConfig re-adds both children, which init does once at
 * construction.
 */
package com.ixnezo.view;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class CustomEditTextView extends RelativeLayout implements TextWatcher {
    /**
     * Counter text size; TextView.setTextSize(float) reads it as sp.
     */
    private float mTextSize = 15;
    private float mEditSize = 20;
    private int mEditColor = Color.DKGRAY;
    private int mTextColor = Color.DKGRAY;
    /**
     * Narrowed to short in setMaxLenth, so a limit above 32767 would not round-trip.
     */
    private short mTextMaxLength = 6;
    /**
     * Length of the trimmed text as of the last change, so leading and trailing spaces never
     * count.
     */
    private short mTextCurLength = 0;
    private int mTextRMargin = 15;

    private TextView mTextView = null;
    private EditText mEditText = null;

    public CustomEditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomEditTextView(Context context) {
        super(context);
        init();
    }

    /**
     * Order matters: setMaxLenth needs mEditText and mTextView to exist, and commitConfig then
     * attaches them to the layout.
     */
    private void init() {
        //build TextView
        mTextView = new TextView(getContext());
        mTextView.setTextColor(mTextColor);
        mTextView.setTextSize(mTextSize);
        //build EditText
        mEditText = new EditText(getContext());
        mEditText.setMaxLines(1);
        mEditText.setTextColor(mEditColor);
        mEditText.setTextSize(mEditSize);
        mEditText.addTextChangedListener(this);

        setMaxLenth(mTextMaxLength);
        commitConfig();
    }

    private void addEditTextView() {
        // Removing first lets commitConfig run again without adding the same child twice, which
        // addView would reject.
        removeView(mEditText);
        RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        rllp.addRule(RelativeLayout.CENTER_IN_PARENT);
        this.addView(mEditText, rllp);
    }

    private void addTextView() {
        removeView(mTextView);
        RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rllp.addRule(RelativeLayout.CENTER_VERTICAL);
        rllp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rllp.setMargins(0, 0, mTextRMargin, 0);
        // Added after the EditText, so the counter is drawn on top of the field it overlaps.
        this.addView(mTextView, rllp);
    }

    /**
     * 设置文本域右侧到显示域的距离
     */
    public void setTextMarginRight(int margin) {
        // Only stored; the layout uses it the next time commitConfig calls addTextView.
        mTextRMargin = margin;
    }

    public String getEditTextContent() {
        return mEditText.getText().toString().trim();
    }

    public int getEditLength() {
        return (int) mTextCurLength;
    }

    public void setEditHint(String testStr) {
        mEditText.setHint(testStr);
    }

    public void setEditText(String testStr) {
        mEditText.setText(testStr);
    }

    public void setEditColor(int co) {
        this.mEditColor = co;
        mEditText.setTextColor(mEditColor);
    }

    public void setTextColor(int co) {
        this.mTextColor = co;
        mTextView.setTextColor(mTextColor);
    }

    public void setTextSize(float ts) {
        this.mTextSize = ts;
        mTextView.setTextSize(mTextSize);
    }

    public void setMaxLenth(int len) {
        this.mTextMaxLength = (short) len;
        // The LengthFilter limits raw characters, spaces included, while the counter shows the
        // trimmed length, so "  ab " counts as 2 of 6 even though it uses 5 of the 6 allowed
        // characters.
        InputFilter[] inputFilters = new InputFilter[1];
        inputFilters[0] = new InputFilter.LengthFilter(mTextMaxLength);
        mEditText.setFilters(inputFilters);
        changeText();
    }

    private void changeText() {
        String str = (mTextCurLength + "/" + mTextMaxLength);
        mTextView.setText(str);
    }

    public void commitConfig() {

        addEditTextView();
        addTextView();
        //trim
        mEditText.setText(mEditText.getText().toString().trim());
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        //trim
        mTextCurLength = (short) s.toString().trim().length();
        changeText();
    }
}
