package cn.melvabex.app.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import cn.melvabex.R;
import cn.melvabex.app.UserPageActivity;
import cn.melvabex.app.protocol.UserInfo;

/**
 * The "who liked this" line: a like icon and the likers' names, each opening that user's page.
 * Also used in layouts as a plain name label (setText only).
 */
public class ZanTextView extends TextView {

	public List<UserInfo> mList;

	/** Lines shown while collapsed, see changeLines. */
	public int maxLine = Integer.MAX_VALUE;

	public ZanTextView(Context context) {
		super(context);
	}

	public ZanTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setList(List<UserInfo> list) {
		mList = list;
	}

	/** Builds the text from mList: the like icon, then the names separated by commas. */
	public void initView() {
		// The single space is the character the ImageSpan at 0..1 draws the icon over; the space
		// appended next separates the icon from the first name.
		SpannableStringBuilder sb = new SpannableStringBuilder(" ");
		Drawable icon = getResources().getDrawable(R.drawable.zan);
		int size = (int) getTextSize();
		// The icon is sized to the text size in pixels so it sits in line with the names; 14 px
		// text gives a 14x14 icon.
		icon.setBounds(0, 0, size, size);
		sb.setSpan(new ImageSpan(icon, ImageSpan.ALIGN_BOTTOM), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		sb.append(' ');
		if (mList != null) {
			for (int i = 0; i < mList.size(); i++) {
				final UserInfo u = mList.get(i);
				if (u == null) {
					continue;
				}
				if (i > 0) {
					sb.append(", ");
				}
				// A null username is written as nothing, which gives a zero-length span that no
				// tap can reach.
				String name = u.username == null ? "" : u.username;
				int start = sb.length();
				sb.append(name);
				sb.setSpan(new ClickableSpan() {
					@Override
					public void onClick(View widget) {
						UserPageActivity.launch(getContext(), u.uid, u.username);
					}

					@Override
					public void updateDrawState(TextPaint ds) {
						// Without calling super, ClickableSpan's default link colour and underline
						// are not applied; names take only quan_reply_username.
						ds.setColor(getResources().getColor(R.color.quan_reply_username));
					}
				}, start, start + name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		setTextColor(getResources().getColor(R.color.quan_reply_content));
		setText(sb, BufferType.SPANNABLE);
		// The collapsed line limit is applied again each time the text is rebuilt.
		changeLines(false);
	}

	/** Collapsed shows at most maxLine lines; expanded shows all. */
	public void changeLines(boolean expanded) {
		setMaxLines(expanded ? Integer.MAX_VALUE : maxLine);
	}

	/**
	 * Name taps go to their spans; any other touch is left to the parent, so list rows stay
	 * clickable. Plain labels behave like a TextView.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Plain labels, non-spannable text, or no layout yet fall back to TextView handling; the
		// cast below needs a Spannable.
		if (mList == null || !(getText() instanceof Spannable) || getLayout() == null) {
			return super.onTouchEvent(event);
		}
		return ReplyTextView.LocalLinkMovementMethod.getLinkInstance().onTouchEvent(this, (Spannable) getText(), event);
	}

	@Override
	public boolean hasFocusable() {
		// Reporting no focusable content keeps a list row that holds this view clickable as a
		// whole.
		return false;
	}
}
