/*
 * Row view for a read-more entry with one label, filled either from a section's title or from a
 * ready-made string. Both filling constructors inflate the same layout before setting text. Either
 * update method can be called later on a recycled row, whichever way it was first built.
 */
package dk.tv2.articleengine.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import dk.tv2.articleengine.R;
import dk.tv2.articleengine.model.ISection;

/**
 * Custom view that renders a read more row
 */
class SectionReadMoreView extends LinearLayout {

    public SectionReadMoreView(Context context, ISection section) {
        super(context);

        LayoutInflater inflater= (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.article_readmore, this, true);

        updateWithSection(section);
    }

    public SectionReadMoreView(Context context, String readMoreString) {
        super(context);

        LayoutInflater inflater= (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.article_readmore, this, true);

        updateWithReadMoreString(readMoreString);
    }

    public SectionReadMoreView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void updateWithSection(ISection section) {
        TextView label = (TextView) findViewById(R.id.label);
        // Puts a fixed phrase and a space in front of the section title.
        label.setText("Læs mere " + section.getTitle());
    }

    public void updateWithReadMoreString(String readMoreString) {
        TextView label = (TextView) findViewById(R.id.label);
        // Shows the string exactly as given, with no prefix.
        label.setText(readMoreString);
    }

}
