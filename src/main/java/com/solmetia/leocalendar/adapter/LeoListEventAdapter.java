/*
 * Shows one LeoEvent per list row: getView inflates leoevent_list_cell or reuses a recycled row,
 * and the ViewHolder stored in the row's tag binds the event's thumbnail, two headers, date text
 * and place.
 */
package com.solmetia.leocalendar.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.solmetia.leocalendar.R;
import com.solmetia.leocalendar.entry.LeoEvent;
import com.solmetia.leocalendar.utils.RoundRecTransform;
import com.solmetia.leocalendar.views.LeoTextView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class LeoListEventAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * The caller's list, held by reference without copying; changes the caller makes to it appear
     * after notifyDataSetChanged.
     */
    private ArrayList<LeoEvent> mData;

    public LeoListEventAdapter(Context context, ArrayList<LeoEvent> mData) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        this.mData = mData;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public LeoEvent getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        if (view == null) {
            // Inflating against the parent without attaching lets the row keep the layout's own
            // parameters, while the list adds the row itself.
            view = mInflater.inflate(R.layout.leoevent_list_cell, parent, false);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        LeoEvent event = mData.get(position);
        holder.bindData(mContext,event);
        return view;
    }

    /**
     * Looks up the cell's views once per inflated row, so rebinding a recycled row does no view
     * search.
     */
    static class ViewHolder {
        ImageView iconImg;
        ImageView iconBadge;
        LeoTextView titleText1;
        LeoTextView titleText2;
        LeoTextView dateText;
        LeoTextView placeText;

        ViewHolder(View view) {
            iconImg = (ImageView) view.findViewById(R.id.eventCell_imgView);
            iconBadge = (ImageView) view.findViewById(R.id.eventCell_imgBadge);
            titleText1 = (LeoTextView) view.findViewById(R.id.eventCell_titleText1);
            titleText2 = (LeoTextView) view.findViewById(R.id.eventCell_titleText2);
            dateText = (LeoTextView) view.findViewById(R.id.eventCell_dateText);
            placeText = (LeoTextView) view.findViewById(R.id.eventCell_placeText);
        }

        /**
         * The thumbnail loads asynchronously with a placeholder and rounded corners. Because the
         * try covers only the image, the four texts are set even when the thumbnail data cannot be
         * read.
         */
        void bindData(Context context,LeoEvent event) {
            try {
                Picasso.with(context)
                        .load(event.getThump().get_3x())
                        .placeholder(R.drawable.leoevent_thrumb_bg)
                        .transform(new RoundRecTransform(10, 10))
                        .into(iconImg);
            } catch (Exception e) {

            }
            titleText1.setText(event.getHeader1());
            titleText2.setText(event.getHeader2());
            dateText.setText(event.getTime_date());
            placeText.setText(event.getPlace());
        }
    }
}
