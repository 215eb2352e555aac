/*
 * Declares two package-private operations: one sets a loading flag, the other takes a list of
 * section items with an append flag.
 */
package dk.tv2.articleengine.model;

import java.util.List;

interface ISectionPrivate {

    void setLoading(boolean isLoading);

    void newItems(List<ISectionItem> items, boolean append);

}
