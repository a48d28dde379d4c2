package com.lannoria.app.emoji;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Puts emoji tokens into text and shows the tokens of a text as images. */
public class InputHelper {

	/**
	 * Matches a bracket token of 1 to 4 characters without brackets or whitespace, or a colon
	 * token of lowercase letters, digits and underscores. Table names outside these forms are
	 * never turned into images.
	 */
	private static final Pattern TOKEN = Pattern.compile("\\[[^\\[\\]\\s]{1,4}\\]|:[a-z0-9_]+:");

	/** Inserts the emoji's token at the cursor, replacing any selection, shown as its image. */
	public static void input(EditText editText, Emojicon emojicon) {
		if (editText == null || emojicon == null) {
			return;
		}
		String token = emojicon.getEmojiStr();
		Editable text = editText.getText();
		// A selection offset of -1 means there is no cursor; it is clamped so the token goes in at
		// the start.
		int selStart = Math.max(editText.getSelectionStart(), 0);
		int selEnd = Math.max(editText.getSelectionEnd(), 0);
		// Selection start can lie after its end when the selection was made backwards.
		int start = Math.min(selStart, selEnd);
		int end = Math.max(selStart, selEnd);
		text.replace(start, end, token);
		// The image is 1.2 times the text size; for example, 40px text gives a 48px image.
		Drawable d = getDrawable(editText.getResources(), emojicon.getResId(), (int) (editText.getTextSize() * 1.2f));
		if (d != null) {
			// Exclusive at both ends, so text typed next to the emoji is not drawn as part of it.
			text.setSpan(new ImageSpan(d, ImageSpan.ALIGN_BOTTOM), start, start + token.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		Selection.setSelection(text, start + token.length());
	}

	/** Deletes the emoji or character before the cursor, as the delete key does. */
	public static void backspace(EditText editText) {
		if (editText == null) {
			return;
		}
		Editable text = editText.getText();
		int start = editText.getSelectionStart();
		int end = editText.getSelectionEnd();
		// Only a collapsed cursor removes a whole emoji. A selection goes to the key event, which
		// deletes the selection.
		if (start == end && start > 0) {
			// A whole emoji goes at once instead of its last character.
			for (ImageSpan span : text.getSpans(start - 1, start, ImageSpan.class)) {
				if (text.getSpanEnd(span) == start) {
					int spanStart = text.getSpanStart(span);
					text.removeSpan(span);
					text.delete(spanStart, start);
					return;
				}
			}
		}
		editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
		editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
	}

	/** Shows the text with its emoji tokens as images. */
	public static void output(TextView textView, String content) {
		textView.setText(displayEmoji(textView.getResources(), content));
	}

	/**
	 * A new Spannable with the same characters as the text; each known token is covered by an
	 * ImageSpan.
	 */
	public static Spannable displayEmoji(Resources res, CharSequence text) {
		SpannableString result = new SpannableString(text == null ? "" : text);
		// The image is 20dp square; for example, density 2 gives 40px.
		int size = (int) (20 * res.getDisplayMetrics().density);
		Matcher m = TOKEN.matcher(result);
		int from = 0;
		while (from < result.length() && m.find(from)) {
			int resId = Emojis.getResId(m.group());
			if (resId == 0) {
				// Not a token; a ':' that ended it may start the next one.
				from = m.end() - 1 > m.start() ? m.end() - 1 : m.end();
				continue;
			}
			Drawable d = getDrawable(res, resId, size);
			if (d != null) {
				result.setSpan(new ImageSpan(d, ImageSpan.ALIGN_BOTTOM), m.start(), m.end(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			from = m.end();
		}
		return result;
	}

	private static Drawable getDrawable(Resources res, int resId, int size) {
		try {
			// An unknown id throws NotFoundException. The null result means no span is set, and
			// the token stays as plain text.
			Drawable d = res.getDrawable(resId);
			d.setBounds(0, 0, size, size);
			return d;
		} catch (Resources.NotFoundException e) {
			return null;
		}
	}
}
