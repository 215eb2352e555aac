package dk.tv2.vejret.ad;

import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;

/**
 * Shows the ad's container when an ad loads and hides it when none does.
 */
public class CustomAdListener extends AdListener {

    private final ViewGroup adContainer;

    public CustomAdListener(ViewGroup adContainer) {
        this.adContainer = adContainer;
    }

    @Override
    public void onAdLoaded() {
        adContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        adContainer.setVisibility(View.GONE);
    }
}
