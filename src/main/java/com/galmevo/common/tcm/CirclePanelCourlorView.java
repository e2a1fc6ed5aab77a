/*
 * Draws a round panel filled with a vertical gradient, plus a thin translucent ring just inside
 * its edge. The gradient is three view heights tall and is slid upward by a translation matrix
 * scaled by mInterpolater. That value comes either from a TransAnimator run (startTrans) or from a
 * scroll position (setCurOffset). When a transition runs, the shader holds the old color pair in
 * its upper part and the new pair below it, so sliding the shader blends one pair into the other.
 * Sizes, and the first shader, are fixed on the first draw after measurement.
 */
package com.galmevo.common.tcm;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;

public class CirclePanelCourlorView extends View {

	private static final int SF_ANIM_DURATION = 800;
	private Paint mPaint;
	private int mWidth;// 控件宽高
	private int mHeight;
	private int mCenterX;// 圆心
	private int mCenterY;
	private Shader mColorShader;// 渐变色
	/**
	 * The pair the view currently ends on; startTrans blends from it, and buildTransShader(int...)
	 * replaces it with the target pair.
	 */
	private int mLastTopColor = -5832812;// 上一次顶部色
	private int mLastBottomColor = -13057537;
	private Matrix mMatrix;// 渐变移动变换矩阵
	// 插值
	private float mInterpolater;
	// 渐变色数组
	private int mColors[][] = { { -5832812, -13057537 },
			{ -13483054, -11289103 }, { -41949, -11823 },
			{ -1189476, -11479599 }, { -5898625, -10492815 },
			{ -5844999, -13330177 } };

	// 外圈半透明描边
	private int mAlphaStrokeColor = 0x205b0116;
	private Paint mAlphaPaint;
	private int mAlphaStrokeSize;// 描边尺寸
	private float mAlphaStrokeRadius;// 圈圈半径
	/**
	 * Ring width as a fraction of the height: a 500-pixel-high view gets round(7.0) = 7 pixels.
	 */
	private float mAlphaStrokeSizeScale = 14f / 1000;
	/**
	 * Divisor for setCurOffset; setMaxOffset accepts only positive values, so it never becomes
	 * zero.
	 */
	private int mMaxTransOffsetNum = 1;// 滚动最大值
	/**
	 * Decides which shader initViewSize builds on first measurement: the four-stop form when true,
	 * the two-stop form when false.
	 */
	private boolean mAnimTrans = false; // 是否动画渐变

	public CirclePanelCourlorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CirclePanelCourlorView(Context context) {
		this(context, null);
	}

	public void setColors(int[][] colors) {
		this.mColors = colors;
	}

	/**
	 * 执行块变动画效果,颜色为控件内置
	 */
	public void startTrans(int idx) {
		// idx must index a row of mColors, which setColors can replace; each row is {top, bottom}.
		startTrans(mColors[idx][0], mColors[idx][1]);
	}

	/**
	 * 执行块变动画效果
	 */
	public void startTrans(int topColor, int bottomColor) {
		mAnimTrans = true;// 执行动画渐变色
		// The flag is set before this check, so even a call with unchanged colors makes
		// initViewSize build the four-stop shader.
		if (mLastTopColor == topColor && mLastBottomColor == bottomColor) {
			return;
		}

		// With no measured height the gradient cannot be sized, so the target pair is only stored;
		// it is applied without animation when initViewSize runs.
		if (0 == mWidth || 0 == mHeight)// 未完成测量
		{
			mLastTopColor = topColor;
			mLastBottomColor = bottomColor;
			return;
		}

		mColorShader = buildTransShader(mLastTopColor, mLastBottomColor,
				topColor, bottomColor);// 创建渐变色矩阵
		TransAnimator trans = new TransAnimator();
		trans.setInterpolator(new DecelerateInterpolator());// 插值器
		trans.setDuration(SF_ANIM_DURATION);
		startAnimation(trans);
	}

	/**
	 * 设置最大滚动范围
	 */
	public void setMaxOffset(int n) {
		if (n > 0) {
			mMaxTransOffsetNum = n;
		}
	}

	/**
	 * 根据滚动值动态绘制渐变效果
	 */
	public void setCurOffset(int d) {
		// Maps the scroll value onto the same 0..1 scale the animation uses. For example, d=100
		// with max 200 gives 0.5, which shifts the gradient up by one view height.
		mInterpolater = (float) d * 1 / mMaxTransOffsetNum;
		invalidate();// 递交绘制
	}

	/**
	 * 直接渐变到指定颜色,不执行渐变动画
	 */
	public void setTransColor(int topColor, int bottomColor) {
		mAnimTrans = false;
		mLastTopColor = topColor;
		mLastBottomColor = bottomColor;

		if (0 == mWidth || 0 == mHeight) {// 未完成测量
			return;
		}

		mColorShader = buildTransShader();// 创建渐变色矩阵
		invalidate();// 递交绘制
	}

	public int getTopColor() {
		return mLastTopColor;
	}

	public void setAlphaStrokeColor(int color) {
		mAlphaStrokeColor = color;
		mAlphaPaint.setColor(mAlphaStrokeColor);
		invalidate();// 递交绘制
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		initViewSize();// 初始测量
		if (null != mColorShader)// 存在渐变矩阵
		{
			// The four stops sit at 0, h, 2h and 3h. A shift of 0 shows old top to old bottom; a
			// shift of 2h shows new top to new bottom.
			mMatrix.setTranslate(0, mInterpolater * -2 * mHeight);// 矩阵变换,上移2个高度
			mColorShader.setLocalMatrix(mMatrix);
		}

		mPaint.setShader(mColorShader);
		// 画渐变圆
		canvas.drawCircle(mCenterX, mCenterY, mCenterX, mPaint);
		// 画描边圆
		canvas.drawCircle(mCenterX, mCenterY, mAlphaStrokeRadius, mAlphaPaint);
	}

	private void init(Context context) {
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setStyle(Paint.Style.FILL);

		mAlphaPaint = new Paint();
		mAlphaPaint.setAntiAlias(true);
		mAlphaPaint.setStyle(Paint.Style.STROKE);// 空心
		mAlphaPaint.setColor(mAlphaStrokeColor);

		mMatrix = new Matrix();
	}

	private void initViewSize() {
		// Measured size is read here rather than in a size callback, so this runs once, on the
		// first draw with a nonzero size.
		if (0 == mWidth || 0 == mHeight) // 未初始化
		{
			mWidth = getMeasuredWidth();// 获取控件尺寸
			mHeight = getMeasuredHeight();

			if (mAnimTrans) {
				int colors[] = { mLastTopColor, mLastBottomColor,
						mLastTopColor, mLastBottomColor };
				mColorShader = buildTransShader(colors);// 由当前色转当前色(复位)
			} else {
				mColorShader = buildTransShader();// 创建渐变色矩阵
			}

			mCenterX = mWidth / 2;
			mCenterY = mHeight / 2;
			mAlphaStrokeSize = Math.round(mHeight * mAlphaStrokeSizeScale);// 按高度比例计算描边尺寸
			// The radius runs to the middle of the stroke, so the outer edge reaches the view's
			// top and bottom: for h=500, 246.5 + 3.5 = 250.
			mAlphaStrokeRadius = (mHeight - mAlphaStrokeSize) * 0.5f;// 圈圈半径
			mAlphaPaint.setStrokeWidth(mAlphaStrokeSize);// 描边宽度
		}

	}

	// 创建渐变
	private Shader buildTransShader(int... colors) {
		// Expects at least four colors; the last two become the remembered pair, so the next
		// transition starts from them.
		mLastTopColor = colors[2];
		mLastBottomColor = colors[3];
		// With null positions, the four stops are spread evenly over 0..3h.
		return new LinearGradient(0, 0, 0, mHeight * 3, colors, null,
				Shader.TileMode.CLAMP);
	}

	/**
	 * The two colors span 0..3h, so at offset 0 the view shows only the top third of the blend.
	 */
	private Shader buildTransShader() {
		// 顶色,底色,分布位置,平铺模式
		return new LinearGradient(0, 0, 0, mHeight * 3, mLastTopColor,
				mLastBottomColor, Shader.TileMode.CLAMP);
	}

	private class TransAnimator extends Animation {

		@Override
		protected void applyTransformation(float interpolatedTime,
				Transformation t) {
			super.applyTransformation(interpolatedTime, t);
			// interpolatedTime has already passed through the DecelerateInterpolator set in
			// startTrans, so the slide slows toward its end.
			mInterpolater = interpolatedTime;
			invalidate();// 进行绘制
		}
	}

}
