/*
 * Holds a panel with an emoji pager and a delete button, which the host shows or hides, and can
 * also hide the soft keyboard of whichever view has focus. The listener can be set before or after
 * onCreateView. It is kept in mListener and copied into the adapter once that exists, and both the
 * emoji taps and the delete button report to it. The panel exists only while the view does: after
 * onDestroyView, show and hide do nothing and isShow returns false.
 */
package com.lannoria.app.emoji;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import cn.melvabex.R;

/**
 * An emoji keyboard (pager of emoji pages and a delete button) for an EditText the host owns;
 * starts hidden. KJEmojiFragment builds its reply bar on it.
 */
public class EmojiKeyboardFragment extends Fragment {
	private View mPanel;
	private EmojiPagerAdapter mAdapter;
	private OnEmojiClickListener mListener;

	public EmojiKeyboardFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(layout(), container, false);
		mPanel = root.findViewById(R.id.emoji_panel);
		mAdapter = new EmojiPagerAdapter(getActivity());
		mAdapter.listener = mListener;
		((ViewPager) root.findViewById(R.id.emoji_pager)).setAdapter(mAdapter);
		root.findViewById(R.id.emoji_bottom_del).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onDeleteButtonClick(v);
				}
			}
		});
		mPanel.setVisibility(View.GONE);
		return root;
	}

	/** The layout; it holds emoji_panel with emoji_pager and emoji_bottom_del. */
	protected int layout() {
		// A subclass may return another layout, but it must contain these three ids, because
		// onCreateView uses each lookup without a null check.
		return R.layout.frag_keyboard;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// With these cleared, later toggles do nothing instead of touching a destroyed view.
		mPanel = null;
		mAdapter = null;
	}

	public void setOnEmojiClickListener(OnEmojiClickListener listener) {
		mListener = listener;
		if (mAdapter != null) {
			mAdapter.listener = listener;
		}
	}

	public void showEmojiKeyBoard() {
		if (mPanel != null) {
			mPanel.setVisibility(View.VISIBLE);
		}
	}

	public void hideEmojiKeyBoard() {
		if (mPanel != null) {
			mPanel.setVisibility(View.GONE);
		}
	}

	public boolean isShow() {
		return mPanel != null && mPanel.getVisibility() == View.VISIBLE;
	}

	/** Hides both the emoji keyboard and the soft keyboard. */
	public void hideAllKeyBoard() {
		hideEmojiKeyBoard();
		hideSoftKeyboard();
	}

	public void hideSoftKeyboard() {
		if (getActivity() == null) {
			return;
		}
		View focus = getActivity().getCurrentFocus();
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		// With no focused view there is no window token to pass, so the soft keyboard is left as
		// it is.
		if (imm != null && focus != null) {
			imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
		}
	}
}
