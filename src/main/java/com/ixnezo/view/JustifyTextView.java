/*
 * Draws the text line by line from the TextView's own layout: a line that ends a paragraph or the
 * text is drawn as it is. Any other line is drawn one character at a time, with equal extra space
 * after each, so it reaches the full inner width. Without a layout the normal TextView drawing is
 * used.
 */
package com.ixnezo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView whose lines, except the last line of each paragraph, stretch to the full width by
 * spreading the spare room between their characters.
 */
public class JustifyTextView extends TextView {

	public JustifyTextView(Context context) {
		super(context);
	}

	public JustifyTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Layout layout = getLayout();
		if (layout == null) {
			super.onDraw(canvas);
			return;
		}
		TextPaint paint = getPaint();
		paint.setColor(getCurrentTextColor());
		paint.drawableState = getDrawableState();
		CharSequence text = getText();
		float width = getMeasuredWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
		for (int i = 0; i < layout.getLineCount(); i++) {
			int start = layout.getLineStart(i), end = layout.getLineEnd(i);
			String line = text.subSequence(start, end).toString();
			float y = getCompoundPaddingTop() + layout.getLineBaseline(i);
			float x = getCompoundPaddingLeft();
			// A line ending in a newline closes its paragraph, so like the final line it is left
			// unstretched.
			boolean last = i == layout.getLineCount() - 1 || line.endsWith("\n");
			line = line.replace("\n", "");
			// A line shorter than two characters has no gap to widen.
			if (last || line.length() < 2) {
				canvas.drawText(line, x, y, paint);
				continue;
			}
			// The spare width is split over the gaps between characters: 300 wide with 270 of text
			// over 11 characters gives 3 pixels per gap.
			float gap = (width - paint.measureText(line)) / (line.length() - 1);
			for (int c = 0; c < line.length(); c++) {
				String ch = String.valueOf(line.charAt(c));
				canvas.drawText(ch, x, y, paint);
				x += paint.measureText(ch) + gap;
			}
		}
	}
}
