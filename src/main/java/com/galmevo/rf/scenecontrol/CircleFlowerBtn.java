/*
 * Draws a round four-way control pad and turns taps on its quadrants into button indices: top,
 * right, bottom and left are 0 to 3. The view paints concentric rings, four diagonal divider lines
 * and a darkened quadrant while one is pressed. The icons, labels and their containers live in a
 * separate layout that initButton sizes and fills from the same list of CircleFlowerBtnItem.
 * setListBtns has to run before initButton and before the first touch, because both the hit-test
 * paths and the per-button data come from that list. The pressed index is kept in itemId between
 * the touch handler and onDraw.
 */
package com.galmevo.rf.scenecontrol;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.airplug.R;

import java.lang.reflect.Method;
import java.util.List;

/**
 * Every position in the button list maps to one quadrant by index, so the list is expected to hold
 * one item per quadrant, in the order top, right, bottom, left.
 */
public class CircleFlowerBtn extends View {

	/*-----------------------------按钮排列顺序和状态码--------------------------------*/
	public final static int		BUTTON_NONE		= -1;							// 无按钮
	public final static int		BUTTON_TOP		= 0;							// 上按钮
	public final static int		BUTTON_RIGHT	= 1;							// 右按钮
	public final static int		BUTTON_BOTTOM	= 2;							// 下按钮
	public final static int		BUTTON_LEFT		= 3;							// 左按钮
	public final static int		STAT_ENABLE		= 0;							// 按钮启用
	public final static int		STAT_DISENABLE	= 1;							// 按钮禁用
	/**
	 * findItem returns a quadrant only when its item is STAT_ENABLE, so quadrants that are
	 * disabled or selected never produce a click.
	 */
	public final static int		STAT_SELECT		= 2;							// 按钮选中
		
	/*-----------------------------圆圈参数--------------------------------*/
	private final float			DEFAULT_CENTER_RING_INNER_RADIUS	= 10f;
	private final float			DEFAULT_RING_INNER_RADIUS			= 100f;
	/* 中间圆的内、外、阴影半径 */
	private float				mCenterRingInnerRadius				= DEFAULT_CENTER_RING_INNER_RADIUS;
	/**
	 * These are only starting values; initViewSize replaces the radii with values scaled by
	 * density.
	 */
	private float				mCenterRingOuterRadius				= 12f;
	private float				mCenterRingShadowRadius				= 13f;
	/* 圆环的内、外、阴影半径 */
	private float				mRingInnerRadius					= DEFAULT_RING_INNER_RADIUS;
	private float				mRingOuterRadius					= mRingInnerRadius + 2f;
	private float				mRingShadowRadius					= mRingInnerRadius + 4f;
	/* 斜线和间距 */
	private float				mBiasLineInnerDistance				= 20f;
	private float				mBiasLineLength						= 50f;
	private float				mBiasLineWidth						= 5f;
	/*-----------------------------颜色参数--------------------------------*/
	/* 中间圆环的内、外、阴影颜色 */
	private int					mCenterRingInnerColor				= Color.parseColor("#ff28aae5");
	private int					mCenterRingOuterColor				= Color.parseColor("#00c6ff");
	private int					mCenterRingShadowColor				= Color.parseColor("#1a000000");
	/* 外圆环的内、外、阴影颜色 */
	private int					mRingInnerColor						= Color.parseColor("#5353ff");
	private int					mRingOuterColor						= Color.parseColor("#00c6ff");
	private int					mRingShadowColor					= Color.parseColor("#1a000000");
	/* 中间的斜线颜色 */
	private int					mBiasLineColor						= Color.parseColor("#1a000000");
	/*-----------------------------按钮信息--------------------------------*/
	/* 按钮总是成正方形显示 */
	private float				viewSize							= 20;
	private float				mImageSize							= 10;
	private float				mTextSize							= 1;
	/* 按钮路径，用于判断点击区域 */
	private Path[]				mPaths;
	private View 				mView;
	private TextView			mTvTop;
	private TextView			mTvBottom;
	private TextView			mTvLeft;
	private TextView			mTvRight;
	private ImageView			mImgTop;
	private ImageView			mImgBottom;
	private ImageView			mImgLeft;
	private ImageView			mImgRight;
	private View				mRelTop;
	private View				mRelBottom;
	private View				mRelLeft;
	private View				mRelRight;
	private List<CircleFlowerBtnItem>	mListBtns;
	
	/*-----------------------------其他参数--------------------------------*/
	private float				density								= 1f;								// 屏幕密度缩放因子
	/**
	 * Set to 0.8 by init when hasSmartBar reports true, which shrinks every size computed in
	 * initViewSize.
	 */
	private float				sizeScale							= 1f;								// 尺寸缩放因子
	/**
	 * Decides whether the rings are painted and pressed quadrants are highlighted. It also decides
	 * whether button state shows through icon alpha or through enabled/selected flags.
	 */
	private boolean				isShowBg							= true;
	/**
	 * Java runs the field initializers, such as isShowBg and sizeScale, before this constructor
	 * body, so init already sees their default values.
	 */
	public CircleFlowerBtn(Context context, AttributeSet attrs){
		super(context, attrs);
		this.mContext = context;
		init();
		
	}
	public CircleFlowerBtn(Context context){
		super(context);
		this.mContext = context;
		init();
	}
	
	
	private OnBtnClickListener	mOnClickListener;
	
	private Paint				mPaint;
	
	private Context				mContext;
	
	private int					mViewWidth;
	private int					mViewHeight;
	
	/**
	 * Canvas angles are measured in degrees clockwise from the positive x axis, so -135 to -45
	 * covers the top quadrant. initPath advances this pair by 90 for each button.
	 */
	private int					startAngle							= -135;
	private int					endAngle							= -45;
	/* 每个90度为一个区域 */
	private int					sigAngle							= 90;
	/* 按下的按钮，未找到则为-1 */
	private int					itemId								= -1;
	
	// 测绘View的大小
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		mViewWidth = measureWidth(widthMeasureSpec);
		mViewHeight = measureHeight(heightMeasureSpec);
		setMeasuredDimension(mViewWidth, mViewHeight);
	}
	
	private int measureWidth(int measureSpec){
		return getMeasurement(measureSpec, 0);
	}
	
	private int measureHeight(int measureSpec){
		return getMeasurement(measureSpec, 0);
	}
	
	/**
	 * With preferred fixed at 0, an AT_MOST (wrap_content) spec gives min(0, size) = 0 and an
	 * UNSPECIFIED spec gives 0. The view therefore only gets a real size from an exact spec.
	 */
	private int getMeasurement(int measureSpec, int preferred){
		int result = 0;
		int specSize = MeasureSpec.getSize(measureSpec);
		int specMode = MeasureSpec.getMode(measureSpec);
		
		if( specMode == MeasureSpec.AT_MOST ){
			result = Math.min(preferred, specSize);
		}
		else if( specMode == MeasureSpec.EXACTLY ){
			result = specSize;
		}
		else{
			result = preferred;
		}
		
		return result;
	}
	
	/**
	 * 通过手势设置按钮状态和事件点击
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event){
		final int action = event.getActionMasked();
		int x = (int)event.getX();
		int y = (int)event.getY();
		
		switch( action ){
		// 手势按下，寻找按下的按钮，如果按下的按钮可点击，则进入选中状态
		case MotionEvent.ACTION_DOWN:
			// Only the quadrant under the finger at ACTION_DOWN counts. ACTION_MOVE is ignored, so
			// sliding off before lifting still clicks that quadrant.
			itemId = findItem(x, y);
			if( BUTTON_NONE != itemId ){
				invalidate();
			}
			break;
		// 手势抬起时，进入未选中状态，并传递按钮点击事件
		case MotionEvent.ACTION_UP:
			// A click fires on release wherever the finger ends up, as long as the down event
			// landed on an enabled quadrant.
			if( BUTTON_NONE != itemId ){
				if( null != mOnClickListener ){
					mOnClickListener.onClick(itemId);
				}
				itemId = BUTTON_NONE;
				invalidate();
			}
			break;
		// A parent took over the gesture: clear the pressed state without a click.
		case MotionEvent.ACTION_CANCEL:
			if( BUTTON_NONE != itemId ){
				itemId = BUTTON_NONE;
				invalidate();
			}
			break;
		}
		// Returning true for every event keeps this view as the touch target, which is what lets
		// it receive the matching ACTION_UP.
		return true;
	}
	
	@Override
	protected void onDraw(Canvas canvas){
		super.onDraw(canvas);
		/* 背景圆为正方形，那么获取宽高即可 */
		// 保存画布
		canvas.save();
		/* 移动画布中心 */
		canvas.translate(mViewWidth / 2, mViewHeight / 2);
		// All drawing coordinates are relative to the view's centre after the translate. The
		// divider lines are drawn in both modes.
		if( isShowBg ){
			drawCircleRingBg(canvas);
			// 绘制选中状态
			if( BUTTON_NONE != itemId ){
				// 绘制按下的按钮
				drawBtnPress(canvas, itemId);
			}
		}
		drawBiasLine(canvas);
		
		// 恢复画布
		canvas.restore();
	}
	
	/**
	 * 画一个正常的圆环背景
	 * @param canvas
	 */
	private void drawCircleRingBg(Canvas canvas){
		// 保存画布
		canvas.save();
		// 画最外层的阴影
		mPaint.setColor(mRingShadowColor);
		// The circles use the Paint's default fill style and are drawn from largest to smallest,
		// so each covers the inside of the one before. What is left is bands whose width is the
		// difference of the radii, e.g. 125 − 118 = 7 px of shadow at density 1.
		canvas.drawCircle(0, 0, mRingShadowRadius, mPaint);
		// 画外圆环
		mPaint.setColor(mRingOuterColor);
		canvas.drawCircle(0, 0, mRingOuterRadius, mPaint);
		// 画圆环的内圆
		mPaint.setColor(mRingInnerColor);
		canvas.drawCircle(0, 0, mRingInnerRadius, mPaint);
		// 画中间圆的阴影
		mPaint.setColor(mCenterRingShadowColor);
		canvas.drawCircle(0, 0, mCenterRingShadowRadius, mPaint);
		// 画中间圆的外圆环
		mPaint.setColor(mCenterRingOuterColor);
		canvas.drawCircle(0, 0, mCenterRingOuterRadius, mPaint);
		// 画中间圆
		mPaint.setColor(mCenterRingInnerColor);
		canvas.drawCircle(0, 0, mCenterRingInnerRadius, mPaint);
		canvas.restore();
	}
	
	/**
	 * 画斜线
	 * @param canvas
	 */
	private void drawBiasLine(Canvas canvas){
		// 保存画布
		canvas.save();
		// Each segment starts at (±d, ±d) and runs another L along both axes at 45°. At density 2
		// with the background shown, d = 66 and L = 74, so the top-left line goes from (−66, −66)
		// to (−140, −140).
		mPaint.setColor(mBiasLineColor);
		mPaint.setStrokeWidth(mBiasLineWidth);
		
		// 左上
		canvas.drawLine(-mBiasLineInnerDistance, -mBiasLineInnerDistance, -mBiasLineInnerDistance - mBiasLineLength, -mBiasLineInnerDistance - mBiasLineLength, mPaint);
		// 左下
		canvas.drawLine(-mBiasLineInnerDistance, mBiasLineInnerDistance, -mBiasLineInnerDistance - mBiasLineLength, mBiasLineInnerDistance + mBiasLineLength, mPaint);
		// 右上
		canvas.drawLine(mBiasLineInnerDistance, -mBiasLineInnerDistance, mBiasLineInnerDistance + mBiasLineLength, -mBiasLineInnerDistance - mBiasLineLength, mPaint);
		// 右下
		canvas.drawLine(mBiasLineInnerDistance, mBiasLineInnerDistance, mBiasLineInnerDistance + mBiasLineLength, mBiasLineInnerDistance + mBiasLineLength, mPaint);
		
		canvas.restore();
	}
	
	/**
	 * 画按钮点击效果
	 * @param canvas
	 * @param num
	 *            目前需要画的按钮，0-3
	 */
	private void drawBtnPress(Canvas canvas, int num){
		
		canvas.save();
		
		// A translucent black fill drawn over the quadrant's path, which darkens it while it is
		// held.
		mPaint.setColor(Color.parseColor("#33000000"));
		canvas.drawPath(mPaths[num], mPaint);
		
		canvas.restore();
	}
	
	/**
	 * <p>
	 * Description:判断是否具有SmartBar
	 * </p>
	 * 
	 * @return
	 */
	private boolean hasSmartBar(){
		// Calls a static hasSmartBar method on Build by reflection, since it exists only on some
		// firmware. If the lookup or call throws, the result falls back to a fixed check of
		// Build.DEVICE codenames.
		try{
			Class<?> build = Class.forName("android.os.Build");
			Method f = build.getMethod("hasSmartBar");
			return (Boolean)f.invoke(null);
		}
		catch( Exception e ){
			if( Build.DEVICE.equals("mx2") ){
				return true;
			}
			else if( Build.DEVICE.equals("mx") ){
				return false;
			}
			else if( Build.DEVICE.equals("m9") ){
				return false;
			}
		}
		return false;
	}
	
	/**
	 * 初始化View
	 */
	private void init(){
		// This has to run before initViewSize, because the scale is folded into density there.
		if( hasSmartBar() ){
			sizeScale = 0.8f;
		}
		// 初始化颜色
		mCenterRingInnerColor = mContext.getResources().getColor(R.color.main_blue);
		mCenterRingOuterColor = mContext.getResources().getColor(R.color.scene_panel_key_ring_outer_color);
		mCenterRingShadowColor = mContext.getResources().getColor(R.color.black_10);
		mRingInnerColor = mContext.getResources().getColor(R.color.scene_panel_key_ring_inner_color);
		mRingOuterColor = mContext.getResources().getColor(R.color.scene_panel_key_ring_outer_color);
		mRingShadowColor = mContext.getResources().getColor(R.color.black_10);
		mBiasLineColor = mContext.getResources().getColor(R.color.black_10);
		
		// 初始化画笔对象
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		
		// 初始化View的大小
		initViewSize();
	}
	
	/**
	 * 初始化View的各个尺寸
	 */
	private void initViewSize(){
		
		DisplayMetrics dm = this.getResources().getDisplayMetrics();
		// For example, a display density of 2 with no smart bar gives density = 2. That yields a
		// ring inner radius of round(113 × 2) = 226 px and a button container of 150 px.
		density = dm.density * sizeScale;
		
		if( isShowBg ){
			mCenterRingInnerRadius = Math.round(18 * density);
			mCenterRingOuterRadius = Math.round(25 * density);
			mCenterRingShadowRadius = Math.round(29 * density);
			
			mRingInnerRadius = Math.round(113 * density);
			mRingOuterRadius = Math.round(118 * density);
			mRingShadowRadius = Math.round(125 * density);
			
			mBiasLineInnerDistance = Math.round(33 * density);
			mBiasLineLength = Math.round(37 * density);
			mBiasLineWidth = Math.round(1.5 * density);
			
			viewSize = Math.round(75 * density);
			mImageSize = Math.round(44 * density);
			mTextSize = Math.round(4 * density);
		}
		else{
			// This branch sets only the line and button sizes, so the ring radii keep their
			// earlier values.
			mBiasLineInnerDistance = Math.round(34 * density);
			mBiasLineLength = Math.round(50 * density);
			mBiasLineWidth = Math.round(1.5 * density);
			
			viewSize = Math.round(80 * density);
			mImageSize = Math.round(60 * density);
			
			mBiasLineColor = Color.parseColor("#1a000000");
		}
	}
	
	/**
	 * 计算出四个按钮的点击区域路径。 在设置按钮集时调用。
	 */
	private void initPath(){
		
		mPaths = new Path[4];
		// The inner edge of each sector is the centre circle's shadow radius and the outer edge is
		// the ring's inner radius. Taps on the centre disc or on the ring bands match no quadrant.
		RectF ringShadowRect = new RectF(-mCenterRingShadowRadius, -mCenterRingShadowRadius, mCenterRingShadowRadius, mCenterRingShadowRadius);
		RectF ringInnerRect = new RectF(-mRingInnerRadius, -mRingInnerRadius, mRingInnerRadius, mRingInnerRadius);
		for( int i = 0; i < mListBtns.size(); i++ ){
			mPaths[i] = new Path();
			// Traces the inner arc clockwise across 90°, then the outer arc back
			// counter-clockwise. With forceMoveTo false, arcTo joins the two arcs with straight
			// edges, giving a closed annular wedge when filled.
			mPaths[i].arcTo(ringShadowRect, startAngle, endAngle - startAngle, false);
			mPaths[i].arcTo(ringInnerRect, endAngle, startAngle - endAngle, false);
			// The shift stays in the fields after the loop, so the angles carry over between
			// calls.
			startAngle += sigAngle;
			endAngle += sigAngle;
		}
	}
	
	/**
	 * 根据点击坐标所在的view区域，返回点击的view 下标 上右下左为0123, 没找到或不可点击则返回-1
	 */
	private int findItem(int x, int y){
		Region region = new Region();
		
		for( int i = 0; i < mPaths.length; i++ ){
			
			RectF r = new RectF();
			mPaths[i].computeBounds(r, true);
			// The clip region comes from the path's bounds cast to int, so the hit area follows
			// the filled sector shape rather than its bounding box.
			region.setPath(mPaths[i], new Region((int)r.left, (int)r.top, (int)r.right, (int)r.bottom));
			// Converts view coordinates into the centred coordinates of the paths. On a 500 × 500
			// view, a tap at (250, 100) becomes (0, −150), which lies in the top sector.
			if( region.contains(x - mViewWidth / 2, y - mViewHeight / 2) ){
				// The first sector containing the point decides the result, so a disabled quadrant
				// returns -1 without checking the others.
				if( mListBtns.get(i).stat == STAT_ENABLE ){
					return i;
				}
				else{
					return -1;
				}
			}
		}
		return -1;
	}
	
	/**
	 * 初始化4个按钮
	 */
	public void initButton(View v){
		// Looks the child views up inside v, not inside this view, so v must be the layout that
		// holds these ids.
		mView = v.findViewById(R.id.ll_btns);
		
		mRelTop = v.findViewById(R.id.rel_top);
		mRelLeft = v.findViewById(R.id.rel_left);
		mRelRight = v.findViewById(R.id.rel_right);
		mRelBottom = v.findViewById(R.id.rel_bottom);
		mImgTop = (ImageView)v.findViewById(R.id.img_top);
		mImgLeft = (ImageView)v.findViewById(R.id.img_left);
		mImgRight = (ImageView)v.findViewById(R.id.img_right);
		mImgBottom = (ImageView)v.findViewById(R.id.img_bottom);
		mTvTop = (TextView)v.findViewById(R.id.desp_top);
		mTvLeft = (TextView)v.findViewById(R.id.desp_left);
		mTvRight = (TextView)v.findViewById(R.id.desp_right);
		mTvBottom = (TextView)v.findViewById(R.id.desp_bottom);
		
		initBtnsImg(mImgTop, mImgRight, mImgBottom, mImgLeft);
		
		refreshBtnsStat(mListBtns);
		
		// Sizing the container to the shadow diameter makes it match the painted outer ring.
		setViewSize(mRingShadowRadius * 2, mView);
		
		setTextSize(mTextSize, mTvTop, mTvLeft, mTvRight, mTvBottom);
		// The views are passed in a different order here than in the index-based helpers. This is
		// harmless only because each receives the same size.
		setViewSize(viewSize, mRelTop, mRelLeft, mRelRight, mRelBottom);
		setViewSize(mImageSize, mImgTop, mImgLeft, mImgRight, mImgBottom);
	}
	
	/**
	 * 设置View的可选状态、选中状态、未选中状态
	 * @param views
	 */
	private void initViewStat(View... views){
		for( int i = 0; i < views.length; i++ ){
			// Views are matched to list items by position, so the callers pass views in top,
			// right, bottom, left order. A stat outside the three codes leaves the view unchanged.
			switch( mListBtns.get(i).stat ){
			case STAT_ENABLE:
				views[i].setEnabled(true);
				views[i].setSelected(false);
				break;
			case STAT_DISENABLE:
				views[i].setEnabled(false);
				views[i].setSelected(false);
				break;
			case STAT_SELECT:
				views[i].setEnabled(true);
				views[i].setSelected(true);
				break;
			}
		}
	}
	
	/**
	 * 初始化按钮图标
	 * @param imgs
	 */
	private void initBtnsImg(ImageView... imgs){
		// Shows each item's drawable in the ImageView at the same index.
		for( int i = 0; i < imgs.length; i++ ){
			imgs[i].setImageDrawable(mListBtns.get(i).drawable);
		}
	}
	
	/**
	 * 根据按钮的透明度设置图标透明度
	 * 
	 * @param imgs
	 */
	private void initBtnsAlpha(ImageView... imgs){
		// Used only when the background is shown, where icon alpha is how a button's state becomes
		// visible.
		for( int i = 0; i < imgs.length; i++ ){
			imgs[i].setAlpha(mListBtns.get(i).drawableAlpha);
		}
	}
	
	/**
	 * 初始化按钮描述
	 * @param tvs
	 */
	private void initBtnsDesp(TextView... tvs){
		for( int i = 0; i < tvs.length; i++ ){
			// A null description hides the label with GONE, so it also gives up its layout space.
			if( mListBtns.get(i).desp == null ){
				tvs[i].setVisibility(GONE);
			}
			else{
				tvs[i].setVisibility(VISIBLE);
				tvs[i].setText(mListBtns.get(i).desp);
				// A colour of 0 counts as unset and keeps the label's current colour. This means
				// fully transparent text cannot be chosen this way.
				if( mListBtns.get(i).despColor != 0 )
					tvs[i].setTextColor(mListBtns.get(i).despColor);
			}
		}
	}
	
	/**
	 * 是否显示背景静态图
	 * @param isShowBg
	 */
	public void setCircleBgEnable(boolean isShowBg){
		this.isShowBg = isShowBg;
		// Only the size fields are recomputed here; paths and layout sizes change only when
		// setListBtns and initButton run again.
		initViewSize();
	}
	
	/**
	 * 设置按钮集
	 * @param listBtns
	 */
	public void setListBtns(List<CircleFlowerBtnItem> listBtns){
		this.mListBtns = listBtns;
		// The hit paths use the radii current at this point, so size changes must come before this
		// call.
		initPath();
	}
	
	/**
	 * 刷新按钮状态
	 * @param listBtns
	 */
	public void refreshBtnsStat(List<CircleFlowerBtnItem> listBtns){
		this.mListBtns = listBtns;
		// Needs the views from initButton, because the helpers below use them without a null
		// check.
		if( isShowBg ){
			initBtnsAlpha(mImgTop, mImgRight, mImgBottom, mImgLeft);
		}
		else{
			initViewStat(mRelTop, mRelRight, mRelBottom, mRelLeft);
		}
		initBtnsDesp(mTvTop, mTvRight, mTvBottom, mTvLeft);
	}
	
	/**
	 * 设置View的宽高
	 * @param size
	 * @param views
	 */
	private void setViewSize(float size, View... views){
		ViewGroup.LayoutParams params;
		for( View v:views ){
			params = v.getLayoutParams();
			// The float size is truncated to whole pixels. Each view must already carry layout
			// params from its parent.
			params.width = (int)size;
			params.height = (int)size;
			v.setLayoutParams(params);
		}
	}
	
	/**
	 * 设置TextView的文字大小
	 * @param size
	 * @param views
	 */
	private void setTextSize(float size, TextView... views){
		// TextView.setTextSize(float) reads the value as scaled pixels.
		for( TextView tv:views ){
			tv.setTextSize(size);
		}
	}
	
	/**
	 * 设置点击监听器
	 * @param listener
	 */
	public void setBtnOnClickListener(OnBtnClickListener listener){
		this.mOnClickListener = listener;
	}
	
	/**
	 * <p>Description: 监听按钮</p>
	 *
	 */
	public interface OnBtnClickListener{
		/**
		 * Receives the index of the quadrant pressed at touch-down: 0 top, 1 right, 2 bottom, 3
		 * left.
		 */
		public void onClick(int btn);
	}
}
