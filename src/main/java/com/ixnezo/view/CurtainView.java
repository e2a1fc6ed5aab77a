/*
 * Animates a two-layer picture of a screen and a curtain on a SurfaceView, redrawn by a background
 * thread about every 30 ms. surfaceCreated measures the view, decodes the bitmaps, builds one
 * Matrix per bitmap and starts the thread. surfaceDestroyed stops and joins that thread, then
 * recycles the bitmaps. The public open, close, set and pause calls only set flags and a target
 * percent; on each frame the thread moves the screen and curtain distances by one step and shifts
 * their matrices to match. When a free-running move ends or is paused, a Runnable posted to the UI
 * thread reports the percent to the listener.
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
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.ixnezo.utils.Log;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;

public class CurtainView extends SurfaceView implements SurfaceHolder.Callback, Runnable {
	/**
	 * LEFT_RIGHT moves a left and a right bitmap apart horizontally, and UP_DOWN moves one bitmap
	 * upward; the type also decides how recoverDis measures the total travel.
	 */
	public enum CurtainType {
		UP_DOWN, LEFT_RIGHT
	}

	/**
	 * Callbacks arrive on the UI thread through post. Each pair shares one runnable, which reads
	 * the run flag when it executes: the Change callback if a move is still running then, the Stop
	 * callback otherwise. The percent is the travelled distance over the total, truncated.
	 */
	public interface OnCurtainChangeListener {
		public void onCurtainChange(int percent);
		public void onCurtainStop(int percent);
		public void onScreenChange(int percent);
		public void onScreenStop(int percent);
	}

	/**
	 * Marks that no percent target is set, so the animation runs freely in the direction given by
	 * the open flag.
	 */
	private static final int INVALID_POSITION = -1;
	/**
	 * Pixels subtracted from the scaled background width to get the side-to-side travel.
	 */
	private static final int ANIM_OFFSET = 45;
	/**
	 * Together with SLEEP_TIME it sets the step size in init: 3000 / 30 gives 100 steps, and each
	 * frame moves twice the per-step distance, so a full travel takes about 50 frames.
	 */
	private static final int ANIM_DURATION = 3000;
	private static final short SLEEP_TIME = 30;
	/**
	 * Initial step, used until init replaces it with a value derived from the travel distance.
	 */
	private static final int ANIM_STEP = 10;

	private Thread mDrawThread;
	/**
	 * Written by the UI thread in surfaceCreated and surfaceDestroyed and read by the draw loop,
	 * hence volatile.
	 */
	private volatile boolean mDrawing = false;
	private Canvas mCanvas = null;
	/**
	 * Full view bounds, set in init and passed to lockCanvas so the whole surface is redrawn on
	 * each frame.
	 */
	private Rect mScreenRect = null;

	private Bitmap mBg;
	private Bitmap mLeftScreen;
	private Bitmap mRightScreen;
	private Bitmap mLeftCurtain;
	private Bitmap mRightCurtain;
	private Bitmap mTop;
	private Bitmap mUpDownCurtain;
	private Bitmap mUpDownScreen;

	/**
	 * Each matrix scales its bitmap and centres it horizontally at the top; the screen and curtain
	 * matrices then build up translations as those parts move.
	 */
	private Matrix mBgMatrix = new Matrix();
	private Matrix mLeftScreenMatrix = new Matrix();
	private Matrix mRightScreenMatrix = new Matrix();
	private Matrix mLeftCurtainMatrix = new Matrix();
	private Matrix mRightCurtainMatrix = new Matrix();
	private Matrix mTopMatrix = new Matrix();
	private Matrix mUpDownCurtainMatrix = new Matrix();
	private Matrix mUpDownScreenMatrix = new Matrix();

	/**
	 * Scale factors from getScale, one per bitmap, recomputed on each init.
	 */
	private float mBgScale = 1.0f;
	private float mLsScale = 1.0f;
	private float mRsScale = 1.0f;
	private float mLcScale = 1.0f;
	private float mRcScale = 1.0f;
	private float mTopScale = 1.0f;
	private float mUdcScale = 1.0f;
	private float mUdsScale = 1.0f;

	/**
	 * Full travel in pixels, shared by screen and curtain; percent 100 equals this distance.
	 */
	private float mTotalDistance = 0.0f;
	/**
	 * How far the screen has moved from its closed position, from 0 up to mTotalDistance.
	 */
	private float mScreenDis = 0.0f;
	private int mTotalStep = 0;
	private float mAnimStep = ANIM_STEP;
	private int mSleepTime = SLEEP_TIME;

	/**
	 * Replaced in init by the main_color resource; this value is used only before that.
	 */
	private int backgroundColor = Color.parseColor("#FF28AAE5");

	/**
	 * How far the curtain has moved from its closed position, from 0 up to mTotalDistance.
	 */
	private float mCurtainDis = 0.0f;

	private SurfaceHolder mSurfaceHolder = null;
	private Paint mPaint = null;

	private int mScreenHeight = 0;
	private int mScreenWidth = 0;
	/**
	 * Set by the public calls and cleared by the draw thread when a move finishes.
	 */
	private boolean isCurtainRun = false;
	private boolean isScreenRun = false;
	/**
	 * Direction for free-running moves only; a percent target moves in whichever direction the
	 * target lies.
	 */
	private boolean isOpenCurtain = true;
	private boolean isOpenScreen = true;

	/**
	 * Target percents from 0 to 100, or INVALID_POSITION for a free-running move.
	 */
	private int mCurtainPercent = 0;
	private int mScreenPercent = 0;

	/**
	 * A hidden part is neither drawn nor advanced, so its position stays frozen while it is
	 * hidden.
	 */
	private boolean mShowCurtain = false;
	private boolean mShowScreen = false;

	private CurtainType mCurtainType = CurtainType.LEFT_RIGHT;

	private OnCurtainChangeListener mCurtainListener;

	private Runnable mScreenRunnable = new Runnable() {
		@Override
		public void run() {
			// Example: mScreenDis 517.5 with mTotalDistance 1035 gives 50.
			int percent = (int) ((mScreenDis * 1.0f / mTotalDistance) * 100);
			if (isScreenRun) {
				mCurtainListener.onScreenChange(percent);
			} else {
				mCurtainListener.onScreenStop(percent);
			}
		}
	};

	private Runnable mCurtainRunnable = new Runnable() {

		@Override
		public void run() {
			int percent = (int) ((mCurtainDis * 1.0f / mTotalDistance) * 100);
			if (isCurtainRun) {
				mCurtainListener.onCurtainChange(percent);
			} else {
				mCurtainListener.onCurtainStop(percent);
			}
		}
	};

	public CurtainView(Context context) {
		this(context, null);
	}

	public CurtainView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * TRANSLUCENT gives the surface an alpha channel, and run clears it to transparent before each
	 * frame.
	 */
	public CurtainView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mSurfaceHolder = getHolder();
		mSurfaceHolder.addCallback(this);
		mSurfaceHolder.setFormat(PixelFormat.TRANSLUCENT);
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
	}

	/**
	 * Must run after layout, because it reads getWidth and getHeight; surfaceCreated calls it. The
	 * order matters: the scales need the bitmaps, the matrices need the scales, and recoverDis
	 * needs the background scale before the step size is derived from mTotalDistance.
	 */
	private void init() {
		backgroundColor = CLibApplication.getAppContext()
				.getResources().getColor(R.color.main_color);
		mScreenHeight = getHeight();
		mScreenWidth = getWidth();
		mScreenRect = new Rect(0, 0, mScreenWidth, mScreenHeight);
		initBitmap();
		initScale();
		initBgAndTop();
		initScreenMatrixs();
		initCurtainMatrixs();
		recoverDis();

		// Example: a background 1440 px wide with scale 0.75 gives 1080 - 45 = 1035 px of travel,
		// 100 steps, and mAnimStep = 1035 / 100 * 2 = 20.7 px per frame.
		mTotalStep = ANIM_DURATION / SLEEP_TIME;
		mAnimStep = (mTotalDistance / mTotalStep) * 2;
	}

	/**
	 * Decodes all eight bitmaps on each call, replacing any references held; the other init
	 * helpers call it again when surfaceDestroyed has nulled them.
	 */
	private void initBitmap() {
		mBg = BitmapFactory.decodeResource(getResources(), R.drawable.curtain_bg);
		mLeftScreen = BitmapFactory.decodeResource(getResources(), R.drawable.curtain_screen_left);
		mRightScreen = BitmapFactory.decodeResource(getResources(), R.drawable.curtain_screen_right);
		mLeftCurtain = BitmapFactory.decodeResource(getResources(), R.drawable.curtain_left);
		mRightCurtain = BitmapFactory.decodeResource(getResources(), R.drawable.curtain_right);
		mTop = BitmapFactory.decodeResource(getResources(), R.drawable.curtain_top);
		mUpDownCurtain = BitmapFactory.decodeResource(getResources(), R.drawable.curtain_up_down);
		mUpDownScreen = BitmapFactory.decodeResource(getResources(), R.drawable.curtain_screen_up_down);

	}

	/**
	 * The horizontal offset is half the view width minus half the scaled bitmap width, which
	 * centres the bitmap; the vertical offset stays 0.
	 */
	private void initBgAndTop() {
		int w = getWidth();

		mBgMatrix.setScale(mBgScale, mBgScale);
		mBgMatrix.postTranslate(w / 2 - (mBg.getWidth() * mBgScale) / 2, 0);

		mTopMatrix.setScale(mTopScale, mTopScale);
		mTopMatrix.postTranslate(w / 2 - (mTop.getWidth() * mTopScale) / 2, 0);
	}

	private void initScale() {
		mBgScale = getScale(mBg);
		mTopScale = getScale(mTop);
		mLsScale = getScale(mLeftScreen);
		mRsScale = getScale(mRightScreen);
		mLcScale = getScale(mLeftCurtain);
		mRcScale = getScale(mRightCurtain);
		mUdcScale = getScale(mUpDownCurtain);
		mUdsScale = getScale(mUpDownScreen);
	}

	/**
	 * Resets both parts to their closed position and clears any percent target. If
	 * surfaceDestroyed released the bitmaps, they are decoded and scaled again first, because the
	 * travel is derived from the background size.
	 */
	private void recoverDis() {
		if (mBg == null) {
			initBitmap();
			initScale();
			initBgAndTop();
		}
		// LEFT_RIGHT travel is the scaled background width less ANIM_OFFSET; UP_DOWN travel is the
		// full scaled height.
		if (mCurtainType == CurtainType.LEFT_RIGHT) {
			mTotalDistance = mBg.getWidth() * mBgScale - ANIM_OFFSET;
		} else {
			mTotalDistance = mBg.getHeight() * mBgScale;
		}
		mCurtainDis = 0.0f;
		mScreenDis = 0.0f;
		mScreenPercent = INVALID_POSITION;
		mCurtainPercent = INVALID_POSITION;
	}

	/**
	 * reset returns each matrix to identity, and callers follow it with initScreenMatrixs to
	 * restore the centred start.
	 */
	private void resetScreenMatrixs() {
		mLeftScreenMatrix.reset();
		mRightScreenMatrix.reset();
		mUpDownScreenMatrix.reset();
	}

	private void resetCurtainMatrixs() {
		mLeftCurtainMatrix.reset();
		mRightCurtainMatrix.reset();
		mUpDownCurtainMatrix.reset();
	}

	/**
	 * Builds the closed-position screen matrices: scale, then centre horizontally at the top.
	 */
	private void initScreenMatrixs() {
		int w = getWidth();

		mLeftScreenMatrix.setScale(mLsScale, mLsScale);
		// Reloads the bitmaps when surfaceDestroyed has released them, so their widths can be read
		// below.
		if (mLeftScreen == null || mRightScreen == null || mUpDownScreen == null) {
			initBitmap();
			initScale();
			initBgAndTop();
		}
		mLeftScreenMatrix.postTranslate(w / 2 - (mLeftScreen.getWidth() * mLsScale) / 2, 0);

		mRightScreenMatrix.setScale(mRsScale, mRsScale);
		mRightScreenMatrix.postTranslate(w / 2 - (mRightScreen.getWidth() * mRsScale) / 2, 0);

		mUpDownScreenMatrix.setScale(mUdsScale, mUdsScale);
		mUpDownScreenMatrix.postTranslate(w / 2 - (mUpDownScreen.getWidth() * mUdsScale) / 2, 0);
	}

	/**
	 * Same closed-position layout for the curtain bitmaps, reloading them first if they were
	 * released.
	 */
	private void initCurtainMatrixs() {
		int w = getWidth();
		if (mLeftCurtain == null || mRightCurtain == null || mUpDownCurtain == null) {
			initBitmap();
			initScale();
			initBgAndTop();
		}

		mLeftCurtainMatrix.setScale(mLcScale, mLcScale);
		mLeftCurtainMatrix.postTranslate(w / 2 - (mLeftCurtain.getWidth() * mLcScale) / 2, 0);

		mRightCurtainMatrix.setScale(mRcScale, mRcScale);
		mRightCurtainMatrix.postTranslate(w / 2 - (mRightCurtain.getWidth() * mRcScale) / 2, 0);

		mUpDownCurtainMatrix.setScale(mUdcScale, mUdcScale);
		mUpDownCurtainMatrix.postTranslate(w / 2
				- (mUpDownCurtain.getWidth() * mUdcScale) / 2, 0);
	}

	/**
	 * Folds the ratio of bitmap width to the view's shorter side into (0, 1]. Example: on a 1080 x
	 * 1920 view, a 1440 px bitmap gives 1.333, which is inverted to 0.75 so it draws 1080 px wide;
	 * a 540 px bitmap gives 0.5, which is returned as is.
	 */
	private float getScale(Bitmap bmp) {
		int w = getWidth();
		int h = getHeight();
		float s = bmp.getWidth() * 1.0f / Math.min(w, h);
		if (s > 1.0f) {
			s = 1.0f / s;
		}
		return s;
	}

	@Override
	public void run() {
		// The loop ends when surfaceDestroyed clears the drawing flag, or when lockCanvas returns null.
		while (mDrawing) {
			// Each frame repaints the whole rect: clear to transparent, fill the background
			// colour, then draw the background, screen, curtain and top in that order, so later
			// layers cover earlier ones.
			mCanvas = mSurfaceHolder.lockCanvas(mScreenRect);
			if (mCanvas == null) {
				return;
			}

			mCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
			mCanvas.drawColor(backgroundColor);
			mCanvas.drawBitmap(mBg, mBgMatrix, mPaint);

			if (mShowScreen) {
				// Position updates take the same object lock as setCurtainType, so a type change
				// never lands halfway through a step.
				synchronized (this) {
					calScreenPosition();
				}
				if (mCurtainType == CurtainType.LEFT_RIGHT) {
					mCanvas.drawBitmap(mLeftScreen, mLeftScreenMatrix, mPaint);
					mCanvas.drawBitmap(mRightScreen, mRightScreenMatrix, mPaint);
				} else {
					mCanvas.drawBitmap(mUpDownScreen, mUpDownScreenMatrix, mPaint);
				}
			}
			if (mShowCurtain) {
				synchronized (this) {
					calCurtainPosition();
				}
				if (mCurtainType == CurtainType.LEFT_RIGHT) {

					mCanvas.drawBitmap(mLeftCurtain, mLeftCurtainMatrix, mPaint);
					mCanvas.drawBitmap(mRightCurtain, mRightCurtainMatrix, mPaint);
				} else {
					mCanvas.drawBitmap(mUpDownCurtain, mUpDownCurtainMatrix, mPaint);
				}
			}
			// The top bitmap is drawn last on every frame, above both moving parts.
			mCanvas.drawBitmap(mTop, mTopMatrix, mPaint);
			mSurfaceHolder.unlockCanvasAndPost(mCanvas);
			// Fixed pause between frames; drawing time adds to it, so each frame takes at least 30
			// ms.
			SystemClock.sleep(mSleepTime);
		}
	}

	/**
	 * Advances the screen by one frame. With a percent target it moves toward dest, and on
	 * reaching or passing it snaps to the exact position and ends the move without reporting.
	 * Without a target it runs to the full travel or back to 0, as isOpenScreen says, and then
	 * reports.
	 */
	private void calScreenPosition() {
		if (!isScreenRun) {
			return;
		}
		if (mScreenPercent != INVALID_POSITION) {
			// Truncated to whole pixels: 33% of 1035 gives dest 341, while the snap below uses the
			// untruncated 341.55.
			float dest = (int) (mScreenPercent * 1.0f / 100 * mTotalDistance);
			float current = mScreenDis;
			if (current < dest) {
				// The distance advances before the matrices move, so the step helpers work from
				// the new value.
				mScreenDis += mAnimStep;
				if (mScreenDis < dest) {
					openScreenByStep();
				} else {
					// 100 rebuilds the matrices at the full travel. Other targets set the distance
					// and place the matrices at it. Reaching a percent target
					// posts no report.
					if (mScreenPercent == 100) {
						openScreenFull();
						mScreenDis = mTotalDistance;
					} else {
						mScreenDis = mTotalDistance
								* (mScreenPercent * 1.0f / 100);
						placeScreen();
					}
					mScreenPercent = INVALID_POSITION;
					isScreenRun = false;
				}
			} else if (current > dest) {
				mScreenDis -= mAnimStep;
				if (mScreenDis > dest) {
					closeScreenByStep();
				} else {
					if (mScreenPercent == 0) {
						resetScreenMatrixs();
						initScreenMatrixs();
						mScreenDis = 0;
					} else {
						mScreenDis = mTotalDistance
								* (mScreenPercent * 1.0f / 100);
						placeScreen();
					}
					mScreenPercent = INVALID_POSITION;
					isScreenRun = false;

				}
			} else {
				// Already at the target, so the move stops without any shift.
				mScreenPercent = INVALID_POSITION;
				isScreenRun = false;
			}
		} else if (isOpenScreen) {
			mScreenDis += mAnimStep;
			if (mScreenDis < mTotalDistance) {
				openScreenByStep();
			} else {
				openScreenFull();
				mScreenDis = mTotalDistance;
				isScreenRun = false;
				reportScreenProgress();
			}
		} else {
			mScreenDis -= mAnimStep;
			if (mScreenDis > 0) {
				closeScreenByStep();
			} else {
				mScreenDis = 0.0f;
				isScreenRun = false;
				resetScreenMatrixs();
				initScreenMatrixs();
				reportScreenProgress();
			}
		}
	}

	/**
	 * Rebuilds from the closed layout and applies the full travel in one translation, dropping any
	 * rounding built up by the small steps.
	 */
	private void openScreenFull() {
		resetScreenMatrixs();
		initScreenMatrixs();
		if (mCurtainType == CurtainType.LEFT_RIGHT) {
			mLeftScreenMatrix.postTranslate(-mTotalDistance, 0);
			mRightScreenMatrix.postTranslate(mTotalDistance, 0);
		} else {
			mUpDownScreenMatrix.postTranslate(0, -mTotalDistance);
		}
	}

	/**
	 * Places the screen at mScreenDis from scratch instead of adding to the current translation.
	 */
	private void placeScreen() {
		resetScreenMatrixs();
		initScreenMatrixs();
		if (mCurtainType == CurtainType.LEFT_RIGHT) {
			mLeftScreenMatrix.postTranslate(-mScreenDis, 0);
			mRightScreenMatrix.postTranslate(mScreenDis, 0);
		} else {
			mUpDownScreenMatrix.postTranslate(0, -mScreenDis);
		}
	}

	/**
	 * Moves by mAnimStep, or by the distance still left to mTotalDistance when that is smaller.
	 * Opening slides the left bitmap left and the right one right, or the single bitmap up.
	 */
	private void openScreenByStep() {
		float step = (mTotalDistance - mScreenDis) >= mAnimStep ? mAnimStep
				: (mTotalDistance - mScreenDis);
		if (mCurtainType == CurtainType.LEFT_RIGHT) {
			mLeftScreenMatrix.postTranslate(-step, 0);
			mRightScreenMatrix.postTranslate(step, 0);
		} else {
			mUpDownScreenMatrix.postTranslate(0, -step);
		}
	}

	/**
	 * Reverses the opening motion. Example: with mAnimStep 20, a distance of 25 gives a step of
	 * 20, and a distance of 15 gives 20 - 15 = 5.
	 */
	private void closeScreenByStep() {
		float step = (mScreenDis - mAnimStep) >= 0 ? mAnimStep : (mAnimStep - mScreenDis);
		if (mCurtainType == CurtainType.LEFT_RIGHT) {
			mLeftScreenMatrix.postTranslate(step, 0);
			mRightScreenMatrix.postTranslate(-step, 0);
		} else {
			mUpDownScreenMatrix.postTranslate(0, step);
		}
	}

	/**
	 * Posting hands the callback to the UI thread; the runnable reads the distance and run flag
	 * when it executes, not when it is posted.
	 */
	private void reportScreenProgress() {
		if (null != mCurtainListener) {
			post(mScreenRunnable);
		}
		Log.Activity.i("curtainView--reportScreenProgress");
	}

	/**
	 * Mirror of calScreenPosition for the curtain, using the curtain distance, target and flags.
	 */
	private void calCurtainPosition() {
		if (!isCurtainRun) {
			return;
		}
		if (mCurtainPercent != INVALID_POSITION) {
			float dest = (int) (mCurtainPercent * 1.0f / 100 * mTotalDistance);
			float current = mCurtainDis;
			if (current < dest) {
				mCurtainDis += mAnimStep;
				if (mCurtainDis < dest) {
					openCurtainByStep();
				} else {
					if (mCurtainPercent == 100) {
						openCurtainFull();
						mCurtainDis = mTotalDistance;
					} else {
						mCurtainDis = mTotalDistance
								* (mCurtainPercent * 1.0f / 100);
						placeCurtain();
					}
					mCurtainPercent = INVALID_POSITION;
					isCurtainRun = false;

				}
			} else if (current > dest) {
				mCurtainDis -= mAnimStep;
				if (mCurtainDis > dest) {
					closeCurtainByStep();
				} else {
					if (mCurtainPercent == 0) {
						resetCurtainMatrixs();
						initCurtainMatrixs();
						mCurtainDis = 0;
					} else {
						mCurtainDis = mTotalDistance
								* (mCurtainPercent * 1.0f / 100);
						placeCurtain();
					}
					mCurtainPercent = INVALID_POSITION;
					isCurtainRun = false;
				}
			} else {
				mCurtainPercent = INVALID_POSITION;
				isCurtainRun = false;
			}
		} else if (isOpenCurtain) {
			mCurtainDis += mAnimStep;
			if (mCurtainDis < mTotalDistance) {
				openCurtainByStep();
			} else {
				openCurtainFull();
				mCurtainDis = mTotalDistance;
				isCurtainRun = false;
				reportCurtainProgress();
			}
		} else {
			mCurtainDis -= mAnimStep;
			if (mCurtainDis > 0) {
				closeCurtainByStep();
			} else {
				mCurtainDis = 0.0f;
				resetCurtainMatrixs();
				initCurtainMatrixs();
				isCurtainRun = false;
				reportCurtainProgress();
			}
		}
	}

	/**
	 * Full-open curtain placement, built from the closed layout plus the whole travel in one
	 * translation.
	 */
	private void openCurtainFull() {
		resetCurtainMatrixs();
		initCurtainMatrixs();
		if (mCurtainType == CurtainType.LEFT_RIGHT) {
			mLeftCurtainMatrix.postTranslate(-mTotalDistance, 0);
			mRightCurtainMatrix.postTranslate(mTotalDistance, 0);
		} else {
			mUpDownCurtainMatrix.postTranslate(0, -mTotalDistance);
		}
	}

	private void placeCurtain() {
		resetCurtainMatrixs();
		initCurtainMatrixs();
		if (mCurtainType == CurtainType.LEFT_RIGHT) {
			mLeftCurtainMatrix.postTranslate(-mCurtainDis, 0);
			mRightCurtainMatrix.postTranslate(mCurtainDis, 0);
		} else {
			mUpDownCurtainMatrix.postTranslate(0, -mCurtainDis);
		}
	}

	private void openCurtainByStep() {
		float step = (mTotalDistance - mCurtainDis) >= mAnimStep ? mAnimStep
				: (mTotalDistance - mCurtainDis);
		if (mCurtainType == CurtainType.LEFT_RIGHT) {
			mLeftCurtainMatrix.postTranslate(-step, 0);
			mRightCurtainMatrix.postTranslate(step, 0);
		} else {
			mUpDownCurtainMatrix.postTranslate(0, -step);
		}
	}

	private void closeCurtainByStep() {
		float step = (mCurtainDis - mAnimStep) >= 0 ? mAnimStep : (mAnimStep - mCurtainDis);
		if (mCurtainType == CurtainType.LEFT_RIGHT) {
			mLeftCurtainMatrix.postTranslate(step, 0);
			mRightCurtainMatrix.postTranslate(-step, 0);
		} else {
			mUpDownCurtainMatrix.postTranslate(0, step);
		}
	}

	private void reportCurtainProgress() {
		if (null != mCurtainListener) {
			post(mCurtainRunnable);
		}
		Log.Activity.i("curtainView--reportCurtainProgress");

	}

	/**
	 * Runs init before starting the thread, so the bitmaps and matrices exist before the first
	 * frame. mDrawing is set before start so the loop does not exit at once. Each creation resets
	 * both parts to closed.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Log.Activity.d("surfaceCreated.");
		init();
		mDrawThread = new Thread(this);
		mDrawing = true;
		mDrawThread.start();

	}

	/**
	 * Sizes are read only in init, so a change reported here does not rescale or move anything.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		Log.Activity.d("surfaceChanged");
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.Activity.d("surfaceDestroyed");

		// Clears the calling thread's pending interrupt flag so that flag does not cut the first
		// join short.
		Thread.interrupted();
		mDrawing = false;
		boolean retry = true;
		while (retry) {
			try {
				// Waits for the loop to end before the bitmaps below are recycled, since the
				// thread draws them on every frame.
				mDrawThread.join();
				retry = false;
			} catch (InterruptedException e) {
				// keep waiting until the draw thread has left its loop
			}
		}
		// Recycled bitmaps are set to null so the null checks in the init helpers decode them
		// again.
		if (mBg != null) {
			mBg.recycle();
			mBg = null;
		}
		if (mLeftScreen != null) {
			mLeftScreen.recycle();
			mLeftScreen = null;
		}
		if (mRightScreen != null) {
			mRightScreen.recycle();
			mRightScreen = null;
		}
		if (mLeftCurtain != null) {
			mLeftCurtain.recycle();
			mLeftCurtain = null;
		}
		if (mRightCurtain != null) {
			mRightCurtain.recycle();
			mRightCurtain = null;
		}
		if (mTop != null) {
			mTop.recycle();
			mTop = null;
		}
		if (mUpDownCurtain != null) {
			mUpDownCurtain.recycle();
			mUpDownCurtain = null;
		}
		if (mUpDownScreen != null) {
			mUpDownScreen.recycle();
			mUpDownScreen = null;
		}
	}

	/**
	 * Starts a free-running open: the draw thread moves the curtain on each frame until it is
	 * fully open, then reports. Returns 0 in every case.
	 */
	public int openCurtain() {
		isCurtainRun = true;
		isOpenCurtain = true;
		mCurtainPercent = INVALID_POSITION;
		Log.Activity.i("curtainView--openCurtain");
		return 0;
	}

	/**
	 * Percents outside 0 to 100 leave the state unchanged, but the call still logs and returns 0.
	 */
	public int setCurtain(int percent, boolean byAni) {
		if (percent >= 0 && percent <= 100) {
			mCurtainPercent = percent;
			isCurtainRun = true;
			isOpenCurtain = true;
		}
		Log.Activity.i("curtainView--setCurtain");
		return 0;
	}

	public int closeCurtain() {
		isCurtainRun = true;
		isOpenCurtain = false;
		mCurtainPercent = INVALID_POSITION;
		Log.Activity.i("curtainView--closeCurtain");
		return 0;
	}

	/**
	 * Stops at the current position and, when a listener is set, posts a report that arrives as
	 * onCurtainStop unless a move restarts before the runnable runs.
	 */
	public int pauseCurtain() {
		isCurtainRun = false;
		mCurtainPercent = INVALID_POSITION;
		reportCurtainProgress();
		return 0;
	}

	public int openScreen() {
		isScreenRun = true;
		isOpenScreen = true;
		mScreenPercent = INVALID_POSITION;
		Log.Activity.i("curtainView--openScreen");
		return 0;
	}

	public int setScreen(int percent, boolean byAni) {
		if (percent >= 0 && percent <= 100) {
			mScreenPercent = percent;
			isScreenRun = true;
			isOpenScreen = true;
		}
		Log.Activity.i("curtainView--setScreen");
		return 0;
	}

	public int closeScreen() {
		isScreenRun = true;
		isOpenScreen = false;
		mScreenPercent = INVALID_POSITION;
		Log.Activity.i("curtainView--closeScreen");
		return 0;
	}

	/**
	 * Screen counterpart of pauseCurtain: stops where the screen stands and posts its report.
	 */
	public int pauseScreen() {
		isScreenRun = false;
		mScreenPercent = INVALID_POSITION;
		reportScreenProgress();
		return 0;
	}

	public void setOnCurtainChangeListener(OnCurtainChangeListener listener) {
		mCurtainListener = listener;
	}

	/**
	 * A hidden part is neither drawn nor advanced, so a running move resumes from where it stood
	 * when the part is shown again.
	 */
	public void setCurtainVisible(boolean isShow) {
		mShowCurtain = isShow;
	}

	public void setScreenVisible(boolean isShow) {
		mShowScreen = isShow;
	}
	
	/**
	 * Switches the layout and resets both parts to closed while holding the lock the draw thread
	 * uses for position updates. The travel distance changes with the type, but mAnimStep keeps
	 * the value computed in init.
	 */
	public void setCurtainType(CurtainType curtainType) {
		Log.Activity.d("call setCurtainType. type:" + curtainType.name());
		synchronized (this) {
			mCurtainType = curtainType;
			recoverDis();
			resetScreenMatrixs();
			resetCurtainMatrixs();
			initScreenMatrixs();
			initCurtainMatrixs();
		}
	}

}
