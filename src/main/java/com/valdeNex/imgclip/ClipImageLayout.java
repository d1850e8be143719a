/*
 * Stacks a ClipZoomImageView that fills the layout. Over it, the layout draws a dimmed surround
 * and a white outline for the square frame the view reports. The view's horizontal padding sets
 * the frame size, and clip delegates to the view to cut out the square.
 */
package com.valdeNex.imgclip;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.RelativeLayout;

/**
 * 头像裁剪: 可拖动缩放的图片, 上面盖一个正方形的裁剪框
 */
public class ClipImageLayout extends RelativeLayout {

	/**
	 * Public, so callers can set the image on it directly.
	 */
	public ClipZoomImageView mZoomImageView;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float mBorderWidth;

	public ClipImageLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mZoomImageView = new ClipZoomImageView(context);
		addView(mZoomImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// 裁剪框离左右边缘 20dp
		mZoomImageView.setHorizontalPadding((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20,
				getResources().getDisplayMetrics()));
		// A 1dp border converted to pixels; at a display density of 3 it is 3 px.
		mBorderWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
	}

	// 框外变暗, 框画白边
	@Override
	protected void dispatchDraw(Canvas canvas) {
		// The child is drawn first, so the shade and the border sit on top of the image.
		super.dispatchDraw(canvas);
		RectF f = mZoomImageView.getFrame();
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(0xaa000000);
		// Four bands cover the areas above, below, left and right of the frame without
		// overlapping, so the shade is evenly dark. The colour 0xaa000000 is black at alpha 170 of
		// 255.
		canvas.drawRect(0, 0, getWidth(), f.top, mPaint);
		canvas.drawRect(0, f.bottom, getWidth(), getHeight(), mPaint);
		canvas.drawRect(0, f.top, f.left, f.bottom, mPaint);
		canvas.drawRect(f.right, f.top, getWidth(), f.bottom, mPaint);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(mBorderWidth);
		mPaint.setColor(Color.WHITE);
		// The stroke is centred on the frame edges, so half of its width falls inside the cropped
		// area.
		canvas.drawRect(f, mPaint);
	}

	// 裁剪框内的图片
	public Bitmap clip() {
		return mZoomImageView.clip();
	}
}
