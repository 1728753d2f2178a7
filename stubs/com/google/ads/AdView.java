/*
 * Stand-in for the ads SDK, which no registry serves and whose ad servers can't be reached: a
 * plain placeholder banner that shows the keywords of the last request it took, and no ad.
 */
package com.google.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {
	
	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER);
	}
	
	public void loadAd(AdRequest request) {
		setText("Ad placeholder: " + String.join(", ", request.getKeywords()));
	}
}
