/*
 * Inflates the event list cell layout into this LinearLayout and caches its icon, badge, two title
 * lines, date and place views in fields, all looked up once in the constructor.
 */
package com.solmetia.leocalendar.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.solmetia.leocalendar.R;

public class LeoEventCell extends LinearLayout {
	private Context mContext;

	private ImageView iconImg;

	private ImageView iconBadge;

	private LeoTextView titleText1;
	private LeoTextView titleText2;

	private LeoTextView dateText;
	private LeoTextView placeText;

	public LeoEventCell(Context context) {
		this(context, null);
	}

	public LeoEventCell(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Inflating with attachToRoot true places the views under this layout, which the findViewById
	 * calls below depend on; the layout must hold every id with the matching view type, or the
	 * cast throws.
	 */
	public LeoEventCell(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
		LayoutInflater mInflater = LayoutInflater.from(context);
		mInflater.inflate(R.layout.leoevent_list_cell, this, true);

		iconImg = (ImageView)findViewById(R.id.eventCell_imgView);
		iconBadge = (ImageView)findViewById(R.id.eventCell_imgBadge);
		titleText1 = (LeoTextView)findViewById(R.id.eventCell_titleText1);
		titleText2 = (LeoTextView)findViewById(R.id.eventCell_titleText2);
		dateText = (LeoTextView)findViewById(R.id.eventCell_dateText);
		placeText = (LeoTextView)findViewById(R.id.eventCell_placeText);
	}
}
