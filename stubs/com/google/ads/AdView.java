/*
 * Stand-in for the banner SDK's view (an ad service is not rebuilt here). It fetches nothing:
 * loadAd answers its listener with onReceiveAd on the main thread, and the view shows an empty
 * placeholder banner of its AdSize.
 */
package com.google.ads;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class AdView extends View implements Ad {
	private final AdSize adSize;
	private AdListener adListener;

	public AdView(Activity activity, AdSize adSize, String adUnitId) {
		super(activity);
		this.adSize = adSize;
		setBackgroundColor(Color.LTGRAY);
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	public void loadAd(AdRequest adRequest) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if(adListener != null) adListener.onReceiveAd(AdView.this);
			}
		});
	}

	public void destroy() {
		adListener = null;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		setMeasuredDimension(resolveSize((int)(adSize.width * density), widthMeasureSpec),
				resolveSize((int)(adSize.height * density), heightMeasureSpec));
	}
}
