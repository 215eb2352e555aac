/*
 * One entry in a section, Parcelable so it can be written into an ArticleCollection's Parcel. The
 * SECTIONITEM_ constants are the type codes ArticleParser switches on to choose how content is
 * read, and ItemParser sets the DECMS or MPX clip type when it builds items.
 */
package dk.tv2.articleengine.model;

import android.os.Parcelable;

import java.util.Date;

public interface ISectionItem extends Parcelable {

    public final static int SECTIONITEM_I2_LINK = 1;

    public final static int SECTIONITEM_DECMS_LINK = 2;

    public final static int SECTIONITEM_DIVAPUBLISH_NEWSSHOW = 3;

    /**
     * Items of this type hold their own body and URL, which ArticleParser copies instead of
     * reading a stream.
     */
    public final static int SECTIONITEM_BEEP_ARTICLE = 4;

    public final static int SECTIONITEM_MPX_CLIP = 5;

    public boolean isNewStory();

    public String getTitle();

    public Date getUpdated();

    public String getIdentifier();

    public String getArticleUrl();

    public String getArticleBody();

    public int getType();

    public String getTimeString();

    public String getLoadUrl();

    public boolean isBreakingNews();

    public boolean isHasVideo();

    public void setHasVideo(boolean hasVideo);

    /**
     *
     * @param isBreaking if the item is a breaking news.
     */
    public void setBreakingNews(boolean isBreaking);

    public String getImgUrl();
}
