/*
 * Loads a rewarded video ad and launches a display activity for it. loadAd reuses an unexpired
 * cached AdContent for the placement or falls back to the base request. Either way,
 * onContentLoaded attaches the listener key and always starts a preload, which builds a new
 * AdRequest with the caller's extra parameters. setAdListener stores the listener in the static
 * map under a fresh UUID so the activity can find it, and show serializes currentContent to JSON
 * for that activity.
 */
package com.torrono.sdk.builder;

import adsdk.internal.core.data.cache.AdCacheCleaner;
import adsdk.internal.core.loader.AdRequest;
import adsdk.internal.core.util.ScreenUtil;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.torrono.sdk.FlatAdSDK;
import com.torrono.sdk.callback.AdListener;
import com.torrono.sdk.core.base.log.FLog;
import com.torrono.sdk.core.data.collection.EventTrack;
import com.torrono.sdk.core.data.koin.DataModule;
import com.torrono.sdk.core.data.model.old.AdContent;
import com.torrono.sdk.ui.activity.RewardedActivity;
import com.torrono.sdk.ui.activity.RewardedLanActivity;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class RewardedAd extends BaseOriginalAd {
   /**
    * One entry is added per setAdListener call, and none are removed here.
    */
   public final static Map<String, AdListener> listeners = new HashMap<>();
   /**
    * Extra request parameters. preload writes into this map, so a map passed to setRequestParams
    * must be mutable and will gain the added key.
    */
   public Map<String, String> requestParams = new HashMap<>();
   public String listenerKey;

   @Override
   public void onContentLoaded(AdContent content) {
      if (this.currentContent != null) {
         this.currentContent.listenerId = this.listenerKey;
      }

      super.onContentLoaded(content);
      // Unlike InterstitialAd, there is no from-cache check, so every loaded ad triggers a
      // preload.
      this.preload(false);
   }

   @Override
   public void loadAd() {
      // This method does not check SDK initialization itself. The overdue time is scaled by 1000
      // as a long, so 30 becomes 30000.
      AdContent content = AdCacheCleaner.getInstance().getCachedAd(this.placeId, DataModule.INSTANCE.getConfig().getOverdueTime() * 1000L);
      if (content != null) {
         FLog.INSTANCE.cache("激励使用在线缓存展示");
         this.currentContent = content;
         content.listenerId = this.listenerKey;
         this.onContentLoaded(content);
      } else {
         FLog.INSTANCE.cache("激励没有在线缓存，开始请求广告");
         super.loadAd();
      }

   }

   @Override
   public void preload(boolean silent) {
      // When the SDK is not initialized, no request is built and this.request keeps its previous
      // value.
      if (FlatAdSDK.INSTANCE.isInit()) {
         // HashMap accepts the null value, so the key is present but has no value.
         this.requestParams.put("video_id", null);
         AdRequest.Builder builder = new AdRequest.Builder(this.context, this.placeId, this.adFormat);
         // silent is forwarded to the content load listener for the built request.
         builder.loadListener = new BaseAd.ContentLoadListener(silent);
         builder.params = this.requestParams;
         this.request = builder.build();
      }
   }

   public RewardedAd(Context context, String unitId) {
      super(context, unitId);
      this.adFormat = "reward";
   }

   @Override
   public void setAdListener(AdListener listener) {
      super.setAdListener(listener);
      String key = UUID.randomUUID().toString();
      this.listenerKey = key;
      listeners.put(key, listener);
   }

   public void setRequestParams(Map<String, String> requestParams) {
      this.requestParams = requestParams;
   }

   @Override
   public void show() {
      try {
         if (this.isReady()) {
            Intent intent;
            // An orientation of "1" selects RewardedLanActivity; anything else selects
            // RewardedActivity.
            if (ScreenUtil.getOrientation(this.context).equals("1")) {
               intent = new Intent(this.context, RewardedLanActivity.class);
            } else {
               intent = new Intent(this.context, RewardedActivity.class);
            }

            // Clears the VAST fields on currentContent itself before serializing, so they remain
            // empty afterwards too.
            this.currentContent.setVast("");
            this.currentContent.vastJsCode = "";
            String json = (new Gson()).toJson(this.currentContent);

            // Unlike the interstitial, no cache type extra is passed.
            intent.putExtra("UNIT_ID", this.placeId);
            intent.putExtra("AD_CONTENT", json);
            // Android requires FLAG_ACTIVITY_NEW_TASK when launching from a non-Activity context.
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
         // With no content, only the ad type is tracked along with the error message.
         if (content == null) {
            HashMap<String, String> map = new HashMap<>();
            map.put("ad_type", "reward");
            params = map;
         } else {
            params = track.buildAdParams("reward", "-1", content.platform, content.unitid, content.creativeId, content.campaignId, content.reqId, null, content.websiteId);
         }

         track.trackActivityError(message, (Map<String, String>)params);
      }
   }
}
