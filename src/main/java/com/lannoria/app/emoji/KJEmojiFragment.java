package com.lannoria.app.emoji;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import cn.melvabex.R;

/**
 * An input bar (emoji toggle, text field, send button) with an emoji keyboard under it, for
 * writing replies.
 */
public class KJEmojiFragment extends Fragment {
	private EditText mEditText;
	private View mPanel;
	private OnSendClickListener mListener;

	public KJEmojiFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.frag_main, container, false);
		mEditText = (EditText) root.findViewById(R.id.emoji_titile_input);
		mPanel = root.findViewById(R.id.emoji_panel);
		mPanel.setVisibility(View.GONE);

		final OnEmojiClickListener emojiListener = new OnEmojiClickListener() {
			@Override
			public void onEmojiClick(Emojicon v) {
				InputHelper.input(mEditText, v);
			}

			@Override
			public void onDeleteButtonClick(View v) {
				InputHelper.backspace(mEditText);
			}
		};
		EmojiPagerAdapter adapter = new EmojiPagerAdapter(getActivity());
		adapter.listener = emojiListener;
		((ViewPager) root.findViewById(R.id.emoji_pager)).setAdapter(adapter);
		root.findViewById(R.id.emoji_bottom_del).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				emojiListener.onDeleteButtonClick(v);
			}
		});
		root.findViewById(R.id.emoji_title_menu).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isShowEmojiKeyBoard()) {
					showSoftKeyboard();
				} else {
					hideSoftKeyboard();
					mPanel.setVisibility(View.VISIBLE);
				}
				if (mListener != null) {
					mListener.onClickFlagButton();
				}
			}
		});
		root.findViewById(R.id.emoji_title_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onClickSendButton(mEditText.getText());
				}
			}
		});
		mEditText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPanel.setVisibility(View.GONE);
			}
		});
		return root;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		mEditText = null;
		mPanel = null;
	}

	public void setOnSendClickListener(OnSendClickListener listener) {
		mListener = listener;
	}

	/** Clears the text. */
	public void clean() {
		if (mEditText != null) {
			mEditText.setText("");
		}
	}

	/** The text field; null before the view exists. */
	public EditText getEditText() {
		return mEditText;
	}

	/** Hides the emoji keyboard and opens the soft keyboard on the text field. */
	public void showSoftKeyboard() {
		if (mEditText == null) {
			return;
		}
		mPanel.setVisibility(View.GONE);
		mEditText.requestFocus();
		InputMethodManager imm = imm();
		if (imm != null) {
			imm.showSoftInput(mEditText, InputMethodManager.SHOW_IMPLICIT);
		}
	}

	public void hideAllKeyBoard() {
		if (mPanel != null) {
			mPanel.setVisibility(View.GONE);
		}
		hideSoftKeyboard();
	}

	public boolean isShowEmojiKeyBoard() {
		return mPanel != null && mPanel.getVisibility() == View.VISIBLE;
	}

	private void hideSoftKeyboard() {
		InputMethodManager imm = imm();
		if (imm != null && mEditText != null) {
			imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
		}
	}

	private InputMethodManager imm() {
		return getActivity() == null ? null
				: (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
	}
}
