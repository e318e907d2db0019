/*
 * Inflates the album cell layout into this LinearLayout and keeps references to its three image
 * views, which callers reach through the getters to set images. The views are looked up once in
 * the constructor, so the layout must define all three ids.
 */
package com.solmetia.leocalendar.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.solmetia.leocalendar.R;

public class CellAlbum extends LinearLayout implements View.OnClickListener {
	private ImageView mFirstImg;
	private ImageView mSecondImg;
	private ImageView mThirdImg;

	public CellAlbum(Context context) {
		this(context, null);
	}

	public CellAlbum(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Both shorter constructors delegate here, so every construction path inflates and looks up
	 * the views; attaching with true makes the inflated views children of this layout before
	 * findViewById runs.
	 */
	public CellAlbum(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		LayoutInflater mInflater = LayoutInflater.from(context);
		mInflater.inflate(R.layout.cell_album, this, true);

		this.mFirstImg = (ImageView) this.findViewById(R.id.cellFirstImg);
		this.mSecondImg = (ImageView) this.findViewById(R.id.cellSecondImg);
		this.mThirdImg = (ImageView) this.findViewById(R.id.cellThirdImg);
	}

	public ImageView getFirstImg() {
		return mFirstImg;
	}
	public ImageView getSecondImg() {
		return mSecondImg;
	}
	public ImageView getThirdImg() {
		return mThirdImg;
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.cellFirstImg:
				break;
			case R.id.cellSecondImg:
				break;
			case R.id.cellThirdImg:
				break;
		}
	}

	public interface CellAlbumListener {
		void onFirstImgClicked();
	}
}
