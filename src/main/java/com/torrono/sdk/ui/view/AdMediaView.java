/*
 * Frame that stacks a center-cropped background image under a centered MediaView. The media fills
 * the height in landscape mode and the width otherwise. The mode comes from the isLandscape XML
 * attribute and defaults to false. setBgFuzzy fills the background with a blurred copy of a
 * bitmap, but only when enough heap is left for it.
 */
package com.torrono.sdk.ui.view;

import sdk.core.internal.util.AdUtils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.torrono.sdk.R;

public class AdMediaView extends FrameLayout {

    public final boolean landscape;
    //Bgimage
    public ImageView bgImage;
    //Media
    public MediaView mediaView;

    public MediaView getMediaView() {
        return mediaView;
    }

    public AdMediaView(Context context) {
        this(context, null);
    }



    public AdMediaView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AdMediaView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.AdMediaView);
        // The flag is read before initViews runs because initViews uses it to choose the media
        // view's layout params.
        this.landscape = typedArray.getBoolean(R.styleable.AdMediaView_isLandscape, false);
        typedArray.recycle();
        initViews();
    }

    public final void initViews() {
        // The inflated layout is added first, so the image and media view added after it draw
        // above it, with the media view on top.
        LayoutInflater.from(getContext()).inflate(R.layout.flat_layout_media, this);
        bgImage = new ImageView(getContext());
        bgImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(bgImage, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        mediaView = new MediaView(getContext());
        LayoutParams mediaParams;
        if (landscape) {
            mediaParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        } else {
            mediaParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        }
        mediaParams.gravity = Gravity.CENTER;
        addView(mediaView, mediaParams);
    }

    public void setBgFuzzy(Bitmap bitmap){
        Runtime runtime = Runtime.getRuntime();
        if (bitmap == null) {
            return;
        }
        try {
            // Headroom is the max heap minus the memory in use. With a 256 MB limit, 100 MB
            // allocated and 20 MB of that free, 80 MB is used and 176 MB remains. A 1080x1920
            // bitmap at 4 bytes per pixel (8,294,400 bytes) therefore passes the check.
            long freeMemory = runtime.maxMemory() - (runtime.totalMemory() - runtime.freeMemory());
            long bitmapBytes = bitmap.getByteCount();
            if (freeMemory > bitmapBytes) {
                Bitmap fuzzyBitmap = AdUtils.blur(bitmap, 15, false, 0.5F);
                bgImage.setImageBitmap(fuzzyBitmap);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
}
