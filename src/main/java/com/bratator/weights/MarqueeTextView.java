package com.bratator.weights;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** A TextView whose marquee (ellipsize="marquee" in the layout) runs without focus. */
public class MarqueeTextView extends TextView {

	public MarqueeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean isFocused() {
		return true;
	}
}
