package com.lannoria.app.emoji;

import android.view.View;

/** Clicks in the emoji keyboard: an emoji, or the delete button. */
public interface OnEmojiClickListener {
	/**
	 * Called with the tapped table entry. From the pager it is never null.
	 */
	void onEmojiClick(Emojicon v);

	void onDeleteButtonClick(View v);
}
