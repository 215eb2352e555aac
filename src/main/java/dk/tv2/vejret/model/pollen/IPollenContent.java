/*
 * A pollen list row: getType picks its view kind, make fills the holder.
 */
package dk.tv2.vejret.model.pollen;

import android.support.v7.widget.RecyclerView;

public interface IPollenContent{
    public int getType();
    void make(RecyclerView.ViewHolder viewHolder);
}
