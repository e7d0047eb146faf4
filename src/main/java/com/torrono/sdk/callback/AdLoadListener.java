/*
 * Reports how an ad load ended: the response and whether it came from cache, or an error code and
 * message.
 */
package com.torrono.sdk.callback;

import com.torrono.sdk.response.AdResponse;

public interface AdLoadListener {
    public void onLoadSuc(AdResponse adResponse, boolean fromCache);

    public void onLoadFail(int code, String message);
}
