/*
 * Shows an image through a matrix so it can be dragged, pinched, or double-tapped between its
 * starting scale and four times that scale. fit sets the starting matrix whenever the drawable or
 * the view size changes: the image is centred and scaled until it just covers the square frame.
 * After every zoom and drag, checkBorder shifts the image back so no empty space shows inside the
 * frame. clip draws the view into a bitmap and crops out the frame.
 */
package com.valdeNex.imgclip;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 拖动平移, 双指或双击缩放的图片; 图片始终盖满裁剪框
 */
public class ClipZoomImageView extends ImageView implements ScaleGestureDetector.OnScaleGestureListener {

	private Matrix mMatrix = new Matrix();
	private ScaleGestureDetector mScaleDetector;
	private GestureDetector mGestureDetector;
	private int mHorizontalPadding;
	/**
	 * The scale at which the image just covers the frame. Pinching cannot go below it or above
	 * four times it, and a double-tap switches between it and twice it.
	 */
	private float mInitScale = 1f;
	/**
	 * The last focus point and finger count; moves are measured against them as deltas.
	 */
	private float mLastX, mLastY;
	private int mLastPointerCount;

	public ClipZoomImageView(Context context) {
		super(context);
		setScaleType(ScaleType.MATRIX);
		mScaleDetector = new ScaleGestureDetector(context, this);
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// Below double the starting scale, a double-tap zooms to double; otherwise it
				// returns to the start. Dividing by the current scale gives the relative factor:
				// starting scale 0.5 at scale 0.5 gives target 1.0 and factor 2.
				float target = getScale() < mInitScale * 2 ? mInitScale * 2 : mInitScale;
				zoom(target / getScale(), e.getX(), e.getY());
				return true;
			}
		});
	}

	public void setHorizontalPadding(int padding) {
		mHorizontalPadding = padding;
	}

	// 裁剪框: 居中的正方形
	public RectF getFrame() {
		// The side is the shorter view side minus the padding on both sides. A 1080×1920 view with
		// 60 px padding gives 960, with left 60 and top 480.
		int size = Math.min(getWidth(), getHeight()) - 2 * mHorizontalPadding;
		float left = (getWidth() - size) / 2f;
		float top = (getHeight() - size) / 2f;
		return new RectF(left, top, left + size, top + size);
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		fit();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fit();
	}

	// 居中, 缩放到刚好盖满裁剪框
	private void fit() {
		Drawable d = getDrawable();
		// Skips calls made before layout, when the width is still 0, and calls made during the
		// superclass constructor, before this class's fields are set.
		if (d == null || mMatrix == null || getWidth() == 0) {
			return;
		}
		RectF f = getFrame();
		float dw = d.getIntrinsicWidth(), dh = d.getIntrinsicHeight();
		// The larger ratio makes both sides cover the frame. For a 960 frame and a 1200×800 image,
		// max(0.8, 1.2) = 1.2, giving 1440×960.
		mInitScale = Math.max(f.width() / dw, f.height() / dh);
		mMatrix.reset();
		// Translating first centres the unscaled image. Scaling about the view centre then keeps
		// it centred.
		mMatrix.postTranslate((getWidth() - dw) / 2, (getHeight() - dh) / 2);
		mMatrix.postScale(mInitScale, mInitScale, getWidth() / 2f, getHeight() / 2f);
		setImageMatrix(mMatrix);
	}

	private float getScale() {
		float[] values = new float[9];
		mMatrix.getValues(values);
		// Only the X scale is read. Every postScale here uses the same factor on both axes, so it
		// stands for both.
		return values[Matrix.MSCALE_X];
	}

	private void zoom(float factor, float x, float y) {
		mMatrix.postScale(factor, factor, x, y);
		checkBorder();
	}

	// 不让裁剪框露出图片外的部分
	private void checkBorder() {
		Drawable d = getDrawable();
		RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		mMatrix.mapRect(r);
		RectF f = getFrame();
		float dx = 0, dy = 0;
		// If the image's left edge lies inside the frame, the image shifts left to the frame edge;
		// otherwise, if its right edge lies inside, it shifts right. For r.left 100 and f.left 60,
		// dx is -40. The same rule applies to top and bottom.
		if (r.left > f.left) {
			dx = f.left - r.left;
		} else if (r.right < f.right) {
			dx = f.right - r.right;
		}
		if (r.top > f.top) {
			dy = f.top - r.top;
		} else if (r.bottom < f.bottom) {
			dy = f.bottom - r.bottom;
		}
		mMatrix.postTranslate(dx, dy);
		setImageMatrix(mMatrix);
	}

	@Override
	public boolean onScale(ScaleGestureDetector detector) {
		float scale = getScale();
		// The scale is clamped to the range from mInitScale to 4 × mInitScale. With a starting
		// scale of 1.2, a current scale of 4.5 and a gesture factor of 1.2, the wanted 5.4 is
		// limited to 4.8, so the applied factor is 4.8 / 4.5.
		float target = Math.max(mInitScale, Math.min(mInitScale * 4, scale * detector.getScaleFactor()));
		zoom(target / scale, detector.getFocusX(), detector.getFocusY());
		return true;
	}

	@Override
	public boolean onScaleBegin(ScaleGestureDetector detector) {
		return true;
	}

	@Override
	public void onScaleEnd(ScaleGestureDetector detector) {
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A double-tap consumes the event. Without a drawable, touches are swallowed and nothing
		// moves.
		if (getDrawable() == null || mGestureDetector.onTouchEvent(event)) {
			return true;
		}
		mScaleDetector.onTouchEvent(event);
		// 多个手指时取它们的中心
		float x = 0, y = 0;
		int count = event.getPointerCount();
		for (int i = 0; i < count; i++) {
			x += event.getX(i);
			y += event.getY(i);
		}
		x /= count;
		y /= count;
		// Adding or lifting a finger makes the centre jump, so the reference point resets and the
		// image does not leap.
		if (count != mLastPointerCount) {
			mLastPointerCount = count;
			mLastX = x;
			mLastY = y;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			// Pans by how far the centre moved since the last event, then pulls the image back to
			// cover the frame.
			mMatrix.postTranslate(x - mLastX, y - mLastY);
			checkBorder();
			mLastX = x;
			mLastY = y;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Zero forces the next gesture's first event to set a fresh reference point.
			mLastPointerCount = 0;
			break;
		}
		return true;
	}

	// 把图片画出来, 取裁剪框里的部分
	public Bitmap clip() {
		// Renders the whole view at full size, then crops the frame. Frame coordinates are
		// truncated to whole pixels, so the output is width × height of the frame, minus any
		// fraction.
		Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
		draw(new Canvas(bitmap));
		RectF f = getFrame();
		return Bitmap.createBitmap(bitmap, (int) f.left, (int) f.top, (int) f.width(), (int) f.height());
	}
}
