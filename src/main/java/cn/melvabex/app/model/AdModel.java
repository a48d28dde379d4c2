/*
 * Fetches the current advertisement as JSON, keeps its fields on the instance, and downloads the
 * ad image into the public DCIM folder when its source differs from the one stored in preferences.
 * doAd sends the request. Its callback fills the fields, starts a background thread for saveImage
 * when a download is needed, and then passes the response on through OnMessageResponse. saveImage
 * writes the file first and only then records all six ad fields in preferences, so a download that
 * throws leaves the previously stored ad in place. getAdFile names the file after the last path
 * segment of the source.
 */
package cn.melvabex.app.model;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Environment;
import android.text.TextUtils;

import cn.melvabex.app.util.ImageUtils;
import cn.melvabex.app.util.PreferencesUtil;

import com.BeeFramework.model.BaseModel;
import com.BeeFramework.model.BeeCallback;
import com.external.androidquery.AQuery;
import com.external.androidquery.callback.AjaxStatus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class AdModel extends BaseModel {
	
	/**
	 * Filled by the doAd callback and read by saveImage on the download thread; they are set
	 * before that thread starts, so the values saved to preferences match the downloaded image.
	 */
	String ad_src,ad_url,ad_open,ad_i_id,ad_type,ad_title;

	public AdModel(Activity context) {
		super(context);
	}
	
	public void doAd(){
		String url = "http://www.classifieds.example/extend/fenleiapp/ad.php?iphone=android";
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {

			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				try {
					if(jo!=null){
						
						ad_src = jo.optString("src");
						ad_url = jo.optString("url");
						ad_type = jo.optString("type");
						ad_open = jo.optString("open");
						ad_i_id = jo.optString("i_id");
						ad_title = jo.optString("title");
						
						String old_ad_src = PreferencesUtil.getStr(mContext, "ad_src");
						// A download runs only when nothing is stored yet or the source changed.
						// For example, stored ".../a.jpg" and new ".../b.jpg" start a download,
						// while the same source skips it.
						if(TextUtils.isEmpty(old_ad_src) || !old_ad_src.equals(ad_src)){
							
							
							new Thread(new Runnable() {
								@Override
								public void run() {
									try {
										saveImage(ad_src);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}).start();
						} 
					}
					// Reached whether or not jo is null and without waiting for the download, so
					// listeners hear of the response before the image is saved.
					OnMessageResponse(url+"&AdModel_doAd", jo, status);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		
		cb.url(url).type(JSONObject.class).method(AQuery.METHOD_GET);
		aq.ajax(cb);
		
	}
	
	public Bitmap saveImage(String src) throws Exception {
		HttpClient client = new DefaultHttpClient();
		HttpGet get = new HttpGet(src);
		HttpResponse response = client.execute(get);
		// Any status other than 200 returns null without touching the file or the preferences.
		if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
			InputStream is = response.getEntity().getContent();
			File file = getAdFile(src);
			OutputStream os = null;
			try {
				if (!file.exists()) {
					file.createNewFile();
				}
				os = new FileOutputStream(file);

				byte[] buffer = new byte[1024];
				int len = 0;
				while ((len = is.read(buffer)) != -1) {
					os.write(buffer, 0, len);
				}
				
				// These writes run only after the whole body has been copied, because an exception
				// in the loop skips them.
				PreferencesUtil.saveStr(mContext, "ad_src", src);
				PreferencesUtil.saveStr(mContext, "ad_url", ad_url);
				PreferencesUtil.saveStr(mContext, "ad_type", ad_type);
				PreferencesUtil.saveStr(mContext, "ad_open", ad_open);
				PreferencesUtil.saveStr(mContext, "ad_i_id", ad_i_id);
				PreferencesUtil.saveStr(mContext, "ad_title", ad_title);
			} finally {
				if (os != null) {
					os.close();
				}
				is.close();
			}

			return getBitmap(file);
		}
		return null;
	}
	
    public static Bitmap getBitmap(File file) {

		return ImageUtils.decodeFile(file.getAbsolutePath());
	}
    
    public static File getAdFile(String ad_src) {
		// Keeps the text after the last slash, so ".../img/ad1.jpg" gives "ad1.jpg". A source with
		// no slash is used whole, because lastIndexOf returns -1 and -1 + 1 is 0.
		String imageName = ad_src.substring(ad_src.lastIndexOf("/")+1, ad_src.length());

		File dcimDir = Environment
				.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);

		return new File(dcimDir, imageName);
	}

}
