package com.zenvetia.dewsrc;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import java.io.FileOutputStream;

/**
 * Stands in for the maker's native image SDK (com.zenvetia.dewsrc), which can't be had: the same
 * static calls, written from their callers (ImageProcessingLib, ImageEditTask, CutImageActivity,
 * PagesView) and done in Java on the real pixels of the JPEG bytes given.
 * Corner arrays hold {LBx, LBy, RBx, RBy, LTx, LTy, RTx, RTy} in the JPEG's pixels (y down).
 * Every call answers 1 on success and -1 on failure; results are JPEG files at the path given.
 */
public class JNISDK_DEWSRC {

	/** Long side of the picture the page is looked for in. */
	private static final int FIND_SIDE = 800;
	private static final int JPEG_QUALITY = 100;

	/**
	 * Fills corners with the page outline found in the JPEG, or with the whole frame when there is
	 * no clear page (answering 0). -1 when the bytes are no picture.
	 */
	public static int HoughTrans_Color(byte[] jpeg, int fmt, int[] corners) {
		if (jpeg == null || jpeg.length == 0) {
			return -1;
		}
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, o);
		int fullW = o.outWidth, fullH = o.outHeight;
		if (fullW <= 0 || fullH <= 0) {
			return -1;
		}
		o.inJustDecodeBounds = false;
		o.inSampleSize = 1;
		while (Math.max(fullW, fullH) / o.inSampleSize > FIND_SIDE) {
			o.inSampleSize *= 2;
		}
		Bitmap small = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, o);
		if (small == null) {
			return -1;
		}
		int w = small.getWidth(), h = small.getHeight();
		int[] luma = new int[w * h];
		small.getPixels(luma, 0, w, 0, 0, w, h);
		small.recycle();
		for (int i = 0; i < luma.length; i++) {
			luma[i] = PageOutline.luma(luma[i]);
		}
		boolean found = PageOutline.find(luma, w, h, corners);
		// The sampled picture's last pixel maps to the full picture's last pixel.
		float sx = (fullW - 1f) / Math.max(1, w - 1), sy = (fullH - 1f) / Math.max(1, h - 1);
		for (int i = 0; i < 8; i += 2) {
			corners[i] = Math.round(corners[i] * sx);
			corners[i + 1] = Math.round(corners[i + 1] * sy);
		}
		return found ? 1 : 0;
	}

	/**
	 * Cuts the quadrilateral box out of the JPEG and straightens it into a rectangle (mode 1
	 * document, mode 2 book: a flat page is assumed), then with enhance 1 whitens the paper.
	 * A box that covers the whole frame is not warped. The result goes to outPath.
	 */
	public static int daqdewarping(byte[] jpeg, int fmt, int[] box, int mode, int enhance, int reserved,
			byte[] outPath, byte[] outPath2) {
		Bitmap src = decode(jpeg);
		if (src == null) {
			return -1;
		}
		int w = src.getWidth(), h = src.getHeight();
		float[] c = new float[8];
		for (int i = 0; i < 8; i += 2) {
			c[i] = Math.max(0, Math.min(w - 1, box[i]));
			c[i + 1] = Math.max(0, Math.min(h - 1, box[i + 1]));
		}
		boolean fullFrame = c[0] == 0 && c[1] == h - 1 && c[2] == w - 1 && c[3] == h - 1
				&& c[4] == 0 && c[5] == 0 && c[6] == w - 1 && c[7] == 0;
		Bitmap out = src;
		if (!fullFrame) {
			out = warp(src, c);
			src.recycle();
			if (out == null) {
				return -1;
			}
		}
		if (enhance == 1) {
			whitenBackground(out);
		}
		return write(out, outPath);
	}

	/** Turns the JPEG clockwise by angle degrees into outPath; nothing is written without a picture. */
	public static int RotateImage(byte[] jpeg, int angle, byte[] outPath) {
		Bitmap src = decode(jpeg);
		if (src == null) {
			return -1;
		}
		Matrix m = new Matrix();
		m.postRotate(((angle % 360) + 360) % 360);
		Bitmap out = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), m, true);
		if (out != src) {
			src.recycle();
		}
		return write(out, outPath);
	}

	/** mode 1: gray; mode 2: black and white by Sauvola's local threshold. Same size, into outPath. */
	public static int ConvertImageColor(byte[] jpeg, int fmt, int mode, byte[] outPath) {
		Bitmap bmp = decode(jpeg);
		if (bmp == null || (mode != 1 && mode != 2)) {
			return -1;
		}
		int w = bmp.getWidth(), h = bmp.getHeight();
		int[] px = new int[w * h];
		bmp.getPixels(px, 0, w, 0, 0, w, h);
		if (mode == 1) {
			for (int i = 0; i < px.length; i++) {
				int y = PageOutline.luma(px[i]);
				px[i] = 0xff000000 | (y << 16) | (y << 8) | y;
			}
		} else {
			sauvola(px, w, h);
		}
		bmp.setPixels(px, 0, w, 0, 0, w, h);
		return write(bmp, outPath);
	}

	private static Bitmap decode(byte[] jpeg) {
		if (jpeg == null || jpeg.length == 0) {
			return null;
		}
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inPreferredConfig = Bitmap.Config.ARGB_8888;
		o.inMutable = true;
		return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, o);
	}

	private static int write(Bitmap bmp, byte[] path) {
		try (FileOutputStream fos = new FileOutputStream(new String(path))) {
			return bmp.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, fos) ? 1 : -1;
		} catch (Exception e) {
			return -1;
		} finally {
			bmp.recycle();
		}
	}

	/**
	 * Perspective warp of the corner quad c (LB, RB, LT, RT) onto an upright rectangle as wide as
	 * its longer horizontal edge and as high as its longer vertical edge. null for a flat quad.
	 */
	private static Bitmap warp(Bitmap src, float[] c) {
		int wo = Math.round(Math.max(dist(c, 4, 6), dist(c, 0, 2)));
		int ho = Math.round(Math.max(dist(c, 4, 0), dist(c, 6, 2)));
		if (wo < 1 || ho < 1) {
			return null;
		}
		Matrix m = new Matrix();
		float[] from = {c[4], c[5], c[6], c[7], c[2], c[3], c[0], c[1]};
		float[] to = {0, 0, wo, 0, wo, ho, 0, ho};
		if (!m.setPolyToPoly(from, 0, to, 0, 4)) {
			return null;
		}
		Bitmap out = Bitmap.createBitmap(wo, ho, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		canvas.drawBitmap(src, m, new Paint(Paint.FILTER_BITMAP_FLAG));
		return out;
	}

	private static float dist(float[] c, int a, int b) {
		return (float) Math.hypot(c[a] - c[b], c[a + 1] - c[b + 1]);
	}

	/**
	 * Divides each pixel by the local paper brightness (block maxima of luma, smoothed and
	 * interpolated), so the paper turns white and the ink keeps its colour.
	 */
	private static void whitenBackground(Bitmap bmp) {
		int w = bmp.getWidth(), h = bmp.getHeight();
		int[] px = new int[w * h];
		bmp.getPixels(px, 0, w, 0, 0, w, h);
		int b = Math.max(8, Math.max(w, h) / 32);
		int gw = (w + b - 1) / b, gh = (h + b - 1) / b;
		float[] grid = new float[gw * gh];
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int g = (y / b) * gw + x / b;
				grid[g] = Math.max(grid[g], PageOutline.luma(px[y * w + x]));
			}
		}
		float[] bg = new float[gw * gh];
		for (int gy = 0; gy < gh; gy++) {
			for (int gx = 0; gx < gw; gx++) {
				float s = 0;
				int n = 0;
				for (int dy = -1; dy <= 1; dy++) {
					for (int dx = -1; dx <= 1; dx++) {
						int yy = gy + dy, xx = gx + dx;
						if (yy >= 0 && yy < gh && xx >= 0 && xx < gw) {
							s += grid[yy * gw + xx];
							n++;
						}
					}
				}
				bg[gy * gw + gx] = s / n;
			}
		}
		for (int y = 0; y < h; y++) {
			float fy = Math.max(0, Math.min(gh - 1, (y + 0.5f) / b - 0.5f));
			int y0 = (int) fy, y1 = Math.min(gh - 1, y0 + 1);
			float ty = fy - y0;
			for (int x = 0; x < w; x++) {
				float fx = Math.max(0, Math.min(gw - 1, (x + 0.5f) / b - 0.5f));
				int x0 = (int) fx, x1 = Math.min(gw - 1, x0 + 1);
				float tx = fx - x0;
				float top = bg[y0 * gw + x0] * (1 - tx) + bg[y0 * gw + x1] * tx;
				float bottom = bg[y1 * gw + x0] * (1 - tx) + bg[y1 * gw + x1] * tx;
				float gain = 255f / Math.max(1f, top * (1 - ty) + bottom * ty);
				int p = px[y * w + x];
				int r = Math.min(255, Math.round(((p >> 16) & 0xff) * gain));
				int g = Math.min(255, Math.round(((p >> 8) & 0xff) * gain));
				int bl = Math.min(255, Math.round((p & 0xff) * gain));
				px[y * w + x] = 0xff000000 | (r << 16) | (g << 8) | bl;
			}
		}
		bmp.setPixels(px, 0, w, 0, 0, w, h);
	}

	/**
	 * Sauvola binarisation: a pixel is white when its luma is above m * (1 + 0.2 * (s / 128 - 1)),
	 * m and s being the mean and deviation of the luma in a square window around it. The window
	 * sums run down the rows column by column, so only the luma is kept besides the pixels.
	 */
	private static void sauvola(int[] px, int w, int h) {
		byte[] luma = new byte[w * h];
		for (int i = 0; i < px.length; i++) {
			luma[i] = (byte) PageOutline.luma(px[i]);
		}
		int r = Math.max(15, Math.min(w, h) / 16) / 2;
		long[] colSum = new long[w], colSq = new long[w];
		long[] sum = new long[w + 1], sq = new long[w + 1];
		int top = 0, bottom = -1;
		for (int y = 0; y < h; y++) {
			for (; bottom < Math.min(h - 1, y + r); ) {
				addRow(luma, ++bottom, w, colSum, colSq, 1);
			}
			for (; top < y - r; top++) {
				addRow(luma, top, w, colSum, colSq, -1);
			}
			for (int x = 0; x < w; x++) {
				sum[x + 1] = sum[x] + colSum[x];
				sq[x + 1] = sq[x] + colSq[x];
			}
			int rows = bottom - top + 1;
			for (int x = 0; x < w; x++) {
				int x0 = Math.max(0, x - r), x1 = Math.min(w - 1, x + r);
				double n = (double) rows * (x1 - x0 + 1);
				double mean = (sum[x1 + 1] - sum[x0]) / n;
				double var = (sq[x1 + 1] - sq[x0]) / n - mean * mean;
				double t = mean * (1 + 0.2 * (Math.sqrt(Math.max(0, var)) / 128 - 1));
				px[y * w + x] = (luma[y * w + x] & 0xff) > t ? 0xffffffff : 0xff000000;
			}
		}
	}

	private static void addRow(byte[] luma, int y, int w, long[] colSum, long[] colSq, int sign) {
		for (int x = 0; x < w; x++) {
			int v = luma[y * w + x] & 0xff;
			colSum[x] += sign * v;
			colSq[x] += sign * v * v;
		}
	}
}
