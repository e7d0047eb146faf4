/*
 * Reports load outcomes for ad formats that hand nothing to the caller: AdListener hears only
 * success, or a failure code and message. Without a listener, each outcome is recorded by
 * EventTrack under the inherited adFormat.
 */
package com.torrono.sdk.builder;

import android.content.Context;

import com.torrono.sdk.callback.AdListener;
import com.torrono.sdk.core.data.collection.EventTrack;
import com.torrono.sdk.core.data.model.old.AdContent;

public abstract class BaseOriginalAd extends BaseAd {
   public AdListener adListener;

   public BaseOriginalAd(Context context, String unitId) {
      super(context, unitId);
   }

   @Override
   public void onContentLoaded(AdContent content) {
      // The content is never examined, so any loaded content counts as success.
      if (this.adListener != null) {
         this.adListener.onAdLoadSuc();
      } else {
         EventTrack.INSTANCE.trackWithoutListener("onAdLoadSuc", this.adFormat);
      }

   }

   public void setAdListener(AdListener adListener) {
      this.adListener = adListener;
   }

   @Override
   public void notifyError(int code, String message) {
      if (this.adListener != null) {
         this.adListener.onAdLoadFail(code, message);
      } else {
         EventTrack.INSTANCE.trackWithoutListener("onAdLoadFail", this.adFormat);
      }

   }
}
