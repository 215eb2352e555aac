/*
 * Indexed read access to section items: a count, plus lookup by position from 0 to size() - 1.
 */
package dk.tv2.articleengine.model;

public interface IArticleCollection {

    public int size();

    public ISectionItem get(int index);
}
