package com.bratator.wheel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** The wheel picker the listener interfaces name; no screen shows one yet. */
public class WheelView extends View {

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
