/*
 * Renders one reply as styled, clickable text. initView joins the replier's name, an optional " 回复
 * " plus the addressed user's name, a colon, and the emoji-expanded content into sbuild. Each
 * piece gets a myClickableSpan whose type picks both its colour and its click action. Name spans
 * open UserPageActivity; the content span passes a QuanReplyEvent to the listener from
 * setReplyZanListener. Touches reach the spans through the shared LocalLinkMovementMethod, which
 * sets mLinkHit so onTouchEvent can return false for taps outside any span and let parent views
 * handle them.
 */
package cn.melvabex.app.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.method.Touch;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import cn.melvabex.R;
import cn.melvabex.app.Global;
import cn.melvabex.app.UserPageActivity;
import cn.melvabex.app.event.QuanReplyEvent;
import cn.melvabex.app.fragment.QuanListFragment;
import cn.melvabex.app.protocol.QuanReplyItem;

import com.lannoria.app.emoji.InputHelper;

@SuppressLint("ClickableViewAccessibility")
public class ReplyTextView extends TextView {
	public QuanReplyItem mQuanReplyItem;

	private QuanListFragment.onReplyZanListener mReplyZanListener;

	private int position;

	/**
	 * Reused across initView calls; it is cleared at the start of each call so rebinding a
	 * recycled view does not append to the old text.
	 */
	public SpannableStringBuilder sbuild = new SpannableStringBuilder();

	/**
	 * Reset at the start of every onTouchEvent and set true by LocalLinkMovementMethod only when
	 * the touch lands on a ClickableSpan.
	 */
	public boolean mLinkHit;
	/**
	 * While true (the default), onTouchEvent returns mLinkHit instead of TextView's own result.
	 */
	public boolean mDontConsumeNonUrlClicks = true;

	public Context mContext;

	public ReplyTextView(Context context) {
		super(context);
		mContext = context;
	}

	public ReplyTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	public ReplyTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
	}

	public void setReplyZanListener(QuanListFragment.onReplyZanListener listener) {
		mReplyZanListener = listener;
	}

	/**
	 * Handles only ACTION_DOWN and ACTION_UP itself, and returns false when no span lies under the
	 * finger instead of claiming the event.
	 */
	public static class LocalLinkMovementMethod extends LinkMovementMethod {
		static LocalLinkMovementMethod sInstance;

		public static MovementMethod getInstance() {
			return getLinkInstance();
		}

		/**
		 * Created lazily on first use, then shared by every ReplyTextView that calls initView.
		 */
		public static LocalLinkMovementMethod getLinkInstance() {
			if (sInstance == null)
				sInstance = new LocalLinkMovementMethod();

			return sInstance;
		}

		@Override
		public boolean onTouchEvent(TextView widget, Spannable buffer,
                                    MotionEvent event) {
			int action = event.getAction();

			if (action == MotionEvent.ACTION_UP
					|| action == MotionEvent.ACTION_DOWN) {
				int x = (int) event.getX();
				int y = (int) event.getY();

				// Converts view coordinates to layout coordinates by removing padding and adding
				// scroll; e.g. a touch at x=50 with 10px left padding and scrollX 0 becomes x=40
				// in the layout.
				x -= widget.getTotalPaddingLeft();
				y -= widget.getTotalPaddingTop();

				x += widget.getScrollX();
				y += widget.getScrollY();

				Layout layout = widget.getLayout();
				int line = layout.getLineForVertical(y);
				int off = layout.getOffsetForHorizontal(line, x);

				// A zero-width range at off returns the spans covering that character; only the
				// first is used.
				ClickableSpan[] link = buffer.getSpans(off, off,
						ClickableSpan.class);

				if (link.length != 0) {
					if (action == MotionEvent.ACTION_UP) {
						link[0].onClick(widget);
					} else if (action == MotionEvent.ACTION_DOWN) {
						// DOWN only highlights the span's range; the click itself fires on the
						// matching UP.
						Selection.setSelection(buffer,
								buffer.getSpanStart(link[0]),
								buffer.getSpanEnd(link[0]));
					}
					if (widget instanceof ReplyTextView) {
						((ReplyTextView) widget).mLinkHit = true;
					}
					return true;
				} else {
					// With no span hit, the selection is cleared and Touch still handles
					// scrolling, but false is returned so the tap counts as not hitting a link.
					Selection.removeSelection(buffer);
					Touch.onTouchEvent(widget, buffer, event);
					return false;
				}
			}
			// MOVE, CANCEL and other actions go straight to Touch for drag scrolling.
			return Touch.onTouchEvent(widget, buffer, event);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Cleared before calling super so a true left over from an earlier gesture cannot make
		// this touch look like a link hit.
		mLinkHit = false;
		boolean res = super.onTouchEvent(event);

		// Only report the touch as consumed when it hit a clickable span
		if (mDontConsumeNonUrlClicks)
			return mLinkHit;

		return res;

	}

	public QuanReplyItem getQuanReplyItem() {
		return mQuanReplyItem;
	}

	public void setQuanReplyItem(QuanReplyItem mQuanReplyItem) {
		this.mQuanReplyItem = mQuanReplyItem;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	/**
	 * setQuanReplyItem must be called first. getReplyer() and its username must be non-null. The
	 * result reads like "A 回复 B:text" when getIsReplyer() is set, and "A:text" otherwise.
	 */
	public void initView() {
		if (mQuanReplyItem != null) {

			sbuild.clear();
			this.setText("");

			SpannableString spannableString = new SpannableString(mQuanReplyItem.getReplyer().username);
			spannableString.setSpan(new myClickableSpan(1), 0, mQuanReplyItem.getReplyer().username.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			sbuild.append(spannableString);

			if (mQuanReplyItem.getIsReplyer() != null) {
				String huifu = " 回复 ";
				SpannableString spannableString1 = new SpannableString(huifu);
				spannableString1.setSpan(new myClickableSpan(4), 0, huifu.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				sbuild.append(spannableString1);
				SpannableString spannableString2 = new SpannableString(mQuanReplyItem.getIsReplyer().username);
				spannableString2.setSpan(new myClickableSpan(2), 0, mQuanReplyItem.getIsReplyer().username.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				sbuild.append(spannableString2);
			}

			SpannableString maohao = new SpannableString(":");
			maohao.setSpan(new myClickableSpan(4), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			sbuild.append(maohao);

			// Turns emoji codes in the content into image spans before the content span is laid
			// over it.
			Spannable contentSpan = InputHelper.displayEmoji(getResources(), mQuanReplyItem.getContent());


			contentSpan.setSpan(new myClickableSpan(3), 0, mQuanReplyItem.getContent().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			sbuild.append(contentSpan);
			this.setText(sbuild);


			// Set after the text so that taps on the spans are routed through
			// LocalLinkMovementMethod.
			setMovementMethod(LocalLinkMovementMethod.getLinkInstance());

		}
	}



	@Override
	public boolean hasFocusable() {
		return false;
	}

	/**
	 * Each instance reads mQuanReplyItem, mContext, position and mReplyZanListener from the
	 * enclosing view at click time.
	 */
	class myClickableSpan extends ClickableSpan{

		int type = 0; //1用户名自己，2用户名to，3回复内容，4其他文字

		myClickableSpan(int t) {
			type = t;
		}

		@Override
		public void onClick(View widget) {
			// Type 4 spans do nothing on click, but because they are spans, taps on the colon or "
			// 回复 " still set mLinkHit and are consumed.
			if (type == 1) {
				UserPageActivity.launch(mContext, mQuanReplyItem.getReplyer().uid, mQuanReplyItem.getReplyer().username);
			}else if (type == 2) {
				UserPageActivity.launch(mContext, mQuanReplyItem.getIsReplyer().uid, mQuanReplyItem.getIsReplyer().username);
			}else if (type == 3 && Global.checkLogin(mContext)) {
				if (mReplyZanListener != null) {
					mReplyZanListener.reply(new QuanReplyEvent(position, mQuanReplyItem.getTid(), mQuanReplyItem.getReplyer().uid, mQuanReplyItem.getReplyer().username, mQuanReplyItem.getReplyer().avatar, mQuanReplyItem.get_id()));
				}
			}
		}
		@Override
		public void updateDrawState(TextPaint ds) {
			if (type == 1) {
				ds.setColor(ds.linkColor);
				ds.setColor(mContext.getResources().getColor(R.color.quan_reply_username));
			}else if (type == 2) {
				ds.setColor(ds.linkColor);
				ds.setColor(mContext.getResources().getColor(R.color.quan_reply_username));
			}else if (type == 3) {
				ds.setColor(mContext.getResources().getColor(R.color.quan_reply_content));
			}else if (type == 4) {
				ds.setColor(mContext.getResources().getColor(R.color.quan_reply_content));
			}

		}

	}

}
