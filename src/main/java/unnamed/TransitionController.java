/*
 * Picks a matrix transition effect by type code and applies it frame by frame. transformByType
 * maps codes 1 to 8 to effect classes, creates a new instance only when the held effect is of
 * another class, then calls applyTransform. The static isIdle and currentEffect are shared by all
 * calls, so state from one call carries into the next.
 */
package unnamed;

import android.graphics.Matrix;
import android.util.Log;

public class TransitionController {
	/**
	 * True between transitions; applyTransform clears it on the first frame below 1 and sets it
	 * again once the factor reaches 1.
	 */
	public static boolean isIdle = true;
	public static MatrixTransform currentEffect;

	public static void transformByType(int transformType, Matrix matrix, int width, int height, int mL, int mT, float timeFactor) {
		Class<?> transitionClass = null;
		switch (transformType) {
		case 1:
			transitionClass = CurlTransformer.class;
			break;
		case 2:

			transitionClass = CropPolyTransform.class;
			break;
		case 3:
			transitionClass = PageCurlTransform.class;
			break;
		case 4:
			transitionClass = MatrixPolyTransformer.class;
			break;
		case 5:
			transitionClass = CropCornerMapper.class;
			break;
		case 6:
			transitionClass = ShakeTransformer.class;
			break;
		case 7:
			transitionClass = RotateEffect.class;
			break;
		case 8:
			transitionClass = ZoomEffect.class;
			break;
		// Unknown codes return at once without touching the matrix.
		default:
			return;
		}
		try {
			// The held effect is reused across frames of the same type, so code 3 after code 3
			// keeps the same PageCurlTransform while code 8 next replaces it.
			if (currentEffect == null || !transitionClass.isInstance(currentEffect)) {
				currentEffect = (MatrixTransform) transitionClass.newInstance();
			}
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		}
		applyTransform(matrix, width, height, 0, 0, timeFactor);
	}

	public static String TAG = "uq";

	public static void applyTransform(Matrix matrix, int width, int height, int mL, int mT, float timeFactor) {
		// The effect is reset once when a new transition starts (timeFactor drops below 1).
		if (timeFactor < 1.0f && isIdle) {
			currentEffect.reset();
			isIdle = false;
			Log.d(TAG, "width:" + width + "height:" + height + "mL:" + mL + "mT:" + mT + "timeFactor:" + timeFactor);
		} else if (timeFactor >= 1.0f) {
			// Reaching 1 re-arms the reset, so with factors 0.2, 0.5, 1.0, 0.1 the effect resets
			// at 0.2 and again at 0.1.
			isIdle = true;
			Log.d(TAG, "width:" + width + "height:" + height + "mL:" + mL + "mT:" + mT + "timeFactor:" + timeFactor);

		}
		// The effect runs on every call, including the reset frame and the frame at 1.
		currentEffect.transform(matrix, width, height, mL, mT, timeFactor);

	}

}
