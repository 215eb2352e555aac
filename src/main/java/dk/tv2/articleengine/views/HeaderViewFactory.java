/*
 * Builds header rows for a list. It reuses a passed-in view when that view is already a HeaderView
 * and creates a new one otherwise.
 */
package dk.tv2.articleengine.views;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class HeaderViewFactory {
    private final Context context;

    public HeaderViewFactory(Context context) {
        this.context = context;
    }

    public View makeHeaderView(View convertView, ViewGroup parent, String name) {
        View rowView;

        // reuse views
        if (convertView == null || !(convertView instanceof HeaderView)) {
            // A null convertView, or one of another row type, gets a fresh header.
            rowView = new HeaderView(context, name);
        } else {
            rowView = convertView;
            // Modify the view to display the new section item data
            HeaderView view = (HeaderView) rowView;
            // A recycled row only needs its label text replaced.
            view.updateWithName(name);
        }

        return rowView;
    }

}
