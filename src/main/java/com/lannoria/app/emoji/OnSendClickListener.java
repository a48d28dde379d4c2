package com.lannoria.app.emoji;

import android.text.Editable;

/** Buttons of the {@link KJEmojiFragment} input bar. */
public interface OnSendClickListener {
	/** The send button, with the text typed so far. */
	void onClickSendButton(Editable str);

	/** The emoji/keyboard toggle button. */
	void onClickFlagButton();
}
