/*
 * Stand-in for TouchGallery (ru.truba.touchgallery), outside code that no registry serves: a small
 * replacement written from its callers. Each page is a zoomable PhotoView whose image Universal Image
 * Loader (set up by the app's UniversalImageLoaderUtil) fetches from the page's address (cached in memory
 * and on disk); an empty address or a failed load shows the drawable given to setNoPhotoResId.
 */
package ru.truba.touchgallery.GalleryWidget;

import android.content.Context;
import android.view.ViewGroup;

import cn.melvabex.app.util.UniversalImageLoaderUtil;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import uk.co.senab.photoview.PhotoView;

public class UrlPagerAdapter extends BasePagerAdapter {

	private int mNoPhotoResId;
	private DisplayImageOptions mOptions;

	public UrlPagerAdapter(Context context, List<String> resources) {
		super(context, resources);
	}

	public void setNoPhotoResId(int resId) {
		mNoPhotoResId = resId;
		mOptions = null;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		PhotoView view = new PhotoView(container.getContext());
		container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		UniversalImageLoaderUtil.ensureInit(container.getContext());
		if (mOptions == null) {
			mOptions = new DisplayImageOptions.Builder()
					.showImageForEmptyUri(mNoPhotoResId)
					.showImageOnFail(mNoPhotoResId)
					.cacheInMemory(true)
					.cacheOnDisk(true)
					.build();
		}
		ImageLoader.getInstance().displayImage(mResources.get(position), view, mOptions);
		return view;
	}
}
