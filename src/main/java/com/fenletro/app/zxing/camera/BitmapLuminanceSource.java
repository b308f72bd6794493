/*
 * Wraps an Android Bitmap as a ZXing LuminanceSource by turning every ARGB pixel into one grey
 * byte when the object is built; getRow and getMatrix then read from that array.
 */
package com.fenletro.app.zxing.camera;

import android.graphics.Bitmap;

import com.google.zxing.LuminanceSource;

public final class BitmapLuminanceSource extends LuminanceSource {
	private final byte[] luminances;

	public BitmapLuminanceSource(Bitmap bitmap) {
		super(bitmap.getWidth(), bitmap.getHeight());
		int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
		bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
		luminances = new byte[bitmap.getWidth() * bitmap.getHeight()];
		for (int i = 0; i < pixels.length; i++) {
			int pixel = pixels[i];
			int r = (pixel >> 16) & 0xff;
			int g = (pixel >> 8) & 0xff;
			int b = pixel & 0xff;
			// The weights 299/587/114 add up to 1000, so the result stays in 0..255 and alpha is
			// ignored. A white pixel gives 255000/1000 = 255, which is stored as the signed byte
			// -1.
			luminances[i] = (byte) ((r * 299 + g * 587 + b * 114) / 1000);
		}
	}

	@Override
	public byte[] getRow(int y, byte[] row) {
		int width = getWidth();
		if (row == null || row.length < width) {
			row = new byte[width];
		}
		// Row y starts at offset y*width, so y must be in 0..height-1. Only the first width bytes
		// of a larger row array are overwritten.
		System.arraycopy(luminances, y * width, row, 0, width);
		return row;
	}

	@Override
	public byte[] getMatrix() {
		// The internal array itself is returned, not a copy, so writes by a caller change this
		// source.
		return luminances;
	}
}
