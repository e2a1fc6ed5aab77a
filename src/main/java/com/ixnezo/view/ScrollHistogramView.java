/*
 * Draws a horizontally scrollable bar chart with a y scale on the left and numeric x labels below.
 * onDraw recomputes sizes from the view's dimensions, then paints the background, grid lines, x
 * labels, y scale labels and bars in that order with one shared Paint. setHistoData sets the
 * rounded scale top that both the y labels and the bar heights divide by. Dragging changes
 * horizontalDistance, which touch handling accumulates and drawing clamps between
 * maxHorizontalDistance and zero, so labels and bars shift together.
 */
package com.ixnezo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.screen.ScreenUtil;
import com.galmevo.airplug.R;

public class ScrollHistogramView extends View
{
    /**标签和边框的颜色**/
    private static final int DEF_LINE_COLOR = 0xffe6e6e6;
    /**标签文字颜色**/
    private static final int DEF_TEXT_COLOR = 0xFF000000;
    
    /**默认y刻度标签文字大小**/
    private static final float DEF_Y_UNIT_TEXT_SIZE = 50;
    
    /**默认y刻度标签最小文字大小**/
    private static final float MIN_Y_UNIT_TEXT_SIZE = 4;
    
    /**默认背景颜色**/
    private static final int DEF_BACKGROUND_COLOR = 0xFFFFFFFF;
    /**y轴刻度个数**/
    private int yScaleNum = 12;
    /**y轴刻度大小**/
    private float yUnitHeight = 0;
    /**页面高度**/
    private int height;
    /**页面宽度**/
    private int width;
    /**柱状图颜色**/
    private int histoColor;
    /**柱状图数值(即具体下标的值)**/
    private float[] histoData;
    
    /**默认柱状图个数**/
    private static final int DEF_HISTO_NUM = 6;
    /**默认最小柱形图高度比例，尺子总高度的千分之多少**/
    private static final float DEF_MIN_HISTO_HEIGHT= 0.001f;
  
    /**每个柱形图显示的数量**/
    private int histoNum = DEF_HISTO_NUM;
    
    /**
     * Width in dp of the left label column; converted to px it is both the right edge of the y
     * labels and the x where grid lines start.
     */
    private static final int Y_UNIT_WIDTH = 24;
    /**x刻度大小**/
    private int xUnitWidth = 0;
    
    /**第一个柱形图前面的空白**/
    private static final int FISRT_HISTO_SPACE = 12;
    
    /**单位的值的字段宽度**/
    private int paddingWidth = 0;
    /**空白宽度**/
    private int horizontalSapce = 0;
    
    /**滑动起始坐标**/
    private float moveStartX;
    /**当前X坐标**/
    private float moveX;
    /**是否移动结束**/
    private boolean moveEnd = true;
    /**水平移动的距离**/
    private float horizontalDistance;
    /**默认滑动因子**/
    private static final float DEF_SCROLL_FACTOR = 2;
    /**默认快速滑动因子**/
    private static final float QUICK_SCROLL_FACTOR = 3;
    /**滑动因子**/
    private float scrollFactor = DEF_SCROLL_FACTOR;
    
    /**最大的水平滑动距离**/
    private int maxHorizontalDistance;
    
    /**标签文字大小**/
    private float unitTextSize;
    /**文字颜色**/
    private int textColor = DEF_TEXT_COLOR;
    /**背景颜色**/
    private int backgroundColor = DEF_BACKGROUND_COLOR;
    /**每个柱形图间的空白空间是柱形图大小的几被**/
    private static final float DEF_HISTO_SPACE_RATE = (float) 0.1;
    
    /**默认x单位轴本来的显示间隔**/
    private static final int DEF_X_UNIT_SPACE = 5;
    
    /**柱形图间的空白空间是柱形图大小的几被**/
    private float histoSpaceRate = DEF_HISTO_SPACE_RATE;
    
    /**x单位轴本来的显示间隔**/
    private int xUnitSpace = DEF_X_UNIT_SPACE;
    
    /**y轴单位标签，如果做电量就是"KWh"**/
    private String yUnit;
    
    /**
     * X-axis labels indexed like histoData; each must parse as an integer because drawXUnit
     * filters them with a modulus.
     */
    private String[] histoLabel;
    /**
     * 根据大小调整y轴文字大小的最小值
     */
    private float yUnitTextSize = DEF_Y_UNIT_TEXT_SIZE;
    
    public ScrollHistogramView(Context context)
    {
        super(context);
    }
    
    /**
     * 构造函数
     * 
     * @param context
     * @param attrs
     * @param defStyle
     */
    public ScrollHistogramView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

    }

    public ScrollHistogramView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        
    }
    
    /**
     * 设置柱状图颜色
     * 
     * @param color
     */
    public void setHistoColor(int color)
    {
        histoColor = color;
    }
    
    /**
     * 坐标系最大高度 (实际高度要加1个单位)
     */
	private float maxHistoHeightValue;
    
	/**
	 * Rounds the largest value up to the next leading digit at its power of ten. The loop
	 * multiplies CS by ten per digit and keeps the leading digit in p. Example: 345 gives CS 1000
	 * and p 3, so L = 1000 × 0.4 = 400. Exact powers such as 100 leave p at 0 and return CS
	 * itself, and any value up to 1, including zero or negatives, returns 1.
	 */
	private float calcHistoMaxValue(float H) {
		float L = 1;
		int p = 0;
		float CS = 1;

		if(H > 1) {
			for(float tmp = H; tmp > 1; tmp/=10) {
				CS *= 10;
				if(tmp < 10) {
					p = (int) tmp;
				}
			}
		}

		if(p == 0)
		{
		    if(H > 1)
		    {
		        L = CS;
		    }
		    else if(!(H > 0))
		    {
		        L = CS;
		    }
		}
		else if(H > 1)
		{
		    L = CS * (0.1f * (p+1));
		}
		return L;
	}

    /**
     * 设置数据
     * 
     * @param data
     */
    public void setHistoData(float[] data)
    {
        this.histoData = data;
        if (histoData == null)
        {
            return;
        }
        // Starting from zero means an empty array or all non-positive values yields a scale top of
        // 1.
        float maxMeter = 0;
        for (int i = 0; i < histoData.length; i++)
        {
            if (data[i] > maxMeter)
            {
                maxMeter = data[i];
            }
        }
        maxHistoHeightValue = calcHistoMaxValue(maxMeter);
        
    }
    public void setHistoLabel(String labels[]) {
    	histoLabel = labels;
    }
    
    /**
     * 设置快速滚动flag
     */
    public void setScrollQuick()
    {
        // Raises the drag multiplier from 2 to 3; no setter returns it to the default.
        this.scrollFactor = QUICK_SCROLL_FACTOR;
    }
    
    /**
     * 设置y轴单位标签，如果做电量就是"KWh"
     * 
     * @param unit
     */
    public void setYUint(String unit)
    {
        yUnit = unit;
    }
    
    /**
     * 设置刻度标签字段大小
     * 
     * @param size
     */
    public void setUnitTextSize(float size)
    {
        this.unitTextSize= size;
    }
    
    /**
     * 设置文字颜色
     * 
     * @param color
     */
    public void setTextColor(int color)
    {
        this.textColor = color;
    }
    
    @Override
    public void setBackgroundColor(int color)
    {
        this.backgroundColor = color;
    }
    
    /**
     * 设置每个柱形图间的空白空间是柱形图大小的几被
     * 
     * @param rate
     */
    public void setHistoSpaceRate(float rate)
    {
        this.histoSpaceRate = rate;
    }
    
    /**
     * 设置柱形图最大显示数量
     * 
     * @param num
     */
    public void setHistoShowNum(int num)
    {
        this.histoNum = num;
    }
    
    /**
     * 设置x单位轴本来的显示间隔
     * 
     */
    public void setXUnitShowSpace(int space)
    {
        this.xUnitSpace = space;
    }
    
    /**
     * 获取页面大小
     */
    private void getViewSize()
    {
        height = getHeight();
        width = getWidth();
        yUnitHeight =  height/(float) yScaleNum;
        paddingWidth  = MyUtils.dip2px(this.getContext(), Y_UNIT_WIDTH);
        horizontalSapce  = MyUtils.dip2px(this.getContext(), FISRT_HISTO_SPACE);
        // Divides the width right of the label column, less a margin on each side, by histoNum ×
        // (rate + 1) − 1. Example: 560 px free, six bars, rate 0.1 gives 560 / 5.6 = 100 px per
        // bar.
        xUnitWidth  = (int) ((width - paddingWidth - 2 * horizontalSapce)
                / (histoNum * (histoSpaceRate + 1) - 1));
        if (histoData != null)
        {
            // Negative scroll limit from the bars beyond histoNum: 10 bars, six shown and 100 px
            // bars give −4 × 100 × 2 = −800.
            maxHorizontalDistance  = -Math.max(0, histoData.length - histoNum)
                    * xUnitWidth * 2;
        }
        
    }
    
    /**
     * 计算水平滑动坐标并判断是否需要调整滑动总距离
     * 
     * @return
     */
    private float calcHorizontalDistance()
    {
        // Writes the clamped value back, so dragging past either end does not build up distance
        // that would have to be dragged back before the chart moves.
        if (horizontalDistance > 0)
        {
            horizontalDistance = 0;
        }
        else if (horizontalDistance < maxHorizontalDistance)
        {
            horizontalDistance = maxHorizontalDistance;
        }
        return horizontalDistance;
    }
    
    /**画背景**/
    private void drawBackground(Canvas canvas, Paint paint)
    {
        //画背景
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(backgroundColor);
        canvas.drawRect(0, 0, width, height, paint);

    }
    
    /**画y轴刻度线**/
    private void drawAxis(Canvas canvas, Paint paint)
    {
        int yUnit;
        //绘制刻度线
        yUnit  = MyUtils.dip2px(this.getContext(), Y_UNIT_WIDTH);
        paint.setColor(DEF_LINE_COLOR);
        paint.setStrokeWidth(1);
        // Draws yScaleNum + 1 lines, from the top edge down to the bottom edge, one per
        // yUnitHeight.
        for (int i = 0; i < (yScaleNum +1); i++)
        {
            canvas.drawLine(yUnit, i * yUnitHeight, width, i*yUnitHeight, paint);
        }
    }
    /**绘制y轴标签文字**/
    private void drawYUnit(Canvas canvas, Paint paint)
    {
        int yUnit;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(textColor);
        paint.setTextSize(unitTextSize/2);
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.RIGHT);
        //绘制刻度单位
        yUnit  = MyUtils.dip2px(this.getContext(), Y_UNIT_WIDTH);
        // The unit caption sits right-aligned against the label column at the top.
        canvas.drawText(this.yUnit,yUnit, unitTextSize/2, paint);
        
        if (maxHistoHeightValue >= 100) {
        	paint.setTextSize(unitTextSize * 0.66f);
        } else
        	paint.setTextSize(unitTextSize);
        //绘制刻度值
        for (int i = 1; i < yScaleNum; i++)
        {
        	// Label i sits at (yScaleNum − i) × yUnitHeight and shows (i − 1) tenths of the scale
        	// top, so i = 1 is 0 on the bars' baseline and i = 11 is the top. From 10 up the step
        	// is truncated to an integer: a top of 400 gives 0, 40, 80 … 400.
        	float calcValue = maxHistoHeightValue/10;
        	String str;
        	if(maxHistoHeightValue >= 10) {
        		str = "" + (i-1)*(int)calcValue;
        	} else
        		str = "" + (i-1)*maxHistoHeightValue / 10;
        	// Shrinks the shared paint until the string fits the column; the smaller size carries
        	// over to later labels, so sizes only decrease along the loop.
        	adjustTextSizeByWidth(paint, str, yUnit);
            canvas.drawText(str, yUnit, (yScaleNum -i)*yUnitHeight, paint);
            
            
        }
    }
    
    /**
     * Scales the text size by allowed width over measured width, e.g. 48 px of text in a 24 px
     * column halves the size; narrower strings leave it unchanged.
     */
    private void adjustTextSizeByWidth(Paint paint, String srcString, float width)
    {
        float sWidth = paint.measureText(srcString);
        if (sWidth > width)
        {
            float size = paint.getTextSize();
            size = (width / sWidth) * size;
            paint.setTextSize(size);
        }
        
    }
    
    /**获取y轴的单位大小**/
    private float getYUnitTextSize(Paint paint)
    {
        // Counts down from yUnitTextSize + 1 until a trial font height plus the height at
        // unitTextSize drops below yUnitHeight, stopping at MIN_Y_UNIT_TEXT_SIZE; the paint is
        // left at the last trial size.
        float size = (int) yUnitTextSize + 1;
        paint.setTextSize(ScreenUtil.px2sp(this.getContext(), unitTextSize));
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();// 字符串
        
        float fontHeight = (float) Math.ceil(fontMetrics.descent
                - fontMetrics.ascent);
        do
        {
            size--;
            //将像素转换成sp
            paint.setTextSize(ScreenUtil.px2sp(this.getContext(), size));
            fontMetrics = paint.getFontMetrics();
        } while ((float) Math.ceil(fontMetrics.descent - fontMetrics.ascent)
                + fontHeight >= yUnitHeight && size > MIN_Y_UNIT_TEXT_SIZE);
        
        return size;
    }
    
    /**绘制x轴刻度值文字**/
    private void drawXUnit(Canvas canvas, Paint paint)
    {
        paint.setColor(textColor);
        paint.setTextAlign(Paint.Align.CENTER);
        
        // Left edge of bar 0 after scrolling; drawHistos uses the same offset so labels track
        // their bars.
        float horizontalD = paddingWidth + horizontalSapce
                + calcHorizontalDistance();
        paint.setTextSize(unitTextSize);
        float textBaseY = height - yUnitHeight;
        //计算x刻度标签文字的基线
        Paint.FontMetrics fontMetrics = paint.getFontMetrics(); 
        // Places the baseline one text height below the bars' baseline at height − yUnitHeight.
        textBaseY = (float) (textBaseY + Math.ceil(fontMetrics.descent - fontMetrics.ascent));
        for (int i = 0; i < histoLabel.length; i++)
        {
        	// Only labels whose integer value is a multiple of xUnitSpace are drawn;
        	// Integer.valueOf throws NumberFormatException on a non-numeric label.
        	if(Integer.valueOf(histoLabel[i]) % xUnitSpace == 0) {
	            // (i × (rate + 1) + 0.5) × xUnitWidth is the centre of bar i, matching the
	            // centre-aligned text.
	            float baseX = (i * (histoSpaceRate + 1) + 0.5f) * xUnitWidth + horizontalD;
	            canvas.drawText(histoLabel[i], baseX, textBaseY, paint);
        	}
        }
        
        // Paints over the margin left of the first bar from just below the axis down, hiding x
        // labels scrolled under the label column; y labels are drawn afterwards, so they remain
        // visible.
        textBaseY = height - yUnitHeight + (float) Math
                .ceil(fontMetrics.descent - fontMetrics.ascent) * 0.1f;

        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setColor(getResources().getColor(R.color.white));
        canvas.drawRect(0, textBaseY, paddingWidth + horizontalSapce, height, paint);
        
    }
    
    /**画直方图**/
    private void drawHistos(Canvas canvas, Paint paint)
    {
        if (histoData == null || histoData.length == 0)
        {
            return;
        }
        
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setColor(histoColor);
        float distance = paddingWidth + horizontalSapce
                + calcHorizontalDistance();
        
        // Bars step by (rate + 1) × xUnitWidth; the branches trim a bar crossing the plot's left
        // edge or the view's right edge and skip bars wholly outside.
        for (int i = 0; i < histoData.length; i++)
        {
            float beginX = i * (histoSpaceRate + 1)*xUnitWidth + distance;
            float myXUnitWidth = xUnitWidth;
            boolean needDraw = false;
            //该柱状图部分超出边界时，只显示可视的区域
            if (beginX < paddingWidth + horizontalSapce
                    && beginX + myXUnitWidth > paddingWidth + horizontalSapce)
            {
                //图像头部超出边界部分
                myXUnitWidth -= paddingWidth + horizontalSapce - beginX;
                beginX = paddingWidth + horizontalSapce;
                needDraw = true;
            } 
            else if (beginX < width && beginX + myXUnitWidth > width)
            {
                //图像尾部超出部分
                myXUnitWidth -= beginX + myXUnitWidth - width;
                needDraw = true;
            } else if(beginX+myXUnitWidth >= paddingWidth + horizontalSapce && beginX <= width) {
            	//图像全部在可视区域内
                needDraw = true;
            }
            
            if(needDraw) {
                // Maps the value to y so the scale top reaches one yUnitHeight and zero reaches
                // the baseline at 11 × yUnitHeight. Example: height 1200 gives unit 100, and value
                // 200 on a top of 400 starts at 0.5 × 1000 + 100 = 600.
                float beginY = (1 - histoData[i]/maxHistoHeightValue)*yUnitHeight*10 + yUnitHeight;
                //柱子最小高度(滑块最小高度)
                int minHisto = (int)Math.ceil(yUnitHeight*10 * DEF_MIN_HISTO_HEIGHT);
                int maxScalNum = yScaleNum - 1;
                if(maxScalNum * yUnitHeight - beginY < minHisto) {
                	beginY = maxScalNum * yUnitHeight - minHisto;
                }
                
                canvas.drawRect(beginX, beginY, beginX + myXUnitWidth, (yScaleNum-1)*yUnitHeight, paint);
            }
     
        }
    }
    
    @Override
    protected void onDraw(Canvas canvas)
    {
        // One Paint passes through every step, so a setting left by one step, such as text size or
        // alignment, stays in effect unless the next step resets it.
        Paint paint = new Paint();
        getViewSize();
        drawBackground(canvas, paint);
        drawAxis(canvas, paint);
        drawXUnit(canvas, paint);
        drawYUnit(canvas, paint);
        drawHistos(canvas, paint);
        
    }
    
    /**滑动**/
    private void doScroll()
    {
        // Adds the pointer's movement since the last event, times scrollFactor, then makes the
        // current x the new start so each movement counts once; clamping happens at draw time.
        horizontalDistance = (horizontalDistance + (moveX - moveStartX)
                * this.scrollFactor) ;

        moveStartX = moveX;
        invalidate();
    }
    
    @Override
    public boolean performClick() {
    	
    	return super.performClick();
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        switch (event.getAction())
        {
            case MotionEvent.ACTION_MOVE:
            {
                moveX = event.getX();
                doScroll();
                break;
            }
            case MotionEvent.ACTION_UP:
            {
                moveEnd = true;
                performClick();
                break;
            }
            case MotionEvent.ACTION_DOWN:
            {
                moveEnd = false;
                moveStartX = event.getX();
                break;
            }
            default:
                break;
        }
        // Returning true for ACTION_DOWN keeps the later MOVE and UP events of the gesture coming
        // to this view.
        return true;
    }
	
}
