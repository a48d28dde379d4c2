/*
 * Sizes and places each child to fill the padded area and treats the first child as the scroll
 * target. A drag starts once the finger passes the touch slop in a direction the mode allows and
 * the child can scroll no further that way; the child is then shifted by half the finger's travel,
 * capped. Letting go after a shift of at least the trigger distance sets the refreshing or loading
 * flag and calls the matching listener. The flag blocks new gestures until the caller clears it
 * with setRefreshing or setLoading; while it is set, dispatchDraw draws a moving bar and keeps
 * asking for redraws.
 */
package com.lannoria.app.view.swiperefreshload;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Wraps one scrollable child (a ListView or a ScrollView). Pulling down while the child is at its
 * top refreshes; pulling up while it is at its end loads more. A thin coloured bar shows at the
 * top while refreshing and at the bottom while loading.
 */
public class SwipeRefreshLayout extends ViewGroup {

	public interface OnRefreshListener {
		void onRefresh();
	}

	public interface OnLoadListener {
		void onLoad();
	}

	public enum Mode {
		DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH
	}

	/**
	 * Halves the finger's travel: a 200 px drag moves the child 100 px.
	 */
	private static final float DRAG_RATE = 0.5f;
	private static final long BAR_CYCLE_MS = 1200;

	private OnRefreshListener mRefreshListener;
	private OnLoadListener mLoadListener;
	private Mode mMode = Mode.BOTH;
	private boolean mLoadNoFull;
	private boolean mRefreshing;
	private boolean mLoading;

	private final int mTouchSlop;
	/**
	 * 64 dp, so 128 px at density 2; with DRAG_RATE the finger must travel 256 px to trigger.
	 */
	private final float mTriggerDistance;
	private final int mBarHeight;
	private final Paint mPaint = new Paint();
	/**
	 * Defaults, kept wherever setColor finds no colour; one bar segment per entry.
	 */
	private int[] mColors = {0xff33b5e5, 0xff99cc00, 0xffffbb33, 0xffff4444};

	private float mDownY;
	private boolean mBeingDragged;
	/**
	 * Direction of the current drag, read on ACTION_UP to choose refresh or load.
	 */
	private boolean mPullingDown;

	public SwipeRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mTriggerDistance = 64 * density;
		// Never zero, so the bar stays visible on very low densities.
		mBarHeight = Math.max(1, (int) (4 * density));
		setWillNotDraw(false);
	}

	/** Colours of the progress bar, as color resource ids. */
	public void setColor(int colorRes1, int colorRes2, int colorRes3, int colorRes4) {
		Resources res = getResources();
		int[] ids = {colorRes1, colorRes2, colorRes3, colorRes4};
		// Each id is resolved on its own, so one unknown id keeps only its own slot at the
		// default.
		for (int i = 0; i < ids.length; i++) {
			try {
				mColors[i] = res.getColor(ids[i]);
			} catch (Resources.NotFoundException e) {
				// keeps the default colour
			}
		}
		invalidate();
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mRefreshListener = listener;
	}

	public void setOnLoadListener(OnLoadListener listener) {
		mLoadListener = listener;
	}

	public void setMode(Mode mode) {
		// Null is taken as DISABLED.
		mMode = mode == null ? Mode.DISABLED : mode;
	}

	/** When false, pulling up does not load while the content does not fill the view. */
	public void setLoadNoFull(boolean loadNoFull) {
		mLoadNoFull = loadNoFull;
	}

	/** Shows or hides the top bar; does not call the listener. */
	public void setRefreshing(boolean refreshing) {
		// Redraws only on a change; the invalidate starts the redraw loop in dispatchDraw.
		if (mRefreshing != refreshing) {
			mRefreshing = refreshing;
			invalidate();
		}
	}

	/** Shows or hides the bottom bar; does not call the listener. */
	public void setLoading(boolean loading) {
		if (mLoading != loading) {
			mLoading = loading;
			invalidate();
		}
	}

	private View getTarget() {
		return getChildCount() > 0 ? getChildAt(0) : null;
	}

	/**
	 * Direction -1 is toward the top; true means the child is not yet at its top.
	 */
	private boolean canChildScrollUp(View target) {
		return target.canScrollVertically(-1);
	}

	private boolean canChildScrollDown(View target) {
		return target.canScrollVertically(1);
	}

	private boolean canPullDown(View target) {
		return (mMode == Mode.PULL_FROM_START || mMode == Mode.BOTH) && !canChildScrollUp(target);
	}

	/**
	 * Content that fits inside the view can scroll neither way, so at the end a false
	 * canChildScrollUp means it does not fill the view.
	 */
	private boolean canPullUp(View target) {
		if (mMode != Mode.PULL_FROM_END && mMode != Mode.BOTH) {
			return false;
		}
		if (canChildScrollDown(target)) {
			return false;
		}
		// At the end; with loadNoFull off the content must overflow the view.
		return mLoadNoFull || canChildScrollUp(target);
	}

	private boolean gesturesAllowed() {
		// No new pull while a bar shows, so a second refresh or load cannot start before the
		// caller clears the flag.
		return isEnabled() && !mRefreshing && !mLoading && mMode != Mode.DISABLED && getTarget() != null;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!gesturesAllowed()) {
			mBeingDragged = false;
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			mBeingDragged = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mBeingDragged) {
				float dy = ev.getY() - mDownY;
				View target = getTarget();
				// Positive dy is the finger moving down.
				if (dy > mTouchSlop && canPullDown(target)) {
					startDrag(true);
				} else if (dy < -mTouchSlop && canPullUp(target)) {
					startDrag(false);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mBeingDragged = false;
			break;
		}
		// Returning true takes the rest of the gesture from the child and sends it to
		// onTouchEvent.
		return mBeingDragged;
	}

	private void startDrag(boolean pullingDown) {
		mBeingDragged = true;
		mPullingDown = pullingDown;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!gesturesAllowed()) {
			resetDrag();
			return false;
		}
		View target = getTarget();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			mBeingDragged = false;
			// Claims the gesture so later moves the child left unhandled reach this method.
			return true;
		case MotionEvent.ACTION_MOVE: {
			float dy = ev.getY() - mDownY;
			if (!mBeingDragged) {
				if (dy > mTouchSlop && canPullDown(target)) {
					startDrag(true);
				} else if (dy < -mTouchSlop && canPullUp(target)) {
					startDrag(false);
				}
			}
			if (mBeingDragged) {
				// Clamped to the drag's own direction, so moving back past the start leaves the
				// child at 0. Example at density 2: dy 300 gives 150, under the 192 cap, and 150
				// reaches the 128 trigger.
				float offset = mPullingDown ? Math.max(0, dy) : Math.min(0, dy);
				offset *= DRAG_RATE;
				float max = mTriggerDistance * 1.5f;
				target.setTranslationY(Math.max(-max, Math.min(max, offset)));
			}
			return true;
		}
		case MotionEvent.ACTION_UP: {
			boolean wasDragged = mBeingDragged;
			// Read before resetDrag puts the child back to 0.
			float pulled = Math.abs(target.getTranslationY());
			boolean down = mPullingDown;
			resetDrag();
			if (wasDragged && pulled >= mTriggerDistance) {
				if (down) {
					// The flag is set before the listener runs, so the listener may clear it
					// straight away.
					setRefreshing(true);
					if (mRefreshListener != null) {
						mRefreshListener.onRefresh();
					}
				} else {
					setLoading(true);
					if (mLoadListener != null) {
						mLoadListener.onLoad();
					}
				}
			}
			return true;
		}
		// A cancelled gesture never triggers.
		case MotionEvent.ACTION_CANCEL:
			resetDrag();
			return true;
		}
		return true;
	}

	private void resetDrag() {
		mBeingDragged = false;
		View target = getTarget();
		if (target != null && target.getTranslationY() != 0) {
			target.setTranslationY(0);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int w = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
		int h = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
		for (int i = 0; i < getChildCount(); i++) {
			// Math.max guards against padding larger than the view.
			getChildAt(i).measure(MeasureSpec.makeMeasureSpec(Math.max(0, w), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(Math.max(0, h), MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int left = getPaddingLeft();
		int top = getPaddingTop();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mRefreshing) {
			drawBar(canvas, 0);
		}
		if (mLoading) {
			// Both bars ignore padding and sit on the view's own edges.
			drawBar(canvas, getHeight() - mBarHeight);
		}
		if (mRefreshing || mLoading) {
			// Redraws about every 30 ms while a flag is set; the loop ends once both are false.
			postInvalidateDelayed(30);
		}
	}

	/** Four coloured segments sliding sideways. */
	private void drawBar(Canvas canvas, int top) {
		int width = getWidth();
		if (width <= 0) {
			return;
		}
		int n = mColors.length;
		float seg = width / (float) n;
		// Fraction of the 1200 ms cycle times the width: width 400 at 300 ms gives a shift of 100.
		float shift = (SystemClock.uptimeMillis() % BAR_CYCLE_MS) / (float) BAR_CYCLE_MS * width;
		for (int i = 0; i < n; i++) {
			// Wraps at the right edge: width 400, seg 100, i 3, shift 100 gives (300 + 100) % 400
			// = 0.
			float x = (i * seg + shift) % width;
			mPaint.setColor(mColors[i]);
			canvas.drawRect(x, top, x + seg, top + mBarHeight, mPaint);
			// The part past the right edge is drawn again at the left: x 350 also draws from -50
			// to 50.
			if (x + seg > width) {
				canvas.drawRect(x - width, top, x - width + seg, top + mBarHeight, mPaint);
			}
		}
	}
}
