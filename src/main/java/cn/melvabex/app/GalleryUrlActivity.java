/*
 * Shows a swipeable gallery of the image URLs passed in the "url" array extra, starting at the
 * "index" extra and showing the position as the title.
 */
package cn.melvabex.app;

import android.os.Bundle;
import android.widget.Toast;

import cn.melvabex.R;
import cn.melvabex.app.base.BaseActivity2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.truba.touchgallery.GalleryWidget.BasePagerAdapter;
import ru.truba.touchgallery.GalleryWidget.GalleryViewPager;
import ru.truba.touchgallery.GalleryWidget.UrlPagerAdapter;

public class GalleryUrlActivity extends BaseActivity2 {

	private GalleryViewPager mViewPager;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gallery_url_activity);
		String[] urls = getIntent().getStringArrayExtra("url");
		// A null or empty array closes the screen, and the return skips the adapter setup that
		// would otherwise get no items.
		if(urls == null || urls.length <= 0){
			Toast.makeText(this, "图片地址不正确", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		final List<String> items = new ArrayList<String>();
		Collections.addAll(items, urls);
		setFinishBtn();
		final UrlPagerAdapter pagerAdapter = new UrlPagerAdapter(this, items);
		pagerAdapter.setNoPhotoResId(R.drawable.no_photo);
		pagerAdapter.setOnItemChangeListener(new BasePagerAdapter.OnItemChangeListener() {
			@Override
			public void onItemChange(int currentPosition) {
				// Shows a 1-based position; for example currentPosition 2 with 10 items gives
				// "3/10".
				setTitleText((currentPosition+1) + "/" + items.size());
			}
		});
		mViewPager = (GalleryViewPager) findViewById(R.id.viewer);
		// Keeps up to three pages on each side of the current one loaded, so nearby images are
		// already in place when swiped to.
		mViewPager.setOffscreenPageLimit(3);
		mViewPager.setAdapter(pagerAdapter);
		// Starts at the first image when no index is passed.
		int index = getIntent().getIntExtra("index", 0);
		mViewPager.setCurrentItem(index);
	}

}
