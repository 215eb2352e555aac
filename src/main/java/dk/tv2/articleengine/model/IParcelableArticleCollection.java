/*
 * Adds Parcelable and a lookup of an item's position to indexed access, so a collection can be
 * written to a Parcel.
 */
package dk.tv2.articleengine.model;

import android.os.Parcelable;

public interface IParcelableArticleCollection extends Parcelable, IArticleCollection
{

    public int indexOfSectionItem(ISectionItem sectionItem);

}
