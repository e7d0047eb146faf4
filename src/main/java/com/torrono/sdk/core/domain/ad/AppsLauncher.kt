/*
 * Turns ad links into Android activity launches. launchIntent sorts a link as a GP link, a web
 * link or anything else, and hands it to launchGP, launchBrowser or launchDeepLink. Each of these
 * wraps startActivity in suspendCoroutine and resumes with a Result instead of throwing. When an
 * app or store intent parses but fails to start, its browser_fallback_url extra is sent back
 * through launchIntent, so the same dispatch runs on the fallback. launchInternalWeb opens the
 * SDK's own web activity, and the syn variants open the browser and GP links without suspending.
 */
package com.torrono.sdk.core.domain.ad

import sdk.core.utils.ads.AdUtils
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.webkit.WebView
import com.torrono.sdk.core.base.koin.CoreModule
import com.torrono.sdk.core.base.log.FLog
import com.torrono.sdk.core.base.model.Result
import com.torrono.sdk.core.domain.ad.common.InternalWebActivity
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

internal object AppsLauncher {

    suspend fun installApp() {
    }

    suspend fun installApkSilently() {
    }

    suspend fun launchGP(context: Context, link: String): Result<Boolean> {
        return suspendCoroutine { continuation ->
            var intent: Intent? = null
            try {
                // Both checks must pass. Otherwise the call resumes with a failure and nothing is
                // started.
                if (CoreModule.runTimeVariate.isGPInstalled && AdUtils.isGpLink(link)) {
                    intent = Intent.parseUri(link, Intent.URI_INTENT_SCHEME).apply {
                        // Clearing component and selector stops a parsed link from naming an exact
                        // target. Pinning the package to com.android.vending, the Play Store app,
                        // and adding CATEGORY_BROWSABLE leave only that app's browsable activities
                        // as candidates.
                        component = null
                        selector = null
                        `package` = "com.android.vending"
                        addCategory(Intent.CATEGORY_BROWSABLE)
                        // NEW_TASK lets the launch work from a non-Activity context such as the
                        // application context.
                        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    }
                    context.startActivity(intent)
                    continuation.resume(Result.invoke(true))
                } else continuation.resume(Result.failure("launchGP error"))
            } catch (e: Exception) {
                FLog.error(e)
                // Retry with the fallback URL carried by the intent, if any
                val fallbackUrl = intent?.getStringExtra("browser_fallback_url")
                // intent is still null when parseUri itself threw, so only a failed startActivity
                // can reach the fallback. The fallback goes through launchIntent and may land in
                // any of the three launchers.
                if (!fallbackUrl.isNullOrEmpty()) AdUtils.runSuspend(this) {
                    continuation.resume(launchIntent(context, fallbackUrl))
                } else continuation.resume(Result.failure(e))
            }
        }
    }

    suspend fun launchBrowser(context: Context, url: String): Result<Boolean> {
        return suspendCoroutine { continuation ->
            try {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                intent.addCategory(Intent.CATEGORY_BROWSABLE)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(intent)
                continuation.resume(Result.invoke(true))
            } catch (e: Exception) {
                FLog.error(e)
                continuation.resume(Result.failure(e))
            }
        }
    }

    suspend fun launchDeepLink(context: Context, deeplink: String): Result<Boolean> {
        return suspendCoroutine { continuation ->
            var intent: Intent? = null
            try {
                intent = if (deeplink.startsWith("intent://"))Intent.parseUri(deeplink, Intent.URI_INTENT_SCHEME).apply{
                    component = null
                    selector = null
                    addCategory(Intent.CATEGORY_BROWSABLE)
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }else Intent.parseUri(deeplink, Intent.URI_ANDROID_APP_SCHEME).apply {
                    component = null
                    selector = null
                    addCategory(Intent.CATEGORY_BROWSABLE)
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

                }
                context.startActivity(intent)
                continuation.resume(Result.invoke(true))
            } catch (e: Exception) {
                FLog.error(e)
                // Retry with the fallback URL carried by the intent, if any
                val fallbackUrl = intent?.getStringExtra("browser_fallback_url")
                // A fallback that is itself a non-web deep link comes back here, so a chain of
                // fallbacks keeps dispatching until one launches or one carries no fallback.
                if (!fallbackUrl.isNullOrEmpty()) AdUtils.runSuspend(this) {
                    continuation.resume(launchIntent(context, fallbackUrl))
                } else continuation.resume(Result.failure(
                    e
                ))
            }
        }
    }

    suspend fun launchInternalWeb(
        context: Context,
        fileName: String,
        link: String
    ): Result<Boolean> {
        return suspendCoroutine { continuation ->
            try {
                // setWebContentsDebuggingEnabled exists only from API 19 (KITKAT), so older
                // devices skip it. It is a process-wide WebView setting, not one tied to this
                // activity.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    WebView.setWebContentsDebuggingEnabled(false)
                }
                // The link and file name travel as the url and file_name extras. NEW_TASK is added
                // only when context is not an Activity, because starting an activity from any
                // other context requires it.
                val intent = Intent(context, InternalWebActivity::class.java).apply {
                    putExtra("url", link)
                    putExtra("file_name", fileName)
                    if (context !is Activity) addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                context.startActivity(intent)
                continuation.resume(Result.invoke(true))
            } catch (e: Exception) {
                FLog.error(e)
                continuation.resume(Result.failure(e))
            }
        }
    }

    /**
     * Each branch resumes exactly once with the chosen launcher's Result. For example, a web link
     * goes to launchBrowser and resumes with Result(true), or with the caught exception as a
     * failure.
     */
    suspend fun launchIntent(context: Context, link: String): Result<Boolean> {
        return suspendCoroutine { continuation ->
            if (AdUtils.isGpLink(link)) {
                AdUtils.runSuspend(this) { continuation.resume(launchGP(context, link)) }
            } else if (AdUtils.isWebLink(link)) {
                AdUtils.runSuspend(this) { continuation.resume(launchBrowser(context, link)) }
            } else AdUtils.runSuspend(this) { continuation.resume(launchDeepLink(context, link)) }
        }
    }

    /**
     * Opens the browser without waiting: failures are only logged, and the caller gets no result.
     */
    fun synLaunchBrowser(context: Context, url: String) {
        try {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            intent.addCategory(Intent.CATEGORY_BROWSABLE)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        } catch (e: Exception) {
            FLog.error(e)
        }
    }

    /**
     * Uses the same checks and intent as launchGP, but returns false for a rejected link or any
     * exception and never tries browser_fallback_url.
     */
    fun synLaunchGP(context: Context, link: String): Boolean {
        try {
            return if (CoreModule.runTimeVariate.isGPInstalled && AdUtils.isGpLink(link)) {
                val intent = Intent.parseUri(link, Intent.URI_INTENT_SCHEME).apply {
                    component = null
                    selector = null
                    `package` = "com.android.vending"
                    addCategory(Intent.CATEGORY_BROWSABLE)
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                context.startActivity(intent)
                true
            } else false
        } catch (e: Exception) {
            e.printStackTrace()
            FLog.error(e)
            return false
        }
    }
}
