/*
 * Opens the article passed in the "SectionItem" intent extra inside the article fragment, then
 * logs a view event and sends the article URL to content tracking. The event's flag has a fixed
 * priority: breaking news wins over video, and anything else counts as internal. With no extra,
 * nothing is opened or logged.
 */
package dk.tv2.vejret;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import dk.tv2.articleengine.R;
import dk.tv2.articleengine.model.ISectionItem;
import dk.tv2.articleengine.ui.IArticleFragment;
import dk.tv2.tv2cxense.Tv2Altetra;

import java.util.HashMap;
import java.util.Map;

public class MyArticleActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout and fragment ids come from the article engine's R, not the app's.
        setContentView(R.layout.activity_article);

        IArticleFragment articleFragment = (IArticleFragment)getSupportFragmentManager().findFragmentById(R.id.articleFragment);
        Intent intent = getIntent();
        ISectionItem item = (ISectionItem) intent.getParcelableExtra("SectionItem");
        if (item != null) {
            articleFragment.openItem(item, this);

            Map<String, String> stats = new HashMap<>();
            if (item.isBreakingNews()) {
                stats.put("flag","breaking");
            } else if (item.isHasVideo()) {
                stats.put("flag","internalWithVideo");
            } else {
                stats.put("flag","internal");
            }
            Stats.logEvent(Stats.EVENT_SHOW_ARTICLE, stats);

            Tv2Altetra.trackContent(this, item.getArticleUrl());
            Tv2Altetra.updateSegments(this);
        }
    }

    /**
     * Stretches the ad container to full width and content height, then loads a default request
     * into the PublisherAdView found under it by the given id.
     */
    private void inflateAd(View adviewContainer, @IdRes int publisherviewResourceId) {
        adviewContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Lookup the AdView in the inflated hierarchy
        PublisherAdView adview = (PublisherAdView) adviewContainer.findViewById(publisherviewResourceId);

        // Create the AdRequest and load the PublisherAdView with the request.
        PublisherAdRequest topAdRequest = new PublisherAdRequest.Builder().build();
        adview.loadAd(topAdRequest);
    }


}
