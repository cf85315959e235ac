/*
 * onFocusChanged and onTextChanged both call updateClearIcon, which puts clearIcon in the right
 * compound-drawable slot only while the field is focused and non-empty. onTouchEvent treats an
 * ACTION_UP inside that slot's horizontal band as a clear.
 */
package com.brimerex.safetyx.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * An EditText with a clear control: while it has focus and text, a clear icon shows at its right
 * end, and tapping the icon empties the field.
 */
public class ClearEditText extends EditText {

	private Drawable clearIcon;

	public ClearEditText(Context context) {
		super(context);
		init();
	}

	public ClearEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ClearEditText(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		// An icon set as the right drawable in the layout becomes the clear icon; otherwise the
		// platform's clear-cancel drawable is used.
		clearIcon = getCompoundDrawables()[2];
		if (clearIcon == null) {
			clearIcon = getContext().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
		}
		// setCompoundDrawables, used in updateClearIcon, needs the bounds set beforehand, unlike
		// the WithIntrinsicBounds variant.
		clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(), clearIcon.getIntrinsicHeight());
		updateClearIcon();
	}

	private void updateClearIcon() {
		if (clearIcon == null) {
			return; // still inside the super constructor
		}
		Drawable[] d = getCompoundDrawables();
		Drawable right = isFocused() && length() > 0 ? clearIcon : null;
		if (d[2] != right) {
			setCompoundDrawables(d[0], d[1], right, d[3]);
		}
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		updateClearIcon();
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		updateClearIcon();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The band runs from the start of the right padding area to the inner padding edge; e.g.
		// width 300, total right padding 60 and padding 12 give x from 240 to 288.
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
				&& event.getX() >= getWidth() - getTotalPaddingRight()
				&& event.getX() <= getWidth() - getPaddingRight()) {
			setText("");
			return true;
		}
		return super.onTouchEvent(event);
	}
}
