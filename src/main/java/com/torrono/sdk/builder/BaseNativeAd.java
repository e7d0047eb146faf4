/*
 * Turns loaded ad content into a native Ad for a NativeAdListener, or reports a failure to it.
 * onContentLoaded rejects content that has HTML, VAST HTML code or an "html" show type with error
 * 4010 through notifyError. Otherwise it copies the title, description, button text and icon into
 * a new Ad. When no listener is set, either outcome is only recorded by EventTrack under the
 * "native" format.
 */
package com.torrono.sdk.builder;

import android.content.Context;
import android.text.TextUtils;

import com.torrono.sdk.callback.NativeAdListener;
import com.torrono.sdk.core.data.collection.EventTrack;
import com.torrono.sdk.core.data.model.old.AdContent;
import com.torrono.sdk.response.Ad;

public abstract class BaseNativeAd extends BaseAd {
   /**
    * May be null or replaced at any time; each outcome reads it when it happens, so a listener set
    * after loading has finished never hears about that load.
    */
   public NativeAdListener listener;

   @Override
   public void notifyError(int code, String message) {
      if (this.listener != null) {
         this.listener.onAdLoadFail(code, message);
      } else {
         EventTrack.INSTANCE.trackWithoutListener("onAdLoadFail", "native");
      }

   }

   public BaseNativeAd(Context context, String unitId) {
      super(context, unitId);
   }

   public void setAdListener(NativeAdListener listener) {
      this.listener = listener;
   }

   @Override
   public void onContentLoaded(AdContent content) {
      // Native ads only accept plain content; anything carrying HTML or shown as HTML is rejected
      boolean unsupported = !(TextUtils.isEmpty(content.html) && TextUtils.isEmpty(content.htmlVastCode)
            && !content.showType.equals("html"));

      if (unsupported) {
         this.notifyError(4010, "Does not support resources");
      } else {
         Ad ad = new Ad();
         ad.setTitle(content.title);
         ad.setDesc(content.desc);
         ad.setAdBtn(content.adBtn);
         ad.setIconUrl(content.appIcon);
         if (this.listener != null) {
            this.listener.onAdLoadSuc(ad);
         } else {
            EventTrack.INSTANCE.trackWithoutListener("onAdLoadSuc", "native");
         }
      }

   }
}
