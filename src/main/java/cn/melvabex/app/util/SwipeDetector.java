/*
 * Touch listener that classifies a drag as a left-to-right or right-to-left swipe, based on how
 * far the finger has moved since it went down. The result is exposed through getAction and
 * swipeDetected. The ImageView constructor also makes the image follow leftward moves and lowers
 * the horizontal threshold from 30 to 5 pixels.
 */
package cn.melvabex.app.util;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class SwipeDetector implements View.OnTouchListener {

	public static enum Action {
		LR, //从左到右 往右面滑
		RL, //从右到左  往左面滑
		TB, 
		BT,
		None // when no action was detected
	}

	private static final int VERTICAL_MIN_DISTANCE = 10;
	private int HORIZONTAL_MIN_DISTANCE = 30;
	private float downX, downY, upX, upY;
	private Action mSwipeDetected = Action.None;
	private ImageView imageView;

	public SwipeDetector() {
	}
	
	public SwipeDetector(Context context,ImageView ad_image) {
		this.imageView = ad_image;
		HORIZONTAL_MIN_DISTANCE = 5;
	}

	public boolean swipeDetected() {
		return mSwipeDetected != Action.None;
	}

	public Action getAction() {
		return mSwipeDetected;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean flag = false;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			downX = event.getX();
			downY = event.getY();
			// Each new touch clears the previous result. Returning false for ACTION_DOWN is the
			// flag's initial value.
			mSwipeDetected = Action.None;
		
			break;
		}
		case MotionEvent.ACTION_MOVE: {
			upX = event.getX();
			upY = event.getY();

			// A positive deltaX means the finger moved left. Down at x=100 and now at x=60 gives
			// 40, which is above 30, so the result is RL. Horizontal movement is tested first and
			// wins over vertical.
			float deltaX = downX - upX;
			float deltaY = downY - upY;
			if (imageView != null) {
				if (deltaX > 0) { // 向左移动时图片跟随
					// The image is shifted left by the whole distance from the down point on every
					// move event, keeping its top at 0.
					imageView.layout(imageView.getLeft()-(int)deltaX, 0,imageView.getRight()-(int)deltaX,imageView.getBottom());
				}
			}
			// horizontal swipe detection
			if (Math.abs(deltaX) > HORIZONTAL_MIN_DISTANCE) {
				// left or right
				if (deltaX < 0) {
					mSwipeDetected = Action.LR;
					flag = true;
					break;
				}
				if (deltaX > 0) {
					mSwipeDetected = Action.RL;
					flag = true;
					break;
				}
			}
			// vertical swipe detection
			else if (Math.abs(deltaY) > VERTICAL_MIN_DISTANCE) {
				// top or down
				if (deltaY < 0) {
					// Vertical drags past 10 pixels are never reported as TB or BT; they only
					// reset the result to None and return false.
					mSwipeDetected = Action.None;
					break;
				}
				if (deltaY > 0) {
					mSwipeDetected = Action.None;
					break;
				}
			}
			// Moves below both thresholds consume the event. A detected horizontal swipe breaks
			// out of the switch and returns true through flag.
			return true;
		}
		}
		return flag;
	}
}
