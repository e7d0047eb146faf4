/*
 * A FrameLayout that inflates one of two layouts depending on a boolean styled attribute and, once
 * bindClick has been called, records an ad-click event and opens a fixed privacy page when tapped.
 * Until bindClick runs, a tap does nothing from this view's own code.
 */
package com.torrono.sdk.ui.view;

import sdk.core.internal.util.AdUtils;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.torrono.sdk.R;
import com.torrono.sdk.core.data.collection.EventTrack;
import com.torrono.sdk.core.data.model.old.AdContent;
import com.torrono.sdk.core.domain.ad.AppsLauncher;

public class AdInfoView extends FrameLayout {

    /**
     * Set by init on every construction; since it is public and the click handler reads it only
     * when a tap happens, a value assigned after construction is the one opened.
     */
    public String privacyUrl;

    public AdInfoView(Context context) {
        this(context, null);
    }

    public AdInfoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);

    }

    public AdInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public final void init(Context context, AttributeSet attrs) {
        TypedArray typedArray  = context.obtainStyledAttributes(attrs, R.styleable.AdInfoView);
        // A null attrs or an absent attribute yields false, so the icon-only layout is inflated.
        boolean isShowAd = typedArray.getBoolean(R.styleable.AdInfoView_isShowAd, false);
        typedArray.recycle();
        if (isShowAd) {
            LayoutInflater.from(context).inflate(R.layout.flat_layout_info, this);
        } else {
            LayoutInflater.from(context).inflate(R.layout.flat_layout_info_icon, this);
        }
        this.privacyUrl = "https://www.privacy-portal.example/en/privacy-policy";
    }

    public void bindClick(final AdContent adContent, final String adPlacement){
        // Each call replaces the previous listener, so the most recent content and placement are
        // used.
        setOnClickListener((v)-> onAdClicked(adContent, adPlacement, v));

    }

    private void onAdClicked(AdContent adContent, String adPlacement, View v) {
        // The click is tracked first, with this view's id, before the browser is launched.
        EventTrack.INSTANCE.trackAdClickCorLab(AdUtils.buildEventParams(adPlacement, adContent, getId()));
        AppsLauncher.INSTANCE.synLaunchBrowser(getContext(), this.privacyUrl);
    }
}
