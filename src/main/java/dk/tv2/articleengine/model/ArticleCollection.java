/*
 * Keeps an ordered list of section items that can be written to and rebuilt from an Android
 * Parcel, with index access and a search by identifier. The constructors fill the list from an
 * array, a list, a section, a single item, or a DECMS section name wrapped in one placeholder
 * item. The Parcel constructor reads the list back through SectionItem.CREATOR, so every item
 * comes back as a SectionItem whatever its class was when written.
 */
package dk.tv2.articleengine.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ArticleCollection implements IParcelableArticleCollection
{

    private List<ISectionItem> sectionItems;

    public ArticleCollection()
    {
        sectionItems = new ArrayList<ISectionItem>();
    }

    /**
     * Builds a one-item collection whose only item is a DECMS link with a fixed title and the
     * given name as its identifier.
     */
    public ArticleCollection(String decms_section_name)
    {
        SectionItem item = new SectionItem();
        item.setTitle("gcm breaking");
        item.setType(ISectionItem.SECTIONITEM_DECMS_LINK);
        item.setIdentifier(decms_section_name);
        sectionItems = new ArrayList<ISectionItem>();
        sectionItems.add(item);
    }

    public ArticleCollection(ISectionItem[] sectionItems)
    {
        // Copies the array into a new list, so later changes to the array do not reach the
        // collection.
        this.sectionItems = new ArrayList<ISectionItem>(Arrays.asList(sectionItems));
    }

    public ArticleCollection(List<ISectionItem> sectionItems)
    {
        // Keeps the caller's list itself, so changes made through either reference are seen by
        // both.
        this.sectionItems = sectionItems;
    }

    public ArticleCollection(ISection section)
    {
        sectionItems = new ArrayList<ISectionItem>();
        // Copies the section's items by index at construction time; later changes to the section
        // are not reflected here.
        for (int i = 0; i < section.size(); i++)
        {
            sectionItems.add(section.get(i));
        }
    }

    public ArticleCollection(ISectionItem item)
    {
        sectionItems = new ArrayList<ISectionItem>();
        sectionItems.add(item);
    }

    @Override
    public int size()
    {
        return sectionItems.size();
    }

    @Override
    public ISectionItem get(int index)
    {
        return sectionItems.get(index);
    }

    @Override
    public int indexOfSectionItem(ISectionItem sectionItem)
    {
        // Matches on identifier rather than object identity and returns the first hit, e.g.
        // identifiers [a, b, a] searched for a give 0; the result is -1 when nothing matches.
        int index = -1;

        for (int i = 0; i < sectionItems.size(); i++)
        {
            if (sectionItems.get(i).getIdentifier().equals(sectionItem.getIdentifier()))
            {
                index = i;
                break;
            }
        }
        return index;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags)
    {

        // Each item writes itself through its own writeToParcel; the private Parcel constructor
        // must read back with the same typed-list layout.
        out.writeTypedList(sectionItems);
    }

    public static final Parcelable.Creator<ArticleCollection> CREATOR = new Parcelable.Creator<ArticleCollection>()
    {

        @Override
        public ArticleCollection createFromParcel(Parcel source)
        {
            return new ArticleCollection(source);
        }

        @Override
        public ArticleCollection[] newArray(int size)
        {
            return new ArticleCollection[size];
        }
    };

    private ArticleCollection(Parcel in)
    {
        sectionItems = new ArrayList<ISectionItem>();
        in.readTypedList(sectionItems, SectionItem.CREATOR);
    }
}
