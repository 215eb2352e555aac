/*
 * Holds the fields of one parsed article behind the read-only IArticle interface. ArticleParser
 * creates an instance with the no-argument constructor, calls each scalar setter once, calls the
 * two array setters only when it collected values, and returns the object typed as IArticle. The
 * class is package-private and final, so code outside this package sees only the getters. Every
 * field starts at its Java default (null or false) and keeps it when the parser never sets it.
 */
package dk.tv2.articleengine.model;

import java.util.Date;

/**
 * Mutable implementation of the {@link IArticle} interface
 */
final class Article implements IArticle {

    private String articleTitle;
    private String articleBody;
    /**
     * For DECMS articles this is the JSON "uri" value, which replaces the section item's
     * identifier; other types keep the item's identifier.
     */
    private String articleIdentifier;
    private String articleSummary;
    private String articleImageUrl;
    private String articleImageRights;
    private String articleImageDescription;
    /**
     * For DECMS input this is a joined list such as "af: Ann, Bo"; for XML input it is the raw
     * author element text.
     */
    private String articleAuthor;
    private String articleUrl;
    /**
     * Taken from the url of a DECMS link whose type marks it as chromeless; null for every other
     * source.
     */
    private String chromelessUrl;
    /**
     * ArticleParser takes this from the section item when the item has one, otherwise from the XML
     * or JSON source, so it can stay null.
     */
    private Date articleUpdated;
    /**
     * Set to true only on the XML path of ArticleParser; false for all other item types.
     */
    private boolean articleIncludesImages;

    /**
     * Each related item carries the link type of the source it came from (I2 or DECMS); null when
     * the parser found no related list at all.
     */
    private ISectionItem[] relatedArticles;

    private String[] videoIds;

    /**
     * Set only from the "id" key of a DECMS JSON article; null for every other item type.
     */
    private String deCmsArticleId;

    @Override
    public String getArticleBody() {
        return articleBody;
    }

    public void setArticleBody(String articleBody) {
        this.articleBody = articleBody;
    }

    @Override
    public String getArticleUrl() {
        return articleUrl;
    }

    public void setArticleUrl(String articleUrl) {
        this.articleUrl = articleUrl;
    }

    @Override
    public String getChromelessUrl() {
        return chromelessUrl;
    }

    public void setChromelessUrl(String chromelessUrl) {
        this.chromelessUrl = chromelessUrl;
    }

    @Override
    public Date getArticleUpdated() {
        return articleUpdated;
    }

    public void setArticleUpdated(Date articleUpdated) {
        this.articleUpdated = articleUpdated;
    }

    @Override
    public String getArticleImageUrl() {
        return articleImageUrl;
    }

    public void setArticleImageUrl(String articleImageUrl) {
        this.articleImageUrl = articleImageUrl;
    }

    @Override
    public String getArticleImageRights() {
        return articleImageRights;
    }

    public void setArticleImageRights(String articleImageRights) {
        this.articleImageRights = articleImageRights;
    }

    @Override
    public String getArticleImageDescription() {
        return articleImageDescription;
    }

    public void setArticleImageDescription(String articleImageDescription) {
        this.articleImageDescription = articleImageDescription;
    }

    @Override
    public String getArticleAuthor() {
        return articleAuthor;
    }

    public void setArticleAuthor(String articleAuthor) {
        this.articleAuthor = articleAuthor;
    }

    @Override
    public ISectionItem[] getRelatedArticles() {
        return relatedArticles;
    }

    /**
     * Stores the array reference it is given; ArticleParser passes a fresh array built from its
     * own list.
     */
    public void setRelatedArticles(ISectionItem[] relatedArticles) {
        this.relatedArticles = relatedArticles;
    }

    @Override
    public String getArticleTitle() {
        return articleTitle;
    }

    public void setArticleTitle(String articleTitle) {
        this.articleTitle = articleTitle;
    }

    @Override
    public String getArticleSummary() {
        return articleSummary;
    }

    public void setArticleSummary(String articleSummary) {
        this.articleSummary = articleSummary;
    }

    @Override
    public String getArticleIdentifier() {
        return articleIdentifier;
    }

    public void setArticleIdentifier(String articleIdentifier) {
        this.articleIdentifier = articleIdentifier;
    }

    @Override
    public boolean isArticleIncludesImages() {
        return articleIncludesImages;
    }

    public void setArticleIncludesImages(boolean articleIncludesImages) {
        this.articleIncludesImages = articleIncludesImages;
    }

    @Override
    public String[] getVideoIds() {
        return videoIds;
    }

    public void setVideoIds(String[] videoIds) {
        this.videoIds = videoIds;
    }

    @Override
    public String getDeCmsArticleId() {
        return deCmsArticleId;
    }

    public void setDeCmsArticleId(String deCmsArticleId) {
        this.deCmsArticleId = deCmsArticleId;
    }
}
