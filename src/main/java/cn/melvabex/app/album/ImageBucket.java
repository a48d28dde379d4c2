/*
 * One album: a display name, its image list and a count field.
 */
package cn.melvabex.app.album;

import java.util.List;

/**
 * 图片选择类
 */
public class ImageBucket {
	public int count = 0;
	public String bucketName;
	public List<ImageItem> imageList;
}
