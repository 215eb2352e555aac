/*
 * Builds read-more rows for a list, either from a section or from a plain string. It reuses any
 * passed-in SectionReadMoreView and creates a new one otherwise.
 */
package dk.tv2.articleengine.views;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import dk.tv2.articleengine.model.ISection;

public class SectionReadMoreViewFactory {
    private final Context context;

    public SectionReadMoreViewFactory(Context context) {
        this.context = context;
    }

    public View makeSectionReadMoreView(View convertView, ViewGroup parent, ISection section) {
        View rowView;

        // reuse views
        if (convertView == null || !(convertView instanceof SectionReadMoreView)) {
            // A null view, or a row of another type, gets a new read-more row.
            rowView = new SectionReadMoreView(context, section);
        } else {
            rowView = convertView;
            // Modify the view to display the new section read more data
            SectionReadMoreView view = (SectionReadMoreView) rowView;
            // A recycled row is relabelled from the section, which replaces whatever text it held
            // before, including a label set from a string.
            view.updateWithSection(section);
        }

        return rowView;
    }

    public View makeSectionReadMoreViewFromString(View convertView, ViewGroup parent, String readMoreString) {
        View rowView;

        // reuse views
        if (convertView == null || !(convertView instanceof SectionReadMoreView)) {
            // The same reuse rule applies here. A row first built from a section can be recycled
            // for a string, and the reverse, because both share one layout.
            rowView = new SectionReadMoreView(context, readMoreString);
        } else {
            rowView = convertView;
            // Modify the view to display the new section read more data
            SectionReadMoreView view = (SectionReadMoreView) rowView;
            // The label shows the string as given, dropping any section-based text the recycled
            // row held.
            view.updateWithReadMoreString(readMoreString);
        }

        return rowView;
    }

}
