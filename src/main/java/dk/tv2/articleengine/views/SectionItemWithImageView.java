/*
 * Row view for a section item with a picture. It inflates the image layout into the text-row base
 * class, fills in the title and time, and passes the image url to the loader.
 */
package dk.tv2.articleengine.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;

import com.fedorvlasov.lazylist.IImageLoader;

import dk.tv2.articleengine.R;
import dk.tv2.articleengine.model.ISectionItem;

/**
 * Custom view that renders a section item with image
 */
class SectionItemWithImageView extends SectionItemNoImageView {

    public SectionItemWithImageView(Context context, ISectionItem sectionItem, IImageLoader imageLoader, int timelabelbg, int timelabelbg_recent) {
        // Uses the base constructor that inflates nothing, so only the image layout ends up in
        // this view.
        super(context, timelabelbg, timelabelbg_recent);

        LayoutInflater inflater= (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.article_with_image, this, true);

        updateWithSectionItem(sectionItem);
        updateWithSectionItemImage(sectionItem, imageLoader);
    }

    public SectionItemWithImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void updateWithSectionItemImage(ISectionItem sectionItem, IImageLoader imageLoader) {
        ImageView imageView = (ImageView) findViewById(R.id.icon);
        // Loading is handed to the image loader together with the target ImageView; a recycled row
        // passes the same ImageView for the new url.
        imageLoader.DisplayImage(sectionItem.getImgUrl(), imageView);
    }


}
