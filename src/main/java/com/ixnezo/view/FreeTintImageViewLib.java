/*
 * An ImageView that tints each drawable it is given with a ColorStateList, read from the
 * stateTintLib attribute or set later. setImageResource is routed through setImageDrawable, so
 * resources are tinted too.
 */
package com.ixnezo.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.ixnezo.utils.ViewUtils;
import com.galmevo.airplug.R;

public class FreeTintImageViewLib extends ImageView {
    private ColorStateList mColorList;

    public FreeTintImageViewLib(Context context) {
        this(context, null);
    }

    public FreeTintImageViewLib(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FreeTintImageViewLib(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FreeTintImageViewLib);

        mColorList = a.getColorStateList(R.styleable.FreeTintImageViewLib_stateTintLib);
        a.recycle();

        // The superclass constructor installs the XML drawable before mColorList is read, so that
        // drawable went in untinted; passing it through setImageDrawable again applies the tint.
        Drawable drawable = getDrawable();
        if (drawable != null) {
            setImageDrawable(drawable);
        }
    }

    /**
     * Affects only drawables set afterwards; the drawable already shown keeps its old tint.
     */
    public void setColorStateList(ColorStateList colorStateList) {
        mColorList = colorStateList;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        if (mColorList != null) {
            drawable = ViewUtils.tintDrawable(drawable, mColorList);
        }

        super.setImageDrawable(drawable);
    }

    @Override
    public void setImageResource(int resId) {
        Drawable drawable = getResources().getDrawable(resId);
        setImageDrawable(drawable);
    }
}
