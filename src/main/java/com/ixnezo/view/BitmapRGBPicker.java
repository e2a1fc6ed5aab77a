/*
 * Shows an image as the view's background and lets the user drag a ring over it to read the color
 * of the pixel under the ring. The image comes from a resource id or a file path. onMeasure
 * records the view size, and initTaskBitmap decodes a second, reduced copy of the same image that
 * is used only for pixel lookups. onTouchEvent tracks a press that starts inside the view bounds.
 * moveToPoint maps the touch point from view coordinates to the reduced bitmap, reads that pixel
 * and passes it to the move or finish listener.
 */
package com.ixnezo.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class BitmapRGBPicker extends View {
	private static final String TAG = "BitmapRGBPicker";
	private static final boolean DEBUG = true;
	
	/**
	 * Callback that receives the packed ARGB color int returned by Bitmap.getPixel.
	 */
	public interface BitmapPickerPixel {
		public void pixelListener(int pixel);
	}
	/**
	 * Extra factor that decodeFitBgBitmap applies on top of the view-fitting ratio; for example,
	 * an image 1000 px tall fitted to a 250 px view gives a ratio of 4, which becomes a sample
	 * size of 8.
	 */
	private static final int DEFAULT_SAMPLE_SIZE = 2;

	
	
	public BitmapRGBPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	
	public BitmapRGBPicker(Context context) {
		super(context);
		initView(context);
	}

	/**
	 * rect starts empty, so every contains() check fails until onMeasure sees a nonzero size and
	 * sets rect's right and bottom edges.
	 */
	private void initView(Context context) {
		setDrawingCacheEnabled(false);
		mPointerHaloPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPointerHaloPaint.setColor(Color.BLACK);
		mPointerHaloPaint.setStyle(Paint.Style.STROKE);
		mPointerHaloPaint.setStrokeWidth(5);
		mPointerHaloPaint.setAlpha(0xFF);

		pointers = new float[]{50, 50};
		rect = new Rect();
	}
	
	/**
	 * Draws only the ring; the image itself is the background drawable that View draws. The ring
	 * radius is 4 × strokeSize, so the default of 5 gives 20 px.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if(imgResId!=0 ||path!=null) {
			canvas.drawCircle(pointers[0], pointers[1], 4*strokeSize, mPointerHaloPaint);
		}
	}
	
	
	/**
	 * Replaced, and the old one recycled, on each initTaskBitmap call; outW and outH below give
	 * its size, not the size of the source image.
	 */
	private Bitmap bitmap;//当前选区的bitmap
	private int outW,outH;//bitmap实际大小
	private int viewW,viewH;//显示的大小
	private float clickX,clickY;//上次按下或移动的坐标
	private Rect rect;
	private Paint mPointerHaloPaint;
	private float[] pointers;
	private OnClickListener onClickListener;
	/**
	 * Set only when a press starts inside rect, so drags that begin outside are never reported as
	 * moves.
	 */
	private boolean mUserIsMovingPointer = false;
	private BitmapPickerPixel finishListener;
	private BitmapPickerPixel moveListener;
	private int strokeSize = 5;
	/**
	 * Width/height ratio threshold: images narrower than this are fitted to the view height, and
	 * wider ones to the view width.
	 */
	private static final float DEF_SCALE = 1.26F;
	private int realBitmapH;
	private int realBitmapW;
	private float sizeScale = DEF_SCALE;
	
	/**
	 * Claims the gesture so a scrolling parent cannot take over drags. With no pick bitmap, the
	 * touch is handed back: the parent may intercept again, a click listener fires on ACTION_DOWN,
	 * and returning false means the rest of the gesture is not delivered here.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		getParent().requestDisallowInterceptTouchEvent(true);
		int x = (int) event.getX();
		int y = (int) event.getY();

		if(bitmap==null) {
			if(onClickListener!=null) {
				if(event.getAction() == MotionEvent.ACTION_DOWN)
				onClickListener.onClick(this);
			}
			this.getParent().requestDisallowInterceptTouchEvent(false);
			return false;
		}

		switch(event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if(rect.contains(x, y)) {
				clickX = x;clickY = y;
				mUserIsMovingPointer = true;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = Math.abs(clickX-x);
			float dy = Math.abs(clickY-y);
			// Either axis must move more than 5 px from the last accepted point before the move
			// is reported.
			if(mUserIsMovingPointer && (dx>5 || dy>5)) {
				if(rect.contains(x, y)) {
					clickX = x;clickY = y;
					moveToPoint(x,y,event.getAction());
				}
			}
			break;
		// A release inside rect reports through the finish listener even if no drag was started.
		case MotionEvent.ACTION_UP:
			mUserIsMovingPointer = false;
			if(rect.contains(x, y)) {
				moveToPoint(x,y,event.getAction());
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			mUserIsMovingPointer = false;
			break;
		default:
			break;
		}
		
		return true;
	}

	/**
	 * Scales view coordinates into the reduced bitmap: with viewW 400 and outW 200, a touch at x
	 * 300 reads column 150. rect.contains excludes x == viewW, so the column stays below outW.
	 * pointers is always updated, but the view is redrawn only when the listener for that action
	 * is set.
	 */
	private void moveToPoint(int x,int y,int action) {
		pointers[0] = x;
		pointers[1] = y;
		int pixX = (int) (pointers[0]*outW/viewW);
		int pixY = (int) (pointers[1]*outH/viewH);
		int color;
		if(action == MotionEvent.ACTION_UP) {
			if(finishListener!=null) {
				color = bitmap.getPixel(pixX, pixY);
				finishListener.pixelListener(color);
				invalidate();
			}
		} else if(action == MotionEvent.ACTION_MOVE) {
			if(moveListener!=null) {
				color = bitmap.getPixel(pixX, pixY);
				moveListener.pixelListener(color);
				invalidate();
			}
		}
		
	}
	
	public int getStrokeSize() {
		return strokeSize;
	}
	/**
	 * Changes the ring's line width and, through onDraw, its radius; it does not trigger a redraw.
	 */
	public void setStrokeSize(int size) {
		this.strokeSize = size;
		mPointerHaloPaint.setStrokeWidth(size);
	}
	public BitmapPickerPixel getFinishListener() {
		return finishListener;
	}

	public void setFinishListener(BitmapPickerPixel listener) {
		this.finishListener = listener;
	}

	public BitmapPickerPixel getMoveListener() {
		return moveListener;
	}

	public void setMoveListener(BitmapPickerPixel moveListener) {
		this.moveListener = moveListener;
	}

	@Override
	public void setOnClickListener(OnClickListener l) {
		onClickListener = l;
	}

	/**
	 * Takes effect only on later setPictruePath calls, through decodeFitBgBitmap.
	 */
	public void setSizeScale(float scale) {
		sizeScale = scale;
	}
	
	/**
	* Determines the size of the view given available spec.
	*
	* @param measureSpec The measureSpec.
	* @return The size of the view.
	*/
	private int measureSize(int measureSpec) {
		// AT_MOST (for example wrap_content) yields 0, so onMeasure then leaves viewW/viewH, rect
		// and the pick bitmap unchanged.
		int mode = MeasureSpec.getMode(measureSpec);
		int size = MeasureSpec.getSize(measureSpec);
		if(mode ==MeasureSpec.UNSPECIFIED  || mode == MeasureSpec.EXACTLY) {
			return size;
		} else {
			return 0;
		}
	}

	/**
	 * Target, in pixels, for the longer side of the pick bitmap built in initTaskBitmap.
	 */
	private static final float MAX_PIXEL_SIZE = 200; 
	/**
	 * First nonzero measured size, used as the box that decodeFitBgBitmap fits the image into;
	 * isSet stops later measures, including those after setLayoutParams resizes the view, from
	 * replacing it.
	 */
	private int rViewW,rViewH;
	private boolean isSet = false;
	
	/**
	 * A size change re-centers the pointer, stretches rect to the new bounds and rebuilds the pick
	 * bitmap, because moveToPoint's scaling depends on viewW/viewH.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = measureSize(widthMeasureSpec);
		int height = measureSize(heightMeasureSpec);
		setMeasuredDimension(width, height);
		if( width>0 && height>0 && ( !isSet) ) {
			rViewW = width;rViewH = height;
			if(DEBUG) Log.d(TAG,"rViewW="+rViewW + "  rViewH="+rViewH);
		}
		if(width!=0 && height !=0 && ( viewW!=width || viewH!=height) ) {
			viewW = width;viewH = height;
			if(DEBUG) Log.d(TAG,"viewW="+viewW + "  viewH="+viewH);
			rect.right = viewW;
			rect.bottom = viewH;
			pointers = new float[]{width>>1, height>>1};
			initTaskBitmap();
		}
	}

	/**
	 * A bounds-only decode first reads the source size without loading pixels. If either side
	 * exceeds 200, the longer side sets the scale: 1000×600 gives scale 5, target 200×120, and
	 * inSampleSize 5. The decoder may choose a different sample, so outW/outH are taken afterwards
	 * from the bitmap actually returned.
	 */
	private void initTaskBitmap() {
		if(bitmap!=null) {
			bitmap.recycle();
			bitmap = null;
		}
		if(imgResId!=0||path!=null) {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			int sampleSize = 1;
			opts.inJustDecodeBounds = true;
			if(imgResId!=0)
				BitmapFactory.decodeResource(getResources(), imgResId, opts);
			else
				BitmapFactory.decodeFile(path, opts);
			
			realBitmapW = opts.outWidth;
			realBitmapH = opts.outHeight;
			if(realBitmapW>MAX_PIXEL_SIZE || realBitmapH>MAX_PIXEL_SIZE) {
				float scale = 1;
				if(realBitmapH>realBitmapW) {
					scale = (float)realBitmapH/MAX_PIXEL_SIZE;
					outH = (int) MAX_PIXEL_SIZE;
					outW = (int) (realBitmapW/scale);
				} else {
					scale = (float)realBitmapW/MAX_PIXEL_SIZE;
					outW = (int) MAX_PIXEL_SIZE;
					outH = (int) (realBitmapH/scale);
				}
				sampleSize = Math.round(scale);
			} else {
				outW = realBitmapW;
				outH = realBitmapH;
			}
		
			opts.outWidth = outW;
			opts.outHeight = outH;
			
			opts.inJustDecodeBounds = false;
			opts.inDither = false;
			opts.inPreferredConfig = null;
			opts.inSampleSize = sampleSize;
			
			if(imgResId!=0)
				bitmap = BitmapFactory.decodeResource(getResources(), imgResId, opts);
			else
				bitmap = BitmapFactory.decodeFile(path, opts);
			
			if(bitmap!=null) {
				outW = bitmap.getWidth();
				outH = bitmap.getHeight();
			}
		}
	}
	
	/**
	 * Resizes the view's layout params to the image's aspect ratio within rViewW×rViewH, then
	 * decodes the image downsampled if its shorter side exceeds rViewH. For example, 1200×800
	 * (ratio 1.5 ≥ 1.26) with rView 600×400 gives params of 600×400, and since 800 > 400 the
	 * sample size is 1200/600 = 2, doubled to 4. Returns null if the bounds cannot be read.
	 */
	private Bitmap decodeFitBgBitmap(int resId) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(getResources(), resId, opts);
		float sampleSize = 1;
		if (opts.outHeight > 0 || opts.outWidth > 0) {
			int minSize = Math.min(opts.outWidth, opts.outHeight);
			ViewGroup.LayoutParams param = this.getLayoutParams();
			if(param!=null) {
				if((opts.outWidth * 1.0f / (opts.outHeight))<sizeScale) {
					param.width = rViewH*opts.outWidth/opts.outHeight;
					param.height = rViewH;
				} else {
					param.width = rViewW;
					param.height = rViewW*opts.outHeight/opts.outWidth;
				}
				this.setLayoutParams(param);
			}
			if (minSize > rViewH) {
				if((opts.outWidth * 1.0f / (opts.outHeight))<sizeScale) {
					sampleSize = opts.outHeight/rViewH;
				} else {
					sampleSize = opts.outWidth/rViewW;
				}
				sampleSize*=DEFAULT_SAMPLE_SIZE;
				opts.outHeight = (int) (opts.outHeight/sampleSize);
				opts.outWidth = (int) (opts.outWidth/sampleSize);
				opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
				opts.inPurgeable = true;
				opts.inJustDecodeBounds = false;
				opts.inDither = true;
				opts.inSampleSize = Math.round(sampleSize);
				
				Log.d(TAG,"outWidth="+opts.outWidth + "  outHeight="+opts.outHeight);
				try {
					return BitmapFactory.decodeResource(getResources(), resId,
							opts);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				return BitmapFactory.decodeResource(getResources(), resId);
			}
		}

		return null;
	}
	
	/**
	 * Uses the same sizing as the resource variant, but the downsampled decode reads through a
	 * FileInputStream that is closed in finally; a missing file yields null.
	 */
	private Bitmap decodeFitBgBitmap(String filePath) {
		Bitmap bitmap = null;
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, opts);
		float sampleSize = 1;
		if (opts.outHeight > 0 || opts.outWidth > 0) {
			int minSize = Math.min(opts.outWidth, opts.outHeight);
			ViewGroup.LayoutParams param = this.getLayoutParams();
			if(param!=null) {
				if((opts.outWidth * 1.0f / (opts.outHeight))<sizeScale) {
					param.width = rViewH*opts.outWidth/opts.outHeight;
					param.height = rViewH;
				} else {
					param.width = rViewW;
					param.height = rViewW*opts.outHeight/opts.outWidth;
				}
				this.setLayoutParams(param);
			}
			if (minSize > rViewH) {
				if((opts.outWidth * 1.0f / (opts.outHeight))<sizeScale) {
					sampleSize = opts.outHeight/rViewH;
				} else {
					sampleSize = opts.outWidth/rViewW;
				}
				sampleSize*=DEFAULT_SAMPLE_SIZE;
				opts.outHeight = (int) (opts.outHeight/sampleSize);
				opts.outWidth = (int) (opts.outWidth/sampleSize);
				opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
				opts.inPurgeable = true;
				opts.inJustDecodeBounds = false;

				opts.inDither = true;
				opts.inSampleSize = Math.round(sampleSize);
				
				Log.d(TAG,"outWidth="+opts.outWidth + "  outHeight="+opts.outHeight);
				FileInputStream fis = null;
				try {
					fis = new FileInputStream(new File(filePath));
					bitmap = BitmapFactory.decodeStream(fis, null, opts);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} finally {
					try {
						if(fis!=null)
							fis.close();
					} catch (IOException e) {
						e.printStackTrace();
					}  
				}
			} else {
				return BitmapFactory.decodeFile(filePath);
			}
		}
		
		return bitmap;
	}
	
	/**
	 * A nonzero imgResId wins over path in initTaskBitmap; either one being set makes onDraw show
	 * the ring.
	 */
	private int imgResId;
	private String path;
	
	/**
	 * Makes a plain background resource the pick source too, rebuilding the pick bitmap at once
	 * from the current viewW/viewH.
	 */
	@Override
	public void setBackgroundResource(int resId) {
		imgResId = resId;
		path = null;
		super.setBackgroundResource(resId);
		initTaskBitmap();
	}

	/**
	 * The fitted background is decoded only after the view has been measured (viewW > 0). Before
	 * that, only the source is recorded, and onMeasure builds the pick bitmap later while the
	 * background stays unchanged. isSet keeps the resize caused by setLayoutParams from becoming
	 * the new fitting box.
	 */
	public void setPictruePath(String filePath) {
		if(viewW>0) {
			isSet = true;
			Bitmap pic = decodeFitBgBitmap(filePath);
			if(pic!=null)
			setBackgroundDrawable(new BitmapDrawable(getResources(), pic));
		}
		path = filePath;
		imgResId = 0;
		initTaskBitmap();
	}
	
	/**
	 * Resource counterpart of the path setter; the nonzero imgResId makes initTaskBitmap and
	 * onDraw use the resource.
	 */
	public void setPictruePath(int resId) {
		if(viewW>0) {
			isSet = true;
			Bitmap pic = decodeFitBgBitmap(resId);
			if(pic!=null)
			setBackgroundDrawable(new BitmapDrawable(getResources(), pic));
		}
		path = "";
		imgResId = resId;
		initTaskBitmap();
	}

}
