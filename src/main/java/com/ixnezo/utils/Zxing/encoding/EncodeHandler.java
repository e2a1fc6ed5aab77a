/*
 * Encodes text as a QR code with ZXing and paints each set module black and each clear one white
 * on an ARGB bitmap. When a logo is given, it is drawn scaled into a centred square.
 */
package com.ixnezo.utils.Zxing.encoding;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.EnumMap;
import java.util.Map;

/** Draws text as a QR code, with an optional logo in its middle. */
public class EncodeHandler {
	private static final int QR_SIZE = 500;
	private static final int LOGO_PART = 5;

	/**
	 * The QR code of content (null when it can't be encoded); withMargin keeps the white border
	 * around it.
	 */
	public static Bitmap encode(String content, Bitmap logo, boolean withMargin) {
		Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
		hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
		// High error correction lets the code still be read with the logo covering its middle.
		hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
		// The margin is counted in modules: four on each side, or none.
		hints.put(EncodeHintType.MARGIN, withMargin ? 4 : 0);
		BitMatrix matrix;
		try {
			matrix = new QRCodeWriter().encode(content, com.google.zxing.BarcodeFormat.QR_CODE, QR_SIZE, QR_SIZE, hints);
		} catch (WriterException e) {
			return null;
		}
		int w = matrix.getWidth();
		int h = matrix.getHeight();
		int[] pixels = new int[w * h];
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				pixels[y * w + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
		if (logo != null) {
			// The logo takes a fifth of the width, so a 500 px code gives a 100 px square from 200
			// to 300 on each axis.
			int size = w / LOGO_PART;
			int left = (w - size) / 2;
			int top = (h - size) / 2;
			new Canvas(bitmap).drawBitmap(logo, null, new Rect(left, top, left + size, top + size), null);
		}
		return bitmap;
	}
}
