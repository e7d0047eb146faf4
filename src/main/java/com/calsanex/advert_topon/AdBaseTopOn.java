/*
 * Adds a fixed reference to the owning TopOnAdvert to the shared ad state.
 */
package com.calsanex.advert_topon;

public abstract class AdBaseTopOn extends AdBase {

    protected final TopOnAdvert mAdvert;

    public AdBaseTopOn(TopOnAdvert advert, String adUnit) {
        super(adUnit);
        mAdvert = advert;
    }
}
