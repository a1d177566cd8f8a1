/*
 * Stand-in for the Google Mobile Ads banner view: ads are not rebuilt here. It is an empty
 * view of no height that takes loadAd(AdRequest) and shows nothing, so the layout inflates
 * it and QuickStart's code runs as on a device.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void loadAd(AdRequest request) {
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), 0);
	}
}
