package com.brimerex.safetyx.util;

import android.graphics.Bitmap;

/**
 * Bitmap helpers for images picked before upload.
 */
public class BitmapUtils {

	/**
	 * Scales bitmap down, keeping its aspect ratio, so that it fits within maxWidth x maxHeight;
	 * a bitmap that already fits (or null) is returned as it is.
	 */
	public Bitmap compressBitmap(Bitmap bitmap, float maxWidth, float maxHeight) {
		if (bitmap == null) {
			return null;
		}
		// The smaller ratio makes both sides fit: 2000x1000 into 800x800 gives min(0.4, 0.8) =
		// 0.4, so 800x400.
		float scale = Math.min(maxWidth / bitmap.getWidth(), maxHeight / bitmap.getHeight());
		if (scale >= 1f) {
			return bitmap;
		}
		// At least 1 pixel per side, so a very thin image never rounds to a zero size.
		int w = Math.max(1, Math.round(bitmap.getWidth() * scale));
		int h = Math.max(1, Math.round(bitmap.getHeight() * scale));
		return Bitmap.createScaledBitmap(bitmap, w, h, true);
	}
}
