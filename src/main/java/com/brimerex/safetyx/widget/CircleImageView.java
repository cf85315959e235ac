/*
 * Clips the image to a circle centred in the view before the ImageView draws it, then undoes the
 * clip so later drawing on the same canvas is not cut.
 */
package com.brimerex.safetyx.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that shows its image cut to the largest circle that fits the view (avatars).
 */
public class CircleImageView extends ImageView {

	private final Path circle = new Path();

	public CircleImageView(Context context) {
		super(context);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The radius is the smaller half-side: a 200×120 view gives centre (100, 60) and radius
		// 60, so the circle touches the top and bottom edges.
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		circle.reset();
		circle.addCircle(cx, cy, Math.min(cx, cy), Path.Direction.CW);
		int saved = canvas.save();
		canvas.clipPath(circle);
		super.onDraw(canvas);
		canvas.restoreToCount(saved);
	}
}
