/*
 * Pairs a drawable with a text, either from given objects or by looking both up as resources
 * through a Context; both fields are public and can be changed.
 */
package com.brimerex.safetyx.util;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class IconText {

	public Drawable icon;
	public CharSequence text;
	
	public IconText(Drawable icon, CharSequence text) {
		this.icon = icon;
		this.text = text;
	}
	
	public IconText(Context ctx, int textResId, int iconResId) {
		this.text = ctx.getResources().getText(textResId);
		this.icon = ctx.getResources().getDrawable(iconResId);
	}
	
	public IconText(Context ctx, CharSequence text, int iconResId) {
		this.text = text;
		this.icon = ctx.getResources().getDrawable(iconResId);
	}
}
