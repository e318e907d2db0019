/*
 * Lays out month thumbnails three to a row in a list, each row being a CellAlbum with three image
 * slots. getCount rounds the month count up to whole rows, and getView maps row r to months 3r,
 * 3r+1 and 3r+2, loading each thumbnail with Picasso. Each filled slot carries its month's
 * absolute index as its tag. The adapter itself handles the clicks and passes that index to the
 * fragment given to the constructor.
 */
package com.solmetia.leocalendar.adapter;

import android.app.Fragment;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.solmetia.leocalendar.entry.LeoMonth;
import com.solmetia.leocalendar.entry.LeoMonthWrapper;
import com.solmetia.leocalendar.views.CellAlbum;
import com.squareup.picasso.Picasso;

public class GalleryAlbumAdapter extends BaseAdapter implements View.OnClickListener {
    private Context mContext;
    private LeoMonthWrapper mData;

    /**
     * Only swaps the wrapper; nothing is redrawn until notifyDataSetChanged is called.
     */
    public void setData(LeoMonthWrapper mData) {
        this.mData = mData;
    }

    public interface GalleryAlbumAdapterInterface {
        void onGalleryAlbumItemClicked(int position);
    }

    private GalleryAlbumAdapterInterface mListener;

    public GalleryAlbumAdapter(Context context, LeoMonthWrapper mData, Fragment mFragment) {
        this.mContext = context;
        this.mData = mData;
        // The fragment must implement GalleryAlbumAdapterInterface, or this cast throws
        // ClassCastException.
        this.mListener = (GalleryAlbumAdapterInterface) mFragment;
    }

    @Override
    public void onClick(View v) {
        try {
            // The tag set in getView is the month's index in the full list, not the row position.
            // Any failure, such as a missing tag, is printed and the click is ignored.
            int pos = Integer.parseInt(v.getTag().toString());
            mListener.onGalleryAlbumItemClicked(pos);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getCount() {
        // Ceiling of months / 3: seven months give 7 / 3 = 2 with remainder 1, so 3 rows, the last
        // holding one month.
        int count = mData.getMonths().size() / 3;
        if (mData.getMonths().size() % 3 > 0)
            count++;
        return count;
    }

    @Override
    public LeoMonth getItem(int position) {
        return mData.getMonths().get(position);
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
        // Row 2, for example, covers months 6, 7 and 8.
        int pos = position * 3;
        // Each slot is filled only if a month exists; on a recycled cell an empty slot loses its
        // old image and listener.
        if (pos < mData.getMonths().size()) {
            LeoMonth firstMonth = mData.getMonths().get(pos);
            holder.firstImg.setTag(pos);
            holder.firstImg.setOnClickListener(this);
            // If a month's thumbnail data cannot be read, the exception is swallowed and the slot
            // keeps whatever it showed before; the rest of the row is still filled.
            try {
                Picasso.with(mContext)
                        .load(firstMonth.getThump().get_3x())
                        .into(holder.firstImg);
            }catch (Exception e){

            }
        }
        if (pos + 1 < mData.getMonths().size()) {
            LeoMonth secondMonth = mData.getMonths().get(pos + 1);
            holder.secondImg.setTag(pos + 1);
            holder.secondImg.setOnClickListener(this);
            try {
                Picasso.with(mContext)
                        .load(secondMonth.getThump().get_3x())
                        .into(holder.secondImg);
            }catch (Exception e){

            }
        } else {
            // Loading a null path makes Picasso cancel any pending load for this view without
            // starting a new one.
            Picasso.with(mContext).load((String) null).into(holder.secondImg);
            holder.secondImg.setOnClickListener(null);
        }
        if (pos + 2 < mData.getMonths().size()) {
            LeoMonth thirdMonth = mData.getMonths().get(pos + 2);
            holder.thirdImg.setTag(pos + 2);
            holder.thirdImg.setOnClickListener(this);
            try {
                Picasso.with(mContext)
                        .load(thirdMonth.getThump().get_3x())
                        .into(holder.thirdImg);
            }catch (Exception e){

            }
        } else {
            Picasso.with(mContext).load((String) null).into(holder.thirdImg);
            holder.thirdImg.setOnClickListener(null);
        }
        return convertView;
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
}
