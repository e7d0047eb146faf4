/*
 * Holds process-wide runtime flags and a concurrent parameter map, and derives A/B slot numbers by
 * passing the device id to AdUtils.hashSlot: getAbSlot uses 10, and getAbSlotDev uses 100 unless
 * setAbSlotDev stored an override. Both return -1 when the id is empty.
 */
package com.torrono.sdk.core.base.koin

import ads.sdk.internal.utils.AdUtils
import ads.sdk.internal.base.module.device.DeviceIdProvider
import android.content.Context
import java.util.concurrent.ConcurrentHashMap

object RunTimeVariate {

    private var abSlotDevValue: Int? = null
    val globalParamsMap = ConcurrentHashMap<String, String>()
    var isNetWorkAvailable: Boolean? = null
    var isEnableOfflineAds: Boolean = false
    var isEnableConnectToOurServer: Boolean = true
    /**
     * This is evaluated once, on first read, so CoreModule.appContext must already be set by then.
     * The result stays cached for the process.
     */
    val isGPInstalled : Boolean by lazy {
        isGpInstalled(CoreModule.appContext)
    }

    private fun isGpInstalled(context: Context) =
        try {
            context.packageManager.getPackageInfo("com.android.vending", 0) != null
        } catch (e: Exception) {
            false
        }

    fun getAbSlot(): Int {
        val deviceId = DeviceIdProvider.getDeviceId(CoreModule.appContext)
        return if (deviceId == "") {
            -1
        } else {
            AdUtils.hashSlot(deviceId, 10)
        }
    }

    fun setAbSlotDev(abSlotDev: Int) {
        this.abSlotDevValue = abSlotDev
    }

    fun getAbSlotDev(): Int {
        // A stored override always wins, so the device id is never read once setAbSlotDev has been
        // called.
        abSlotDevValue?.let { return it }
        val deviceId = DeviceIdProvider.getDeviceId(CoreModule.appContext)
        return if (deviceId == "") {
            -1
        } else {
            AdUtils.hashSlot(deviceId, 100)
        }
    }
}
