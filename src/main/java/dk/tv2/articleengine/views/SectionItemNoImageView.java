/*
 * Row view that shows a section item's title and time string, and the base class of the image row.
 * The constructors either inflate the text-only layout and fill it, or only store the two
 * time-label background ids and leave the layout to a subclass.
 */
package dk.tv2.articleengine.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import dk.tv2.articleengine.R;
import dk.tv2.articleengine.model.ISectionItem;

/**
 * Custom view that renders a section item without image
 */
class SectionItemNoImageView extends LinearLayout {

    private int timelabelbg;
    private int timelabelbg_recent;
    private Context mContext;

    /**
     * Inflates nothing and fills no text, so a subclass must inflate a layout that has label and
     * timelabel before calling updateWithSectionItem; mContext is set only here.
     */
    public SectionItemNoImageView(Context context, int timelabelbg, int timelabelbg_recent) {
        super(context);
        mContext = context;

        this.timelabelbg = timelabelbg;
        this.timelabelbg_recent = timelabelbg_recent;
    }
    
    /**
     * The text-only layout is inflated before updateWithSectionItem, which needs its label and
     * timelabel views.
     */
    public SectionItemNoImageView(Context context, ISectionItem sectionItem, int timelabelbg, int timelabelbg_recent) {
        super(context);

        LayoutInflater inflater= (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.article_no_image, this, true);
        
        this.timelabelbg = timelabelbg;
        this.timelabelbg_recent = timelabelbg_recent;
      
        updateWithSectionItem(sectionItem);
    }

    public SectionItemNoImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Works on whichever layout is inflated into this view, as long as it has label and timelabel.
     * Both row classes use it for new rows and for recycled ones.
     */
    public void updateWithSectionItem(ISectionItem sectionItem) {
        TextView label = (TextView) findViewById(R.id.label);        
        label.setText(sectionItem.getTitle());

        TextView timeLabel = (TextView) findViewById(R.id.timelabel);
        timeLabel.setText(sectionItem.getTimeString());      
    }
}
