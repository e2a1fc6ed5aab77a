/*
 * Draws a grid with axis labels and one or more line curves, either from whole arrays handed over
 * at once (static mode) or from values appended one by one into bounded queues (dynamic mode).
 * setCurveCount allocates staticData or dataList depending on isStatic at the time of the call.
 * The data setters widen the running minValue and maxValue and, unless setDataScope fixed them,
 * derive the integer axis bounds minCeil and maxCeil from them. onDraw lays out the grid from
 * those bounds and the paddings, then passes the plot size and vertical scale to drawStaticCurve
 * or drawDynamicCurve. In static mode, when showTips, isStatic and isDownShow all hold, a touch
 * selects a point index whose values are shown in a popup, and lifting the finger schedules a
 * redraw through the Handler.
 */
package com.ixnezo.views.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.LinkedList;

public class CurveChartViewAirPlug extends View {

	/**
	 * Read by onDraw's drawColor; the overridden setBackgroundColor writes only this field.
	 */
	private int backColor = 0xFF000000; //背景色
	private int gridColor =  0xFF339933;

	/**
	 * One color per curve, indexed like staticData or dataList; stays null until setCurveCount
	 * runs.
	 */
	private int[] curveColor = null; //曲线颜色
	private int defaCurveColor = 0xFFFFFF00;

	private int filledColor = 0xFF00FF00; //颜色填充

	private int textColor = 0xFF888888;

	private int textSize = 24;

	private int popupColor = 0XAA33FF33; //浮动框颜色

	private int selectLineColor = 0XAAaaaaaa;
	/**
	 * minHarizonLineCount is the band count used when the Y range is zero; maxHarizonLineCount
	 * caps the band count, and larger ranges are split into fractional steps instead.
	 */
	private int minHarizonLineCount = 3; //最少横向表格线
	private int maxHarizonLineCount = 10; //最大横向表格线
	/**
	 * The same roles as the horizontal counts, applied to the X range for vertical lines.
	 */
	private int minVerticalLineCount = 3; //最少纵向表格线
	private int maxVerticalLineCount = 6; //最大纵向表格线

	private boolean showTips = true; //是否显示tips
	/**
	 * Running extremes of the values passed in; both start at 0, so with automatic bounds
	 * all-positive data still gets minCeil 0 (values 3 to 7 give axis bounds 0 and 7).
	 */
	private float minValue = 0;
	private float maxValue = 0;
	private float currentMaxValue;
	/**
	 * Integer Y axis bounds used for grid labels and for mapping values to pixels.
	 */
	private int maxCeil = 0; //纵坐标最大值
	private int minCeil = 0; //纵坐标最小值

	/**
	 * One bounded queue per curve in dynamic mode; entries stay null until a sizing or append call
	 * creates them.
	 */
	private DataQueue[] dataList = null; //曲线数据
	/**
	 * Given in sp here (the right, top and bottom start at 2 × 24 = 48) and converted to pixels by
	 * init.
	 */
	private int gridPaddingLeft = 0; //Grid 左边距
	private int gridPaddingRight = 2 * textSize; //右边距
	private int gridPaddingTop = 2 * textSize; //上边距
	private int gridPaddingBottom = 2 * textSize; //底下边距
	/**
	 * X of the grid's left edge, recomputed on each onDraw and reused by both curve drawers for
	 * their translation.
	 */
	private int gridStart = gridPaddingLeft;
	/**
	 * pointGapDef is converted to pixels by init; pointGap is the pixel spacing between
	 * neighbouring points in the current mode.
	 */
	private int pointGapDef = 4; //默认的点距
	private float pointGap = pointGapDef; //默认点距

	/**
	 * Must be set before setCurveCount, because that call chooses which store to allocate from
	 * this flag.
	 */
	private boolean isStatic = true; //是否为静态曲线
	private float[][] staticData = null;
	/**
	 * Touch hit-testing positions; data setters reset it to null, and drawStaticCurve reallocates
	 * it with the first curve's length.
	 */
	private float[] pointX = null;
	/**
	 * -1 means no selection; a touch sets it and drawStaticCurve clears it after drawing one
	 * popup.
	 */
	private int selectPoint = -1;
	/**
	 * Holds the previous touch x in x and the matched point index in y, so the next search can
	 * start from that index.
	 */
	private PointF lastPoint = null;
	/**
	 * Set once queue capacities are fixed, either by setMaxCount or by the first append after the
	 * view has a usable width.
	 */
	private boolean sizeHaveSet = false;
	private boolean showHorizontalCalibration = true;
	private boolean showVerticalCalibration = true; //是否显示纵向坐标
	private boolean onLeft = false;

	/**
	 * Once true, the data setters stop deriving minCeil and maxCeil, except on the
	 * isDynamicXAxisDesp path of appendData(float[]).
	 */
	private boolean setScope = false;
	private Context context = null;
	private boolean isShowLineDesp = false; //是否显示曲线描述
	private boolean showHorizontalGridLine = true; //是否显示横向坐标线
	private boolean showHorizontalGridDesp = true; //是否显示横向坐标描述

	private boolean showVerticalGridLine = true; //是否显示纵向坐标线
	private boolean showVerticalGridDesp = true; //是否显示纵向坐标描述

	private boolean isFilledColor = true; //颜色填充
	/**
	 * X range used for the vertical band count and the bottom labels.
	 */
	private int minXAxisCell = 0;
	private int maxXAxisCell = 60;
	private String strXAxisUnit = "S";
	private String strYAxisUnit = "A";
	private String strYRightAxisUnit = "%RH"; //纵坐标右单位
	/**
	 * When true, appendData(float[]) recomputes the Y bounds from curve 0's queued values, rounded
	 * to tens.
	 */
	private boolean isDynamicXAxisDesp = false;
	private boolean isDownShow = false;
	private boolean isRightYDesp = false; //纵坐标右是否显示
	/**
	 * Hides the horizontal grid lines, including the top and bottom borders, and the two vertical
	 * border lines.
	 */
	private boolean isShowNoneLines = false;
	/**
	 * When any of these label arrays is non-null, onDraw skips the whole default grid and its
	 * calibration labels.
	 */
	private String[] YAxisDeps = null;  //纵坐标左边刻度描述
	private String[] YRightAxisDeps = null; //纵坐标右边刻度描述
	private String[] XAxisDeps = null;
	/**
	 * Static segments whose endpoints, truncated to int, reach this value are drawn as dots or
	 * left out instead of lines.
	 */
	private float point_err = 120;


	public CurveChartViewAirPlug(Context context) {
		super(context);
		init(context);
	}

	/**
	 * Converts the padding and default gap fields from sp to pixels in place, so it must run only
	 * once per view; every constructor calls it.
	 */
	private void init(Context context){
		this.context =context;
		gridPaddingLeft = toPixel(context, gridPaddingLeft);
		gridPaddingTop = toPixel(context, gridPaddingTop);
		gridPaddingRight = toPixel(context, gridPaddingRight);
		gridPaddingBottom = toPixel(context, gridPaddingBottom);
		pointGapDef = toPixel(context, pointGapDef);
	}

	public CurveChartViewAirPlug(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CurveChartViewAirPlug(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public void setRightYDesp(boolean right){
		isRightYDesp = right;
	}

	public void setShowHorizontalGridLine(boolean show){
		showHorizontalGridLine = show;
	}

	public void setShowVerticalGridLine(boolean show){
		showVerticalGridLine = show;
	}

	public void setDynamicXAxisDesp(boolean isDynamic){
		isDynamicXAxisDesp = isDynamic;
	}

	public void setShowNoneLines(boolean show){
		isShowNoneLines = show;
	}

	/**
	 * 横向坐标单位
	 * @param unit
	 */
	public void setXAxisUnit(String unit){
		strXAxisUnit = unit;
	}
	/**
	 * 纵坐标左单位
	 * @param unit
	 */
	public void setYAxisUnit(String unit){
		strYAxisUnit = unit;
	}

	/**
	 * 纵坐标右单位
	 * @param unit
	 */
	public void setYRightAxisUnit(String unit){
		strYRightAxisUnit = unit;
	}

	public void setYAxisDesps(String[] desps){
		YAxisDeps = desps;
	}

	public void setYRightAxisDesps(String[] desps){
		YRightAxisDeps = desps;
	}

	public void setXAxisDesps(String[] desps){
		XAxisDeps = desps;
	}

	public void setTextSize(int size){
		textSize = size;
	}

	public void setTextColor(int color){
		textColor = color;
	}

	public void setShowLineDesp(boolean isShow){
		isShowLineDesp = isShow;
	}

	/**
	 * Call before setCurveCount, setData and setCurveColor(int), since each of those branches on
	 * this flag.
	 */
	public void setCurveStatic(boolean isStatic){
		this.isStatic = isStatic;
	}

	/**
	 * Replaces the store for the current mode with count empty slots and resets every color to
	 * defaCurveColor, dropping earlier data and colors of that mode; the other mode's store is
	 * left as it is.
	 */
	public void setCurveCount(int count){
		if(isStatic){
			staticData =new float[count][];
		} else {
			dataList = new DataQueue[count];
		}
		curveColor =new int[count];
		for (int i = 0; i < count; i++) {
			curveColor[i] = defaCurveColor;
		}
	}

	/**设置数据范围**/
	public void setDataScope(int min, int max) {
		setScope = true;
		minCeil = min;
		maxCeil = max;
	}

	/**设置数据范围**/
	public void setXAxisDataScope(int min, int max) {
		minXAxisCell = min;
		maxXAxisCell = max;
	}


	/**刻度线在Grid的左边还是右边* */
	public void setCalibrationLeft(boolean isleft) {
		onLeft = isleft;
	}


	/** set show V calibration line* */
	public void setVerticalCalibrationOn(boolean visible) {
		// Whatever the flag, this also overwrites the top padding with 10 sp and the bottom
		// padding with 10 sp (static) or 25 sp (dynamic), so it should follow setCurveStatic.
		showVerticalCalibration = visible;
		gridPaddingTop = toPixel(context, 10);
		gridPaddingBottom = toPixel(context, isStatic ? 10 : 25);
	}


	/** set show H calibration line* */
	public void setHorizontalCalibrationOn(boolean visible) {
		showHorizontalCalibration = visible;
		gridPaddingTop = toPixel(context, 10);
		gridPaddingBottom = toPixel(context, isStatic ? 10 : 25);
	}


	/**设置背景颜色* */
	@Override
	public void setBackgroundColor(int color) {
		backColor = color;
	}


	/** 设置格子颜色 * */
	public void setGridColor(int color) {
		gridColor = color;
	}


	/** 设置填充颜色 * */
	public void setFilledColor(int color) {
		filledColor = color;
	}


	/** set H Calibration line count* */
	public void setMaxHarizonLineCount(int count) {
		maxHarizonLineCount = count;
	}

	/** set V Calibration line count* */
	public void setMaxVerticalLineCount(int count) {
		maxVerticalLineCount = count;
	}


	/** 设置曲线颜色* */
	public void setCurveColor(int index, int color) {
		// An index at or past the curve count is ignored, but a negative index passes this check
		// and throws ArrayIndexOutOfBoundsException.
		if (curveColor == null || curveColor.length <= index) {
			return;
		}
		curveColor[index] = color;
	}


	/** 设置曲线颜色* */
	public void setCurveColor(int[] color) {
		// The array is kept by reference and only when its length matches the curve count, so
		// later writes to it change the drawn colors.
		if ((curveColor == null) || (color == null) || (curveColor.length != color.length)) {
			return;
		}
		curveColor = color;
	}


	public void setCurveColor(int color) {
		// Creates a single curve when the store for the current mode is missing, so this also
		// works before setCurveCount.
		if ((isStatic && curveColor == null) || (!isStatic && dataList == null)) {
			setCurveCount(1);
		}

		curveColor[0] = color;

	}


	/** 设置可容纳点最大数量* */
	public void setMaxCount(int count) {
		// Dynamic mode only, after setCurveCount; counts of 1 or less leave the queue capacities
		// unchanged because DataQueue.setSize ignores them.
		if (isStatic || dataList == null) {
			return;
		}

		for (int i = 0; i < dataList.length; i++) {
			if(dataList[i]== null){
				dataList[i] = new DataQueue();
			}
			dataList[i].setSize(count);
		}
		sizeHaveSet = true;

		// Spreads count points over the content width, e.g. 600 px and 100 points give 6 px;
		// before layout getWidth is 0, which gives a gap of 0.
		pointGap = (1.0f * (getWidth() - getPaddingLeft() - getPaddingRight()) / count) * 1.0f;
	}


	/** 有新的数据加入** */
	public void appendData(float y) {
		// Feeds curve 0 only; the other curves get no value from this overload.
		if (isStatic) {
			return;
		}
		if (dataList == null) {
			setCurveCount(1);
		}

		// Derives capacity from the width once, e.g. 720 px at a 12 px default gap gives 60
		// points; while the view has no width yet, c stays at or below 1 and sizing is retried on
		// the next call.
		if (!sizeHaveSet) {
			int c = (getWidth() - getPaddingLeft() - getPaddingRight()) / pointGapDef;
			if (c > 1) { //暂不考虑非整的情况
				for (int i = 0; i < dataList.length; i++) {
					if(dataList[i]== null){
						dataList[i] = new DataQueue();
					}
					dataList[i].setSize(c);
				}

				sizeHaveSet = true;
				pointGap = pointGapDef;
			}
		}

		// A queue created here keeps its default capacity of 1, so until sizing succeeds only the
		// newest value is kept.
		if(dataList[0] == null)
			dataList[0] = new DataQueue();

		if(maxValue < y ){
			maxValue = y;
		}
		if(minValue > y ){
			minValue = y;
		}

		dataList[0].add(new Float(y));

		// With automatic bounds, values -2.3 and 7.1 give minCeil -3 and maxCeil 8.
		if(!setScope){
			maxCeil = (int)Math.ceil(maxValue);
			minCeil = (int)Math.floor(minValue);
		}

		currentMaxValue = maxValue - minValue;
		// Unlike the static setData methods, each append schedules a redraw itself.
		invalidate();

	}


	/**有新的数据加入**/
	public void appendData(float[] y) {
		// Expects exactly one value per curve; a length mismatch drops the whole sample, and
		// dataList is not created here.
		if (y == null || isStatic || dataList == null || dataList.length != y.length) {
			return;
		}

		if (!sizeHaveSet) {
			int c = (getWidth() - getPaddingLeft() - getPaddingRight()) / pointGapDef;
			if (c > 1) { //暂不考虑非整的情况
				for (int i = 0; i < dataList.length; i++) {
					if(dataList[i]== null){
						dataList[i] = new DataQueue();
					}
					dataList[i].setSize(c);
				}

				sizeHaveSet = true;
				pointGap = pointGapDef;
			}
		}

		for(int k=0;k<y.length;k++) {
			if (maxValue < y[k]) {
				maxValue = y[k];
			}
			if (minValue > y[k]) {
				minValue = y[k];
			}
			if(dataList[k]== null){
				dataList[k] = new DataQueue();
			}
			// Values at the same index across the queues form one time step, so the queues stay
			// aligned as long as every sample goes through this method.
			dataList[k].add(new Float(y[k]));
		}

		if(!setScope){
			maxCeil = (int)Math.ceil(maxValue);
			minCeil = (int)Math.floor(minValue);
		}

		currentMaxValue = maxValue - minValue;
		// Overrides the bounds even when setScope is set. Extremes start at 0, the maximum is
		// rounded to the next ten above, and the minimum is truncated toward zero: max 37 gives
		// 40, max exactly 40 gives 50, min -13 gives -10.
		if(isDynamicXAxisDesp){

			float maxY = 0;
			float minY = 0;
			for(int i = 0; i < dataList[0].list.size(); i++) {
				float f =  (float) dataList[0].list.get(i);
				if(maxY < f) {
					maxY = f;
				}
				if(minY > f){
					minY = f;
				}
			}
			maxCeil = (((int)(maxY + 10)) / 10) * 10;
			minCeil = ((int)minY / 10 ) * 10;
		}

		invalidate();
	}


	/** 设置所有数据* */
	public void setData(int cnt, float[] data) {
		// cnt must be below the curve count; while slot 0 is empty the array goes into slot 0
		// whatever cnt is, so the first stored array defines the first curve.
		if(data == null || !isStatic|| staticData==null || staticData.length <= cnt ){
			return;
		}
		if(staticData[0] ==null){
			cnt = 0;
		}
		for (int k=0; k< data.length; k++) {

			if (maxValue < data[k]) {
				maxValue = data[k];
			}
			if (minValue > data[k]) {
				minValue = data[k];
			}
		}

		// The caller's array is stored by reference, and no invalidate is issued here, so the view
		// shows it on the next redraw triggered elsewhere.
		staticData[cnt] = data;

		if(!setScope){
			maxCeil = (int)Math.ceil(maxValue);
			minCeil = (int)Math.floor(minValue);
		}

		currentMaxValue = maxValue - minValue;
		// Cleared so the next drawStaticCurve allocates hit-test positions for the new length.
		pointX = null;
		for(int i = 0; i<staticData.length; i++) {
			System.out.println("---staticData_" + i + ": " + staticData);
		}
	}


	/**设置所有数据**/
	public void setData(float[] data) {
		// Single-curve form: ignored when more than one curve is configured, and creates one curve
		// when none exists.
		if(data == null || !isStatic || (staticData!=null && staticData.length > 1)) {
			return;
		}
		if (staticData == null){
			setCurveCount(1);
		}
		for(int k=0;k<data.length;k++) {
			if (maxValue < data[k]) {
				maxValue = data[k];
			}
			if (minValue > data[k]) {
				minValue = data[k];
			}
		}
		staticData [0]= data;
		if(!setScope){
			maxCeil = (int)Math.ceil(maxValue);
			minCeil = (int)Math.floor(minValue);
		}
		currentMaxValue = maxValue - minValue;
		pointX = null;
	}


	@Override
	protected void onDraw(Canvas canvas) {
		int paddingleft = getPaddingLeft();
		int paddingright = getPaddingRight();
		int paddingtop = getPaddingTop();
		int paddingbottom = getPaddingBottom();

		// Content size inside the View padding; the grid is drawn after translating to this area's
		// origin and clipping to it.
		int height = getHeight() - paddingtop - paddingbottom;

		int width = getWidth() - paddingleft - paddingright;

		canvas.save();
		canvas.translate(paddingleft, paddingtop);
		canvas.clipRect(0, 0, width, height);

		canvas.drawColor(backColor);

		Paint p = new Paint();
		p.setTextSize(textSize);


		// Space for the vertical labels, measured from the wider of the maxCeil and minCeil texts
		// padded with two extra characters, plus 5 px.
		float extraWidth = 0;
		if (showVerticalCalibration) {
			Rect rect = new Rect();
			String rulerMax = String.valueOf(maxCeil) + "88";
			p.getTextBounds(rulerMax, 0, rulerMax.length(), rect);
			extraWidth = rect.width();
			rulerMax = String.valueOf(minCeil) + "88";
			p.getTextBounds(rulerMax, 0, rulerMax.length(), rect);
			extraWidth = extraWidth < rect.width() ? rect.width() : extraWidth;
			extraWidth += 5;
		}

		// One band per Y unit; e.g. bounds 0 to 50 with the default cap of 10 give step 5 and 10
		// bands.
		int hCount = Math.abs(maxCeil - minCeil);

		if (hCount == 0) {
			hCount = minHarizonLineCount;
		}

		float step = 1;
		if (hCount > maxHarizonLineCount) {
			step = hCount * 1.0f / maxHarizonLineCount;
			hCount = maxHarizonLineCount;
		}
		float yStep = step;

		// With the default X range 0 to 60 and a cap of 6, this gives 6 columns of 10 units each.
		int vCount = Math.abs(maxXAxisCell - minXAxisCell);

		if (vCount == 0) {
			vCount = minVerticalLineCount;
		}

		// If this cap also applies, its ratio replaces the one from the horizontal cap. The curve
		// drawers receive the horizontal ratio, yStep, as kWidth.
		if (vCount > maxVerticalLineCount) {
			step = vCount * 1.0f / maxVerticalLineCount;
			vCount = maxVerticalLineCount;
		}

		// The plot area inside the grid paddings, with the width also reduced by the label space.
		int drawHeight = height - gridPaddingTop - gridPaddingBottom;
		int drawWidth =(int)( width - gridPaddingLeft - gridPaddingRight - extraWidth);

		if (isStatic ) {
			// Spreads the first curve across the full plot width, e.g. 500 px and 11 points give
			// 50 px; fewer than two points fall back to the default gap.
			if (staticData == null || staticData[0] == null || staticData[0].length <= 1) {
				pointGap = pointGapDef;
			} else {
				pointGap = 1.0f * drawWidth / (staticData[0].length - 1);
			}
		}

		// Pixels per horizontal band and per vertical column; the curve drawers use perHeight
		// together with yStep as their vertical scale.
		float perHeight = (drawHeight * 1.0f) / (hCount * 1.0f);
		float perWidth = (drawWidth * 1.0f) / (vCount * 1.0f);

		gridStart = gridPaddingLeft;

		Paint gridPainter = new Paint();
		gridPainter.setColor(gridColor);
		gridPainter.setTextSize(textSize);
		gridPainter.setAntiAlias(true);

		Paint.FontMetrics fontMetrics = gridPainter.getFontMetrics();

		// With labels on the left, the grid shifts right by the label width and the text is
		// right-aligned so it ends just left of the grid.
		if(onLeft){
			gridPainter.setTextAlign(Paint.Align.RIGHT);
			gridStart += extraWidth;
		}

		if(YAxisDeps != null && YAxisDeps.length > 1){
			// Both operands are ints, so spacing is truncated: drawHeight 400 with 7 labels gives
			// 66 px, not 66.67. Index 0 is drawn at the bottom.
			float vStep = (drawHeight) / (YAxisDeps.length - 1);

			for(int i = 0; i < YAxisDeps.length; i++) {
				canvas.drawText(YAxisDeps[i], gridStart - 3, gridPaddingTop + drawHeight - i * vStep - fontMetrics.ascent - toPixel(context, 5), gridPainter);
			}
			canvas.drawText(strYAxisUnit, gridStart - 3, gridPaddingTop / 2 ,gridPainter);
		}

		if(YRightAxisDeps != null && YRightAxisDeps.length > 1 && isRightYDesp){
			float vStep = (drawHeight) / (YRightAxisDeps.length - 1);

			for(int i = 0; i < YRightAxisDeps.length; i++) {
				canvas.drawText(YRightAxisDeps[i], gridStart + drawWidth + textSize + 5, gridPaddingTop + drawHeight - i * vStep - fontMetrics.ascent - toPixel(context, 5), gridPainter);
			}
			canvas.drawText(strYRightAxisUnit, gridStart + drawWidth + textSize + 10, gridPaddingTop / 2 ,gridPainter);
		}

		if(XAxisDeps != null && XAxisDeps.length > 1){
			float hStep = (drawWidth) / (XAxisDeps.length - 1);

			for(int i = 0; i < XAxisDeps.length; i++) {
				canvas.drawText(XAxisDeps[i], gridStart + i * hStep + textSize, gridPaddingTop + drawHeight +  gridPaddingBottom ,gridPainter);
			}
		}

		// The default grid and its numeric labels appear only when no custom label array is set.
		if(XAxisDeps == null  && YAxisDeps == null && YRightAxisDeps == null){
			for (int i = 0; i <= hCount; i++) {

				p.setColor(gridColor);
				// The top and bottom borders (i == 0 and i == hCount) are drawn even when inner
				// grid lines are turned off.
				if(showHorizontalGridLine || i == 0 || i == hCount){
					if(!isShowNoneLines){
						canvas.drawLine(gridStart, gridPaddingTop + i * perHeight, gridStart + drawWidth, gridPaddingTop + i * perHeight, p);
					}
				}
				if (showVerticalCalibration) {
					// Only inner lines get a label here; the top and bottom values are drawn after
					// the loop.
					if (i > 0 && i < hCount ){

						p.setColor(textColor);
						// The label step divides the range by the line count. For example, a range
						// of 50 with 10 lines gives 5 per line.
						String value = "" + (maxCeil - Math.round((maxCeil - minCeil) * 1.0f / hCount * i));
						if(onLeft){
							canvas.drawText(value, gridStart - 3, gridPaddingTop + i * perHeight - fontMetrics.ascent - toPixel(context, 5), gridPainter);
							if(isRightYDesp) {
								canvas.drawText(value, gridStart + drawWidth + textSize + 5, gridPaddingTop + i * perHeight - fontMetrics.ascent - toPixel(context, 5), gridPainter);
							}
						} else {
							canvas.drawText(value, gridPaddingLeft + drawWidth + 1, gridPaddingTop + i * perHeight - fontMetrics.ascent - toPixel(context, 5), gridPainter);
						}
					}
				}
			}

			// Bottom labels count down from the X range at the left edge to 0 at the right edge: 0
			// to 60 in 6 columns reads 60, 50, 40, 30, 20, 10, 0. They give the distance from the
			// right edge rather than absolute X values.
			float hStep = (maxXAxisCell - minXAxisCell) * 1.0f / vCount;
			String hValue = "" + Math.round(hStep * vCount);

			for (int i = 1; i <= vCount; i++) {

				p.setColor(gridColor);
				if(showVerticalGridLine ){
					// Starts at i = 1, so the left border comes from the separate line drawn
					// below.
					canvas.drawLine(gridStart + i * perWidth, gridPaddingTop, gridStart + i * perWidth, gridPaddingTop + drawHeight, p);
				}
				if (showHorizontalCalibration) {
					canvas.drawText("" + Math.round(hStep * (vCount - i)), gridStart + i * perWidth - textSize / 2 , gridPaddingTop + drawHeight + gridPaddingBottom, p);
				}
			}
			canvas.drawText(String.valueOf(hValue) ,gridStart + textSize / 2 , gridPaddingTop + drawHeight + gridPaddingBottom, gridPainter);

			p.setColor(gridColor);
			if(!isShowNoneLines){
				canvas.drawLine(gridStart, gridPaddingTop, gridStart, gridPaddingTop + drawHeight, p);
				canvas.drawLine(gridStart + drawWidth, gridPaddingTop, gridStart + drawWidth, gridPaddingTop + drawHeight, p);
			}

			if (showVerticalCalibration) {
				if(onLeft){
					canvas.drawText(String.valueOf(maxCeil), gridStart - 3, gridPaddingTop - fontMetrics.ascent - toPixel(context, 5), gridPainter);
					// The bottom left label is drawn only when a column is wider than four text
					// sizes converted to pixels.
					if(perWidth > toPixel(context, textSize * 4)){
						canvas.drawText(String.valueOf(minCeil), gridStart - 3,	gridPaddingTop + drawHeight + toPixel(context, 5), gridPainter);
					}
					canvas.drawText(String.valueOf(maxCeil), gridStart - 3, gridPaddingTop - fontMetrics.ascent - toPixel(context, 5), gridPainter);
					canvas.drawText(strXAxisUnit, gridStart + drawWidth + textSize, gridPaddingTop + drawHeight +  gridPaddingBottom, p);
				} else {
					canvas.drawText(String.valueOf(maxCeil),  gridPaddingLeft + drawWidth + 1, gridPaddingTop - fontMetrics.ascent - toPixel(context, 5), gridPainter);
					canvas.drawText(String.valueOf(minCeil),  gridPaddingLeft + drawWidth + 1, gridPaddingTop + drawHeight + toPixel(context, 5), gridPainter);
				}
			}
			canvas.drawText(strYAxisUnit, gridStart - textSize, textSize,p);
			if(isRightYDesp){
				canvas.drawText(strYRightAxisUnit, gridStart + drawWidth, textSize,p);
			}

		}
		// Restored before the curves, because each curve drawer applies its own translation and
		// clip from the View padding and gridStart.
		canvas.restore();

		// yStep is passed as kWidth, so a value z maps to y = height - (z - minCeil) * perHeight /
		// yStep.
		if (isStatic ){
			drawStaticCurve(canvas, drawWidth, drawHeight, perHeight, yStep);
		}else {
			drawDynamicCurve(canvas, drawWidth, drawHeight, perHeight, yStep);
		}

	}


	/**
	 * Draws each queue newest first, starting at the right edge and stepping left by pointGap.
	 * Each segment is stroked and also added to one shared Path as a closed area down to below the
	 * plot, and that Path is filled once after all curves.
	 */
	private void drawDynamicCurve(Canvas canvas, int width, int height, float kHeight, float kWidth) {

		if (dataList == null || dataList[0] == null) return;

		canvas.save();
		// Moves the origin to the grid's top-left corner; the clip keeps one extra pixel row so a
		// line at the bottom edge is still visible.
		canvas.translate(getPaddingLeft() + gridStart, getPaddingTop() + gridPaddingTop);
		canvas.clipRect(0, 0, width, height + 1);

		Paint p = new Paint();

		p.setAntiAlias(true);
		p.setStrokeWidth(toPixel(context, 3));
		Paint fillPainter = new Paint();
		fillPainter.setColor(filledColor);
		fillPainter.setStyle(Paint.Style.FILL);
		Path path = new Path();
		path.moveTo(width, gridPaddingTop + height + gridPaddingBottom);
		float px = 0;
		float pxforPath = 0;
		float py = 0;
		int cnt = dataList[0].getListSize();

		// max 从 minCeil 起记录最大值，min 从 maxCeil 起记录最小值
		float max = minCeil;
		float min = maxCeil;
		for(int k=0;k<dataList.length;k++){
			if(dataList[k] != null){
				p.setColor(curveColor[k]);
				cnt = dataList[k].getListSize();
				// The branches differ only in the quadratic control point and the clamp; a control
				// point lying on the chord gives a straight edge in both.
				if (width - cnt * pointGap > 0) {
					boolean bFirst = true;
					pxforPath = 0;
					py = 0;
					px = 0;

					int index = 0;

					// The newest value sits at the end of the queue, so it is placed at x = width;
					// with width 600 and a 6 px gap the next ones land at 594, 588 and so on.
					for (int i = cnt - 1; i >= 0; i--) {
						float z = dataList[k].getData(i);

						if (max < z) {
							max = z;
						}
						if (min > z) {
							min = z;
						}

						pxforPath = width - index * pointGap;
						index ++;

						// The scale is kHeight per kWidth units, which is height / range for a
						// non-zero range. For example, height 400 with
						// range 0..40 puts z = 10 at y = 300.
						float y = height - (z - minCeil) * kHeight / kWidth;

						if (bFirst) {
							bFirst = false;
							px = pxforPath;
							py = y;
							continue;
						} else {
							canvas.drawLine(px, py, pxforPath, y, p);
							// Each segment adds a closed trapezoid reaching below the plot; the
							// clip trims it to the plot area.
							path.moveTo(px, py);
							path.quadTo((pxforPath + px) / 2, (y + py) / 2, pxforPath, y);
							path.lineTo(pxforPath, height + gridPaddingTop + gridPaddingBottom);
							path.lineTo(px, height + gridPaddingTop + gridPaddingBottom);
							path.lineTo(px, py);
						}
						px = pxforPath;
						py = y;
					}
				} else {
					boolean bFirst = true;
					float y = 0;
					pxforPath = 0;
					py = 0;
					px = 0;
					int index = 0;

					for (int i = cnt - 1; i >= 0; i--) {
						float z = dataList[k].getData(i);

						if (max < z) {
							max = z;
						}

						if (min > z) {
							min = z;
						}

						pxforPath = width - index * pointGap;
						index ++;

						if (pxforPath > width) {
							pxforPath = width;
						}

						y = height - (z - minCeil) * kHeight / kWidth;

						if (bFirst) {
							bFirst = false;
							px = pxforPath;
							py = y;
							continue;
						} else {
							path.moveTo(px, py);
							path.quadTo(px, py, pxforPath, y);
							path.lineTo(pxforPath, height + gridPaddingTop + gridPaddingBottom);
							path.lineTo(px, height + gridPaddingTop + gridPaddingBottom);
							path.lineTo(px, py);
							canvas.drawLine(px, py, pxforPath, y, p);
						}
						px = pxforPath;
						py = y;
					}
				}
			}
		}

		canvas.drawPath(path, fillPainter);

		// Pulls the running extremes back to the values still queued, so values that have scrolled
		// out stop widening the automatic bounds: if an old 90 has been dropped and the visible
		// maximum is 40, maxValue becomes 40 and the next append gives maxCeil 40.
		if (maxValue > max) {
			maxValue = max;
		}

		if (minValue < min) {
			minValue = min;
		}

		canvas.restore();

		//画曲线描述
		Paint.FontMetrics fm = p.getFontMetrics();
		float txtHeight = gridPaddingTop + height + toPixel(context, 15);

		px = gridPaddingLeft + toPixel(context, 30);
		txtHeight -= fm.ascent;
		float textWidth = 0;
		for(int k=0;k<dataList.length;k++) {
			if (dataList[k] != null && dataList[k].getListSize() > 0) {
				Rect rect = new Rect();
				String strTemp = String.valueOf(dataList[k].getData(dataList[k].getListSize() - 1));
				p.setColor(curveColor[k]);
				p.getTextBounds(strTemp, 0, strTemp.length(), rect);
				textWidth = rect.width();
				if(isShowLineDesp){
					canvas.drawText(strTemp, px, txtHeight,p);
				}
				px += toPixel(context, 10) + textWidth;
			}
		}
	}

	/**
	 * Draws segments between consecutive points of each curve at x = pointGap × i, then the popup
	 * for a selected point. The first curve's length limits how many points every curve draws.
	 */
	private void drawStaticCurve(Canvas canvas, int width, int height, float kHeight, float kWidth) {
		Paint p = new Paint();
		canvas.save();
		p.setAntiAlias(true);
		p.setStrokeWidth(3);

		canvas.translate(getPaddingLeft() + gridStart, getPaddingTop() + gridPaddingTop);
		canvas.clipRect(0, 0, width, height + 1);

		if (staticData != null && staticData[0] != null) {

			int cnt = staticData[0].length;

			// Allocated only when a data setter has cleared it, so its length follows the first
			// curve.
			if (pointX == null){
				pointX = new float[cnt];
			}

			Point centerPoint = new Point();
			Point lastPoint = new Point();
			for(int k=0;k<staticData.length;k++){

				p.setColor(curveColor[k]);
				System.out.println("---staticData[k]: " + staticData[k] + ", k: " + k);
				if(staticData[k] == null){
					continue;
				}

				for (int i = 0; i < Math.min(cnt, staticData[k].length) - 1; i++) {

					float z =staticData[k][i];
					float result =staticData[k][i+1];

					// The same mapping as the dynamic drawer, rewritten: height 400, minCeil 0,
					// perHeight 40 and yStep 1 put the value 5 at y = 200.
					centerPoint.x = (int) (pointGap * (i + 1));
					centerPoint.y = (int) (height - (minCeil - result)* -1.0f * kHeight / kWidth );

					lastPoint.x = (int) (pointGap * i);
					lastPoint.y = (int) (height - (minCeil - z)* -1.0f * kHeight / kWidth);

					// Comparisons use truncated values: if only the second point reaches point_err
					// a dot marks the first point, if only the first does a dot marks the second,
					// if both do nothing is drawn, otherwise a line joins them.
					if((int)result >= point_err && (int)z < point_err){
						canvas.drawCircle(lastPoint.x, lastPoint.y, 2, p);
					} else if((int)z >= point_err && (int)result < point_err){
						canvas.drawCircle(centerPoint.x, centerPoint.y, 2, p);
					} else if((int)z >= point_err && (int)result >= point_err){
						// 两点都超出误差值时不画
					}else {
						canvas.drawLine(centerPoint.x, centerPoint.y, lastPoint.x, lastPoint.y, p);
					}

				}
			}
		}


		// Draws a vertical marker at the selected index and a stack of rounded boxes, one per
		// curve that has that index, near the horizontal middle; clearing selectPoint means the
		// next redraw, such as the one the Handler triggers, shows no popup.
		if (showTips && selectPoint != -1) {
			p.setColor(selectLineColor);
			canvas.drawLine(pointX[selectPoint], 0, pointX[selectPoint], height, p);
			Paint popupPainter = new Paint();
			popupPainter.setAntiAlias(true);
			popupPainter.setStrokeWidth(5);
			popupPainter.setColor(popupColor);
			Paint.FontMetrics fm = popupPainter.getFontMetrics();
			float fontHeight  = fm.descent - fm.ascent;
			float px = width / 2 - 20;
			float py = gridPaddingTop + 10;

			Rect rect = new Rect();
			for(int k=0;k<staticData.length;k++) {
				if(staticData[k]!= null && selectPoint < staticData[k].length) {
					String value = String.valueOf(staticData[k][selectPoint]);
					popupPainter.getTextBounds(value, 0, value.length(), rect);

					canvas.drawRoundRect(new RectF(px - 2, py - 2, px + rect.width() + 2, py + fontHeight + 2), 3, 3, popupPainter);
					p.setColor(curveColor[k]);
					canvas.drawText(value, px, py - fm.ascent, p);
					py += fontHeight + 5;
				}
			}
			selectPoint = -1;
		}
		canvas.restore();
	}


	/**
	 * Finds the first index whose position lies within one point spacing of x. It searches forward
	 * from the previous match when x grows, backward when x shrinks, and returns the previous
	 * index when x is unchanged; -1 means no match or fewer than three positions.
	 */
	private int getPointData(float x, float y) {
		if (pointX == null || pointX.length <= 2) {
			return -1;
		}

		// The spacing between the first two positions is used as the match tolerance.
		float diff = pointX[1] - pointX[0];

		if (lastPoint == null) {
			for (int i = 0; i < pointX.length; i++) {
				if (Math.abs(x - pointX[i]) <= diff) {
					lastPoint = new PointF();
					lastPoint.x = x;
					lastPoint.y = i;
					return i;
				}
			}
		} else if (lastPoint.x > x) {
			for (int i = (int) lastPoint.y; i >= 0; i--) {
				if (Math.abs(x - pointX[i]) <= diff) {
					lastPoint.x = x;
					lastPoint.y = i;
					return i;
				}
			}
		} else if (lastPoint.x < x) {
			for (int i = (int) lastPoint.y; i < pointX.length; i++) {
				if (Math.abs(x - pointX[i]) <= diff) {
					lastPoint.x = x;
					lastPoint.y = i;
					return i;
				}
			}
		} else {
			return (int) lastPoint.y;
		}

		return -1;
	}

	private boolean isDown = false;
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!showTips || !isStatic || !isDownShow) {
			return false;
		}

		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				// A repeated DOWN while the flag is set only cancels the pending delayed redraw.
				if (isDown) {
					handler.removeMessages(100);
					return true;
				}
				isDown = true;
			}
			// 按下后继续按移动处理，选中触摸点
			case MotionEvent.ACTION_MOVE: {
				selectPoint = getPointData(event.getX(), event.getY());
				invalidate();
				isDown = false;
				return true;
			}
			case MotionEvent.ACTION_UP: {
				// Schedules message 100 after 5000 ms; the Handler redraws on any message, and a
				// later DOWN can remove it.
				handler.sendEmptyMessageDelayed(100, 5000);
				isDown = false;
				break;
			}
			case MotionEvent.ACTION_OUTSIDE: {
				isDown = false;
			}
		}
		return false;
	}

	private void reDraw(){
		invalidate();
	}

	/**
	 * Created with the default constructor, so it runs on the Looper of the thread that builds the
	 * view, normally the UI thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			reDraw();
		}
	};

	/**
	 * Treats the argument as sp and truncates the result, e.g. 24 at a scaled density of 2 gives
	 * 48 px.
	 */
	private int toPixel(Context context, int textSize){
		return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize, context.getResources().getDisplayMetrics());
	}

	/**
	 * Bounded first-in-first-out list of Floats: index 0 is the oldest value and the last index
	 * the newest; the default capacity is 1.
	 */
	private class DataQueue{

		private LinkedList<Float> list = new LinkedList<Float>();
		private int size = 1;

		public DataQueue() {
			super();
		}

		public DataQueue(int size) {
			super();
			this.size=size;
		}


		/**
		 * Sizes of 1 or less are ignored. Shrinking drops the oldest entries over the new limit,
		 * e.g. 80 stored values with a new size of 50 lose the first 30.
		 */
		public void setSize(int size){
			if(size <= 1){
				return;
			}

			if((this.size > size) && list.size() > size){

				int excess = list.size() - size;
				for (int i = 0;i < excess; i++){
					list.poll();
				}

			}
			this.size = size;
		}

		/**
		 * When full, the oldest value is evicted first: capacity 3 holding a, b, c becomes b, c, d
		 * after adding d.
		 */
		public void add(Float f){
			if(list.size() >= size){
				list.poll();
			}
			list.add(f);
		}

		public void remove(int index){
			list.remove(index);
		}

		public Float getData(int index){
			return list.get(index);
		}

		public int getListSize(){
			return list.size();
		}

		/**
		 * Empties the queue by removing the head once per stored entry.
		 */
		public void removeAll() {
			if (list.size() > 0) {
				int count = list.size();
				for (int i = 0; i < count; i++) {
					list.remove();
				}
			}
		}
	}

}
