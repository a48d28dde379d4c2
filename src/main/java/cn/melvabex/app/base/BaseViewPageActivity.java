/*
 * Activity base that places the view-pager fragment chosen by a subclass into R.id.id_content and
 * reports each resume and pause to UmengUtils.
 */
package cn.melvabex.app.base;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import cn.melvabex.R;

import com.BeeFramework.activity.BaseActivity;
import com.lannoria.umeng.UmengUtils;

public abstract class BaseViewPageActivity extends BaseActivity {
	/**子fragment碎片管理器**/
	public FragmentManager fm;
	public BaseViewPagerFragment mBaseViewPagerFragment;
	/**子fragment碎片Tag**/
	public static final String BASE_FRAGMENT_TAG = "baseviewpagefragment";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getIntentData();
		// Intent data is read before the layout is set, and initView runs after it so its views
		// can be found.
		setContentView(getLayoutId());
		initView();
		fm = getSupportFragmentManager();
		FragmentTransaction tx = fm.beginTransaction(); 
		// A fragment already held in mBaseViewPagerFragment is used instead of calling
		// getViewPagerFragment.
		if(mBaseViewPagerFragment==null){
			mBaseViewPagerFragment= getViewPagerFragment();
		}
		// The layout from getLayoutId must contain R.id.id_content; the tag lets the fragment be
		// found later by findFragmentByTag.
		tx.replace(R.id.id_content,mBaseViewPagerFragment , BASE_FRAGMENT_TAG);
		tx.commit();
	}
	
	/**获取Intent传入的数据**/
	public abstract void getIntentData();
	/**获取本组件布局文件**/
	public int getLayoutId(){
		return R.layout.activity_viewpager_fragment;
	}
	/**获取本组件所依赖的子fragment碎片**/
	public abstract BaseViewPagerFragment getViewPagerFragment();
	/**初始化本组件的控件和数据**/
	public abstract void initView();
	
	@Override
	protected void onResume() {
		super.onResume();
		UmengUtils.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		UmengUtils.onPause(this);
	}
	
}
