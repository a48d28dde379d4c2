/*
 * Draws the image clipped to the largest circle that fits inside the padding, then strokes an
 * optional ring over it. The constructor reads the ring width and color once; onDraw rebuilds the
 * clip path from the current size on every draw.
 */
package com.BeeFramework.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

import cn.melvabex.R;

/**
 * Image view that shows its image cropped to a circle (avatars), with an optional ring
 * (border_width, border_color).
 */
public class CircleImageView extends ImageView {

	private final Path mClipPath = new Path();
	private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int mBorderWidth = 0;

	public CircleImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		int borderColor = Color.WHITE;
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView, defStyle, 0);
			mBorderWidth = a.getDimensionPixelSize(R.styleable.CircleImageView_border_width, 0);
			borderColor = a.getColor(R.styleable.CircleImageView_border_color, Color.WHITE);
			a.recycle();
		}
		mBorderPaint.setStyle(Paint.Style.STROKE);
		mBorderPaint.setColor(borderColor);
		mBorderPaint.setStrokeWidth(mBorderWidth);
		// CENTER_CROP scales the image to cover the whole box, so the circle has no empty gaps.
		setScaleType(ScaleType.CENTER_CROP);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int left = getPaddingLeft();
		int top = getPaddingTop();
		int w = getWidth() - left - getPaddingRight();
		int h = getHeight() - top - getPaddingBottom();
		// A box with no room, for example before layout, skips both the image and the ring.
		if (w <= 0 || h <= 0) {
			return;
		}
		float cx = left + w / 2f;
		float cy = top + h / 2f;
		float radius = Math.min(w, h) / 2f;
		mClipPath.reset();
		mClipPath.addCircle(cx, cy, radius, Path.Direction.CW);
		int save = canvas.save();
		canvas.clipPath(mClipPath);
		super.onDraw(canvas);
		canvas.restoreToCount(save);
		if (mBorderWidth > 0) {
			// The ring is centred half a stroke inside the clip circle, so its outer edge meets
			// the circle. For example, a 100x80 content box with a 4px border gives radius 40 and
			// a ring centred at 38, which spans 36 to 40.
			canvas.drawCircle(cx, cy, radius - mBorderWidth / 2f, mBorderPaint);
		}
	}
}
