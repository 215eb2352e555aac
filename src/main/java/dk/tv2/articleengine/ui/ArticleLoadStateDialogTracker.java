/*
 * Tracks which section items are loading and dismisses the progress dialog, if one is set, when
 * the last of them ends. A repeated begin for the same item and an end for an item never begun are
 * ignored, so loadCount stays equal to the size of items.
 */
package dk.tv2.articleengine.ui;

import android.app.ProgressDialog;
import android.content.Context;

import dk.tv2.articleengine.model.ISectionItem;

import java.util.ArrayList;

public class ArticleLoadStateDialogTracker implements IArticleLoadStateTracker {

	private Context context;
	private ArrayList<ISectionItem> items;
	private int loadCount;
	private ProgressDialog dialog;

	public ArticleLoadStateDialogTracker(Context context) {
		this.context = context;
		items = new ArrayList<ISectionItem>();
	}

	@Override
	public void setBeginLoad(ISectionItem item) {
		if (!items.contains(item)) {
			loadCount++;
			items.add(item);
		}
	}

	@Override
	public void setEndLoad(ISectionItem item) {
		if (items.contains(item)) {
			loadCount--;
			items.remove(item);
			if (loadCount == 0 && dialog != null) {
				dialog.dismiss();
				dialog = null;
			}
		}
	}

	@Override
	public void setNull() {
		if (dialog != null) {
			dialog = null;
		}
	}
}
