/*
 * Stand-in for the lazy list image loader (com.fedorvlasov.lazylist.ImageLoader): hands each
 * image on to Picasso, which loads, caches and sets it.
 */
package com.fedorvlasov.lazylist;

import android.content.Context;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

public class ImageLoader implements IImageLoader {

    private final Context context;

    public ImageLoader(Context context) {
        this.context = context;
    }

    @Override
    public void DisplayImage(String url, ImageView imageView) {
        Picasso.with(context).load(url).into(imageView);
    }
}
