/*
 * Takes the text field from the view the base class builds and sends emoji-keyboard clicks to
 * InputHelper, so emojis go in as images and come out whole on delete. The toggle button swaps
 * between the soft keyboard and the emoji keyboard according to the base class's isShow(). Tapping
 * the field closes the emoji keyboard. Send and toggle clicks go on to an optional
 * OnSendClickListener. mEditText is set only from onCreateView to onDestroyView, which is why
 * clean() and showSoftKeyboard() check it for null.
 */
package com.lannoria.app.emoji;

import android.content.Context;
import android.os.Bundle;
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
public class KJEmojiFragment extends EmojiKeyboardFragment {
	private EditText mEditText;
	private OnSendClickListener mSendListener;

	public KJEmojiFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = super.onCreateView(inflater, container, savedInstanceState);
		// The lookups below expect these ids in the returned root; a missing field id leaves
		// mEditText null and the setOnClickListener call below throws.
		mEditText = (EditText) root.findViewById(R.id.emoji_titile_input);
		setOnEmojiClickListener(new OnEmojiClickListener() {
			@Override
			public void onEmojiClick(Emojicon v) {
				InputHelper.input(mEditText, v);
			}

			@Override
			public void onDeleteButtonClick(View v) {
				InputHelper.backspace(mEditText);
			}
		});
		root.findViewById(R.id.emoji_title_menu).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When the emoji keyboard is open, a tap goes back to typing; otherwise the soft
				// keyboard is hidden before the emoji keyboard is shown.
				if (isShow()) {
					showSoftKeyboard();
				} else {
					hideSoftKeyboard();
					showEmojiKeyBoard();
				}
				// Runs after the switch, in both branches.
				if (mSendListener != null) {
					mSendListener.onClickFlagButton();
				}
			}
		});
		root.findViewById(R.id.emoji_title_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mSendListener != null) {
					// The listener gets the field's Editable itself, ImageSpans included, not a
					// plain string.
					mSendListener.onClickSendButton(mEditText.getText());
				}
			}
		});
		mEditText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideEmojiKeyBoard();
			}
		});
		return root;
	}

	@Override
	protected int layout() {
		return R.layout.frag_main;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Drops the view reference; afterwards clean() and showSoftKeyboard() do nothing and
		// getEditText() returns null.
		mEditText = null;
	}

	public void setOnSendClickListener(OnSendClickListener listener) {
		mSendListener = listener;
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
		hideEmojiKeyBoard();
		// The field needs focus for showSoftInput to open the keyboard on it.
		mEditText.requestFocus();
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.showSoftInput(mEditText, InputMethodManager.SHOW_IMPLICIT);
		}
	}

	public boolean isShowEmojiKeyBoard() {
		return isShow();
	}
}
