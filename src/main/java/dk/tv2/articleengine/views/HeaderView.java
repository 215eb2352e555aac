/*
 * Row view for a section header; it inflates a layout that holds a label and shows the given name
 * in it.
 */
package dk.tv2.articleengine.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import dk.tv2.articleengine.R;

/**
 * Custom view that renders a section header
 */
class HeaderView extends LinearLayout {

    public HeaderView(Context context, String name) {
        super(context);

        LayoutInflater inflater= (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.article_header, this, true);

        // The layout must be inflated before this call, because updateWithName looks up the label
        // inside this view; the attribute-set constructor inflates nothing.
        updateWithName(name);
    }

    public HeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void updateWithName(String name) {
        TextView label = (TextView) findViewById(R.id.label);
        label.setText(name);
    }
}
