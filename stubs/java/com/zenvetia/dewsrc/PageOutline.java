package com.zenvetia.dewsrc;

/**
 * Part of the stand-in for the maker's native image SDK (see JNISDK_DEWSRC): the page finder that
 * JNISDK_DEWSRC.HoughTrans_Color and JNISDK_ENHANCE.HoughTrans_Color_YUV share.
 * The page is taken as the largest region brighter than the Otsu threshold of the blurred luma;
 * its outline is the four-cornered shape of largest area inside the region's convex hull.
 */
public final class PageOutline {

	private PageOutline() {
	}

	/**
	 * Finds the page in a luma image of w x h pixels. Fills corners with
	 * {LBx, LBy, RBx, RBy, LTx, LTy, RTx, RTy} in the image's pixels, y down, and returns true;
	 * or, when no region of 10 % to 98 % of the frame stands out, fills the whole frame and
	 * returns false.
	 */
	public static boolean find(int[] luma, int w, int h, int[] corners) {
		int[] quad = largestBrightQuad(blur(luma, w, h), w, h);
		if (quad == null) {
			set(corners, 0, 0, w - 1, 0, w - 1, h - 1, 0, h - 1);
			return false;
		}
		// One pixel in from each corner, so that no background shows at the edges of a crop.
		double cx = (quad[0] + quad[2] + quad[4] + quad[6]) / 4.0, cy = (quad[1] + quad[3] + quad[5] + quad[7]) / 4.0;
		for (int i = 0; i < 8; i += 2) {
			quad[i] += (int) Math.signum(cx - quad[i]);
			quad[i + 1] += (int) Math.signum(cy - quad[i + 1]);
		}
		set(corners, quad[0], quad[1], quad[2], quad[3], quad[4], quad[5], quad[6], quad[7]);
		return true;
	}

	/** Luma of an ARGB colour: (299R + 587G + 114B) / 1000. */
	public static int luma(int c) {
		return (299 * ((c >> 16) & 0xff) + 587 * ((c >> 8) & 0xff) + 114 * (c & 0xff)) / 1000;
	}

	private static void set(int[] c, int ltx, int lty, int rtx, int rty, int rbx, int rby, int lbx, int lby) {
		c[0] = lbx; c[1] = lby;
		c[2] = rbx; c[3] = rby;
		c[4] = ltx; c[5] = lty;
		c[6] = rtx; c[7] = rty;
	}

	/** 5 x 5 box blur, edges clamped. */
	private static int[] blur(int[] src, int w, int h) {
		int[] tmp = new int[w * h];
		int[] out = new int[w * h];
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int s = 0;
				for (int d = -2; d <= 2; d++) {
					s += src[y * w + Math.min(w - 1, Math.max(0, x + d))];
				}
				tmp[y * w + x] = s;
			}
		}
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int s = 0;
				for (int d = -2; d <= 2; d++) {
					s += tmp[Math.min(h - 1, Math.max(0, y + d)) * w + x];
				}
				out[y * w + x] = s / 25;
			}
		}
		return out;
	}

	private static int otsu(int[] v) {
		long[] hist = new long[256];
		long total = 0;
		for (int p : v) {
			hist[p]++;
			total += p;
		}
		double best = -1;
		int threshold = 127;
		long n0 = 0, s0 = 0;
		for (int t = 0; t < 255; t++) {
			n0 += hist[t];
			s0 += t * hist[t];
			long n1 = v.length - n0;
			if (n0 == 0 || n1 == 0) {
				continue;
			}
			double m0 = (double) s0 / n0, m1 = (double) (total - s0) / n1;
			double between = (double) n0 * n1 * (m0 - m1) * (m0 - m1);
			if (between > best) {
				best = between;
				threshold = t;
			}
		}
		return threshold;
	}

	/** Returns {LTx, LTy, RTx, RTy, RBx, RBy, LBx, LBy}, or null. */
	private static int[] largestBrightQuad(int[] v, int w, int h) {
		int threshold = otsu(v);
		int[] label = new int[w * h];
		int[] queue = new int[w * h];
		int bestLabel = 0, bestSize = 0, next = 0;
		for (int start = 0; start < v.length; start++) {
			if (v[start] <= threshold || label[start] != 0) {
				continue;
			}
			next++;
			int head = 0, tail = 0;
			queue[tail++] = start;
			label[start] = next;
			while (head < tail) {
				int p = queue[head++];
				int x = p % w, y = p / w;
				if (x > 0) tail = visit(v, label, queue, tail, p - 1, threshold, next);
				if (x < w - 1) tail = visit(v, label, queue, tail, p + 1, threshold, next);
				if (y > 0) tail = visit(v, label, queue, tail, p - w, threshold, next);
				if (y < h - 1) tail = visit(v, label, queue, tail, p + w, threshold, next);
			}
			if (tail > bestSize) {
				bestSize = tail;
				bestLabel = next;
			}
		}
		long frame = (long) w * h;
		if (bestSize * 10L < frame || bestSize * 100L > frame * 98) {
			return null;
		}
		int[] quad = maxAreaQuad(hull(label, bestLabel, w, h));
		if (quad == null || area(quad) * 10 < frame) {
			return null;
		}
		return order(quad);
	}

	private static int visit(int[] v, int[] label, int[] queue, int tail, int p, int threshold, int id) {
		if (label[p] == 0 && v[p] > threshold) {
			label[p] = id;
			queue[tail++] = p;
		}
		return tail;
	}

	/** Convex hull (monotone chain, counter-clockwise in y-down terms) of the region's row ends. */
	private static int[][] hull(int[] label, int id, int w, int h) {
		int[][] pts = new int[2 * h][];
		int n = 0;
		for (int y = 0; y < h; y++) {
			int first = -1, last = -1;
			for (int x = 0; x < w; x++) {
				if (label[y * w + x] == id) {
					if (first < 0) first = x;
					last = x;
				}
			}
			if (first >= 0) {
				pts[n++] = new int[] {first, y};
				if (last != first) pts[n++] = new int[] {last, y};
			}
		}
		int[][] sorted = java.util.Arrays.copyOf(pts, n);
		java.util.Arrays.sort(sorted, (a, b) -> a[0] != b[0] ? a[0] - b[0] : a[1] - b[1]);
		int[][] out = new int[2 * n + 1][];
		int k = 0;
		for (int i = 0; i < n; i++) {
			while (k >= 2 && cross(out[k - 2], out[k - 1], sorted[i]) <= 0) k--;
			out[k++] = sorted[i];
		}
		for (int i = n - 2, lower = k + 1; i >= 0; i--) {
			while (k >= lower && cross(out[k - 2], out[k - 1], sorted[i]) <= 0) k--;
			out[k++] = sorted[i];
		}
		return java.util.Arrays.copyOf(out, Math.max(0, k - 1));
	}

	private static long cross(int[] o, int[] a, int[] b) {
		return (long) (a[0] - o[0]) * (b[1] - o[1]) - (long) (a[1] - o[1]) * (b[0] - o[0]);
	}

	/** The four hull vertices that span the largest area, in hull order. */
	private static int[] maxAreaQuad(int[][] hull) {
		int n = hull.length;
		if (n < 4) {
			return null;
		}
		int step = (n + 63) / 64;
		int m = (n + step - 1) / step;
		int[][] p = new int[m][];
		for (int i = 0; i < m; i++) p[i] = hull[i * step];
		long best = -1;
		int[] quad = null;
		for (int i = 0; i < m; i++) {
			for (int k = i + 2; k < m; k++) {
				int bj = -1, bl = -1;
				long aj = -1, al = -1;
				for (int j = i + 1; j < k; j++) {
					long a = Math.abs(cross(p[i], p[k], p[j]));
					if (a > aj) { aj = a; bj = j; }
				}
				for (int l = k + 1; l < m + i; l++) {
					long a = Math.abs(cross(p[i], p[k], p[l % m]));
					if (a > al) { al = a; bl = l % m; }
				}
				if (bj >= 0 && bl >= 0 && aj + al > best) {
					best = aj + al;
					quad = new int[] {p[i][0], p[i][1], p[bj][0], p[bj][1], p[k][0], p[k][1], p[bl][0], p[bl][1]};
				}
			}
		}
		return quad;
	}

	private static long area(int[] q) {
		long s = 0;
		for (int i = 0; i < 4; i++) {
			int j = (i + 1) % 4;
			s += (long) q[2 * i] * q[2 * j + 1] - (long) q[2 * j] * q[2 * i + 1];
		}
		return Math.abs(s) / 2;
	}

	/** Puts four corners in the order LT, RT, RB, LB: clockwise on screen from the top-left one. */
	private static int[] order(int[] q) {
		double cx = (q[0] + q[2] + q[4] + q[6]) / 4.0, cy = (q[1] + q[3] + q[5] + q[7]) / 4.0;
		Integer[] idx = {0, 1, 2, 3};
		java.util.Arrays.sort(idx, (a, b) -> Double.compare(
				Math.atan2(q[2 * a + 1] - cy, q[2 * a] - cx), Math.atan2(q[2 * b + 1] - cy, q[2 * b] - cx)));
		int first = 0;
		for (int i = 1; i < 4; i++) {
			if (q[2 * idx[i]] + q[2 * idx[i] + 1] < q[2 * idx[first]] + q[2 * idx[first] + 1]) first = i;
		}
		int[] out = new int[8];
		for (int i = 0; i < 4; i++) {
			int c = idx[(first + i) % 4];
			out[2 * i] = q[2 * c];
			out[2 * i + 1] = q[2 * c + 1];
		}
		return out;
	}
}
