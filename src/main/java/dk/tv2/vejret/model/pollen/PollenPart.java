/*
 * Defines the row kinds of the pollen list, each implementing IPollenContent: titles, column
 * headers, data rows, a source line and an ad slot. Each row keeps the text it was constructed
 * with. When make is called, the row casts the given holder to the PollenFragment holder class
 * that matches its getType value and writes that text into the holder's views. Only the ad row has
 * state, because it loads its ad once per instance. The outer class just wraps one IPollenContent.
 */
package dk.tv2.vejret.model.pollen;

import android.support.v7.widget.RecyclerView;

import com.google.android.gms.ads.doubleclick.PublisherAdRequest;

import dk.tv2.tv2cxense.Tv2Altetra;
import dk.tv2.vejret.PollenFragment;
import dk.tv2.vejret.ad.CustomAdListener;

import java.util.List;

public class PollenPart {

    private IPollenContent iPollenContent;

    public IPollenContent getiPollenContent() {
        return iPollenContent;
    }

    public void setiPollenContent(IPollenContent iPollenContent) {
        this.iPollenContent = iPollenContent;
    }

    public static class ViewTitle implements IPollenContent {
        private final String title;
        public ViewTitle(final String title){
            this.title = title;
        }


        /**
         * The cast is unchecked, so the adapter must pass a TitleViewHolder whenever getType
         * returns TITLE_VIEW; any other holder class throws ClassCastException.
         */
        @Override
        public void make(RecyclerView.ViewHolder viewHolder) {
            final PollenFragment.TitleViewHolder vh = (PollenFragment.TitleViewHolder) viewHolder;
            vh.title.setText(title);
        }

        @Override
        public int getType(){
            return PollenUtil.TITLE_VIEW;
        }
    }

    public static class ViewSource implements IPollenContent {

        public ViewSource(){
        }

        @Override
        public void make(RecyclerView.ViewHolder viewHolder) {
            final PollenFragment.SourceViewHolder vh = (PollenFragment.SourceViewHolder) viewHolder;
            // The source text is fixed and does not depend on the data set.
            vh.source.setText("Kilde: Astma-Allergi Danmark");
        }

        @Override
        public int getType(){
            return PollenUtil.SOURCE_VIEW;
        }
    }

    public static class ViewHeader implements IPollenContent {

        private final String title;
        private final String vibArea;
        private final String cphArea;

        /**
         * Arguments come in the order Viborg, then Copenhagen, while ViewData takes Copenhagen
         * first; make writes each one to a named view, so the order matters only at construction.
         */
        public ViewHeader(final String title, final String vibArea, final String cphArea){
            this.title = title;
            this.vibArea = vibArea;
            this.cphArea = cphArea;
        }

        @Override
        public void make(RecyclerView.ViewHolder viewHolder) {
            final PollenFragment.HeaderViewHolder vh = (PollenFragment.HeaderViewHolder) viewHolder;
            vh.title.setText(title);
            vh.areaVib.setText(vibArea);
            vh.areaCph.setText(cphArea);
        }

        @Override
        public int getType(){
            return PollenUtil.HEADER_VIEW;
        }
    }

    public static class ViewAd implements IPollenContent {

        /**
         * Per-instance flag that limits the ad request to the first make call; later calls, even
         * with another holder, leave the views untouched.
         */
        private boolean isInitialized = false;

        public ViewAd(){
        }

        @Override
        public void make(final RecyclerView.ViewHolder viewHolder) {
            final PollenFragment.AdViewHolder vh = (PollenFragment.AdViewHolder) viewHolder;
            if(!isInitialized) {
                vh.adView.setAdListener(new CustomAdListener(vh.adContainer));
                // Segments fetched from the holder's context are attached to the request as custom
                // targeting under the Altetra segment key.
                final List<String> altetraSegments = Tv2Altetra.fetchSegments(vh.context);
                final PublisherAdRequest adRequest = new PublisherAdRequest.Builder()
                        .addCustomTargeting(Tv2Altetra.ALTETRA_SEGMENT_IDENTIFIER, altetraSegments).build();
                vh.adView.loadAd(adRequest);
                isInitialized = true;
            }
        }

        @Override
        public int getType(){
            return PollenUtil.AD_VIEW;
        }
    }

    public static class ViewData extends PollenPart implements IPollenContent {

        /**
         * As built by PollenUtil.makePollenData, the cell texts are already formatted, for example
         * "23" or "-", and are shown unchanged.
         */
        private final String type;
        private final String cphValue;
        private final String vibValue;

        /** Use for POLLEN DATA */
        public ViewData(final String type, final String cphValue, final String vibValue){
            this.type = type;
            this.cphValue = cphValue;
            this.vibValue = vibValue;
        }

        @Override
        public void make(RecyclerView.ViewHolder viewHolder) {
            final PollenFragment.DataViewHolder vh = (PollenFragment.DataViewHolder) viewHolder;
            vh.cphText.setText(cphValue);
            vh.typeText.setText(type);
            vh.viborgText.setText(vibValue);
        }

        @Override
        public int getType(){
            return PollenUtil.DATA_VIEW;
        }
    }




}
