/*
 * Base fragment that reads SearchParams from its arguments and reports page start and end through
 * UmengUtils under the params' umengPageName or "BaseFragment". It also shows toast messages and
 * tags URLs with a clickfrom value built from its page and location fields.
 */
package cn.melvabex.app.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import cn.melvabex.app.protocol.SearchParams;

import com.BeeFramework.view.ToastView;
import com.external.androidquery.callback.AjaxStatus;
import com.lannoria.umeng.UmengUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseFragment extends Fragment{
	public static final String SEARCH_PARAMS_KEY = "searchParams";
	public SearchParams mParams;
	/**
	 * Default 0; the one-argument addClickFrom reads these two fields.
	 */
	public int CLICK_FROM_PAGE = 0;
	public int CLICK_FROM_LOC = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle args = getArguments();
		if (args != null) {
			// Missing arguments and a missing key both fall through to the default below.
			mParams = (SearchParams) args.getSerializable(SEARCH_PARAMS_KEY);
		}
		// mParams is non-null after onCreate, though setSearchParams can later store any value,
		// null included; onResume and onPause check for that.
		if (mParams == null) {
			mParams = new SearchParams();
		}
	}
	public void setSearchParams(SearchParams sp) {
		mParams = sp;
	}
	
	public void OnMessageResponse(String url, JSONArray ja, AjaxStatus status) throws JSONException {

	}
	 public void showMess(String mess){
		 ToastView toast = new ToastView(getActivity(), mess);
		 toast.show();
	 }
	 
	 public void showMess(JSONObject jo, String mess){
		 // Shows the response's msg when it is non-empty, otherwise the fallback text.
		 showMess((jo != null && !TextUtils.isEmpty(jo.optString("msg"))) ? jo.optString("msg") : mess);
	 }

	 @Override
	    public void onResume() {
	        super.onResume();
	        // onPause picks the name by the same test, so each start has a matching end while
	        // mParams is unchanged between them.
	        if(mParams != null && !TextUtils.isEmpty(mParams.umengPageName)){
	        	UmengUtils.onFragmentPageStart(mParams.umengPageName);
	        }else{
	        	UmengUtils.onFragmentPageStart("BaseFragment");
	        }
	    }

	    @Override
	    public void onPause() {
	        super.onPause();
	        if(mParams != null && !TextUtils.isEmpty(mParams.umengPageName)){
	        	UmengUtils.onFragmentPageEnd(mParams.umengPageName);
	        }else{
	        	UmengUtils.onFragmentPageEnd("BaseFragment");
	        }
	    }


	    public String addClickFrom(final String url) {
	    	// With the default fields, "a" becomes "a?clickfrom=melvabex_android_0_0".
	    	return addClickFrom(url, CLICK_FROM_PAGE, CLICK_FROM_LOC);
	    }
	    
	    
		/**
		 * Appends a clickfrom tag with the right separator. For "a?x=1", page 2, loc 5 it returns
		 * "a?x=1&clickfrom=melvabex_android_2_5"; an empty or null url is returned as is.
		 */
		public static String addClickFrom(final String url, final int page, final int loc) {
			String result = url;
			if (!TextUtils.isEmpty(url)) {
				if (url.contains("?")) {
					result += "&clickfrom=";
				} else {
					result += "?clickfrom=";
				}
				String CLICK_FROM_APP = "melvabex";
				String CLICK_FROM_OS = "android";
				result += CLICK_FROM_APP + "_" + CLICK_FROM_OS + "_" + page + "_" + loc;
			}
			return result;
		}
	 
}
