/*
 * Holds an ad's reward settings: a notify URL and the remaining seconds.
 */
package com.torrono.sdk.core.data.model.old;

import java.io.Serializable;

public class Reward implements Serializable {

    public String reward_notify_url;
    public int remain_sec;//激励视频剩余多少秒可以发奖励

}
