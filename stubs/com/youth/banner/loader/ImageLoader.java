// Stand-in for com.youth.banner.loader.ImageLoader (Banner 1.4.x, not served by a registry).
// Java, as in the library: callers override displayImage with nullable and with non-null parameters.
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

/**
 * The library's class also implements ImageLoaderInterface and adds createImageView; this stub has
 * only displayImage.
 */
public abstract class ImageLoader {
    public abstract void displayImage(Context context, Object path, ImageView imageView);
}
