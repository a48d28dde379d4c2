/*
 * Clips the image to a rounded rectangle, or to an oval when riv_oval is set, inside the padding,
 * then strokes an optional border over it. The corner radius defaults to 8dp, computed as 8 times
 * the density (24px at density 3), unless riv_corner_radius sets it. onDraw rebuilds the shape
 * from the current size each time.
 */
package com.BeeFramework.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import cn.melvabex.R;

/**
 * Image view with rounded corners (riv_corner_radius) or an oval shape (riv_oval), and an optional
 * border (riv_border_width, riv_border_color).
 */
public class RoundedImageView extends ImageView {

	private final Path mClipPath = new Path();
	private final RectF mRect = new RectF();
	private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float mCornerRadius;
	private float mBorderWidth;
	private boolean mOval;

	public RoundedImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mCornerRadius = 8 * context.getResources().getDisplayMetrics().density;
		int borderColor = Color.BLACK;
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundedImageView, defStyle, 0);
			mCornerRadius = a.getDimension(R.styleable.RoundedImageView_riv_corner_radius, mCornerRadius);
			mBorderWidth = a.getDimension(R.styleable.RoundedImageView_riv_border_width, 0);
			borderColor = a.getColor(R.styleable.RoundedImageView_riv_border_color, Color.BLACK);
			mOval = a.getBoolean(R.styleable.RoundedImageView_riv_oval, false);
			a.recycle();
		}
		mBorderPaint.setStyle(Paint.Style.STROKE);
		mBorderPaint.setColor(borderColor);
		mBorderPaint.setStrokeWidth(mBorderWidth);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// mRect is the content box. An empty box draws neither the image nor the border.
		mRect.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
		if (mRect.width() <= 0 || mRect.height() <= 0) {
			return;
		}
		mClipPath.reset();
		if (mOval) {
			mClipPath.addOval(mRect, Path.Direction.CW);
		} else {
			mClipPath.addRoundRect(mRect, mCornerRadius, mCornerRadius, Path.Direction.CW);
		}
		// Saving and restoring around super.onDraw keeps the clip on the image only, so the border
		// below is drawn unclipped.
		int save = canvas.save();
		canvas.clipPath(mClipPath);
		super.onDraw(canvas);
		canvas.restoreToCount(save);
		if (mBorderWidth > 0) {
			float half = mBorderWidth / 2f;
			// mRect is reused here and reset on the next draw. Insetting it by half the stroke
			// keeps the whole border inside the content box: a 2px border on a 100x100 box is
			// stroked along 1 to 99, so it covers 0 to 100.
			mRect.inset(half, half);
			if (mOval) {
				canvas.drawOval(mRect, mBorderPaint);
			} else {
				canvas.drawRoundRect(mRect, mCornerRadius, mCornerRadius, mBorderPaint);
			}
		}
	}
}
