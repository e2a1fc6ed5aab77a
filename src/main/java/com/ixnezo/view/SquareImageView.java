package com.ixnezo.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.galmevo.airplug.R;

/**
 * This class is able to ensure the view is a square in width and height.
 */
public class SquareImageView extends ImageView
{
    private int viewSize;
    
    private TextPaint paint;
    
    private String drawString;
    private int txtColor;
    private int txtSize;
    private int txtWidth;
    private float txtHeightOffsetScale;
    
    
    public SquareImageView(Context context)
    {
        super(context);
        initView(context, null);
    }
    
    public SquareImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initView(context, attrs);
    }

    public void initView(Context context, AttributeSet attrs) {
    	// Without attrs the text is null and the color, size and offset scale are all 0.
    	if(attrs != null) {
    		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SquareImageView);
    		drawString = a.getString(R.styleable.SquareImageView_drawText);
    		txtColor = a.getColor(R.styleable.SquareImageView_txtColor, 0);
    		// Defaults to 14 px when the attribute is absent.
    		txtSize = a.getDimensionPixelSize(R.styleable.SquareImageView_txtSize, 14);
    		txtHeightOffsetScale = a.getFloat(R.styleable.SquareImageView_txtHeightOffsetScale, 0.6f);
    		// TypedArray must be recycled after use.
    		a.recycle();
    	}
		paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
		paint.setTextSize(txtSize);
		paint.setColor(txtColor);
		if(drawString != null)
			txtWidth = (int) paint.measureText(drawString);
    }
    
    public String getDrawString() {
		return drawString;
	}

	public void setDrawString(String drawString) {
		this.drawString = drawString;
		if(this.drawString != null) {
			paint.setTextSize(txtSize);
			txtWidth = (int) paint.measureText(this.drawString);
		}
		invalidate();
	}

	public int getTxtColor() {
		return txtColor;
	}

	public void setTxtColor(int txtColor) {
		this.txtColor = txtColor;
		paint.setColor(txtColor);
		invalidate();
	}

	/**
	 * Also reapplies txtSize to the paint and re-measures the text.
	 */
	public int getTxtSize() {
		if(this.drawString != null) {
			paint.setTextSize(txtSize);
			txtWidth = (int) paint.measureText(this.drawString);
		}
		return txtSize;
	}

	public void setTxtSize(int txtSize) {
		this.txtSize = txtSize;
		paint.setTextSize(txtSize);
		if(this.drawString != null)
			txtWidth = (int) paint.measureText(this.drawString);
		invalidate();
	}

    public float getTxtHeightOffsetScale() {
		return txtHeightOffsetScale;
	}

	public void setTxtHeightOffsetScale(float txtHeightOffsetScale) {
		this.txtHeightOffsetScale = txtHeightOffsetScale;
		invalidate();
	}

    @Override
    protected void onDraw(Canvas canvas) {
    	super.onDraw(canvas);
    	if(drawString != null && drawString.length()>0) {
			// Text is centered horizontally using integer math, with its baseline at
			// txtHeightOffsetScale of the side. A side of 100, text 40 wide and scale 0.6 give x
			// 30 and baseline 60.
			canvas.drawText(drawString, (viewSize-txtWidth)/2,
					viewSize*txtHeightOffsetScale, paint);
    	}
	}
    
    /*
     * (non-Javadoc)
     * 
     * @see android.view.View#onMeasure(int, int)
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // Get the measured dimensions from parent view
        int width = measureSize(widthMeasureSpec);
        
        int height = measureSize(heightMeasureSpec);
        
        // AT_MOST specs measure as 0 here, so the square is enforced only when both specs are
        // EXACTLY or UNSPECIFIED with nonzero sizes. Otherwise the base measure runs and viewSize
        // takes the smaller measured side.
        if ((width != 0) && (height != 0))
        {
            // if the width and height are determined , that's ok.
            // the view will be a square with the smallest dim.
            int size = Math.min(width, height);
            
            this.setMeasuredDimension(size, size);
            viewSize = size;
        }
        else
        {
            //others ,use the base impl
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            viewSize = Math.min(getMeasuredWidth(), getMeasuredHeight());
        }
    }
    
    private int measureSize(int measureSpec)
    {
        int size = 0;
        int mode = View.MeasureSpec.getMode(measureSpec);
        size = View.MeasureSpec.getSize(measureSpec);
        
        if ((mode == View.MeasureSpec.UNSPECIFIED)
                || (mode == View.MeasureSpec.EXACTLY))
        {
            //get the size in the right mode
            return size;
        }
        
        return 0;
        
    }
}
