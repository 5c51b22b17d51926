// Stand-in for the ad service's AdRequest: the ad service is not rebuilt here; it holds no targeting.
package com.google.android.gms.ads;

public class AdRequest {

	public static class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
