package com.lannoria.app.emoji;

/** One emoji: its drawable and the text token that stands for it, e.g. "[微笑]" or ":smile:". */
public class Emojicon {
	/**
	 * Both fields are final. emojiStr is also the lookup key in Emojis.
	 */
	private final int resId;
	private final String emojiStr;

	public Emojicon(int resId, String emojiStr) {
		this.resId = resId;
		this.emojiStr = emojiStr;
	}

	public int getResId() {
		return resId;
	}

	public String getEmojiStr() {
		return emojiStr;
	}
}
