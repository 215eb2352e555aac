/*
 * Contract for a fragment that exposes its root view and opens a chosen section item with a given
 * context.
 */
package dk.tv2.articleengine.ui;

import android.content.Context;
import android.view.View;

import dk.tv2.articleengine.model.ISectionItem;

public interface IArticleFragment {
	public abstract View getView();

	public abstract void openItem(ISectionItem sectionItem, Context context);
}
