/*
 * Animates a panel on a SurfaceView from a background thread: a solid background, a cloud bitmap
 * scaled to the view width, and a magnifier bitmap that steps between fixed points over the cloud.
 * surfaceCreated runs init to load the bitmaps and place the points, then starts the thread. While
 * isRun holds, run locks the canvas, clears and fills it, draws the cloud, advances the animation
 * state, draws the magnifier, posts and sleeps 50 ms. calculateDBAndManifier is a state machine
 * over mDBState whose frame counter is passed in and handed back each frame. surfaceDestroyed
 * calls stop, which ends the loop, waits for the thread and then recycles both bitmaps.
 */
package com.ixnezo.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.galmevo.airplug.R;

public class CloudMatchPanel extends SurfaceView implements SurfaceHolder.Callback, Runnable {
	
	/**
	 * The field is static, so each constructor overwrites it with the resource color for every
	 * panel in the process.
	 */
	private static int BACKGROUND_PANEL = Color.parseColor("#FF28AAE5");

	private static final short SLEEP_TIME = 50;
	private static final short ACCELERATION = 5;

	/**
	 * A scale stage grows by DB_SCALE_DELTA each frame from 1 until it is within FLOAT_ZERO of
	 * this rate; 1 + 6 * 0.04 = 1.24, so the end is detected on the seventh frame of a stage.
	 */
	private static final float DB_SCALE_RATE = 1.24f;

	private static final double FLOAT_ZERO = 0.01d;
	private static final float DB_SCALE_DELTA = 0.04f;
	private static final int ROTATE_UPDATE_RATE = 1200;
	// Screen
	private int mScreenHeight = 0;
	private int mScreenWidth = 0;

	// Draw
	private Paint mPaint = null;
	/**
	 * Volatile because stop clears it on the UI thread while the render thread reads it on every
	 * loop.
	 */
	private volatile boolean isRun = true;
	private Thread mThread = null;
	private Canvas mCanvas = null;
	private Rect mScreenRect = null;

	// SurfaceHolder
	private SurfaceHolder mSurfaceHolder = null;

	// Cloud
	private Bitmap mCloudBitmap = null;
	private Matrix mCloudMatrix = new Matrix();

	// DB
	private Matrix mDBMatrix1 = new Matrix();
	private Point mDBPoint1 = new Point();

	private Matrix mDBMatrix2 = new Matrix();
	private Point mDBPoint2 = new Point();

	private Matrix mDBMatrix3 = new Matrix();
	private Point mDBPoint3 = new Point();

	private Matrix mDBMatrix4 = new Matrix();
	private Point mDBPoint4 = new Point();

	private float mDBScale1 = 1f;
	private float mDBScale2 = 1f;
	private float mDBScale3 = 1f;
	private float mDBScale4 = 1f;

	private byte mDBState = 1;

	// Magnifier
	private Bitmap mMagnifierBitmap = null;
	private Matrix mManifierMatrix = new Matrix();
	private Point mManifierPoint = new Point();

	public CloudMatchPanel(Context context) {
		this(context, null);
	}

	public CloudMatchPanel(Context context, AttributeSet attrs) {
		super(context, attrs);

		// SurfaceHolder
		mSurfaceHolder = getHolder();
		mSurfaceHolder.addCallback(this);
		// colorized surfaceview
		this.setZOrderOnTop(true);
		mSurfaceHolder.setFormat(PixelFormat.TRANSLUCENT);

		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		
		BACKGROUND_PANEL = context.getResources().getColor(R.color.main_color);
	}

	/**
	 * Called from surfaceCreated, once the view size is known. The cloud scale is bitmap width
	 * over view width, then inverted. A 1620 px bitmap on a 1080 px view gives 1.5,
	 * inverted to 0.667, so it fits exactly. Positions are fractions of the view width and of the
	 * scaled cloud height.
	 */
	private void init() {

		// Screen
		mScreenHeight = getHeight();
		mScreenWidth = getWidth();

		mScreenRect = new Rect(0, 0, mScreenWidth, mScreenHeight);
		System.out.println("mScreenRect = " + mScreenRect);

		// Cloud
		mCloudBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.ic_cloud);
		
		
		float scale = mCloudBitmap.getWidth() * 1.0f / mScreenWidth;

		// A bitmap width of 0 gives a ratio of 0, which is kept rather than inverted to infinity.
		if (scale > 0) {
			scale = 1 / scale;
		}

		mCloudMatrix.setScale(scale, scale);

		// DB
		mDBPoint1.x = (int) (mScreenWidth * 0.15f);
		mDBPoint1.y = (int) (mCloudBitmap.getHeight() * scale * 0.6f);
		mDBMatrix1.setTranslate(mDBPoint1.x, mDBPoint1.y);

		mDBPoint2.x = (int) (mScreenWidth * 0.4f);
		mDBPoint2.y = (int) (mCloudBitmap.getHeight() * scale * 0.25f);
		mDBMatrix2.setTranslate(mDBPoint2.x, mDBPoint2.y);

		mDBPoint3.x = (int) (mScreenWidth * 0.55f);
		mDBPoint3.y = (int) (mCloudBitmap.getHeight() * scale * 0.7f);
		mDBMatrix3.setTranslate(mDBPoint3.x, mDBPoint3.y);

		mDBPoint4.x = (int) (mScreenWidth * 0.75f);
		mDBPoint4.y = (int) (mCloudBitmap.getHeight() * scale * 0.55f);
		mDBMatrix4.setTranslate(mDBPoint4.x, mDBPoint4.y);

		// Magnifier
		mMagnifierBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.ic_magnifier);

		mManifierPoint.x = (int) (mScreenWidth * 0.35f);
		mManifierPoint.y = (int) (mCloudBitmap.getHeight() * scale * 0.75f);
		mManifierMatrix.setTranslate(mManifierPoint.x, mManifierPoint.y);
	}

	@Override
	public void run() {

		int distance = 0;
		int dbUnit = 6;

		while (isRun) {

			// lock mSurfaceHolder to insure the safe thread
			mCanvas = mSurfaceHolder.lockCanvas(mScreenRect);

			// lockCanvas returns null when the surface cannot be locked, and the loop then stops
			// instead of drawing.
			if (mCanvas == null) {
				isRun = false;
				continue;
			}

			// BACKGROUND
			mCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
			mCanvas.drawColor(BACKGROUND_PANEL);

			// Cloud
			mCanvas.drawBitmap(mCloudBitmap, mCloudMatrix, mPaint);

			// DB and Magnifier
			distance = calculateDBAndManifier(dbUnit, distance);
			mCanvas.drawBitmap(mMagnifierBitmap, mManifierMatrix, mPaint);

			// unlock the mCanvas and view it admit time
			mSurfaceHolder.unlockCanvasAndPost(mCanvas);

			SystemClock.sleep(SLEEP_TIME);
		}
	}

	/**
	 * Advances one frame and returns the updated counter. The magnifier legs are: state 1 from its
	 * start to DB1, 2 from DB1 to DB2, 3 from DB2 to DB3, 4 from DB3 to DB4, 5 from DB4 back to
	 * DB3 (reusing mDBScale3), and 0 from DB3 back to the start, then state 1 again. postScale
	 * multiplies into the matrix, so a stage's scale compounds (1 × 1.04 × 1.08 …) until
	 * setTranslate resets it. The frame that detects the end still applies one more step of the
	 * current leg.
	 */
	private int calculateDBAndManifier(int dbUnit, int accelerateUnit) {

		switch (mDBState) {
		case 1:
			if (Math.abs(mDBScale1 - DB_SCALE_RATE) < FLOAT_ZERO) {

				mDBMatrix1.setTranslate(mDBPoint1.x, mDBPoint1.y);

				mDBScale1 = 1f;
				mDBState = 2;
				accelerateUnit = 0;
			}

			mDBMatrix1.postScale(mDBScale1, mDBScale1, mDBPoint1.x,
					mDBPoint1.y);

			mDBScale1 += DB_SCALE_DELTA;

			Point point = getPoints(mManifierPoint, mDBPoint1,
					++accelerateUnit, dbUnit);
			// Magnifier
			mManifierMatrix.postTranslate(point.x, point.y);

			break;
		case 2:
			if (Math.abs(mDBScale2 - DB_SCALE_RATE) < FLOAT_ZERO) {
				mDBMatrix2.setTranslate(mDBPoint2.x, mDBPoint2.y);

				mDBScale2 = 1f;
				mDBState = 3;
				accelerateUnit = 0;
			}

			mDBMatrix2.postScale(mDBScale2, mDBScale2, mDBPoint2.x,
					mDBPoint2.y);

			mDBScale2 += DB_SCALE_DELTA;

			point = getPoints(mDBPoint1, mDBPoint2, ++accelerateUnit, dbUnit);
			// Magnifier
			mManifierMatrix.postTranslate(point.x, point.y);

			break;
		case 3:
			if (Math.abs(mDBScale3 - DB_SCALE_RATE) < FLOAT_ZERO) {
				mDBMatrix3.setTranslate(mDBPoint3.x, mDBPoint3.y);

				mDBScale3 = 1f;
				mDBState = 4;
				accelerateUnit = 0;
			}

			mDBMatrix3.postScale(mDBScale3, mDBScale3, mDBPoint3.x,
					mDBPoint3.y);

			mDBScale3 += DB_SCALE_DELTA;

			point = getPoints(mDBPoint2, mDBPoint3, ++accelerateUnit, dbUnit);
			// Magnifier
			mManifierMatrix.postTranslate(point.x, point.y);

			break;
		case 4:
			if (Math.abs(mDBScale4 - DB_SCALE_RATE) < FLOAT_ZERO) {
				mDBMatrix4.setTranslate(mDBPoint4.x, mDBPoint4.y);

				mDBScale4 = 1f;
				mDBState = 5;
				accelerateUnit = 0;
			}

			mDBMatrix4.postScale(mDBScale4, mDBScale4, mDBPoint4.x,
					mDBPoint4.y);

			mDBScale4 += DB_SCALE_DELTA;

			point = getPoints(mDBPoint3, mDBPoint4, ++accelerateUnit, dbUnit);
			// Magnifier
			mManifierMatrix.postTranslate(point.x, point.y);

			break;
		case 5:
			if (Math.abs(mDBScale3 - DB_SCALE_RATE) < FLOAT_ZERO) {
				mDBMatrix3.setTranslate(mDBPoint3.x, mDBPoint3.y);

				mDBScale3 = 1f;
				mDBState = 0;
				accelerateUnit = 0;
			}

			mDBMatrix3.postScale(mDBScale3, mDBScale3, mDBPoint3.x,
					mDBPoint3.y);

			mDBScale3 += DB_SCALE_DELTA;

			point = getPoints(mDBPoint4, mDBPoint3, ++accelerateUnit, dbUnit);
			// Magnifier
			mManifierMatrix.postTranslate(point.x, point.y);

			break;

		case 0:

			// In state 0 the counter alone ends the stage: when it reaches dbUnit, the magnifier
			// matrix snaps back to its start point.
			if (accelerateUnit == dbUnit) {
				mManifierMatrix.setTranslate(mManifierPoint.x,
						mManifierPoint.y);
				mDBState = 1;
				accelerateUnit = 0;
			}

			point = getPoints(mDBPoint3, mManifierPoint, ++accelerateUnit,
					dbUnit);
			// Magnifier
			mManifierMatrix.postTranslate(point.x, point.y);
			break;
		}

		return accelerateUnit;
	}

	private void stop() {

		isRun = false;

		// Thread.interrupted clears the calling thread's interrupt status. join is retried until
		// it returns, and the bitmaps are recycled only after the render thread has ended, so that
		// thread cannot draw a recycled bitmap.
		Thread.interrupted();
		boolean retry = mThread != null;
		while (retry) {
			try {
				mThread.join();
				retry = false;
			} catch (InterruptedException e) {
			}
		}
		mThread = null;
		if (mCloudBitmap != null) {
			mCloudBitmap.recycle();
			mCloudBitmap = null;
		}
		if (mMagnifierBitmap != null) {
			mMagnifierBitmap.recycle();
			mMagnifierBitmap = null;
		}
	}

	/**
	 * Returns one per-frame step: the gap between the points divided by dbUnit and truncated
	 * toward zero. From (378, 300) to (162, 360) with dbUnit 6 the step is (-36, 10); a 100 px gap
	 * gives 16 px per step, so six steps cover 96 px.
	 */
	private Point getPoints(Point startPoint, Point endPoint,
			int accelerationUnit, int dbUnit) {

		// 每一步的x、y轴偏移量
		float mulity = endPoint.x - startPoint.x * 1f;
		int y = (int) ((endPoint.y - startPoint.y) / (dbUnit * 1f));

		int x = (int) (mulity / (dbUnit * 1f));

		return new Point(x, y);
	}

	/**
	 * init must run before the thread starts because run reads mScreenRect and both bitmaps.
	 * mDBState and the scale fields are not reset here, so a recreated surface continues from the
	 * stored stage with the counter back at 0.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		System.out.println("surfaceCreated Thread start");
		init();
		isRun = true;
		mThread = new Thread(this);
		mThread.start();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		System.out.println("surfaceChanged ");
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		System.out.println("surfaceDestroyed ");
		stop();
	}
}
