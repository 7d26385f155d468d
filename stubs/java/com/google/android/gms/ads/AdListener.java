// Stand-in for Google Mobile Ads' AdListener: hears an ad having loaded.
package com.google.android.gms.ads;

public abstract class AdListener {

	public void onAdLoaded() {
	}
}
