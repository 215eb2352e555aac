/*
 * Stand-in for the Google Mobile Ads publisher ad view. It serves no ads: loadAd keeps and logs the
 * request (tag "PublisherAdView") and then, on the main thread, tells its listener that an ad
 * loaded when the device has a network connection, and that none did (network error) when not.
 */
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.google.android.gms.ads.AdListener;

public class PublisherAdView extends View {

    private AdListener adListener;
    private PublisherAdRequest lastRequest;

    public PublisherAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public PublisherAdRequest getLastRequest() {
        return lastRequest;
    }

    public void loadAd(PublisherAdRequest request) {
        lastRequest = request;
        Log.i("PublisherAdView", "loadAd " + request.getCustomTargeting());
        NetworkInfo network = ((ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        final boolean loaded = network != null && network.isConnected();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    if (loaded) {
                        adListener.onAdLoaded();
                    } else {
                        adListener.onAdFailedToLoad(2);
                    }
                }
            }
        });
    }

    public void destroy() {
        adListener = null;
    }
}
