/*
 * Holds one section's settings, given through the setters, and the items loaded for it. The flag
 * getters test the options string, and the item list is replaced or extended through newItems,
 * then read back with size and get. Paging is always off, so a loader asking getLoadUrl for any
 * offset but 0 gets null and stops.
 */
package dk.tv2.articleengine.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A section as the section lists describe it, holding the items loaded for it. The options
 * string carries the flags by name, e.g. "title_timelabel".
 */
final class Section implements ISection, ISectionPrivate {

    private int identifier;
    private String title;
    private String url;
    private int type;
    private String options;
    private int version;
    private boolean isShown;
    private boolean isLoading;
    /**
     * The section owns this list; newItems copies the given elements into it, so later changes to
     * the caller's list do not reach it.
     */
    private final List<ISectionItem> items = new ArrayList<ISectionItem>();

    public void setIdentifier(int identifier) {
        this.identifier = identifier;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setOptions(String options) {
        this.options = options;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    /**
     * The match is by substring. With options "title_timelabel,autopick", both is_title_timelabel
     * and is_autopick return true, and with null options every flag is false.
     */
    private boolean hasOption(String name) {
        return options != null && options.contains(name);
    }

    @Override
    public int getIdentifier() {
        return identifier;
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public int getVersion() {
        return version;
    }

    @Override
    public String getTitle() {
        return title;
    }

    /**
     * The shown state is set from outside and has no link to the options string.
     */
    @Override
    public void setIsShown(boolean isShown) {
        this.isShown = isShown;
    }

    @Override
    public int getType() {
        return type;
    }

    @Override
    public boolean is_title_timelabel() {
        return hasOption("title_timelabel");
    }

    @Override
    public boolean is_autopick() {
        return hasOption("autopick");
    }

    @Override
    public boolean is_shown() {
        return isShown;
    }

    @Override
    public boolean is_unwire_articles_only() {
        return hasOption("unwire_articles_only");
    }

    @Override
    public boolean is_unwire_topstory_readmore() {
        return hasOption("unwire_topstory_readmore");
    }

    @Override
    public boolean isLoading() {
        return isLoading;
    }

    /**
     * The section only stores this flag; callers set it around a load and read it back to avoid
     * starting a second load.
     */
    @Override
    public void setLoading(boolean isLoading) {
        this.isLoading = isLoading;
    }

    @Override
    public boolean supportsPaging() {
        return false;
    }

    /**
     * The feed has no paging, so only offset 0 has a url.
     */
    @Override
    public String getLoadUrl(int offset) {
        // The url may be null if setUrl was never called, so offset 0 can also give null.
        return offset == 0 ? url : null;
    }

    @Override
    public void newItems(List<ISectionItem> items, boolean append) {
        // Without append, the old items are dropped first, so the list equals the new batch. With
        // append, the earlier items stay in front and the new ones follow in order.
        if (!append) {
            this.items.clear();
        }
        this.items.addAll(items);
    }

    @Override
    public int size() {
        return items.size();
    }

    @Override
    public ISectionItem get(int index) {
        // Throws IndexOutOfBoundsException for an index outside 0 to size() - 1.
        return items.get(index);
    }
}
