/*
 * Shows a banner ad, either static (title, description, button and images) or HTML in a web view,
 * and runs a refresh countdown that reloads the ad when it reaches zero. loadAd gets an ad for the
 * current unit id from the presenter, starts loading it and attaches the inflated layout, and
 * renderAd fills that layout with the content it receives. The window attach and visible callbacks
 * start the countdown and report one impression per content. Each impression then polls a 1x1
 * centre view every 100 ms to report a midpoint impression. Clicks, detach, stop and destroy
 * cancel the countdown, and the web view load callbacks report timings measured from
 * onLoadStarted.
 */
package com.torrono.sdk.ui.view;

import internal.ads.impl.ad.BannerAd;
import internal.ads.impl.util.AdUtils;
import internal.ads.impl.domain.web.view.listener.AdEventListener;
import internal.ads.impl.presenter.BannerPresenter;
import internal.ads.impl.ui.view.BaseAdView2;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.ContextCompat;

import com.torrono.sdk.FlatAdSDK;
import com.torrono.sdk.R;
import com.torrono.sdk.builder.BaseAd;
import com.torrono.sdk.callback.AdBiddingListener;
import com.torrono.sdk.callback.BannerAdListener;
import com.torrono.sdk.channel.channel.omsdk.FlatOmSDKInfo;
import com.torrono.sdk.channel.channel.omsdk.action.FlatBannerAction;
import com.torrono.sdk.core.data.collection.EventTrack;
import com.torrono.sdk.core.data.model.old.AdContent;
import com.torrono.sdk.core.domain.ad.AdWebView;
import com.torrono.sdk.interfaces.Bidding;

public class BannerAdView extends BaseAdView2 implements Bidding, AdEventListener {
   public static final int SMALL_LAYOUT = 0;
   public static final int BIG_LAYOUT = 1;
   /**
    * Handler() binds to the looper of the constructing thread; it runs only the midpoint exposure
    * check, while the refresh countdown uses the SDK main handler.
    */
   public Handler handler = new Handler();
   /**
    * Holds the pending midpoint check so that a new check, or destroy, can cancel it.
    */
   public Runnable runnable;
   private ConstraintLayout mContainer;
   private TextView tvTitle;
   private TextView tvDesc;
   private TextView button;
   private View    view;
   private View    mWebContainer;
   private int     bannerSize;
   private String  adUnitId;
   private boolean isAttachWindow;
   private FlatBannerAction   omAction;
   /**
    * Filled from the content's OM data on every renderAd call and passed to the OM action for
    * static ads.
    */
   private final FlatOmSDKInfo omSDKInfo = new FlatOmSDKInfo();
   private AdWebView          webView;
   /**
    * True while a countdown tick is scheduled; resume and the window callbacks check it so they
    * never post a second copy, which would make the count fall twice per second.
    */
   private       boolean             isRefreshing;
   /**
    * Each run lowers refreshTime by one and reschedules itself after 1 s. At zero it clears
    * isRefreshing and reloads the ad. A negative value simply stops the loop.
    */
   private final Runnable            mRefreshRunnable = new Runnable() {
      @Override
      public void run() {
         AdUtils.info((Object) ("The remaining refresh_time: " + refreshTime));
         refreshTime--;
         if (refreshTime == 0) {
            // The presenter's bidding is called with a null listener before the reload.
            bannerPresenter.bidding(null);
            isRefreshing = false;
            loadAd();
         } else if (refreshTime > 0) {
            FlatAdSDK.INSTANCE.getMainHandler().postDelayed(this, 1000L);
         }
      }
   };
   private       long                loadStartTime;
   private       String              html;
   private       boolean             isHiddenAdText;
   /**
    * A 1x1 view centred in the banner; seeing it on screen is the midpoint exposure condition.
    */
   private       View                midpointView;
   private       BannerPresenter     bannerPresenter;
   /**
    * Remaining countdown seconds; it keeps its value across stop and resume, so a paused countdown
    * continues rather than restarting.
    */
   private       int                 refreshTime;

   /**
    * This delegates through the two- and three-argument constructors, so attributes are applied
    * and a presenter is built more than once; the presenter assigned here is the one kept.
    * setBannerSize then re-inflates using the size read from the attributes.
    */
   public BannerAdView(Context context) {
      this(context, null);
      setBannerSize(bannerSize);
      bannerPresenter = new BannerPresenter(context, this);
   }

   /**
    * As with the constructor above, the presenter assigned last, here, replaces the one built
    * further down the chain.
    */
   public BannerAdView(Context context, AttributeSet attrs) {
      this(context, attrs, 0);
      applyAttributes(context, attrs);
      bannerPresenter = new BannerPresenter(context, this);
   }

   public BannerAdView(
      Context context, AttributeSet attrs, int defStyleAttr
   ) {
      super(context, attrs, defStyleAttr);
      applyAttributes(context, attrs);
      bannerPresenter = new BannerPresenter(context, this);
      omAction = FlatBannerAction.Companion.create(this);
   }

   @Override
   public void bidding(AdBiddingListener listener) {
      AdUtils.debug((Object) "BannerAd do bidding!");
      bannerPresenter.bidding(listener);
   }

   /**
    * Recreates the presenter's ad when it is missing, has no content, or its content unit id
    * differs from the current one. Otherwise the existing ad receives the win.
    */
   @Override
   public void winBidding() {
      AdUtils.debug((Object) "BannerAd do winBidding!");
      BaseAd ad = bannerPresenter.ad;
      if (ad == null || ad.adContent == null || !TextUtils.equals(ad.adContent.unitid, bannerPresenter.unitId)) {
         bannerPresenter.ad = new BannerAd(bannerPresenter.context, bannerPresenter.unitId);
      }
      bannerPresenter.ad.winBidding();
   }

   public final void applyAttributes(Context context, AttributeSet attrs) {
      TypedArray typedArray = context.obtainStyledAttributes(
         attrs, new int[]{R.attr.banner_size});
      // A missing attribute falls back to BIG_LAYOUT.
      bannerSize = typedArray.getInt(R.styleable.BannerAdView_banner_size, BIG_LAYOUT);
      inflateLayout(bannerSize);
      // The TypedArray is recycled only after the size has been read and the layout inflated.
      typedArray.recycle();
   }

   /**
    * Any size other than SMALL_LAYOUT (0) selects the big layout, so 2 also gives the big layout.
    * The layout is inflated with attachToRoot false and is attached only by loadAd.
    */
   public final void inflateLayout(int size) {
      int layoutId = (size == SMALL_LAYOUT) ? R.layout.banner_small_layout : R.layout.banner_big_layout;
      view = LayoutInflater.from(getContext()).inflate(layoutId, this, false);
      logAdType = "banner";
      mContainer = view.findViewById(R.id.flat_banner_layout);
      tvTitle = view.findViewById(R.id.flat_ad_tv_title);
      tvDesc = view.findViewById(R.id.flat_ad_tv_desc);
      button = view.findViewById(R.id.flat_ad_button);
      // The container stays hidden until renderAd has bound content or chosen its failure path.
      mContainer.setVisibility(INVISIBLE);
      mainImage = view.findViewById(R.id.flat_ad_iv_image);
      iconImage = view.findViewById(R.id.flat_ad_iv_icon);
      //add midpoint view
      ConstraintLayout rootView = view.findViewById(R.id.flat_banner_layout);
      midpointView = new View(getContext());
      midpointView.setId(R.id.v_midpoint);
      rootView.addView(midpointView);
      // Constraining the view to all four parent edges centres it, so a visible midpointView means
      // the middle of the banner is on screen.
      ConstraintSet set = new ConstraintSet();
      set.clone(rootView);
      set.constrainWidth(midpointView.getId(), 1);
      set.constrainHeight(midpointView.getId(), 1);
      set.connect(midpointView.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
      set.connect(midpointView.getId(), ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);
      set.connect(midpointView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
      set.connect(midpointView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
      set.applyTo(rootView);
   }

   /**
    * removeAllViews also drops the layout attached by an earlier loadAd; the new layout appears
    * only after the next loadAd, and the field references point to the new views.
    */
   public void setBannerSize(int size) {
      bannerSize = size;
      removeAllViews();
      inflateLayout(bannerSize);
   }

   /**
    * Set this before loadAd, because loadAd compares the ad's content unit id with the presenter's
    * unitId to decide whether to build a new ad.
    */
   public void setAdUnitId(String adUnitId) {
      this.adUnitId = adUnitId;
      bannerPresenter.unitId = adUnitId;
   }

   /**
    * Set the cache type for  banner ad
    */
   @Override
   public void setAdsCacheType(int cacheType) {
      bannerPresenter.cacheType = cacheType;
   }

   public void setAdListener(BannerAdListener listener) {
      bannerPresenter.adListener = listener;
   }

   /**
    * init and load ad
    */
   public void loadAd() {
      AdUtils.debug((Object) "BannerAd load!");
      BaseAd ad = bannerPresenter.ad;
      // recreate the ad when it belongs to another unit id
      if (ad == null
         || (ad.adContent != null
            && ad.adContent.unitid != null
            && !ad.adContent.unitid.equals(bannerPresenter.unitId))) {
         bannerPresenter.ad = new BannerAd(bannerPresenter.context, bannerPresenter.unitId);
      }
      int cacheType = bannerPresenter.cacheType;
      // Only 0, CACHE_TYPE_REALTIME and CACHE_TYPE_CACHED are copied to the ad; any other value
      // leaves the ad's own cache type in place.
      if (cacheType == 0 || cacheType == BaseAd.CACHE_TYPE_REALTIME || cacheType == BaseAd.CACHE_TYPE_CACHED) {
         bannerPresenter.ad.cacheType = cacheType;
      }
      // The presenter is registered before loadAd so that load callbacks reach it.
      bannerPresenter.ad.setAdListener(bannerPresenter);
      bannerPresenter.ad.loadAd();

      if (view != null) {
         // addView throws when the child already has a parent, so a layout attached by a previous
         // load is detached from this view first.
         if (view.getParent() != null) {
            this.removeView(view);
         }
         this.addView(view);
      }

      if (omAction != null) {
         omAction.resetAdEvent();
      }
   }

   /**
    * Restarts the countdown only when content exists, has not been clicked and no countdown is
    * running.
    */
   public void resume() {
      // banner 如果已经点击过，或者是刷新倒计时在执行，那么直接break
      if (mAdContent == null
         || mAdContent.clickAd
         || isRefreshing
      ) return;
      startRefresh();
   }

   /**
    * Cancels the next tick but keeps refreshTime, so resume continues from the remaining seconds.
    */
   public void stop() {
      isRefreshing = false;
      FlatAdSDK.INSTANCE.getMainHandler().removeCallbacks(mRefreshRunnable);
   }

   /**
    * Tears down in order: OM action, base view, refresh countdown, midpoint check, and a close
    * notice to the presenter. The web view is then blanked before being destroyed, and references
    * are dropped so a later HTML render inflates a new web container.
    */
   @Override
   public void destroy() {
      if (omAction != null) {
         omAction.destroyAction();
      }
      super.destroy();
      isRefreshing = false;
      FlatAdSDK.INSTANCE.getMainHandler().removeCallbacks(mRefreshRunnable);
      if (runnable != null) {
         if (handler != null) {
            try {
               handler.removeCallbacks(runnable);
            } catch (Exception ignored) {
            }
         }
      }
      bannerPresenter.onAdClose();
      if (webView != null) {
         webView.loadUrl("about:blank");
         webView.destroy();
      }
      if (mAdContent != null) {
         mAdContent = null;
      }
      webView = null;
      mWebContainer = null;
   }

   /**
    * Calls equals on showType and reads omSDKInfo, so non-null content must carry both. "html"
    * content goes to the web view; anything else is bound as static text and images.
    */
   public void renderAd(AdContent ad) {
      AdUtils.debug((Object) "BannerAd start render!");

      mAdContent = ad;
      if (mAdContent != null) {
         materialType = mAdContent.showType;
      }
      if (mAdContent != null) {
         omSDKInfo.setVendorKey(mAdContent.omSDKInfo.vendorKey);
         omSDKInfo.setVerifyUrl(mAdContent.omSDKInfo.verifyUrl);
         omSDKInfo.setVerificationParameters(mAdContent.omSDKInfo.verificationParameters);
         if (mAdContent.showType.equals("html")) {
            materialType = "html";
            try {
               // The web container is inflated once and reused, and on later renders its page is
               // blanked before the new load. An inflation failure sets isInflateError, which
               // makes loadWebView return early and sends HTML content down the render-failure
               // path below.
               if (mWebContainer == null) {
                  mWebContainer = LayoutInflater.from(getContext()).inflate(R.layout.flat_layout_banner_web, this, false);
                  webView = mWebContainer.findViewById(R.id.flat_ad_web_view);
               } else {
                  // reset webView
                  webView.loadUrl("about:blank");
               }
            } catch (Exception e) {
               e.printStackTrace();
               isInflateError = true;
            }
            loadWebView();
         } else {
            materialType = "static";
            loadAdImage();
            if (omAction != null) {
               omAction.createOmNativeEvent(omSDKInfo, mAdContent.showType.equals("html"));
            }
            tvTitle.setText(mAdContent.title);
            tvDesc.setText(mAdContent.desc);
            if (button != null) {
               if (!TextUtils.isEmpty(mAdContent.adBtn)) {
                  button.setVisibility(VISIBLE);
                  button.setText(mAdContent.adBtn);
               } else {
                  button.setVisibility(GONE);
               }
            }
         }
      }

      setTouchListener(mContainer);

      // The web container is detached from mContainer before being added again, so repeated
      // renders do not add it twice.
      if (mWebContainer != null) {
         if (mWebContainer.getParent() != null) {
            mContainer.removeView(mWebContainer);
         }
         mContainer.addView(mWebContainer);
      }

      setupClickListener();
      // For HTML content a failed inflation hides the banner and reports code 4007, to the
      // listener if one is set and to event tracking otherwise. Static content only needs the
      // container made visible.
      if (isInflateError) {
         if (mAdContent.showType.equals("html")) {
            mContainer.setVisibility(GONE);
            if (bannerPresenter.adListener != null) {
               bannerPresenter.adListener.onRenderFail(4007, "WebView not install");
            } else {
               EventTrack.INSTANCE.trackWithoutListener("onRenderFail", "banner");
            }
            return;
         } else {
            mContainer.setVisibility(VISIBLE);
         }
      }

      AdInfoView mAdInfoView;
      // HTML content uses the info view inside the web container; static content uses the one in
      // the banner layout.
      if (mAdContent.showType.equals("html")) {
         mAdInfoView = mWebContainer.findViewById(R.id.flat_ad_web_info);
      } else {
         mAdInfoView = view.findViewById(R.id.flat_ad_info);
      }
      // hide the ad label
      if (isHiddenAdText) {
         ViewGroup adChoiceContainer = mAdInfoView.findViewById(R.id.flat_ad_choice_container);
         if (adChoiceContainer != null) {
            adChoiceContainer.setBackground(ContextCompat.getDrawable(mAdInfoView.getContext(), R.color.transparent));
            TextView adText = adChoiceContainer.findViewById(R.id.flat_ad_text);
            if (adText != null) {
               adChoiceContainer.removeView(adText);
            }
         }
      }
      mAdInfoView.bindClick(mAdContent, "banner");
      mContainer.setVisibility(VISIBLE);

      // Hides a web container left over from an earlier HTML render so it does not cover the
      // static views.
      if (!mAdContent.showType.equals("html")) {
         if (mWebContainer != null) {
            mWebContainer.setVisibility(GONE);
         }
      } else {
         mWebContainer.setVisibility(VISIBLE);
      }
   }

   /**
    * A click inside the page notifies the presenter, stores the clicked link on the content,
    * handles the click and cancels the pending countdown tick.
    */
   public void loadWebView() {
      if (isInflateError) return;
      if (webView != null) {
         webView.setVisibility(VISIBLE);
         setTouchListener(webView);
         webView.loadAd("banner", mAdContent, this, (link) -> {
            bannerPresenter.onAdClick();
            mAdContent.setHtmlClickUrl(link);
            handleAdClick(null);
            FlatAdSDK.INSTANCE.getMainHandler().removeCallbacks(mRefreshRunnable);
         });
         html = mAdContent.html;
         // An h5Link is loaded as a URL in preference to inline markup. Inline markup gets the OM
         // script injected when an OM action exists and is loaded with a placeholder base URL.
         // html keeps the raw markup when the link is used.
         if (!TextUtils.isEmpty(mAdContent.h5Link)) {
            webView.loadUrl(mAdContent.h5Link);
         } else {
            if (omAction != null) {
               html = omAction.getInjectScriptHtml(getContext(), mAdContent.html);
            }
            webView.loadDataWithBaseURL("blarg://ignored", html, "text/html", "utf-8", null);
         }
      }
   }


   /**
    * A tap on the container handles the click, stops the countdown and marks the content clicked.
    * resume and the window callbacks then no longer restart the refresh for this content.
    */
   public final void setupClickListener() {
      mContainer.setOnClickListener(v -> {
         handleAdClick((link) -> bannerPresenter.onAdClick());
         isRefreshing = false;
         FlatAdSDK.INSTANCE.getMainHandler().removeCallbacks(mRefreshRunnable);
         if (logAdType == "banner") {
            if (mAdContent.showType != null && !mAdContent.showType.equals("video")) {
               mAdContent.showType.equals("vast");
            }
         }

         if (mAdContent != null) {
            mAdContent.clickAd = true;
         }
      });
   }

   /**
    * Starts the countdown if allowed, and reports the impression only when this view is VISIBLE.
    * The OM load event fires on every attach.
    */
   @Override
   public void onAdWindowAttached() {
      if (isDestroy) return;
      if (mAdContent != null) {
         // refresh
         if (!mAdContent.clickAd && !isRefreshing) {
            startRefresh();
         }
         //曝光打点，并且用户能看到广告
         if (!mAdContent.AdImpressed && getVisibility() == VISIBLE) {
            bannerPresenter.onAdExposure();
            reportImpression();
            mAdContent.AdImpressed = true;
            startExposureCheck();
         }

         if (omAction != null) {
            omAction.setAttachWindow(true);
            omAction.doAdEventLoad(mAdContent.showType.equals("html"));
         }
      }
   }

   /**
    * Unlike attach, this path does not check getVisibility, and it sends the OM load event only
    * together with the first impression.
    */
   @Override
   public void onAdWindowVisible() {
      if (isDestroy) return;
      if (mAdContent != null) {
         if (!mAdContent.clickAd && !isRefreshing) {
            startRefresh();
         }
         //exposure impression
         if (!mAdContent.AdImpressed) {
            bannerPresenter.onAdExposure();
            reportImpression();
            if (omAction != null) {
               omAction.setAttachWindow(true);
               omAction.doAdEventLoad(mAdContent.showType.equals("html"));
            }
            mAdContent.AdImpressed = true;
            startExposureCheck();
         }
      }

   }

   @Override
   public void onDrawableLoaded(Drawable res) {
      renderSuccess();
   }

   @Override
   public void onRenderFail(int errorCode, String errorMessage) {

   }

   @Override
   public void onAdWindowDetached() {
      isRefreshing = false;
      FlatAdSDK.INSTANCE.getMainHandler().removeCallbacks(mRefreshRunnable);
   }

   /**
    * A content refreshTime of zero or less disables refresh. The count resets to the full value
    * only when the previous countdown reached zero. Because the first tick is posted immediately,
    * a value of 30 lowers the count to 29 at once and reloads about 29 seconds later. Callers
    * ensure mAdContent is non-null.
    */
   public final void startRefresh() {
      int all_refresh_time = mAdContent.refreshTime;
      if (all_refresh_time > 0) {
         isRefreshing = true;
         if (refreshTime == 0) refreshTime = all_refresh_time;
         AdUtils.info((Object) ("all_refresh_time: " + refreshTime));
         FlatAdSDK.INSTANCE.getMainHandler().post(mRefreshRunnable);
      }
   }

   /**
    * Cancels any earlier check and then polls every 100 ms. getGlobalVisibleRect returns true once
    * any part of the 1x1 view is on screen, and the check then hides the view and reports the
    * midpoint impression. Polling continues until that happens or destroy removes the callback.
    */
   public final void startExposureCheck() {
      if (runnable != null) {
         handler.removeCallbacks(runnable);
      }
      midpointView.setVisibility(VISIBLE);
      runnable = new Runnable() {
         @Override
         public void run() {
            Rect currentViewRect = new Rect();
            boolean currentVisible = midpointView.getGlobalVisibleRect(currentViewRect);
            if (currentVisible) {
               handler.removeCallbacks(this);
               midpointView.setVisibility(GONE);
               reportMidpointImpression();
            } else {
               handler.postDelayed(this, 100);
            }
         }
      };
      handler.postDelayed(runnable, 100);
   }

   /**
    * Marks the render successful, opens an OM session on the web view and reports milliseconds
    * since onLoadStarted. For example, a start at 1000 and a load at 1350 gives 350. The generic
    * pull and draw events are sent only when materialType is "html".
    */
   @Override
   public void onHtmlLoaded() {
      renderSuccess();
      if (omAction != null) {
         omAction.createHtmlSession(webView);
      }

      EventTrack.INSTANCE
         .trackAdResPullHtml("suc", "html", System.currentTimeMillis() - loadStartTime,
            "",
            html,
            AdUtils.buildEventParams("banner", mAdContent, getId())
         );
      EventTrack.INSTANCE
         .trackAdDrawHtml("suc", "html", System.currentTimeMillis() - loadStartTime,
            "",
            html,
            AdUtils.buildEventParams("banner", mAdContent, getId())
         );

      if (materialType.equals("html")) {
         EventTrack.INSTANCE
            .trackAdResPull("suc", "html", System.currentTimeMillis() - loadStartTime,
               "",
               AdUtils.buildEventParams("banner", mAdContent, getId())
            );
         EventTrack.INSTANCE
            .trackAdDraw("suc", "html", System.currentTimeMillis() - loadStartTime,
               "",
               AdUtils.buildEventParams("banner", mAdContent, getId())
            );
      }
   }

   /**
    * Mirrors onHtmlLoaded with a "fail" status and the error text; the duration is again measured
    * from the last onLoadStarted.
    */
   @Override
   public void onLoadFailed(String error) {
      EventTrack.INSTANCE
         .trackAdResPullHtml("fail", "html", System.currentTimeMillis() - loadStartTime,
            error,
            html,
            AdUtils.buildEventParams("banner", mAdContent, getId())
         );
      EventTrack.INSTANCE
         .trackAdDrawHtml("fail", "html", System.currentTimeMillis() - loadStartTime,
            error,
            html,
            AdUtils.buildEventParams("banner", mAdContent, getId())
         );

      if (materialType.equals("html")) {
         EventTrack.INSTANCE
            .trackAdResPull("fail", "html", System.currentTimeMillis() - loadStartTime,
               error,
               AdUtils.buildEventParams("banner", mAdContent, getId())
            );
         EventTrack.INSTANCE
            .trackAdDraw("fail", "html", System.currentTimeMillis() - loadStartTime,
               error,
               AdUtils.buildEventParams("banner", mAdContent, getId())
            );
      }
   }

   /**
    * Start events carry a duration of 0; the timestamp is taken after they are sent, and later
    * loaded or failed events measure from it.
    */
   @Override
   public void onLoadStarted() {
      EventTrack.INSTANCE
         .trackAdResPullHtml("start", "html", 0L,
            "",
            html,
            AdUtils.buildEventParams("banner", mAdContent, getId())
         );
      EventTrack.INSTANCE
         .trackAdDrawHtml("start", "html", 0L,
            "",
            html,
            AdUtils.buildEventParams("banner", mAdContent, getId())
         );
      if (materialType.equals("html")) {
         EventTrack.INSTANCE
            .trackAdResPull("start", "html", 0L,
               "",
               AdUtils.buildEventParams("banner", mAdContent, getId())
            );
         EventTrack.INSTANCE
            .trackAdDraw("start", "html", 0L,
               "",
               AdUtils.buildEventParams("banner", mAdContent, getId())
            );
      }
      loadStartTime = System.currentTimeMillis();
   }
}
