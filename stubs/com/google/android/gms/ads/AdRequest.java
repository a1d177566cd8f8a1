/*
 * Stand-in for the Google Mobile Ads request: ads are not rebuilt here. It carries nothing;
 * Builder().build() is all that QuickStart calls.
 */
package com.google.android.gms.ads;

public class AdRequest {
	private AdRequest() {
	}

	public static class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
