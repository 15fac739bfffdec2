package com.alravio.corp.ui.view.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.OverScroller;

import com.alravio.corp.ui.view.SDK16;
import com.alravio.corp.ui.view.photoview.gestures.GestureDetector;
import com.alravio.corp.ui.view.photoview.gestures.OnGestureListener;
import com.alravio.corp.ui.view.photoview.gestures.ScaleDragDetector;

/**
 * Gives an ImageView pinch and double-tap zoom, drag and fling through its image matrix, plus photo tap and long press callbacks.
 */
public class PhotoViewAttacher implements View.OnTouchListener, OnGestureListener, ViewTreeObserver.OnGlobalLayoutListener {

	public interface OnPhotoTapListener {
		void onPhotoTap(View view, float x, float y);
	}

	private static final float MAX_SCALE = 3f;
	private final ImageView imageView;
	private final GestureDetector scaleDragDetector;
	private final android.view.GestureDetector tapDetector;
	private final OverScroller scroller;
	private final Matrix baseMatrix = new Matrix();
	private final Matrix suppMatrix = new Matrix();
	private final Matrix drawMatrix = new Matrix();
	private ScaleType scaleType = ScaleType.FIT_CENTER;
	private OnPhotoTapListener photoTapListener;
	private View.OnLongClickListener longClickListener;
	private int lastWidth;
	private int lastHeight;

	public PhotoViewAttacher(ImageView view) {
		imageView = view;
		imageView.setScaleType(ScaleType.MATRIX);
		imageView.setOnTouchListener(this);
		imageView.getViewTreeObserver().addOnGlobalLayoutListener(this);
		scroller = new OverScroller(view.getContext());
		scaleDragDetector = new ScaleDragDetector(view.getContext());
		scaleDragDetector.setOnGestureListener(this);
		tapDetector = new android.view.GestureDetector(view.getContext(), new android.view.GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				RectF r = getDisplayRect();
				if (photoTapListener != null && r != null && r.contains(e.getX(), e.getY())) {
					photoTapListener.onPhotoTap(imageView, (e.getX() - r.left) / r.width(), (e.getY() - r.top) / r.height());
				}
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				float scale = getScale();
				float target = scale < 1.5f ? 2f : scale < 2.5f ? MAX_SCALE : 1f;
				suppMatrix.postScale(target / scale, target / scale, e.getX(), e.getY());
				apply();
				return true;
			}

			@Override
			public void onLongPress(MotionEvent e) {
				if (longClickListener != null) {
					longClickListener.onLongClick(imageView);
				}
			}
		});
		update();
	}

	public void setScaleType(ScaleType scaleType) {
		if (scaleType != ScaleType.MATRIX) {
			this.scaleType = scaleType;
			update();
		}
	}

	public void setOnPhotoTapListener(OnPhotoTapListener listener) {
		photoTapListener = listener;
	}

	public void setOnLongClickListener(View.OnLongClickListener listener) {
		longClickListener = listener;
	}

	@Override
	public void onGlobalLayout() {
		if (imageView.getWidth() != lastWidth || imageView.getHeight() != lastHeight) {
			update();
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent ev) {
		if (imageView.getDrawable() == null) {
			return false;
		}
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			scroller.forceFinished(true);
			if (v.getParent() != null) {
				v.getParent().requestDisallowInterceptTouchEvent(true);
			}
		}
		tapDetector.onTouchEvent(ev);
		scaleDragDetector.onTouchEvent(ev);
		return true;
	}

	@Override
	public void onDrag(float dx, float dy) {
		suppMatrix.postTranslate(dx, dy);
		apply();
	}

	@Override
	public void onFling(float startX, float startY, float velocityX, float velocityY) {
		RectF r = getDisplayRect();
		if (r == null || scaleDragDetector.isScaling()) {
			return;
		}
		int w = imageView.getWidth(), h = imageView.getHeight();
		scroller.fling(0, 0, (int) velocityX, (int) velocityY,
				r.width() > w ? (int) (w - r.right) : 0, r.width() > w ? (int) -r.left : 0,
				r.height() > h ? (int) (h - r.bottom) : 0, r.height() > h ? (int) -r.top : 0);
		postOnAnimation(new Runnable() {
			private int lastX;
			private int lastY;

			@Override
			public void run() {
				if (scroller.computeScrollOffset()) {
					suppMatrix.postTranslate(scroller.getCurrX() - lastX, scroller.getCurrY() - lastY);
					lastX = scroller.getCurrX();
					lastY = scroller.getCurrY();
					apply();
					postOnAnimation(this);
				}
			}
		});
	}

	@Override
	public void onScale(float scaleFactor, float focusX, float focusY) {
		float scale = getScale();
		float f = Math.max(1f / scale, Math.min(MAX_SCALE / scale, scaleFactor));
		suppMatrix.postScale(f, f, focusX, focusY);
		apply();
	}

	private void postOnAnimation(Runnable r) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			SDK16.postOnAnimation(imageView, r);
		} else {
			imageView.postDelayed(r, 16);
		}
	}

	private float getScale() {
		float[] values = new float[9];
		suppMatrix.getValues(values);
		return values[Matrix.MSCALE_X];
	}

	private RectF getDisplayRect() {
		drawMatrix.set(baseMatrix);
		drawMatrix.postConcat(suppMatrix);
		Drawable d = imageView.getDrawable();
		if (d == null) {
			return null;
		}
		RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		drawMatrix.mapRect(r);
		return r;
	}

	private void update() {
		lastWidth = imageView.getWidth();
		lastHeight = imageView.getHeight();
		Drawable d = imageView.getDrawable();
		baseMatrix.reset();
		suppMatrix.reset();
		if (d != null && lastWidth > 0 && lastHeight > 0 && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
			float dw = d.getIntrinsicWidth(), dh = d.getIntrinsicHeight();
			float s = Math.min(lastWidth / dw, lastHeight / dh);
			if (scaleType == ScaleType.CENTER || scaleType == ScaleType.CENTER_CROP || scaleType == ScaleType.CENTER_INSIDE) {
				s = scaleType == ScaleType.CENTER ? 1f : scaleType == ScaleType.CENTER_CROP ? Math.max(lastWidth / dw, lastHeight / dh) : Math.min(1f, s);
				baseMatrix.postScale(s, s);
				baseMatrix.postTranslate((lastWidth - dw * s) / 2, (lastHeight - dh * s) / 2);
			} else {
				baseMatrix.setRectToRect(new RectF(0, 0, dw, dh), new RectF(0, 0, lastWidth, lastHeight),
						scaleType == ScaleType.FIT_XY ? Matrix.ScaleToFit.FILL : scaleType == ScaleType.FIT_START
								? Matrix.ScaleToFit.START : scaleType == ScaleType.FIT_END ? Matrix.ScaleToFit.END : Matrix.ScaleToFit.CENTER);
			}
		}
		apply();
	}

	private void apply() {
		RectF r = getDisplayRect();
		if (r != null) {
			float pos = scaleType == ScaleType.FIT_START ? 0f : scaleType == ScaleType.FIT_END ? 1f : 0.5f;
			suppMatrix.postTranslate(offset(r.left, r.right, imageView.getWidth(), pos), offset(r.top, r.bottom, imageView.getHeight(), pos));
			getDisplayRect();
		}
		imageView.setImageMatrix(drawMatrix);
	}

	private static float offset(float start, float end, int size, float pos) {
		if (end - start <= size) {
			return (size - (end - start)) * pos - start;
		}
		return start > 0 ? -start : end < size ? size - end : 0;
	}
}
