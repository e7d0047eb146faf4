/*
 * Holds the SDK's process-wide singletons as lateinit fields, filled in one pass by init from a
 * Context and an SdkConfigure. Reading any field before init has run throws
 * UninitializedPropertyAccessException. The network step builds a NetworkStatusQueue, wraps it in
 * a NetworkStatusRunner and passes that runner, with a NetworkStatusCollector, to AdUtils.start.
 * NetWorkReceiver later calls the runner's onNetworkChanged.
 */
package com.torrono.sdk.core.base.koin

import ads.sdk.internal.utils.AdUtils
import ads.sdk.internal.base.module.network.NetworkStatusCollector
import ads.sdk.internal.base.module.network.NetworkStatusQueue
import ads.sdk.internal.base.module.network.NetworkStatusRunner
import ads.sdk.internal.base.module.toast.SystemToast
import ads.sdk.internal.base.module.toast.ToastDelegate
import ads.sdk.internal.base.config.SdkConfigure
import android.app.Application
import android.content.Context
import com.torrono.sdk.core.base.log.FLog
import com.torrono.sdk.core.base.router.FlatRouter

object CoreModule {

    lateinit var application: Application

    lateinit var appContext: Context

    lateinit var sdkConfigure: SdkConfigure

    lateinit var toast: ToastDelegate

    lateinit var flatRouter: FlatRouter

    lateinit var runTimeVariate: RunTimeVariate

    lateinit var networkStatusRunner: NetworkStatusRunner

    lateinit var networkStatusQueue: NetworkStatusQueue

    private fun initContext(appContext: Context) {
        // Keeps applicationContext, not the passed context, so an Activity passed in is not held
        // for the process lifetime. The cast on the next line throws ClassCastException if that
        // context is not an Application.
        CoreModule.appContext = appContext.applicationContext
        application = appContext.applicationContext as Application
        FLog.koin("init appContext:$appContext")
    }

    private fun initSdkConfigure(sdkConfigure: SdkConfigure) {
        CoreModule.sdkConfigure = sdkConfigure
        FLog.koin("init sdkConfigure:$sdkConfigure")
    }

    private fun initToast(){
        toast = SystemToast()
        FLog.koin("init toast:$toast")
    }

    private fun initFlatRouter(){
        flatRouter = FlatRouter
    }

    private fun initRunTimeVariate(){
        runTimeVariate = RunTimeVariate
    }

    private fun initNetworkStatusListener(){
        networkStatusQueue = NetworkStatusQueue()
        // The runner is built around the same queue instance stored in networkStatusQueue, so both
        // fields refer to one shared queue.
        networkStatusRunner = NetworkStatusRunner(networkStatusQueue)
        AdUtils.start(networkStatusRunner,NetworkStatusCollector(null))
    }

    /**
     * Calling init again replaces every field with fresh instances.
     */
    fun init(context: Context, sdkConfigure: SdkConfigure) {
        initContext(context)
        initSdkConfigure(sdkConfigure)
        initToast()
        initFlatRouter()
        initRunTimeVariate()
        initNetworkStatusListener()
    }
}
