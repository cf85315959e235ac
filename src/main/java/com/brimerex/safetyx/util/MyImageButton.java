/*
 * Image button that draws one line of text over its image, centred horizontally, with the colour
 * and size set through its setters.
 */
package com.brimerex.safetyx.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageButton;

public class MyImageButton extends ImageButton {
	private String text = "";
	private int color = 0;
	private float textSize = 0;

	public MyImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public void setTextSize(float textSize) {
		this.textSize = textSize;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Paint paint = new Paint();
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setColor(color);
		paint.setTextSize(textSize);
		// The baseline sits 12 pixels below the vertical centre; with the default size 0 and
		// colour 0 (fully transparent), no visible text appears until both are set.
		canvas.drawText(text, canvas.getWidth() / 2, canvas.getHeight() / 2 + 12, paint);

	}
}
