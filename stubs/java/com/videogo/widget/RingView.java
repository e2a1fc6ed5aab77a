// Stand-in for the EZ camera SDK (com.videogo): the talk page's spinning ring, a plain arc.
package com.videogo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class RingView extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public RingView(Context context) {
		this(context, null);
	}

	public RingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
		paint.setColor(Color.rgb(0x33, 0x99, 0xff));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float r = Math.min(getWidth(), getHeight()) / 2f - paint.getStrokeWidth();
		canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, Math.max(r, 0), paint);
	}
}
