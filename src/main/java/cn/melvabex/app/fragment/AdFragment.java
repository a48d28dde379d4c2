/*
 * Shows one ad image and opens the ad's detail screen on touch. On creation it starts an AdModel
 * request with itself as the listener. It then shows the image named by the cached "ad_src"
 * preference, decoding it from disk when the file exists, or downloading it on a worker thread
 * that hands off to the handler. When the request's response arrives, a changed "ad_src" replaces
 * the bitmap. Touch handling reads the ad's url, type, id and title from preferences at the moment
 * of the touch.
 */
package cn.melvabex.app.fragment;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.melvabex.R;
import cn.melvabex.app.Global;
import cn.melvabex.app.model.AdModel;
import cn.melvabex.app.util.PreferencesUtil;

import com.BeeFramework.model.BusinessResponse;
import com.external.androidquery.callback.AjaxStatus;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdFragment extends Fragment implements BusinessResponse {

	private ImageView ad_image;
	private Bitmap mBitmap;
	private String mAdStr;
	private AdModel dataModel;
	/**
	 * Cleared after the first handled touch, so each fragment instance opens the detail screen at
	 * most once.
	 */
	private boolean work = true;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dataModel = new AdModel(getActivity());
		dataModel.addResponseListener(this);
		dataModel.doAd();
		
		mAdStr = PreferencesUtil.getStr(getActivity(), "ad_src");
		
		if (mAdStr != null){
			File f = AdModel.getAdFile(mAdStr);
			if(f!=null && f.exists())
			mBitmap = AdModel.getBitmap(f);
			else{
				// The download runs off the calling thread and never touches the view. It posts
				// message 110 instead, so the image is set on the handler's thread.
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							mBitmap = dataModel.saveImage(mAdStr);
		 					Message message = new Message();
							message.what = 110;
							handler.sendMessage(message);
							
		                } catch (Exception e) {
		                    e.printStackTrace();
		                }
					}
				}).start();
			}
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View ad_view = inflater.inflate(R.layout.item_ad_pager, container,false);
		ad_image = (ImageView)ad_view.findViewById(R.id.ad_image);
		// mBitmap may still be null here if the download has not finished, and the handler sets
		// the image later.
		ad_image.setImageBitmap(mBitmap);
		ad_image.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				String ad_url = PreferencesUtil.getStr(getActivity(), "ad_url");
				String ad_type = PreferencesUtil.getStr(getActivity(), "ad_type");
				String ad_i_id = PreferencesUtil.getStr(getActivity(), "ad_i_id");
				String ad_title = PreferencesUtil.getStr(getActivity(), "ad_title");
				// A null ad_type means no ad details are stored, so the touch does nothing.
				if(ad_type != null && work)
	              {
	                // Type "web" opens the detail with url and title; any other type passes title,
	                // item id and url.
	                if(ad_type.equals("web"))
	                {
	                  Global.choseDetailActivity(getActivity(), ad_url, ad_title);
	                }else{
	                  Global.choseDetailActivity(getActivity(), ad_title, ad_i_id, ad_url,null);
	                }
	                work = false;
	              }
				// Returning false leaves the touch unconsumed for other handling.
				return false;
			}
		});
		return ad_view;
	}
	
	/**
	 * Created with the fragment instance, before onCreate runs, and bound to the looper of the
	 * constructing thread, so handleMessage runs on that thread.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 110:
				if (mBitmap != null)
					ad_image.setImageBitmap(mBitmap);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
		// The preference is read again and compared with the value read in onCreate. Only a
		// non-empty, different source triggers saveImage, which runs on the thread that delivers
		// this callback.
		if(url.contains("&AdModel_doAd")){
			String ad_src = PreferencesUtil.getStr(this.getActivity(), "ad_src");
		    if(!TextUtils.isEmpty(ad_src) && !ad_src.equals(mAdStr)){
		    	try {
					mBitmap  = dataModel.saveImage(ad_src);
					if (mBitmap != null)
						ad_image.setImageBitmap(mBitmap);
				} catch (Exception e) {
					e.printStackTrace();
				}
		    }
		}
	}

	@Override
	public void OnMessageResponse(String url, JSONArray jo, AjaxStatus status)
			throws JSONException {
		
	}

}
