/*
 * Helpers for Google publisher ad views: one finds every such view nested in a view hierarchy, and
 * the other releases one so that it stops calling back.
 */
package dk.tv2.vejret.ad;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.doubleclick.PublisherAdView;

import java.util.ArrayList;
import java.util.List;

public class AdUtils {

    /**
     * Walks the tree depth-first and adds matches in child order. The root itself is never
     * checked, and a match that is also a ViewGroup is searched further. A tree with no ad views
     * yields an empty list.
     */
    public static List<PublisherAdView> getPublisherAdViews(@NonNull ViewGroup rootView) {
        List<PublisherAdView> views = new ArrayList<>();
        for (int i = 0, count = rootView.getChildCount(); i < count; i++) {
            View child = rootView.getChildAt(i);
            if (child instanceof PublisherAdView) {
                PublisherAdView publisherAdView = (PublisherAdView) child;
                views.add(publisherAdView);
            }
            if (child instanceof ViewGroup) {
                views.addAll(getPublisherAdViews((ViewGroup) child));
            }
        }
        return views;
    }

    // must be called to free adview properly
    public static void disposeAdview(@Nullable PublisherAdView adView) {
        if (adView != null) {
            // The listener is cleared before destroy so that no callback reaches it afterwards,
            // and null input does nothing.
            adView.setAdListener(null);
            Log.i("tv2test", "destroyed ad");
            adView.destroy();
        }
    }
}
