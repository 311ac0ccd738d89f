/*
 * Contract for one image load: the source URL plus the placeholder, circle, cross-fade and type
 * options that ImageLoader reads.
 */
package image;

import android.graphics.drawable.Drawable;

/**
 * ClassName: ImageRequest
 * Description: 图片请求负责构建图片url和占位图
 */
public interface ImageRequest {

    String getUrl();

    boolean isCircle();

    Drawable getPlaceholder();

    boolean isCrossFade();

    int getType();
}
