/*
 * Callbacks for Glide image loading, with start, success and failure events for both the request
 * phase and the load phase.
 */
package com.torrono.sdk.callback;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.engine.GlideException;

public interface ImageLoadLisener {
    void onLoadSuc(Drawable drawable);

    void onRequestSuc();

    void onLoadFail(GlideException e);

    void onRequestFail(GlideException e);

    void onLoadStart();

    void onRequestStart();

}
