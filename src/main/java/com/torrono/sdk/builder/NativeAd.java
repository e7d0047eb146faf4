/*
 * Loads a native ad and renders it through a caller-supplied NativeAdLayout. loadAd chooses
 * between the offline ad cache repository and the base online request, based on cacheType and the
 * network state; the offline result lands in currentContent and goes through onContentLoaded.
 * registerViewForInteraction binds the views, cache type, listener and current content to the
 * layout and stores a ShowAction. show only runs that action, so it does nothing until a layout
 * has been registered.
 */
package com.torrono.sdk.builder;

import adsdk.internal.core.platform.android.network.NetworkUtil;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.torrono.sdk.FlatAdSDK;
import com.torrono.sdk.core.base.log.FLog;
import com.torrono.sdk.core.data.koin.DataModule;
import com.torrono.sdk.core.data.model.FlatAdModel;
import com.torrono.sdk.core.data.model.old.AdContent;
import com.torrono.sdk.ui.view.AdInfoView;
import com.torrono.sdk.ui.view.MediaView;
import com.torrono.sdk.ui.view.NativeAdLayout;

import java.util.List;

public class NativeAd extends BaseNativeAd {
   /**
    * Holds the display step from the most recent registration; it stays null until
    * registerViewForInteraction runs with a non-null layout.
    */
   public NativeAd.ShowAction showAction;

   public NativeAd(Context context, String unitId) {
      super(context, unitId);
      this.adFormat = "native";
   }

   public final void loadOfflineAd() {
      FLog.INSTANCE.ad("加载离线广告");
      // Unlike the interstitial path, the offline content is not marked loaded here; a missing
      // offline ad reports error 4002.
      DataModule.INSTANCE.getAdCacheRepository().loadOfflineAd("native", model -> {
         AdContent content = FlatAdModel.Companion.toAdContent(model);
         this.currentContent = content;
         this.onContentLoaded(content);
         return null;
      }, () -> {
         this.notifyError(4002, "No Ads");
         return null;
      });
   }

   @Override
   public void loadAd() {
      // When the SDK is not initialized or cacheType is unmatched, no load starts and no callback
      // fires.
      if (FlatAdSDK.INSTANCE.isInit()) {
         if (this.cacheType == CACHE_TYPE_CACHED) {
            this.loadOfflineAd();
         } else if (this.cacheType == CACHE_TYPE_REALTIME) {
            FLog.INSTANCE.ad("加载在线广告");
            super.loadAd();
         } else if (this.cacheType == 0) {
            if (NetworkUtil.isOfflineAdEnabled() && NetworkUtil.isOffline(this.context)) {
               this.loadOfflineAd();
            } else {
               FLog.INSTANCE.ad("加载在线广告");
               super.loadAd();
            }
         }
      }
   }

   public void registerViewForInteraction(final NativeAdLayout layout, final MediaView mediaView, final ImageView iconView, final AdInfoView adInfoView, final List<View> clickViews) {
      if (layout != null) {
         layout.bindViews(mediaView, iconView, adInfoView, clickViews, false);
         layout.setAdsCacheType(this.cacheType);
         layout.setAdListener(this.listener);
         // Binds whatever currentContent holds at this moment, so registration must come after the
         // ad has loaded.
         layout.bindAdContent(this.currentContent);
         this.showAction = new NativeAd.ShowAction() {
            public void run() {
               layout.showAd();
            }
         };
      }

   }

   @Override
   public void show() {
      if (this.showAction != null) {
         this.showAction.run();
      }

   }

   public void registerViewForInteraction(final NativeAdLayout layout, final MediaView mediaView, final List<View> clickViews) {
      if (layout != null) {
         // The short form passes null icon and info views and true as the last flag, where the
         // full form passes false.
         layout.bindViews(mediaView, null, null, clickViews, true);
         layout.setAdsCacheType(this.cacheType);
         layout.setAdListener(this.listener);
         layout.bindAdContent(this.currentContent);
         this.showAction = new NativeAd.ShowAction() {
            public void run() {
               layout.showAd();
            }
         };
      }

   }

   public interface ShowAction {
      void run();
   }
}
