/*
 * Shows pollen data in a dialog as a vertical list of mixed rows. onCreateView builds the
 * RecyclerView and starts a LoadPollenTask. When the task delivers a non-null PollenDataSet,
 * populateUI attaches a PollenAdapter. The adapter flattens the data set into IPollenContent items
 * through PollenUtil.makePresentables. Each item's type picks which of the five holder classes is
 * inflated, and the item then fills that holder itself through make. Until the task delivers, the
 * list has no adapter and shows nothing.
 */
package dk.tv2.vejret;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.google.android.gms.ads.doubleclick.PublisherAdView;

import dk.releaze.android.tv2vejret.R;
import dk.tv2.vejret.model.pollen.IPollenContent;
import dk.tv2.vejret.model.pollen.LoadPollenTask;
import dk.tv2.vejret.model.pollen.PollenDataSet;
import dk.tv2.vejret.model.pollen.PollenUtil;

import java.util.List;

public class PollenFragment extends DialogFragment {

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_pollen, container, false);

        // Declared final so the anonymous task below can still reach this list when loading
        // finishes.
        final RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.pollen_recycler);
        // Tells RecyclerView that adapter contents never change the list's own size, so it can
        // skip relayout when items change.
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new CustomRecyclerDecoration());
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        // A fresh load starts every time the view is created. A null result leaves the list
        // without an adapter and shows no error.
        new LoadPollenTask() {
            @Override
            protected void onPostExecute(@Nullable PollenDataSet pollenDataSet) {
                super.onPostExecute(pollenDataSet);
                if (pollenDataSet != null) {
                    populateUI(pollenDataSet, recyclerView);
                }
            }
        }.execute();

        return view;
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The title bar is dropped from the dialog's window. Window features must be requested
        // before content is added, which is why this runs right after the base dialog is built.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    /**
     * Setting a new adapter replaces the whole list at once. This is called only from the load
     * callback above.
     */
    private void populateUI(@NonNull PollenDataSet data, @NonNull RecyclerView recyclerView) {
        recyclerView.setAdapter(new PollenAdapter(getActivity(), data));
    }

    /**
     * Row holding an ad container and ad view. The Context is kept next to them for whatever
     * binding code fills this row.
     */
    public static class AdViewHolder extends RecyclerView.ViewHolder {

        public Context context;
        public ViewGroup adContainer;
        public PublisherAdView adView;

        public AdViewHolder(View view, Context context) {
            super(view);

            this.context = context;

            adContainer = (ViewGroup) view.findViewById(R.id.ad_container);
            adView = (PublisherAdView) view.findViewById(R.id.pollen_adView);
        }
    }

    /**
     * One pollen type row with its name and the values for the pollen_area_viborg and
     * pollen_area_cph columns.
     */
    public static class DataViewHolder extends RecyclerView.ViewHolder {

        public TextView typeText;
        public TextView viborgText;
        public TextView cphText;

        public DataViewHolder(View view) {
            super(view);

            typeText = (TextView) view.findViewById(R.id.pollen_name);
            viborgText = (TextView) view.findViewById(R.id.pollen_area_viborg);
            cphText = (TextView) view.findViewById(R.id.pollen_area_cph);

        }
    }

    /**
     * Column titles for the same three columns that DataViewHolder fills.
     */
    public static class HeaderViewHolder extends RecyclerView.ViewHolder {

        public TextView title;
        public TextView areaVib;
        public TextView areaCph;

        public HeaderViewHolder(View view) {
            super(view);

            title = (TextView) view.findViewById(R.id.pollen_name_title);
            areaVib = (TextView) view.findViewById(R.id.pollen_area_viborg_title);
            areaCph = (TextView) view.findViewById(R.id.pollen_area_cph_title);
        }
    }

    public static class TitleViewHolder extends RecyclerView.ViewHolder {

        public TextView title;

        public TitleViewHolder(View view) {
            super(view);

            title = (TextView) view.findViewById(R.id.pollen_section_title);
        }

    }

    public static class SourceViewHolder extends RecyclerView.ViewHolder {

        public TextView source;

        public SourceViewHolder(View view) {
            super(view);

            source = (TextView) view.findViewById(R.id.source_text);
        }

    }

    /**
     * mContent is built once in the constructor and never changed, so showing a new data set takes
     * a new adapter.
     */
    public static class PollenAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private final List<IPollenContent> mContent;
        private final Context mContext;

        public PollenAdapter(Context context, PollenDataSet data) {
            mContext = context;
            mContent = PollenUtil.makePresentables(data);
        }

        @Override
        public int getItemViewType(int position) {
            // The view type comes straight from the item. It must match one of the PollenUtil
            // constants handled in onCreateViewHolder.
            return mContent.get(position).getType();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

            RecyclerView.ViewHolder viewHolder = null;

            // Each case inflates its own row layout with attachToRoot false, because RecyclerView
            // attaches the row view itself.
            switch (viewType) {
                case PollenUtil.AD_VIEW:

                    View adView = LayoutInflater.from(mContext).inflate(R.layout.pollen_recycler_ad, viewGroup, false);
                    viewHolder = new AdViewHolder(adView, mContext);

                    break;
                case PollenUtil.DATA_VIEW:

                    View dataView = LayoutInflater.from(mContext).inflate(R.layout.pollen_recycler_data, viewGroup, false);
                    viewHolder = new DataViewHolder(dataView);

                    break;
                case PollenUtil.TITLE_VIEW:

                    View titleView = LayoutInflater.from(mContext).inflate(R.layout.pollen_recycler_title, viewGroup, false);
                    viewHolder = new TitleViewHolder(titleView);

                    break;

                case PollenUtil.HEADER_VIEW:

                    View headerView = LayoutInflater.from(mContext).inflate(R.layout.pollen_recycler_header, viewGroup, false);
                    viewHolder = new HeaderViewHolder(headerView);

                    break;

                case PollenUtil.SOURCE_VIEW:

                    View sourceView = LayoutInflater.from(mContext).inflate(R.layout.pollen_recycler_source, viewGroup, false);
                    viewHolder = new SourceViewHolder(sourceView);

                    break;
            }

            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

            // Binding is left to the item at this position. The holder it receives was created
            // from that same item's getType, so getType and make must agree on the holder class.
            mContent.get(position).make(viewHolder);

        }

        @Override
        public int getItemCount() {
            return mContent.size();
        }
    }

    /**
     * Adds a gap above every row except the first. For example, position 0 gets top 0 and position
     * 2 gets top 10 px, so rows sit 10 px apart.
     */
    public static class CustomRecyclerDecoration extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            if (parent.getChildAdapterPosition(view) == 0) {
                outRect.top = 0;
            } else {
                outRect.top = 10;
            }
        }
    }


}
