/*
 * Presents video thumbnails in rows of three, each row a CellAlbum with three image slots.
 * getCount turns the video count into whole rows, and getView fills row r from videos 3r to 3r+2
 * using Picasso. A filled slot's tag is the video's absolute index. onClick reads that index back
 * and forwards it to the fragment passed in at construction, which must implement
 * VideoAlbumAdapterInterface.
 */
package com.solmetia.leocalendar.adapter;

import android.app.Fragment;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.solmetia.leocalendar.entry.LeoVideo;
import com.solmetia.leocalendar.entry.LeoVideoWrapper;
import com.solmetia.leocalendar.views.CellAlbum;
import com.squareup.picasso.Picasso;

public class VideoAlbumAdapter extends BaseAdapter implements View.OnClickListener {
    private Context mContext;
    private LeoVideoWrapper mData;
    private VideoAlbumAdapterInterface mListener;

    public VideoAlbumAdapter(Context mContext, LeoVideoWrapper mData, Fragment mFragment) {
        this.mContext = mContext;
        this.mData = mData;
        // Throws ClassCastException if the fragment does not implement the callback interface.
        this.mListener = (VideoAlbumAdapterInterface) mFragment;
    }

    /**
     * Replaces the wrapper without notifying; call notifyDataSetChanged to refresh the rows.
     */
    public void setData(LeoVideoWrapper mData) {
        this.mData = mData;
    }

    @Override
    public int getCount() {
        // Rounds up to whole rows: five videos give 5 / 3 = 1, plus one for the remainder of 2, so
        // 2 rows.
        int count = mData.getVdoList().size() / 3;
        if (mData.getVdoList().size() % 3 > 0)
            count++;
        return count;
    }

    @Override
    public LeoVideo getItem(int position) {
        return mData.getVdoList().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = new CellAlbum(mContext);
            holder = new ViewHolder((CellAlbum) convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Absolute index of the row's first video; row 3, for example, begins at video 9.
        int pos = position * 3;
        // Slots past the list end are emptied, so a recycled cell keeps no earlier image or
        // click target there.
        if (pos < mData.getVdoList().size()) {
            LeoVideo firstVideo = mData.getVdoList().get(pos);
            holder.firstImg.setTag(pos);
            holder.firstImg.setOnClickListener(this);
            // If a video's thumbnail data cannot be read, the exception is swallowed and the slot
            // keeps its previous picture.
            try {
                Picasso.with(mContext)
                        .load(firstVideo.getThump().get_3x())
                        .into(holder.firstImg);
            }catch (Exception e){

            }
        }
        if (pos + 1 < mData.getVdoList().size()) {
            LeoVideo secondVideo = mData.getVdoList().get(pos + 1);
            holder.secondImg.setTag(pos + 1);
            holder.secondImg.setOnClickListener(this);
            try {
                Picasso.with(mContext)
                        .load(secondVideo.getThump().get_3x())
                        .into(holder.secondImg);
            }catch (Exception e){

            }
        } else {
            // A null path makes Picasso cancel any load still pending for the slot, and it starts
            // none.
            Picasso.with(mContext).load((String) null).into(holder.secondImg);
            holder.secondImg.setOnClickListener(null);
        }
        if (pos + 2 < mData.getVdoList().size()) {
            LeoVideo thirdVideo = mData.getVdoList().get(pos + 2);
            holder.thirdImg.setTag(pos + 2);
            holder.thirdImg.setOnClickListener(this);
            try {
                Picasso.with(mContext)
                        .load(thirdVideo.getThump().get_3x())
                        .into(holder.thirdImg);
            }catch (Exception e){

            }
        } else {
            Picasso.with(mContext).load((String) null).into(holder.thirdImg);
            holder.thirdImg.setOnClickListener(null);
        }
        return convertView;
    }

    @Override
    public void onClick(View v) {
        try {
            // The tag holds the video's index in the full list; a missing or non-numeric tag is
            // printed and the click is dropped.
            int pos = Integer.parseInt(v.getTag().toString());
            mListener.onVideoAlbumItemClicked(pos);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static class ViewHolder {
        ImageView firstImg;
        ImageView secondImg;
        ImageView thirdImg;

        ViewHolder(CellAlbum view) {
            firstImg = view.getFirstImg();
            secondImg = view.getSecondImg();
            thirdImg = view.getThirdImg();
        }
    }

    /**
     * Implemented by the hosting fragment, which receives the tapped video's absolute index rather
     * than a row number.
     */
    public interface VideoAlbumAdapterInterface {
        void onVideoAlbumItemClicked(int position);
    }
}
