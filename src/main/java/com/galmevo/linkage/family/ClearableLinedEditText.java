/*
 * Compound input field that inflates an EditText, a clear icon, a length counter and an under line
 * into this RelativeLayout and acts as the EditText's TextWatcher. beforeTextChanged remembers the
 * previous text, afterTextChanged rolls back any edit whose byte length passes mMaxLen, and
 * onTextChanged updates the icon and counter and forwards the trimmed text to
 * OnTextChangeListener. setText marks the next change as programmatic through isFromInput, so
 * listeners can tell typed edits from filled-in ones. The counter and clear icon are either always
 * shown or follow whether the field is empty, depending on alwaysShowLenAndClear.
 */
package com.galmevo.linkage.family;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.utils.LanguageManager;
import com.galmevo.airplug.R;

import java.util.Locale;

public class ClearableLinedEditText extends RelativeLayout implements View.OnFocusChangeListener, TextWatcher {
    private EditText mEtInput;
    private ImageView mIvClear;
    private TextView mTvTextLen;
    private View mLine;

    private boolean mShowTextLen;
    /**
     * Limit in bytes of the default-charset encoding, also used as a character cap by the
     * LengthFilter; 24 unless setMaxLength changes it.
     */
    private int mMaxLen = 24;
    private OnTextChangeListener mListener;
    /**
     * Text before the current edit, captured in beforeTextChanged and put back when an edit goes
     * over the limit.
     */
    private String lastInput = "";
    /**
     * False only between setText and the next onTextChanged that reaches a listener, so that one
     * change is reported as not typed.
     */
    private boolean isFromInput = true;
    private boolean hasLenthLimit = true;
    private boolean alwaysShowLenAndClear = true;

    private static final int DEF_MAX_LEN = 24;

    public ClearableLinedEditText(Context context) {
        this(context, null);
    }

    public ClearableLinedEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ClearableLinedEditText(final Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init(context);
    }

    private void init(final Context context) {
        View root = LayoutInflater.from(context).inflate(R.layout.layout_clearable_edit_text, this);

        mEtInput = (EditText) root.findViewById(R.id.et_clearable_edit_text_input);
        mIvClear = (ImageView) root.findViewById(R.id.iv_clearable_edit_text_clear);
        mTvTextLen = (TextView) root.findViewById(R.id.tv_clearable_edit_text_len);
        mLine = root.findViewById(R.id.view_clearable_edit_text_under_line);

        mEtInput.addTextChangedListener(this);
        // setMaxEms uses mMaxLen as it is at construction; only the filter is refreshed by
        // setMaxLength.
        mEtInput.setMaxEms(mMaxLen);
        mEtInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(mMaxLen)});

        mIvClear.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing goes through the normal watcher path, so the listener receives an empty
                // string flagged as typed input.
                mEtInput.setText("");

                if (!alwaysShowLenAndClear){
                    mIvClear.setVisibility(View.GONE);
                }
            }
        });

        setTextLenVisible(mShowTextLen);
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Text longer in characters than mMaxLen is not reported here; since every character is at
        // least one byte, afterTextChanged will undo it.
        if (s.toString().length() > mMaxLen && hasLenthLimit){
            return;
        }


        if (!alwaysShowLenAndClear){
            // 输入不为空
            if (s.length() > 0) {
                mIvClear.setVisibility(View.VISIBLE);
                setTextLenVisible(true);
            } else {
                mIvClear.setVisibility(View.GONE);
                setTextLenVisible(false);
            }
        }

        if (mListener != null) {
            mListener.onTextChange(s.toString().trim(), isFromInput);
            // Reset after delivery so only the single change caused by setText is reported as not
            // from input.
            isFromInput = true;
        }
        // Refreshes the counter text with the current visibility; when alwaysShowLenAndClear is
        // false, the branch above has just set that visibility.
        setTextLenVisible(mShowTextLen);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        lastInput = s.toString();
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The limit is checked in bytes, not characters: with mMaxLen 24, eight three-byte CJK
        // characters fit, but a ninth makes 27 bytes and the previous text is restored with the
        // cursor at its end; the restored text passes this check when the watcher runs again.
        if (s.toString().getBytes().length > mMaxLen && hasLenthLimit){
            mEtInput.setText(lastInput);
            mEtInput.setSelection(mEtInput.getText().length());
        }
    }

    public void setOnTextChangeListener(OnTextChangeListener listener) {
        mListener = listener;
    }

    public void setHint(String hint) {
        if (null != hint && null != mEtInput) {
            mEtInput.setHint(hint);
        }
    }

    public void setText(String text) {
        // Set before setText so the watcher callbacks fired by it report a programmatic change.
        isFromInput = false;
        if (null != text && null != mEtInput) {
            mEtInput.setText(text);
            // Cursor placement is posted to run after the current message, then moves to the end
            // of the new text.
            mEtInput.post(new Runnable() {
                @Override
                public void run() {
                    mEtInput.setSelection(mEtInput.getText().length());
                }
            });
            setTextLenVisible(mShowTextLen);
        }
    }

    public void setTextSize(int size){
        mEtInput.setTextSize(size);
    }

    public void setMaxLength(int len) {
        // Zero or negative lengths fall back to 24.
        mMaxLen = len <= 0 ? DEF_MAX_LEN : len;
        mEtInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(mMaxLen)});
    }

    public void setLengthLimitEnable(boolean enable) {
        hasLenthLimit = enable;
        if (hasLenthLimit) {
            mEtInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(mMaxLen)});
        } else {
            // An empty filter array lets any length through, and afterTextChanged also skips its
            // byte check while hasLenthLimit is false.
            mEtInput.setFilters(new InputFilter[]{});
        }
    }

    public void setTextLenVisible(boolean show) {
        mShowTextLen = show;
        if (mShowTextLen) {
            mTvTextLen.setVisibility(View.VISIBLE);
            String text;
            // In Chinese the counter counts characters at three bytes each, rounding up: 5 bytes
            // (two ASCII letters and one CJK character) with mMaxLen 24 gives (5 + 2) / 3 = 2,
            // shown as 2/8; other languages show raw bytes, 5/24.
            if (LanguageManager.getInstance().isLanguage(LanguageManager.LanguageId.LANG_ZH)) {
                text = String.format(Locale.US, "%d/%d",
                        (mEtInput.getText().toString().getBytes().length + ZH_CHAR_LEN - 1) / ZH_CHAR_LEN, mMaxLen / ZH_CHAR_LEN);
            } else {
                text = String.format(Locale.US, "%d/%d", mEtInput.getText().toString().getBytes().length, mMaxLen);
            }
            mTvTextLen.setText(text);
        } else {
            mTvTextLen.setVisibility(View.GONE);
        }
    }

    public void setTextLenColor(int color) {
        mTvTextLen.setTextColor(color);
    }

    public void setUnderLineVisible(boolean show) {
        if (show) {
            mLine.setVisibility(View.VISIBLE);
        } else {
            mLine.setVisibility(View.GONE);
        }
    }

    public EditText getEditText() {
        return mEtInput;
    }

    public TextView getLenTextView() {
        return mTvTextLen;
    }

    public ImageView getClearImageView() {
        return mIvClear;
    }

    public View getUnderLineView() {
        return mLine;
    }

    public void setAlwaysShowLenAndClear(boolean alwaysShowLenAndClear) {
        this.alwaysShowLenAndClear = alwaysShowLenAndClear;
        mShowTextLen = this.alwaysShowLenAndClear;
        // Turning this off hides nothing at once; the icon and counter then follow emptiness on
        // the next text change.
        if (this.alwaysShowLenAndClear) {
            mTvTextLen.setVisibility(View.VISIBLE);
            mIvClear.setVisibility(View.VISIBLE);
        }
    }

    public interface OnTextChangeListener {
        void onTextChange(String text, boolean isFromInput);
    }

    public void adjustEditTextPosition(){
        // Posted so the counter's measured width is known once layout has run.
        post(new Runnable() {
            @Override
            public void run() {
                LayoutParams etp = (LayoutParams) mEtInput.getLayoutParams();
                LayoutParams tvp = (LayoutParams) mTvTextLen.getLayoutParams();
                LayoutParams ivp = (LayoutParams) mIvClear.getLayoutParams();

                // Left padding equals the input's right margin plus the width and margins of the
                // counter and clear icon, so the same space is kept free on the left as on the
                // right.
                int pad =  etp.rightMargin + mTvTextLen.getWidth() + tvp.leftMargin + tvp.rightMargin + ivp.leftMargin + ivp.rightMargin + ivp.width;
                mEtInput.setPadding(pad,0,0,0);
            }
        });

    }

    /**
     * Bytes per character assumed by the Chinese counter.
     */
    private static final int ZH_CHAR_LEN = 3;
}
