/*
 * Fills a NativeAdView from a loaded NativeAd. Each asset view is looked up by id in the inflated
 * layout, given the ad's text, icon or star rating, hidden with GONE when the ad has no such
 * asset, and registered with the ad view. The ad itself is attached only after every view is
 * registered.
 */
package com.zaldetec.puzzle.advert;

import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.calsanex.advert_admob.AdNative;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.zaldetec.puzzle.R;

public class AdmobNativeRender {

    /** Binds the ad_unified1 views to the ad, fills them and hides those the ad leaves empty. */
    public static void PopulateNativeAdView(AdNative ad, NativeAd nativeAd, NativeAdView adView) {
        // The media view is only registered; nothing here sets its content.
        adView.setMediaView(adView.findViewById(R.id.ad_media));
        adView.setHeadlineView(SetText(adView, R.id.ad_headline, nativeAd.getHeadline()));
        adView.setBodyView(SetText(adView, R.id.ad_body, nativeAd.getBody()));
        adView.setCallToActionView(SetText(adView, R.id.ad_call_to_action, nativeAd.getCallToAction()));
        adView.setPriceView(SetText(adView, R.id.ad_price, nativeAd.getPrice()));
        adView.setStoreView(SetText(adView, R.id.ad_store, nativeAd.getStore()));
        adView.setAdvertiserView(SetText(adView, R.id.ad_advertiser, nativeAd.getAdvertiser()));

        ImageView icon = adView.findViewById(R.id.ad_app_icon);
        NativeAd.Image image = nativeAd.getIcon();
        if (image != null) {
            icon.setImageDrawable(image.getDrawable());
        }
        // Visibility is set in both cases, so a view hidden for an earlier ad would show again
        // when this ad has an icon.
        icon.setVisibility(image == null ? View.GONE : View.VISIBLE);
        adView.setIconView(icon);

        RatingBar stars = adView.findViewById(R.id.ad_stars);
        Double rating = nativeAd.getStarRating();
        if (rating != null) {
            stars.setRating(rating.floatValue());
        }
        stars.setVisibility(rating == null ? View.GONE : View.VISIBLE);
        adView.setStarRatingView(stars);

        // Kept last, after every asset view has been registered with the ad view.
        adView.setNativeAd(nativeAd);
    }

    /**
     * Returns the looked-up view so the caller can register it. A null text leaves the view GONE,
     * while an empty string still counts as present and stays VISIBLE.
     */
    private static TextView SetText(NativeAdView adView, int id, String text) {
        TextView view = adView.findViewById(id);
        view.setText(text);
        view.setVisibility(text == null ? View.GONE : View.VISIBLE);
        return view;
    }
}
