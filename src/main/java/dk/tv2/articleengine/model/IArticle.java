/*
 * Read-only view of one parsed article; ArticleParser fills an Article and returns it as this
 * type, and any getter with an object return type may return null when the source lacked the
 * value.
 */
package dk.tv2.articleengine.model;

import java.util.Date;

/**
 * An article view model
 */
public interface IArticle {

    public String getArticleTitle();

    public String getArticleIdentifier();

    public String getArticleAuthor();

    public String getDeCmsArticleId();

    public String getArticleSummary();

    public Date getArticleUpdated();

    public boolean isArticleIncludesImages();

    public String getArticleBody();

    public String getArticleUrl();

    public String getChromelessUrl();

    public String getArticleImageUrl();

    public String getArticleImageRights();

    public String getArticleImageDescription();

    /**
     * Null when no related list was found in the source.
     */
    public ISectionItem[] getRelatedArticles();

    public String[] getVideoIds();
}
