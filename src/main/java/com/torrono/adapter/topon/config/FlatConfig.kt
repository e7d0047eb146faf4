/*
 * Holds the app credentials that FlatInit stores after a successful SDK initialization.
 */
package com.torrono.adapter.topon.config

object FlatConfig {
    var appId: String? = ""
    var appToken: String? = ""
    var isDebug: Boolean? = false
    var adDomain: String? = ""
    var logDomain: String? = ""
    var bannerSize: Int? = 0
}
