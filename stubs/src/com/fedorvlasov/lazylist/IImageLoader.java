/*
 * Stand-in for the lazy list image loader's interface (com.fedorvlasov.lazylist), as the article
 * engine's views call it.
 */
package com.fedorvlasov.lazylist;

import android.widget.ImageView;

public interface IImageLoader {

    void DisplayImage(String url, ImageView imageView);
}
