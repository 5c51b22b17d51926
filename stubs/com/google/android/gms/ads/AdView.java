// Stand-in for the ad service's banner view: the ad service is not rebuilt here; a loaded request
// shows a plain placeholder banner instead of an ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class AdView extends TextView {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void loadAd(AdRequest request) {
		setText("Anzeige");
	}
}
