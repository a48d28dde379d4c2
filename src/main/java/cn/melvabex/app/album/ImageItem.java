/*
 * One image's id, uri, path and name plus a selection flag; Serializable, so it can be put in a
 * Bundle or Intent.
 */
package cn.melvabex.app.album;

import java.io.Serializable;

/**
 * 图片选择类
 * 
 */
public class ImageItem implements Serializable {
    private static final long serialVersionUID = 1834065015003628092L;
    public String imageId;
    public String uriPath;
    public String imagePath;
    public String imageName;
    public boolean isSelected = false;
}
