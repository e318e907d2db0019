/*
 * Shows a row of dot images for a pager, one per page, with the current page's dot white and the
 * rest red. setIndicatorLength must run first to create the dots, then setCurrentItem moves the
 * highlight, tracking the lit dot in pos.
 */
package com.solmetia.leocalendar.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.solmetia.leocalendar.R;

public class LeoPagerIndicatorView extends LinearLayout {

    /**
     * Child index of the dot that is currently white.
     */
    private int pos;
    public LeoPagerIndicatorView(Context context) {
        this(context, null);
    }

    public LeoPagerIndicatorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LeoPagerIndicatorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.pager_indicator_view, this, true);
    }

    public void setIndicatorLength(int len)
    {
        // len must be at least 1, because child 0 is lit after the loop; margins are in pixels.
        for(int i = 0; i<len;i++) {
            ImageView indic = new ImageView(getContext());

            LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(4, 4, 4, 4);
            indic.setLayoutParams(layoutParams);
            indic.setImageResource(R.drawable.album_nav_red);
            this.addView(indic, i);
        }

        pos = 0;
        ((ImageView)this.getChildAt(0)).setImageResource(R.drawable.album_nav_white);
    }

    /**
     * Clears the old dot before lighting the new one, so index equal to pos leaves it white; e.g.
     * pos 0, index 2 turns child 0 red and child 2 white.
     */
    public void setCurrentItem(int index)
    {
        ((ImageView)this.getChildAt(pos)).setImageResource(R.drawable.album_nav_red);
        pos = index;
        ((ImageView)this.getChildAt(index)).setImageResource(R.drawable.album_nav_white);
    }
}
