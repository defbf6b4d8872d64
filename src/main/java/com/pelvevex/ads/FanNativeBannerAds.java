/*
 * Fills a host view with one Facebook Audience Network native banner ad, held in static fields and
 * shared by all callers. getView first shows whatever ad is cached, then starts a reload at most
 * once per 60 seconds, tracked by mMSecond. Errors and clicks reset mMSecond to 0, so the next
 * getView reloads at once. When a load finishes, the listener shows the ad in the view that
 * started that load.
 */
package com.pelvevex.ads;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.pelvevex.voice.changer.R;

import java.util.ArrayList;
import java.util.List;

public class FanNativeBannerAds {
    private static NativeBannerAd mFBAd;
    private static final long refreshTime = 60000;
    private static long mMSecond = 0;


    public static void getView(View view) {
        if (view == null) return;
        showAd(view);
        // Example: with a load stamped at t=100000 ms, a call at t=150000 only redisplays the
        // cached ad, while a call after t=160000 starts a new load. The time is stamped before
        // that load completes.
        if ((mMSecond + refreshTime) < System.currentTimeMillis()) {
            loadFan(view);
            mMSecond = System.currentTimeMillis();
        }
    }

    private static void showAd(View view) {
        if (view == null) return;
        // A missing or invalidated ad, or one without headline or body text, hides the whole host
        // view.
        if (mFBAd != null && !mFBAd.isAdInvalidated()) {
            if (mFBAd.getAdHeadline() == null || mFBAd.getAdBodyText() == null) {
                view.setVisibility(View.GONE);
                return;
            }
            view.setVisibility(View.VISIBLE);
            showNativeBannerFan(mFBAd, view);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    private static void loadFan(View view) {
        try {
            // The previous ad is destroyed before a new one is created, so only one NativeBannerAd
            // instance is held at a time.
            if (mFBAd != null) mFBAd.destroy();
            mFBAd = new NativeBannerAd(view.getContext(), "YOUR_FAN_NATIVE_BANNER_PLACEMENT_ID");
            final NativeAdListener listener = new NativeAdListener() {
                @Override
                public void onMediaDownloaded(Ad ad) {

                }

                @Override
                public void onError(Ad ad, AdError error) {
                    mMSecond = 0;
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    // Uses the view captured when this load began, which may differ from the view
                    // passed to later getView calls.
                    showAd(view);
                }

                @Override
                public void onAdClicked(Ad ad) {
                    mMSecond = 0;
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                }


            };
            if (!mFBAd.isAdLoaded()) {
                mFBAd.loadAd(mFBAd.buildLoadAdConfig().withAdListener(listener).build());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Destroys the cached ad without clearing the reference, and zeroes mMSecond so the next
     * getView starts a load.
     */
    public static void releaseFan() {
        if (mFBAd != null) {
            mFBAd.destroy();
            mMSecond = 0;
        }
    }

    private static void showNativeBannerFan(NativeBannerAd nativeAd, View view) {
        try {

            NativeAdLayout adView = view.findViewById(R.id.nlFanBanner);
            // If the host view has no nlFanBanner, nothing is bound, even though showAd has
            // already made the view visible.
            if (adView != null) {
                TextView nativeAdTitle = adView.findViewById(R.id.tvFanHeadline);
                TextView nativeAdSubtitle = adView.findViewById(R.id.tvFanBody);
                Button nativeAdCallToAction = adView.findViewById(R.id.btnFanInstall);
                LinearLayout adChoicesContainer = adView.findViewById(R.id.llFanAdChoise);
                MediaView nativeAdImage = adView.findViewById(R.id.mvFanIcon);
                TextView nativeAdSocialContext = adView.findViewById(R.id.tvFanSponsored);

                nativeAdTitle.setText(nativeAd.getAdHeadline());
                nativeAdSubtitle.setText(nativeAd.getAdBodyText());


                // Clearing first stops repeated binds from stacking more than one AdOptionsView in
                // the container.
                adChoicesContainer.removeAllViews();
                // Add the AdChoices icon
                AdOptionsView adOptionsView = new AdOptionsView(view.getContext(), nativeAd, adView);
                adChoicesContainer.addView(adOptionsView);
                // Set the text of the call to action button
                nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
                // Set the text of the sponsored label
                nativeAdSocialContext.setText(nativeAd.getSponsoredTranslation());
                // Register the body, title, CTA button and icon to listen for clicks.
                List<View> clickableViews = new ArrayList<>();
                clickableViews.add(nativeAdSubtitle);
                clickableViews.add(nativeAdTitle);
                clickableViews.add(nativeAdCallToAction);
                clickableViews.add(nativeAdImage);
                // The icon MediaView is passed both as the ad's image view and as one of the
                // clickable views.
                nativeAd.registerViewForInteraction(adView, nativeAdImage, clickableViews);
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
