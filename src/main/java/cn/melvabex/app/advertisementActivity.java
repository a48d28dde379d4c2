/*
 * Shows a full-screen ad whose type, target URL, title, id and image source are read from
 * preferences. The image is looked up by its file name in the public DCIM folder and shown only if
 * that file exists. A tap opens the target through Global and closes the screen. A right-to-left
 * swipe reported by SwipeDetector slides the image off and then closes. Umeng analytics are told
 * of each resume and pause.
 */
package cn.melvabex.app;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import cn.melvabex.R;
import cn.melvabex.app.base.BaseActivity2;
import cn.melvabex.app.util.GetDisplaySize;
import cn.melvabex.app.util.PreferencesUtil;
import cn.melvabex.app.util.SwipeDetector;

import com.umeng.analytics.MobclickAgent;

import java.io.File;

public class advertisementActivity extends BaseActivity2{
	
	private ImageView ad_image;
	private String ad_type;
	private String ad_url;
	private String ad_title;
	private String ad_i_id;
	private String ad_src;
    private GestureDetector gd;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.advertisement_activity);

		ad_image = (ImageView) findViewById(R.id.ad_image);
		ad_type = PreferencesUtil.getStr(this,"ad_type");
		ad_url = PreferencesUtil.getStr(this,"ad_url");
		ad_title = PreferencesUtil.getStr(this,"ad_title");
		ad_i_id = PreferencesUtil.getStr(this,"ad_i_id");
		ad_src = PreferencesUtil.getStr(this,"ad_src");
		try{
			// With no image source nothing is shown, and gd stays null.
			if(ad_src == null || ad_src.equals("")){
				
			}else{
				// File name after the last slash. A source ending in /ads/a1.jpg looks up
				// DCIM/a1.jpg.
				String imageName = ad_src.substring(ad_src.lastIndexOf("/")+1,ad_src.length());
				File dcimDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
			    File file = new File(dcimDir, imageName);
			    // A fling moves the image's left edge by the horizontal distance of the drag.
			    gd = new GestureDetector(this, new android.view.GestureDetector.SimpleOnGestureListener(){
		            @Override
		            public boolean onFling(MotionEvent e1, MotionEvent e2,
		                                   float velocityX, float velocityY) {
		                try {int dx = (int) (e2.getX() - e1.getX());
		                    //此处设置图片开始位置。向图片拖动方向移动到另侧。
		                    ad_image.layout(dx, 0, ad_image.getRight(), ad_image.getBottom());

		                } catch (Exception e) {
		                }
		                return true;
		            }
		        });
			    // Decoded before the exists check; the bitmap is used only when the file exists.
			    Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
			    if(file.exists()){
			    	ad_image.setImageBitmap(bitmap);
			    }
			}
		}catch(Exception e){
			
		}
	    // The same detector handles touches and is asked on click whether that touch was a swipe.
	    final SwipeDetector swipeDetector = new SwipeDetector(this,ad_image);
	    
	    ad_image.setOnTouchListener(swipeDetector);
	    ad_image.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A swipe only acts when it is right-to-left; other swipes do nothing and do not
				// open the ad.
				if(swipeDetector.swipeDetected()){
					if (swipeDetector.getAction() == SwipeDetector.Action.RL) {   
	                        TranslateAnimation ta = new TranslateAnimation(   
	                                        0,   
	                                        -GetDisplaySize.getDisplayWidth(getApplicationContext()),   
	                                        0,   
	                                        0);   
	                        ta.setFillAfter(true);   
	                        // The duration scales with how far the image's left edge has moved, up
	                        // to 2000 ms for a full screen width. A left edge at -540 on a
	                        // 1080-pixel display gives 1000 ms.
	                        int animationTime = (Math.abs(ad_image.getLeft())*2000)/GetDisplaySize.getDisplayWidth(getApplicationContext());
	                        ta.setDuration(animationTime);   
	                        ad_image.startAnimation(ta);   
	                        ta.setAnimationListener(new AnimationListener() {   
	                              
	                            @Override   
	                            public void onAnimationStart(Animation animation) {   
	                            }   
	                              
	                            @Override   
	                            public void onAnimationRepeat(Animation animation) {   
	                                                              
	                            }   
	                              
	                            @Override   
	                            public void onAnimationEnd(Animation animation) {
	                              // The screen closes only once the slide-out has finished.
	                              advertisementActivity.this.finish();
	                            }   
	                        });   
	                }
				}else if(ad_type != null){
					if(ad_type.equals("web")){
						Global.choseDetailActivity(advertisementActivity.this,ad_url,ad_title);
					}else{
						Global.choseDetailActivity(advertisementActivity.this,ad_title,ad_i_id,ad_url,null);
					}
					advertisementActivity.this.finish();
				}
				
			}
		});
	}
	
    /**
     * Touches that no child view consumes reach the fling detector.
     */
    public boolean onTouchEvent(MotionEvent event) {
        // gd is only created when an ad image is configured
        if (gd == null) {
            return super.onTouchEvent(event);
        }
        return gd.onTouchEvent(event);
    }
	
	@Override
	public void onResume() 
	{
		super.onResume();
		// Each resume is paired with the pause call below for session tracking.
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() 
	{
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
