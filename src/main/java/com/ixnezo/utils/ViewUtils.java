/*
 * Builds shapes, state lists and colour lists in code, tints drawables, and hides or shows the
 * soft keyboard. A StateListDrawable or ColorStateList uses the first entry whose states all
 * match, and an empty state set matches anything, so the builders add entries in a fixed order
 * with the empty set last as the fallback. The keyboard helpers do nothing when the
 * InputMethodManager service is not returned.
 */
package com.ixnezo.utils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/** Drawables built in code and the soft keyboard. */
public class ViewUtils {
	/**
	 * In a state set, a negated value matches when that state is off, so -ENABLED matches a
	 * disabled view.
	 */
	private static final int PRESSED = android.R.attr.state_pressed;
	private static final int SELECTED = android.R.attr.state_selected;
	private static final int CHECKED = android.R.attr.state_checked;
	private static final int ENABLED = android.R.attr.state_enabled;
	private static final int FOCUSED = android.R.attr.state_focused;

	/** A circle with the given stroke and fill colours. */
	public static GradientDrawable buildShapeStrokeCircleDrawable(int strokeColor, int fillColor, float strokeWidth) {
		GradientDrawable gd = new GradientDrawable();
		gd.setShape(GradientDrawable.OVAL);
		gd.setColor(fillColor);
		// The float width is rounded to whole pixels, so 1.5f gives a 2 px stroke.
		gd.setStroke(Math.round(strokeWidth), strokeColor);
		return gd;
	}

	public static GradientDrawable buildShapeStrokeCircleDrawable(int strokeColor, int fillColor, int strokeWidth) {
		return buildShapeStrokeCircleDrawable(strokeColor, fillColor, (float) strokeWidth);
	}

	/** A rounded rectangle with the given fill and stroke. */
	public static GradientDrawable buildShapeStrokeDrawable(int fillColor, int strokeColor, int strokeWidth, int radius) {
		GradientDrawable gd = new GradientDrawable();
		gd.setShape(GradientDrawable.RECTANGLE);
		gd.setColor(fillColor);
		gd.setStroke(strokeWidth, strokeColor);
		gd.setCornerRadius(radius);
		return gd;
	}

	/**
	 * A state list: pressed, then selected, checked or disabled, then enabled, then the rest.
	 * A null drawable leaves its state out.
	 */
	public static StateListDrawable buildStateListDrawable(Drawable enabled, Drawable pressed, Drawable selected,
			Drawable normal) {
		StateListDrawable sld = new StateListDrawable();
		// Pressed comes first, so a pressed view shows the pressed drawable even when it is also
		// selected or checked.
		if (pressed != null) {
			sld.addState(new int[] { PRESSED }, pressed);
		}
		if (selected != null) {
			sld.addState(new int[] { SELECTED }, selected);
			sld.addState(new int[] { CHECKED }, selected);
			// When selected is given, a disabled view also shows it; when it is not, a disabled
			// view falls through to normal, because the enabled entry does not match it.
			sld.addState(new int[] { -ENABLED }, selected);
		}
		if (enabled != null) {
			sld.addState(new int[] { ENABLED }, enabled);
		}
		if (normal != null) {
			// When enabled is given, every enabled view stops at the entry above, so only views
			// that no earlier entry matched reach this one.
			sld.addState(new int[] {}, normal);
		}
		return sld;
	}

	public static StateListDrawable buildFocuseStateDrawable(Drawable normal, Drawable pressed, Drawable unable) {
		StateListDrawable sld = new StateListDrawable();
		sld.addState(new int[] { PRESSED }, pressed);
		sld.addState(new int[] { FOCUSED }, pressed);
		sld.addState(new int[] { -ENABLED }, unable);
		sld.addState(new int[] {}, normal);
		return sld;
	}

	/** Text colours: disabled, selected (or checked), pressed, normal. */
	public static ColorStateList buildColorStateListDrawable(int disabled, int selected, int pressed, int normal) {
		// Disabled comes first, so a disabled view that is also selected gets the disabled colour;
		// selected and checked share one colour.
		int[][] states = { { -ENABLED }, { SELECTED }, { CHECKED }, { PRESSED }, {} };
		int[] colors = { disabled, selected, selected, pressed, normal };
		return new ColorStateList(states, colors);
	}

	/** Plain colour backgrounds in the same order; a colour of 0 leaves its state out. */
	public static StateListDrawable buildColorBackgroundDrawable(int disabled, int selected, int pressed, int normal) {
		StateListDrawable sld = new StateListDrawable();
		// A colour of 0 is fully transparent, so passing 0 drops the state and the view falls back
		// to normal.
		if (disabled != 0) {
			sld.addState(new int[] { -ENABLED }, new ColorDrawable(disabled));
		}
		if (selected != 0) {
			sld.addState(new int[] { SELECTED }, new ColorDrawable(selected));
		}
		if (pressed != 0) {
			sld.addState(new int[] { PRESSED }, new ColorDrawable(pressed));
		}
		sld.addState(new int[] {}, new ColorDrawable(normal));
		return sld;
	}

	public static Drawable tintDrawable(Drawable drawable, ColorStateList colors) {
		if (drawable == null) {
			return null;
		}
		// mutate gives this drawable its own state, so the tint does not reach other drawables
		// loaded from the same resource.
		Drawable wrapped = drawable.mutate();
		wrapped.setTintList(colors);
		return wrapped;
	}

	public static void tryHideSoftInput(Context context, View view) {
		if (view == null) {
			return;
		}
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/** Focuses the field and opens the keyboard after the delay. */
	public static void tryShowSoftInput(final EditText editText, int delayMs) {
		// Posting to the main looper lets any thread call this; the field takes focus first
		// because the keyboard is shown for the focused view.
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				editText.requestFocus();
				InputMethodManager imm = (InputMethodManager) editText.getContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
				}
			}
		}, delayMs);
	}
}
