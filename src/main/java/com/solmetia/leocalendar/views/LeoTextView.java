package com.solmetia.leocalendar.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The app's text view, declared in layouts.
 */
public class LeoTextView extends TextView {

	public LeoTextView(Context context, AttributeSet attrs) {
		// Only the constructor used by layout inflation is provided, so creating this view in code
		// needs an AttributeSet.
		super(context, attrs);
	}
}
