/*
 * Abstract base for full-screen ad views on top of BaseAdView; subclasses must implement
 * rendering, resume and stop, while end-page display is off and listener registration does nothing
 * unless overridden.
 */
package com.torrono.sdk.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import com.torrono.sdk.callback.AdListener;
import com.torrono.sdk.core.data.model.old.AdContent;

public abstract class FullBaseView extends BaseAdView {

    public boolean isFinalPage;
    public int EndPageSkipTime = 5;

    public FullBaseView(Context context) {
        super(context);
    }

    public FullBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FullBaseView(
            Context context, AttributeSet attrs, int defStyleAttr
    ) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Returns false here, so no end page appears unless a subclass overrides this.
     */
    public boolean shouldShowEndPage(){
        return false;
    }

    public abstract void renderAd(AdContent ad);

    public abstract void resume();

    public abstract void stop();

    /**
     * The empty body discards the listener; subclasses must override this to keep it.
     */
    public void setAdListener(AdListener adListener){

    }

}
