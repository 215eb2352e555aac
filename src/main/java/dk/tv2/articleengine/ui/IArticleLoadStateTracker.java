/*
 * Receives notice when loading of a section item starts and when it ends, plus a separate setNull
 * call.
 */
package dk.tv2.articleengine.ui;

import dk.tv2.articleengine.model.ISectionItem;

public interface IArticleLoadStateTracker {

	public void setBeginLoad(ISectionItem sectionItem);
	public void setEndLoad(ISectionItem sectionItem);
	public void setNull();
}
