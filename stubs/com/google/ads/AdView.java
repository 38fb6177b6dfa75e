/* Stand-in for the AdMob banner view (an ad service, not rebuilt here): it takes its place in the
 * layout and shows nothing. */
package com.google.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Does nothing here; the library's loadAd fetches and shows an ad.
	 */
	public void loadAd(AdRequest request) {
	}
}
