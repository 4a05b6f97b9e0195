/*
 * Builds a perspective matrix that squeezes a w-by-h view's top edge while its bottom edge stays
 * put, driven by percent. transform maps the full rectangle's corners onto a quad whose top
 * corners sit at (cx, cy) and (w - cx, cy). It takes cx and cy from curveX and curveY, then
 * setPolyToPoly fits the matrix; the corner order must match in both arrays. reset does nothing,
 * and both point arrays are rebuilt on every call.
 */
package unnamed;

import android.graphics.Matrix;

public class CurlTransformer implements MatrixTransform {
	public float[] srcPoints;
	public float[] dstPoints;
	
	@Override
	public void reset() {
	}

	@Override
	public void transform(Matrix matrix, int w, int h, int dx, int dy, float percent) {

		srcPoints = new float[4 * 2];
		srcPoints[0] = 0;
		srcPoints[1] = 0;
		srcPoints[2] = w;
		srcPoints[3] = 0;
		srcPoints[4] = 0;
		srcPoints[5] = h;
		srcPoints[6] = w;
		srcPoints[7] = h;

		float cx = curveX(w, percent);
		float cy = curveY(h, percent);

		dstPoints = new float[4 * 2];
		dstPoints[0] = cx;
		dstPoints[1] = cy;
		dstPoints[2] = w - cx;
		dstPoints[3] = cy;
		dstPoints[4] = 0;
		dstPoints[5] = h;
		dstPoints[6] = w;
		dstPoints[7] = h;

		matrix.setPolyToPoly(srcPoints, 0, dstPoints, 0, 4);
	}

	/**
	 * Each percent band is a straight line. For example, percent 0 gives -0.12w, so the top edge
	 * starts wider than the view. Percent 1 or more gives 0, and with curveY also 0 the matrix is
	 * the identity.
	 */
	public final float curveX(int w, float percent) {
		float offset;

		if (percent < 0.375F) {
			offset = w * 0.32F * percent - w * 0.12F;
		} else if (percent < 0.5F) {
			offset = w * 0.64F * percent - w * 0.24F;
		} else if (percent < 0.66F) {
			offset = -w * 0.5F * percent + w * 0.33F;
		} else if (percent < 0.82F) {
			offset = -w * 0.25F * percent + w * 0.17F;
		} else if (percent < 1.0F) {
			offset = w * 0.22F * percent - w * 0.22F;
		} else {
			offset = 0;
		}

		return offset;
	}

	public final float curveY(int h, float percent) {
		float offset;

		if (percent < 0.375F) {
			offset = -h * 1.33F * percent + h * 0.5F;
		} else if (percent < 0.5F) {
			offset = h * 1.6F * percent - h * 0.6F;
		} else if (percent < 0.66F) {
			offset = -h * 1.25F * percent + h * 0.83F;
		} else if (percent < 0.82F) {
			offset = h * 0.63F * percent - h * 0.41F;
		} else if (percent < 1.0F) {
			offset = -h * 0.56F * percent + h * 0.56F;
		} else {
			offset = 0;
		}

		return offset;
	}
}
