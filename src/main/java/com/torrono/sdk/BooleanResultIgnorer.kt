/*
 * A Boolean callback singleton that takes a result and does nothing with it.
 */
package com.torrono.sdk

object BooleanResultIgnorer : (Boolean) -> Unit {
    override fun invoke(result: Boolean) {
    }
}
