/*
 * Turns connectivity broadcasts into a boolean callback on CoreModule's networkStatusRunner. It
 * sends true for an available, connected mobile or Wi-Fi network and false for a network that is
 * not connected or not available.
 */
package com.torrono.sdk.core.base.broadcast

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import com.torrono.sdk.core.base.koin.CoreModule

class NetWorkReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        when (intent?.action) {
            ConnectivityManager.CONNECTIVITY_ACTION -> {
                val networkInfo =
                    intent.getParcelableExtra<NetworkInfo>(ConnectivityManager.EXTRA_NETWORK_INFO)
                // Elvis binds tighter than ==, so a missing extra counts as DISCONNECTED. The &&
                // then stops before the !! is reached, and the else branch reports false.
                if (networkInfo?.state ?: NetworkInfo.State.DISCONNECTED == NetworkInfo.State.CONNECTED &&
                    networkInfo!!.isAvailable
                ) {
                    // A connected network of any other type reports nothing, not false.
                    if (networkInfo.type == ConnectivityManager.TYPE_MOBILE || networkInfo.type == ConnectivityManager.TYPE_WIFI) {
                        // Reading this lateinit field throws if CoreModule.init has not run yet.
                        CoreModule.networkStatusRunner.onNetworkChanged?.invoke(true)
                    }
                } else {
                    CoreModule.networkStatusRunner.onNetworkChanged?.invoke(false)
                }
            }
            else -> {
            }
        }
    }
}
