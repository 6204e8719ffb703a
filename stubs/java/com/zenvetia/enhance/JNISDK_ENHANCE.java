package com.zenvetia.enhance;

import com.zenvetia.dewsrc.PageOutline;

/**
 * Stands in for the maker's native live-preview SDK (com.zenvetia.enhance), which can't be had:
 * the one call Camera makes, written from that caller and done in Java with the page finder of
 * the JNISDK_DEWSRC stand-in.
 */
public class JNISDK_ENHANCE {

	/** Long side of the picture the page is looked for in. */
	private static final int FIND_SIDE = 480;

	/**
	 * Finds the page outline in an NV21 preview frame of width x height from its Y plane, and writes
	 * it to corners as {LBx, LBy, RBx, RBy, LTx, LTy, RTx, RTy} in frame pixels (y down).
	 * Answers 1, or -1 when no page stands out (corners then hold the whole frame).
	 */
	public static int HoughTrans_Color_YUV(byte[] yuv, int width, int height, int[] corners) {
		int step = (Math.max(width, height) + FIND_SIDE - 1) / FIND_SIDE;
		int w = (width + step - 1) / step, h = (height + step - 1) / step;
		int[] luma = new int[w * h];
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				luma[y * w + x] = yuv[y * step * width + x * step] & 0xff;
			}
		}
		boolean found = PageOutline.find(luma, w, h, corners);
		for (int i = 0; i < 8; i += 2) {
			corners[i] = Math.min(width - 1, corners[i] * step);
			corners[i + 1] = Math.min(height - 1, corners[i + 1] * step);
		}
		return found ? 1 : -1;
	}
}
