/*
 * Plays a Movie by working out its time position from the uptime clock on each draw and requesting
 * the next frame while not paused. setPaused keeps the last computed time; resuming moves the
 * start back by that time so playback continues from the same frame. Both constructors switch the
 * view to a software layer before the Movie is drawn on its canvas.
 */
package com.ixnezo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

/**
 * Plays a GIF (android.graphics.Movie) in a loop, scaled to fit and centred; setPaused stops it
 * on the frame it shows.
 */
public class GifMovieView extends View {

	private Movie mMovie;
	private boolean mPaused = false;
	private long mStart = 0;
	private int mTime = 0;

	public GifMovieView(Context context) {
		super(context);
		setLayerType(LAYER_TYPE_SOFTWARE, null);
	}

	public GifMovieView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setLayerType(LAYER_TYPE_SOFTWARE, null);
	}

	public void setMovie(Movie movie) {
		mMovie = movie;
		// A zero start means the clock starts at the next draw, so a new movie plays from its
		// beginning.
		mStart = 0;
		requestLayout();
		invalidate();
	}

	public void setMovieResource(int resId) {
		InputStream is = getResources().openRawResource(resId);
		try {
			setMovie(Movie.decodeStream(is));
		} finally {
			try {
				is.close();
			} catch (IOException ignored) {
			}
		}
	}

	public void setPaused(boolean paused) {
		if (mPaused && !paused)
			mStart = SystemClock.uptimeMillis() - mTime;
		mPaused = paused;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (mMovie == null || mMovie.width() <= 0 || mMovie.height() <= 0) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		setMeasuredDimension(resolveSize(mMovie.width(), widthMeasureSpec),
				resolveSize(mMovie.height(), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mMovie == null || mMovie.width() <= 0 || mMovie.height() <= 0)
			return;
		if (!mPaused) {
			long now = SystemClock.uptimeMillis();
			if (mStart == 0)
				mStart = now;
			// A movie reporting no duration is treated as one second long, which also avoids a
			// modulo by zero.
			int duration = mMovie.duration() > 0 ? mMovie.duration() : 1000;
			mTime = (int) ((now - mStart) % duration);
		}
		mMovie.setTime(mTime);
		// Uniform fit: a 100x50 movie in a 300x300 view scales by 3, is drawn 300x150 and is
		// shifted 75 down to centre it.
		float scale = Math.min(getWidth() / (float) mMovie.width(), getHeight() / (float) mMovie.height());
		canvas.save();
		canvas.translate((getWidth() - mMovie.width() * scale) / 2, (getHeight() - mMovie.height() * scale) / 2);
		canvas.scale(scale, scale);
		mMovie.draw(canvas, 0, 0);
		canvas.restore();
		// Only a running movie schedules another frame; a paused one redraws only when
		// invalidated.
		if (!mPaused)
			postInvalidateOnAnimation();
	}
}
