/*
 * Builds a modal message dialog or text-input dialog from inflated layouts. Construct it with an
 * activity, call one init variant to set the content, then call show and dismiss. The shorter
 * initDialog overloads all pass into the six-argument one, filling nulls and a default positive
 * label. A button with no listener gets one that only dismisses the dialog. The negative button is
 * hidden unless its label is non-empty.
 */
package com.BeeFramework.view;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.melvabex.R;

public class MyCustomDialog {

	/**
	 * Each init call replaces this dialog's content, so the last init before show decides what
	 * appears.
	 */
	public Dialog mDialog;
	public Activity act;
	/**
	 * Assigned only by initEditDialog and stays null otherwise.
	 */
	public EditText mEditText;

	public MyCustomDialog(Activity act ) {
		this.act = act;
		mDialog = new Dialog(act, R.style.dialog);
		// Touching outside does not close the dialog by default; setCanceledOnTouchOutside can
		// change this.
		mDialog.setCanceledOnTouchOutside(false);
	}

	public void initDialog(String message){
		// This gives a message with one positive button that carries the default label and only
		// dismisses.
		initDialog(message,null,"确定",null,null,null);
	}

	public void initDialog(String message,String positionMes,OnClickListener positiveListener){
		initDialog(message,null,positionMes,positiveListener,null,null);
	}

	public void initDialog(String message,String message_hint){
		initDialog(message,message_hint,"确定",null,null,null);
	}

	public void initDialog(String message,String message_hint,String positionMes,OnClickListener positiveListener){
		initDialog(message,message_hint,positionMes,positiveListener,null,null);
	}

	/**
	 * The parameter order differs from the six-argument form, because no hint argument is taken.
	 */
	public void initDialog(String message, String positiveMes, OnClickListener positiveListener, String negativeMes, OnClickListener negativeListener) {
		initDialog(message,null,positiveMes,positiveListener,negativeMes,negativeListener);
	}

	/**
	 * Each call inflates a fresh view, so listeners from an earlier init are not carried over.
	 */
	public void initDialog(String message,String message_hint, String positiveMes, OnClickListener positiveListener, String negativeMes, OnClickListener negativeListener) {
		View view = LayoutInflater.from(act).inflate(R.layout.publish_dialog_view, null);
		TextView datail = (TextView) view.findViewById(R.id.message);
		TextView d_message_hint = (TextView) view.findViewById(R.id.message_hint);
		Button btn_ok = (Button) view.findViewById(R.id.positiveButton);
		Button btn_cancel = (Button) view.findViewById(R.id.negativeButton);
		datail.setText(message);
		// The hint is made visible only for non-empty text; otherwise it keeps the layout's own
		// visibility.
		if(!TextUtils.isEmpty(message_hint)){
			d_message_hint.setVisibility(View.VISIBLE);
			d_message_hint.setText(message_hint);
		}
		// A null or empty negative label gives a single-button dialog, for example.
		if(!TextUtils.isEmpty(negativeMes)) {
			btn_cancel.setVisibility(View.VISIBLE);
			btn_cancel.setText(negativeMes);
			// A supplied listener replaces the dismiss fallback, so that listener must call
			// dismiss itself if the dialog should close.
			if (negativeListener == null)
				btn_cancel.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						mDialog.dismiss();
					}
				});
			else
				btn_cancel.setOnClickListener(negativeListener);
		}else{
			btn_cancel.setVisibility(View.GONE);
		}

		btn_ok.setText(positiveMes);
		if( positiveListener == null)
		btn_ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});
		else
			btn_ok.setOnClickListener(positiveListener);


		mDialog.setContentView(view);
	}

	public void initEditDialog(String title,String defaultValue, String positiveMes,
							   OnClickListener positiveListener, String negativeMes,
							   OnClickListener negativeListener) {
		View view = LayoutInflater.from(act).inflate(R.layout.publish_dialog_edit_view, null);
		Button btn_ok = (Button) view.findViewById(R.id.positiveButton);
		Button btn_cancel = (Button) view.findViewById(R.id.negativeButton);
		TextView title_tv = (TextView)view.findViewById(R.id.title);
		mEditText = (EditText)view.findViewById(R.id.message);
		// Title and default text are set only when non-empty; otherwise the layout's own text
		// stays.
		if(!TextUtils.isEmpty(title))
			title_tv.setText(title);
		if(!TextUtils.isEmpty(defaultValue))
			mEditText.setText(defaultValue);

		if(!TextUtils.isEmpty(negativeMes)) {
			btn_cancel.setVisibility(View.VISIBLE);
			btn_cancel.setText(negativeMes);
			if (negativeListener == null)
				btn_cancel.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						mDialog.dismiss();
					}
				});
			else
				btn_cancel.setOnClickListener(negativeListener);
		}else{
			btn_cancel.setVisibility(View.GONE);
		}

		btn_ok.setText(positiveMes);
		if( positiveListener == null)
			btn_ok.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mDialog.dismiss();
				}
			});
		else
			btn_ok.setOnClickListener(positiveListener);


		mDialog.setContentView(view);
	}

	/**
	 * No buttons are wired here, so the caller's view must arrange its own dismissal.
	 */
	public void initDialog(View view){
		mDialog.setContentView(view);
	}

	public String getEditTextViewValue(){
		// Returns an empty string when initEditDialog has not been called.
		return mEditText != null?mEditText.getText().toString():"";
	}

	public void show() {
		// Showing is skipped while the activity is finishing.
		if(act instanceof Activity && act != null && !act.isFinishing() && act != null)
		mDialog.show();
	}

	public void setCanceledOnTouchOutside(boolean cancel){
		mDialog.setCanceledOnTouchOutside(cancel);
	}

	public void dismiss() {
		if(act instanceof Activity && act != null && !act.isFinishing() && mDialog != null)
		mDialog.dismiss();
	}

}
