/*
 * Loads a splash ad, preferring locally stored brand splash content over ordinary cached ads and
 * network requests, and shows it in OpenScreenActivity. loadAd runs on a new thread. It prunes the
 * "local_splash_mate" list stored through AdUtils, gathers valid entries from
 * "resource_splash_mate" as candidates, filters them by start time and picks one by priority. With
 * no candidate it falls back to the unexpired ordinary cache and then to the base request; the
 * base request is also the fallback on any exception. show passes the content as JSON and
 * registers the listener in the static map under the content's unit id.
 */
package com.torrono.sdk.builder;

import adsdk.internal.core.data.AdUtils;
import adsdk.internal.core.data.cache.AdCacheCleaner;

import android.content.Context;
import android.content.Intent;

import com.torrono.sdk.callback.OpenScreenAdListener;
import com.torrono.sdk.core.data.collection.EventTrack;
import com.torrono.sdk.core.data.koin.DataModule;
import com.torrono.sdk.core.data.model.old.AdContent;
import com.torrono.sdk.core.data.model.old.SplashInfo;
import com.torrono.sdk.response.SplashMate;
import com.torrono.sdk.ui.activity.OpenScreenActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class OpenScreenAd extends BaseOriginalAd {
   /**
    * Shared across instances and keyed by unit id, so a later show for the same unit replaces the
    * earlier listener.
    */
   public final static HashMap<String, OpenScreenAdListener> listeners = new HashMap<>();

   @Override
   public void notifyError(int code, String message) {
      // Every error also closes the ad: the listener gets onAdClose, or an onAdClose event is
      // tracked when no listener is set.
      super.notifyError(code, message);
      if (this.adListener != null) {
         this.adListener.onAdClose();
      } else {
         EventTrack.INSTANCE.trackWithoutListener("onAdClose", "splash");
      }

   }

   /**
    * The work runs on a newly started thread, so onContentLoaded, preload and the base loadAd are
    * all called off the caller's thread, and loadAd returns before any result exists.
    */
   @Override
   public void loadAd() {
      (new Thread( () -> {
         /**
         * 加载广告
         */
         try {
            // A missing key yields an empty string, for which Gson returns null, so the pruning
            // below is skipped.
            String json = AdUtils.getString("local_splash_mate", "");
            // The list is raw because each element is cast to SplashMate individually below.
            List mates = (new Gson()).fromJson(json, (new TypeToken<List<SplashMate>>() {
            }).getType());
            if (mates != null) {
               Iterator iterator = mates.iterator();

               // Drop local splash entries whose cached content is missing or expired
               while(iterator.hasNext()){
                  SplashMate mate = (SplashMate)iterator.next();
                  // Entries are matched to cached content by uniqId converted to a string.
                  AdContent content = AdCacheCleaner.getInstance().getByUniqId(String.valueOf(mate.uniqId));
                  StringBuilder builder;
                  if (content == null) {
                     iterator.remove();
                     builder = new StringBuilder();
                     builder.append("AdCache content is null! uniq_id == ");
                     builder.append(mate.uniqId);
                     AdUtils.log(new Object[]{builder.toString()});
                  } else {
                     SplashInfo splashInfo = content.splashInfo;
                     if (splashInfo == null) {
                        builder = new StringBuilder();
                        builder.append("content splash_info is null! uniq_id == ");
                        builder.append(mate.uniqId);
                        AdUtils.log(new Object[]{builder.toString()});
                        iterator.remove();
                     } else if (content.showtimes == 0) {
                        builder = new StringBuilder();
                        builder.append("content showtimes is 0 ! uniq_id == ");
                        builder.append(mate.uniqId);
                        AdUtils.log(new Object[]{builder.toString()});
                     } else if (splashInfo.end_at < System.currentTimeMillis() / 1000L) {
                        AdCacheCleaner.getInstance().remove(content.splashInfo.uniq_id);
                        builder = new StringBuilder();
                        builder.append("clean AdCache : uniq_id == ");
                        builder.append(content.splashInfo.uniq_id);
                        AdUtils.log(new Object[]{builder.toString()});
                        iterator.remove();
                     } else {
                        builder = new StringBuilder();
                        builder.append("satisfy uniq_id: ");
                        builder.append(mate.uniqId);
                        AdUtils.log(new Object[]{builder.toString()});
                     }
                  }
               }

               // Writes the pruned list back; the local list is only cleaned here and never
               // supplies candidates.
               AdUtils.putString("local_splash_mate", new Gson().toJson(mates));
            }

            String resourceJson = AdUtils.getString("resource_splash_mate", "");
            // The resource list is read the same way, but it is not written back after pruning.
            mates = (new Gson()).fromJson(resourceJson, (new TypeToken<List<SplashMate>>() {
            }).getType());
            ArrayList<AdContent> candidates = new ArrayList<>();
            if (mates != null) {
               Iterator iterator = mates.iterator();

               // Collect still valid resource splash contents as brand cache candidates
               while(iterator.hasNext()){
                  SplashMate mate = (SplashMate)iterator.next();
                  AdContent content = AdCacheCleaner.getInstance().getByUniqId(String.valueOf(mate.uniqId));
                  StringBuilder builder;
                  if (content == null) {
                     iterator.remove();
                     builder = new StringBuilder();
                     builder.append("resource AdCache content is null! uniq_id == ");
                     builder.append(mate.uniqId);
                     AdUtils.log(new Object[]{builder.toString()});
                  } else {
                     SplashInfo splashInfo = content.splashInfo;
                     if (splashInfo == null) {
                        builder = new StringBuilder();
                        builder.append("resource content splash_info is null! uniq_id == ");
                        builder.append(mate.uniqId);
                        AdUtils.log(new Object[]{builder.toString()});
                        iterator.remove();
                     } else if (splashInfo.end_at < System.currentTimeMillis() / 1000L) {
                        AdCacheCleaner.getInstance().remove(content.splashInfo.uniq_id);
                        builder = new StringBuilder();
                        builder.append("resource clean AdCache : uniq_id == ");
                        builder.append(content.splashInfo.uniq_id);
                        AdUtils.log(new Object[]{builder.toString()});
                        iterator.remove();
                     } else {
                        builder = new StringBuilder();
                        builder.append("resource satisfy uniq_id: ");
                        builder.append(mate.uniqId);
                        AdUtils.log(new Object[]{builder.toString()});
                        candidates.add(content);
                     }
                  }
               }
            }

            // An empty result after filtering by start time triggers the ordinary-cache fallback;
            // otherwise pickByPriority chooses among the remaining candidates.
            List<AdContent> filtered = this.filterByStartTime(candidates);
            if (filtered.size() == 0) {
               // Overdue time is scaled by 1000 as a long, so 30 becomes 30000.
               AdContent cached = AdCacheCleaner.getInstance().getCachedAd(this.placeId, DataModule.INSTANCE.getConfig().getOverdueTime() * 1000L);
               if (cached != null) {
                  AdUtils.log(new Object[]{"Use the ordinary cache!"});
                  this.currentContent = cached;
                  // Cached content and brand content both get format "splash" before being
                  // reported as loaded, and both paths then preload the next ad.
                  cached.format = "splash";
                  this.onContentLoaded(cached);
                  this.preload(false);
               } else {
                  super.loadAd();
               }
            } else {
               this.currentContent = this.pickByPriority(filtered);
               this.currentContent.format = "splash";
               AdUtils.log(new Object[]{"Use the brand cache!"});
               this.onContentLoaded(this.currentContent);
               this.preload(false);
            }
         } catch (Exception e) {
            // Any failure, including malformed stored JSON, falls back to the base request.
            e.printStackTrace();
            super.loadAd();
         }



      } )).start();
   }

   public OpenScreenAd(Context context, String unitId) {
      super(context, unitId);
      this.adFormat = "splash";
   }

   @Override
   public void show() {
      // Without content only a log line is written; no callback fires.
      if (this.currentContent == null) {
         AdUtils.log(new Object[]{"No advertising!"});
      } else {
         try {
            Intent intent = new Intent(this.context, OpenScreenActivity.class);
            String json = (new Gson()).toJson(this.currentContent);
            intent.putExtra("AD_CONTENT", json);
            // setFlags replaces any existing flags, so NEW_TASK is the only flag set, whatever the
            // context type.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The cast throws ClassCastException when adListener is not an OpenScreenAdListener;
            // the catch below then tracks the error and the activity is not started.
            listeners.put(this.currentContent.unitid, (OpenScreenAdListener)this.adListener);
            this.context.startActivity(intent);
         } catch (Exception e) {
            e.printStackTrace();
            EventTrack track = EventTrack.INSTANCE;
            String message = e.getMessage();
            AdContent content = this.currentContent;
            Object params;
            if (content == null) {
               HashMap<String, String> map = new HashMap<>();
               map.put("ad_type", "splash");
               params = map;
            } else {
               params = track.buildAdParams("splash", "-1", content.platform, content.unitid, content.creativeId, content.campaignId, content.reqId, null, content.websiteId);
            }

            track.trackActivityError(message, (Map<String, String>)params);
         }

      }
   }
}
