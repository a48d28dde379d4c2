/*
 * Shows a themed, modal loading indicator whose image is a frame animation. onCreate inflates the
 * layout and assigns the animation resource to the image. show() displays the dialog and starts
 * the animation after a 10 ms delay. dismiss() hides it and stops the animation. Both calls do
 * nothing while the owning activity is finishing.
 */
package com.BeeFramework.view;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import cn.melvabex.R;

public class MyAnimDialog extends Dialog
{
	private ImageView mLoadingImageView;
	/**
	 * Kept so show and dismiss can check whether the activity is finishing before touching the
	 * window.
	 */
	private Activity mAct;
	/**
	 * Set only when the delayed runnable runs, so a dismiss within the first 10 ms has nothing to
	 * stop.
	 */
	private AnimationDrawable mLoadingAnimationDrawable = null;

	public MyAnimDialog(Activity act)
	{
		super(act, R.style.MyAnimDialog);
		mAct = act;
	}

	public MyAnimDialog(Activity act, int theme)
	{
		super(act, theme);
		mAct = act;
	}

	public MyAnimDialog(Activity act, boolean cancelable, OnCancelListener cancelListener)
	{
		super(act, cancelable, cancelListener);
		mAct = act;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		View loadingView = LayoutInflater.from(getContext()).inflate(R.layout.anim_dialog_layout, null);
		mLoadingImageView = loadingView.findViewById(R.id.frame_image);
		// The animation resource becomes the image drawable, which is later cast to
		// AnimationDrawable.
		mLoadingImageView.setImageResource(R.anim.load_dialog_anim);
		setContentView(loadingView);
		setCanceledOnTouchOutside(true);
	}

	public void show()
	{
		if(mAct instanceof Activity && mAct != null && !mAct.isFinishing()){
			super.show();
			// A Handler built with no Looper binds to the calling thread's looper, so show must be
			// called from a thread that has one, such as the UI thread.
			Handler handler = new Handler()
			{
			};

			// Starting is posted after super.show, so the animation begins once the dialog is on
			// screen.
			handler.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					mLoadingAnimationDrawable = (AnimationDrawable)mLoadingImageView.getDrawable();
					if(mLoadingAnimationDrawable != null){
						mLoadingAnimationDrawable.start();
					}
				}
			}, 10);
		}
	}

	public void dismiss()
	{
		if(mAct instanceof Activity && mAct != null && !mAct.isFinishing()) {
			super.dismiss();
			if(mLoadingAnimationDrawable != null){
				mLoadingAnimationDrawable.stop();
			}
		}
	}
}
