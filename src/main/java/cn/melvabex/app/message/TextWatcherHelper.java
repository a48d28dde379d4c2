package cn.melvabex.app.message;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.Toast;

/* limits the text length of an EditText and shows a toast when the limit is exceeded */

public class TextWatcherHelper implements TextWatcher {
	/**
	 * max is the character limit; gravity is the Gravity value used to place the toast.
	 */
	private EditText mEditText;
	private Activity mActivity;
	private CharSequence temp;
	private int selectionStart;
	private int selectionEnd;
	private int max = 0;
	private int gravity;
	
	public TextWatcherHelper(Activity activity,EditText editText, int maxlen, int gravity){
		this.mActivity = activity;
		this.max = maxlen;
		this.mEditText = editText;
		this.gravity = gravity;
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		temp = s;
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Keeps the cursor at the end after every change, which the truncation below relies on.
		mEditText.setSelection(mEditText.getText().length());
	}

	@Override
	public void afterTextChanged(Editable s) {
		selectionStart = mEditText.getSelectionStart();
		selectionEnd = mEditText.getSelectionEnd();
		// temp is the same live text as s, so its length here is the length after the change.
		if (temp.length() > max) {
			Toast toast = Toast.makeText(mActivity, "不可超过" + max + "字", Toast.LENGTH_SHORT);
			toast.setGravity(gravity, 0, 0);
			toast.show();
			// Removes the overflow just before the cursor. With max 10, length 13 and cursor at
			// 13, chars 10 to 13 are removed.
			s.delete(selectionStart - (temp.length() - max), selectionEnd);
			int tempSelection = selectionStart;
			mEditText.setText(s);
			// The delete above runs these callbacks again, which set selectionStart to the new end.
			mEditText.setSelection(tempSelection);
		}
}

}
