/*
 * Sets up the shaded measurement SDK once per app, in a block handed to AdUtils.launch. A flag on
 * the shared holder state gates the run. The app context then feeds an event dispatcher stored on
 * the controller singleton, activity lifecycle callbacks, display metrics and the context
 * provider.
 */
package com.torrono.sdk.channel.online.omsdk.imp

import adsdk.internal.core.util.AdUtils
import adsdk.openmeasure.shaded.lib.core.OmSdkHolder
import adsdk.openmeasure.shaded.lib.core.internal.OmActivityCallbacks
import adsdk.openmeasure.shaded.lib.core.internal.OmSdkContextProvider
import adsdk.openmeasure.shaded.lib.core.internal.OmSdkController
import adsdk.openmeasure.shaded.lib.core.publisher.OmSdkEventDispatcher
import adsdk.openmeasure.shaded.lib.core.publisher.OmSdkEventRecorder
import adsdk.openmeasure.shaded.lib.core.utils.OmSdkDisplayMetrics
import android.app.Application
import android.content.Context
import android.os.Handler
import android.view.WindowManager
import com.torrono.sdk.channel.channel.omsdk.FlatOMInit
import com.torrono.sdk.core.base.koin.CoreModule

class FlatInitImp : FlatOMInit {

    override fun init() {
        AdUtils.launch(this) {
            with(OmSdkHolder.state) {
                val context = CoreModule.appContext.applicationContext
                AdUtils.checkArgumentNotNull(context, "Application Context cannot be null")
                // The measurement SDK is activated only once
                if (initialized) return@launch
                // Set before any setup step, so every later init() call returns at the check
                // above.
                initialized = true

                val omSdkController = OmSdkController.getInstance()
                val eventRecorder = OmSdkEventRecorder()
                // The no-argument Handler binds to the Looper of the thread running this block,
                // and throws if that thread has none.
                val handler = Handler()
                omSdkController.eventDispatcher = OmSdkEventDispatcher(
                    handler,
                    context,
                    eventRecorder,
                    omSdkController
                )

                val callbacks = OmActivityCallbacks.instance
                // Lifecycle callbacks can be registered only on an Application, so other Context
                // types skip this step.
                if (context is Application) {
                    context.registerActivityLifecycleCallbacks(callbacks)
                }

                OmSdkDisplayMetrics.windowManager
                // These are object-level fields, so every later reader of OmSdkDisplayMetrics sees
                // the values set here.
                OmSdkDisplayMetrics.density = context.getResources().displayMetrics.density
                OmSdkDisplayMetrics.windowManager =
                    context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
                OmSdkContextProvider.instance.context = context.applicationContext
            }
        }
    }
}
