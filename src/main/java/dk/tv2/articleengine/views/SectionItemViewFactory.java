/*
 * Builds list rows for section items, choosing the image row when the item has an image url and
 * the text-only row otherwise. A passed-in view is reused only when its class matches exactly,
 * because the image row subclasses the text row and an instanceof test would accept the wrong
 * type. Image rows also get their breaking-news colors and video tag set on every call.
 */
package dk.tv2.articleengine.views;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fedorvlasov.lazylist.IImageLoader;

import dk.tv2.articleengine.R;
import dk.tv2.articleengine.model.ISectionItem;

public class SectionItemViewFactory {
    private final Context context;
    private final IImageLoader imageLoader;

    public SectionItemViewFactory(Context context, IImageLoader imageLoader) {
        this.context = context;
        this.imageLoader = imageLoader;
    }

    public View makeSectionItemView(View convertView, ViewGroup parent, ISectionItem sectionItem) {
        View rowView;

        // Item has image
        if (sectionItem.getImgUrl() != null) {
            // reuse views
            if (convertView == null || !(convertView.getClass().equals(SectionItemWithImageView.class))) {
                rowView = new SectionItemWithImageView(context, sectionItem, imageLoader, R.drawable.timelabelbg, R.drawable.timelabelbg_recent);
            } else {
                // A reused image row refreshes its text and starts loading the new image into the
                // same ImageView.
                rowView = convertView;
                // Modify the view to display the new section item data
                ((SectionItemWithImageView) rowView).updateWithSectionItem(sectionItem);
                ((SectionItemWithImageView) rowView).updateWithSectionItemImage(sectionItem, imageLoader);
            }

            // Colors are set in both branches because a recycled row keeps the colors of the item
            // it showed before.
            if(rowView.findViewById(R.id.label) != null) {
                // Highlight color for breaking news
                if(sectionItem.isBreakingNews()) {
                    TextView label = (TextView) rowView.findViewById(R.id.label);
                    TextView timeLabel = (TextView) rowView.findViewById(R.id.timelabel);

                    label.setTextColor(context.getResources().getColor(R.color.breaking_highlight_text));
                    timeLabel.setTextColor(context.getResources().getColor(R.color.breaking_highlight_text));
                    rowView.setBackgroundColor(context.getResources().getColor(R.color.breaking_background));
                }
                else {
                    TextView label = (TextView) rowView.findViewById(R.id.label);
                    TextView timeLabel = (TextView) rowView.findViewById(R.id.timelabel);

                    label.setTextColor(context.getResources().getColor(R.color.nyc_text));
                    timeLabel.setTextColor(context.getResources().getColor(R.color.nyc_dark_background));
                    rowView.setBackgroundColor(context.getResources().getColor(R.color.nyc_light_background));
                }
            }

            // The video tag is also shown or hidden on every call, so a recycled row never keeps a
            // stale tag; layouts without the tag are skipped.
            View videoTagElement = rowView.findViewById(R.id.videotag);
            if (videoTagElement != null){
                if (sectionItem.isHasVideo()){
                    videoTagElement.setBackgroundResource(R.drawable.videotag);
                    videoTagElement.setVisibility(View.VISIBLE);
                }
                else
                    videoTagElement.setVisibility(View.GONE);
            }
        }
        // Item has no image
        else {
            // reuse views
            if (convertView == null || !(convertView.getClass().equals(SectionItemNoImageView.class))) {
                // A recycled SectionItemWithImageView fails the exact class check for an item
                // without an image, so a new text row is built instead. Text rows get no
                // breaking-news or video styling here.
                rowView = new SectionItemNoImageView(context, sectionItem, R.drawable.timelabelbg, R.drawable.timelabelbg_recent);
            } else {
                rowView = convertView;
                // Modify the view to display the new section item data
                ((SectionItemNoImageView) rowView).updateWithSectionItem(sectionItem);
            }
        }

        return rowView;
    }

}
