/*
 * Vertical container that holds child views in sonLay, followed by a toggle row (moreLay with
 * moreImg and moreBtn) that expands or collapses them. Callers reSet, add children with
 * addSonView, then call invali, which attaches both inner layouts and runs changeShow. Tapping
 * moreLay flips isShow and reruns changeShow. With isLine false, children past the first maxShow
 * are hidden while collapsed. With isLine true, the first child must be a ZanTextView, which is
 * toggled through its changeLines.
 */
package cn.melvabex.app.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.melvabex.R;

@SuppressLint("NewApi")
public class ZanLinearlayout extends LinearLayout {
	public Context mContext;

	/**
	 * Collapsed limit: a number of children, or of the first ZanTextView's mList entries when
	 * isLine is true. reSet restores it to 3.
	 */
	private int maxShow = 3;

	/**
	 * True while expanded; moreBtn then reads "收起", otherwise "全部".
	 */
	private boolean isShow = false;

	private boolean isLine = true;//是否为单一布局


	private LinearLayout sonLay;
	private LinearLayout moreLay;
	private ImageView moreImg;
	private TextView moreBtn;

	public ZanLinearlayout(Context context) {
		super(context);
		mContext=context;
		initView();
	}

	public ZanLinearlayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext=context;
		initView();
	}

	public ZanLinearlayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext=context;
		initView();
	}


	public int getMaxShow() {
		return maxShow;
	}

	public void setMaxShow(int maxShow) {
		this.maxShow = maxShow;
	}

	public boolean isShow() {
		return isShow;
	}

	public void setShow(boolean isShow) {
		this.isShow = isShow;
	}



	public boolean isLine() {
		return isLine;
	}

	public void setLine(boolean isLine) {
		this.isLine = isLine;
	}

	/**
	 * Builds the inner layouts once per instance without attaching them; invali attaches them
	 * later.
	 */
	public void initView(){
		this.setOrientation(LinearLayout.VERTICAL);

		sonLay = new LinearLayout(mContext);
		sonLay.setOrientation(LinearLayout.VERTICAL);

		moreLay = new LinearLayout(mContext);
		moreLay.setOrientation(LinearLayout.HORIZONTAL);

		moreImg = new ImageView(mContext);

		moreBtn = new TextView(mContext);
		moreBtn.setTextSize(16);
		moreBtn.setTextColor(mContext.getResources().getColor(R.color.quan_reply_content));

		moreLay.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				isShow = !isShow;
				changeShow();
			}
		});

		moreLay.addView(moreImg,new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		moreLay.addView(moreBtn,new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	public void addSonView(View view){
		sonLay.addView(view, new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
	}
	public void addSonView(View view,LinearLayout.LayoutParams lp){
		sonLay.addView(view, lp);
	}

	/**
	 * Detaches sonLay and moreLay and empties sonLay. invali must follow a reSet or fresh
	 * construction, because Android's addView rejects a child that already has a parent.
	 */
	public void reSet(){
		removeAllViews();
		maxShow = 3;
		isShow = false;
		isLine = true;
	}
	@Override
	public void removeAllViews() {
		// sonLay is emptied before being detached, so its children are dropped along with it.
		removeAllSonViews();
		super.removeAllViews();
	}

	public void removeAllSonViews(){
		sonLay.removeAllViews();
	}

	public void invali(){
		addView(sonLay, new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
		addView(moreLay, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		changeShow();
	}

	public void changeShow(){
		if (!isLine) {
			// E.g. with maxShow 3 and 5 children, moreLay shows; when collapsed, the children at
			// index 3 and 4 are hidden.
			if (sonLay.getChildCount() <= maxShow) {
				moreLay.setVisibility(View.GONE);
			} else {
				moreLay.setVisibility(View.VISIBLE);
			}

			if (isShow) {
				moreBtn.setText("收起");
				// Expanding sets every child back to VISIBLE, undoing any earlier collapse.
				for (int i = 0; i < sonLay.getChildCount(); i++) {
					View v = sonLay.getChildAt(i);
					v.setVisibility(View.VISIBLE);
				}
			} else {
				moreBtn.setText("全部");
				if (maxShow < sonLay.getChildCount()) {
					for (int i = maxShow; i < sonLay.getChildCount(); i++) {
						View v = sonLay.getChildAt(i);
						v.setVisibility(View.GONE);
					}
				}
			}
		}else{
			// In single-layout mode, moreLay's visibility depends on the size of the ZanTextView's
			// mList, not on its rendered line count.
			View v = sonLay.getChildAt(0);
			if (v!=null && v instanceof ZanTextView) {

				ZanTextView tv = (ZanTextView)v;
				if (tv.mList!=null && tv.mList.size() > maxShow) {
					moreLay.setVisibility(View.VISIBLE);
				
				}else{
					moreLay.setVisibility(View.GONE);
				}
				
				if (isShow) {
					moreBtn.setText("收起");
				} else {
					moreBtn.setText("全部");
				}
				tv.changeLines(isShow);
				
			}
			
		}
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message mess) {
			switch (mess.what) {
			// Repeats the isLine branch of changeShow, but compares the ZanTextView's rendered
			// line count with maxShow.
			case 901239:
				View v = sonLay.getChildAt(0);
				if (v!=null && v instanceof ZanTextView) {

					TextView tv = (TextView)v;


					if(tv.getLineCount() <= maxShow){
						moreLay.setVisibility(View.GONE);
					}else{
						moreLay.setVisibility(View.VISIBLE);
					}

					if (isShow) {
						moreBtn.setText("收起");
					} else {
						moreBtn.setText("全部");
					}
					((ZanTextView)v).changeLines(isShow);
				}
				break;

			default:
				break;
			}
		}
	};

}
