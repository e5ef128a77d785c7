package com.ralrinia.epic411.utilities;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/***************************************
 * Name: TouchImageView
 * Purpose: ImageView the user zooms with two fingers and drags with one.
 ***************************************
*/

public class TouchImageView extends ImageView {
	private final Matrix matrix = new Matrix();
	private final PointF last = new PointF();
	private final ScaleGestureDetector scaleDetector;

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				setImageMatrix(matrix);
				return true;
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The first touch takes over the layout's placement of the image.
		if (getScaleType() != ScaleType.MATRIX) {
			matrix.set(getImageMatrix());
			setScaleType(ScaleType.MATRIX);
			setImageMatrix(matrix);
		}
		scaleDetector.onTouchEvent(event);
		int action = event.getActionMasked();
		// When the first finger lifts, the remaining one is followed.
		int index = action == MotionEvent.ACTION_POINTER_UP && event.getActionIndex() == 0 ? 1 : 0;
		float x = event.getX(index), y = event.getY(index);
		if (action == MotionEvent.ACTION_MOVE && event.getPointerCount() == 1) {
			matrix.postTranslate(x - last.x, y - last.y);
			setImageMatrix(matrix);
		}
		last.set(x, y);
		return true;
	}
}
