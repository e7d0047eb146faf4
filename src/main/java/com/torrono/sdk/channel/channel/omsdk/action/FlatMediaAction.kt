/*
 * Declares callbacks reporting media playback: start, volume changes, quartiles, completion, pause
 * and resume.
 */
package com.torrono.sdk.channel.channel.omsdk.action

interface FlatMediaAction {

    fun start(duration: Long, volume: Float)
    fun volumeChange(value: Float)
    fun firstQuartile()
    fun midpoint()
    fun thirdQuartile()
    fun complete()
    fun pause()
    fun resume()
}
