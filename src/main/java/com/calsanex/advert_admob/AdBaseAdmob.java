/*
 * Adds the owning AdmobAdvert to AdBase so subclasses can reach its context and callbacks. It
 * forwards every paid-event revenue value to that owner, and OnGdprOk starts a load.
 */
package com.calsanex.advert_admob;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.OnPaidEventListener;

public abstract class AdBaseAdmob extends AdBase implements OnPaidEventListener {

	protected final AdmobAdvert mAdvert;

	public AdBaseAdmob(AdmobAdvert advert, String adUnit) {
		super(adUnit);
		this.mAdvert = advert;
	}

	public void OnGdprOk() {
		AdLoad();
	}

	@Override
	public void onPaidEvent(@NonNull AdValue adValue) {
		mAdvert.onAdRevenuePaid(adValue);
	}
}
