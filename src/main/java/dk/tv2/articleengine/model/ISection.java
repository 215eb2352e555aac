/*
 * Describes a list of section items together with its URL, version, title, type and display flags.
 * The SECTION_ constants are type codes, and ItemParser compares getType with
 * SECTION_WEATHER_CLIPS to choose the JSON layout it reads.
 */
package dk.tv2.articleengine.model;

public interface ISection extends IArticleCollection
{

    public final static int SECTION_UNWIRE_TOPSTORY = 1;

    public final static int SECTION_UNWIRE_CATEGORY = 2;

    public final static int SECTION_DRUPAL_TAXONOMY = 3;

    public final static int SECTION_DIVAPUBLISH_NEWS = 4;

    public final static int SECTION_BEEP_ATOM = 5;

    public final static int SECTION_SEEN_ON_TV = 6;

    /**
     * Only this code changes how ItemParser reads a section; every other type is read as DECMS
     * items.
     */
    public final static int SECTION_WEATHER_CLIPS = 7;

    public int getIdentifier();

    public String getUrl();

    public int getVersion();

    public String getTitle();

    public void setIsShown(boolean isShown);

    public int getType();

    public boolean is_title_timelabel();

    public boolean is_autopick();

    public boolean is_shown();

    public boolean is_unwire_articles_only();

    public boolean is_unwire_topstory_readmore();

    public boolean isLoading();

    public boolean supportsPaging();

    public String getLoadUrl(int offset);
}
