/*
 * Bitmap helpers that round corners, scale so the longer side matches a size, and write JPEG
 * files. A null bitmap gives null back or writes nothing.
 */
package com.alravio.corp.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** 图片圆角、缩放和保存，传入null时返回null */
public class ImageUtils {

	public static Bitmap toRoundCorner(Bitmap bitmap, int pixels) {
		if (bitmap == null) {
			return null;
		}
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		// The rounded rectangle is drawn first as a mask. The SRC_IN mode set next keeps source
		// pixels only where the mask is opaque, so the corners of the ARGB_8888 output stay
		// transparent.
		canvas.drawRoundRect(new RectF(rect), pixels, pixels, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	public static Bitmap resizeImage(Bitmap bitmap, int size) {
		if (bitmap == null || size <= 0) {
			return bitmap;
		}
		// The scale comes from the longer side. An 800x400 bitmap with size 200 gives scale 0.25
		// and a 200x100 result; smaller images are scaled up the same way.
		float scale = (float) size / Math.max(bitmap.getWidth(), bitmap.getHeight());
		// Math.max(1, ...) keeps each side at least one pixel, since a very thin image could
		// otherwise round down to zero.
		return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
				Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
	}

	public static void saveBitmapToFile(Bitmap bitmap, String path) throws IOException {
		if (bitmap == null) {
			return;
		}
		File file = new File(path);
		// A bare file name has no parent, so no directories are created for it.
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		FileOutputStream out = new FileOutputStream(file);
		try {
			// Quality 90. JPEG keeps no alpha, so transparent corners from toRoundCorner are not
			// preserved here.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} finally {
			// Closed in finally so the stream is released even when compress throws.
			out.close();
		}
	}
}
