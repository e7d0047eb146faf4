/*
 * Declares starting a bid with a result listener and reporting a won bid.
 */
package com.torrono.sdk.interfaces;

import com.torrono.sdk.callback.AdBiddingListener;

public interface Bidding {

    void bidding(AdBiddingListener listener);

    void winBidding();
}
