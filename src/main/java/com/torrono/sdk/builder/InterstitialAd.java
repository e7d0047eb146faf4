/*
 * Loads a full-screen interstitial ad from one of two sources and launches an activity to display
 * it. loadAd picks the source from cacheType and the network state. The offline path pulls a
 * stored model from the ad cache repository; the online path reuses an unexpired cached AdContent
 * or falls back to the base request. Both paths set currentContent and end in onContentLoaded,
 * which stamps the listener key and, for online content, preloads the next ad. show serializes
 * currentContent to JSON for the activity, and the static listeners map lets that activity reach
 * the listener through the key carried in the content.
 */
package com.torrono.sdk.builder;

import adsdk.internal.core.data.cache.AdCacheCleaner;
import adsdk.internal.core.platform.android.network.NetworkUtil;
import adsdk.internal.core.util.ScreenUtil;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.torrono.sdk.FlatAdSDK;
import com.torrono.sdk.callback.AdListener;
import com.torrono.sdk.core.base.log.FLog;
import com.torrono.sdk.core.data.collection.EventTrack;
import com.torrono.sdk.core.data.koin.DataModule;
import com.torrono.sdk.core.data.model.FlatAdModel;
import com.torrono.sdk.core.data.model.old.AdContent;
import com.torrono.sdk.ui.activity.InterstitialAdActivity;
import com.torrono.sdk.ui.activity.InterstitialLanActivity;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class InterstitialAd extends BaseOriginalAd {
   /**
    * Intent extra key under which show passes cacheType to the display activity.
    */
   public static String cacheTypeKey = "adsCacheType";
   public String listenerKey;
   /**
    * Set only by the offline path; once true, onContentLoaded skips the follow-up preload.
    */
   public boolean fromCache;
   /**
    * Shared across all instances; each setAdListener call adds one entry under a fresh UUID, and
    * nothing here removes entries.
    */
   public static Map<String, AdListener> listeners = new HashMap<>();

   public final void loadOfflineAd() {
      FLog.INSTANCE.ad("加载离线广告");
      // The success callback converts the stored model, marks it loaded and sets fromCache before
      // notifying; the empty callback reports error 4002 "No Ads".
      DataModule.INSTANCE.getAdCacheRepository().loadOfflineAd("interstitial", model -> {
         AdContent content = FlatAdModel.Companion.toAdContent(model);
         content.isLoad = true;
         this.currentContent = content;
         this.fromCache = true;
         this.onContentLoaded(content);
         return null;
      }, () -> {
         this.notifyError(4002, "No Ads");
         return null;
      });
   }

   public final void loadOnlineAd() {
      FLog log = FLog.INSTANCE;
      log.ad("加载在线广告");
      // The configured overdue time is multiplied by 1000 as a long, so a value of 30 is passed as
      // 30000.
      AdContent content = AdCacheCleaner.getInstance().getCachedAd(this.placeId, DataModule.INSTANCE.getConfig().getOverdueTime() * 1000L);
      if (content != null) {
         log.cache("插屏使用在线缓存展示");
         this.currentContent = content;
         // Copies the listener key onto the cached content so the display activity can look up
         // this instance's listener.
         content.listenerId = this.listenerKey;
         this.onContentLoaded(content);
      } else {
         log.cache("插屏没有在线缓存，开始请求广告");
         super.loadAd();
      }

   }

   @Override
   public void loadAd() {
      // Nothing happens, and no callback fires, when the SDK is not initialized or cacheType
      // matches none of the three branches.
      if (FlatAdSDK.INSTANCE.isInit()) {
         if (this.cacheType == CACHE_TYPE_CACHED) {
            this.loadOfflineAd();
         } else if (this.cacheType == CACHE_TYPE_REALTIME) {
            this.loadOnlineAd();
         } else if (this.cacheType == 0) {
            // Mode 0 chooses by network: offline ads are used only when they are enabled and the
            // device is offline; otherwise the online path runs.
            if (NetworkUtil.isOfflineAdEnabled() && NetworkUtil.isOffline(this.context)) {
               this.loadOfflineAd();
            } else {
               this.loadOnlineAd();
            }
         }
      }
   }

   public InterstitialAd(Context context, String unitId) {
      super(context, unitId);
      this.adFormat = "interstitial";
   }

   @Override
   public void setAdListener(AdListener listener) {
      super.setAdListener(listener);
      String key = UUID.randomUUID().toString();
      this.listenerKey = key;
      listeners.put(key, listener);
   }

   @Override
   public void show() {
      try {
         if (this.isReady()) {
            Intent intent;
            // An orientation of "1" selects InterstitialLanActivity; any other value selects
            // InterstitialAdActivity.
            if (ScreenUtil.getOrientation(this.context).equals("1")) {
               intent = new Intent(this.context, InterstitialLanActivity.class);
            } else {
               intent = new Intent(this.context, InterstitialAdActivity.class);
            }

            // Clears both VAST fields on currentContent itself, so they stay empty in this object
            // after show as well as in the JSON extra.
            this.currentContent.setVast("");
            this.currentContent.vastJsCode = "";
            String json = (new Gson()).toJson(this.currentContent);

            intent.putExtra("UNIT_ID", this.placeId);
            intent.putExtra("AD_CONTENT", json);
            intent.putExtra(cacheTypeKey, this.cacheType);
            // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a
            // non-Activity context.
            if (!(this.context instanceof Activity)) {
               intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }

            this.context.startActivity(intent);
         }
      } catch (Exception e) {
         e.printStackTrace();
         EventTrack track = EventTrack.INSTANCE;
         String message = e.getMessage();
         AdContent content = this.currentContent;
         Object params;
         // Without content only the ad type is tracked; otherwise the full ad identifiers are
         // built into the error params.
         if (content == null) {
            HashMap<String, String> map = new HashMap<>();
            map.put("ad_type", "interstitial");
            params = map;
         } else {
            params = track.buildAdParams("interstitial", "-1", content.platform, content.unitid, content.creativeId, content.campaignId, content.reqId, null, content.websiteId);
         }

         track.trackActivityError(message, (Map<String, String>)params);
      }
   }

   @Override
   public void onContentLoaded(AdContent content) {
      // Both load paths set currentContent before this call, so the listener key is attached
      // before the base class handles the content.
      if (this.currentContent != null) {
         this.currentContent.listenerId = this.listenerKey;
      }

      super.onContentLoaded(content);
      if (!this.fromCache) {
         this.preload(false);
      }

   }
}
