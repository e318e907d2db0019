/*
 * Shows the images of one LeoMonth in a swipeable pager, with a page indicator that follows the
 * selected page. newInstance stores the month in the arguments bundle, and onCreateView reads it
 * back. onCreateView then builds the pager adapter and sizes the indicator to the image count. The
 * inner adapter inflates one cell per image and loads its picture with Picasso. The adapter reads
 * mLeoMonth from the enclosing fragment, so it has to be created after that field is set, which is
 * the order onCreateView uses.
 */
package com.solmetia.leocalendar.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.solmetia.leocalendar.R;
import com.solmetia.leocalendar.entry.LeoMonth;
import com.solmetia.leocalendar.entry.MonthImage;
import com.solmetia.leocalendar.views.LeoPagerIndicatorView;
import com.squareup.picasso.Picasso;

public class LeoGalleryAlbumFragment extends Fragment {

    /**
     * newInstance writes the month under this key and onCreateView reads it, so both must use the
     * same key.
     */
    private static final String KEY_LEO_MONTH = "LeoMonth";

    private ViewPager mViewPager;
    private LeoPagerIndicatorView mPagerIndicator;
    private LeoMonth mLeoMonth;

    /**
     * Passing the month through setArguments rather than a field lets the framework restore it
     * when it re-creates the fragment.
     */
    public static LeoGalleryAlbumFragment newInstance(LeoMonth leoMonth) {
        LeoGalleryAlbumFragment galleryAlbumFragment = new LeoGalleryAlbumFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelable(KEY_LEO_MONTH, leoMonth);
        galleryAlbumFragment.setArguments(arguments);
        return galleryAlbumFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // This must come before the adapter is created, because getCount and instantiateItem read
        // mLeoMonth.
        mLeoMonth = getArguments().getParcelable(KEY_LEO_MONTH);

        View view = inflater.inflate(R.layout.leo_gallery_album_fragment,container,false);
        mViewPager = (ViewPager) view.findViewById(R.id.viewPager);
        GalleryAlbumPagerAdapter galleryAlbumPagerAdapter = new GalleryAlbumPagerAdapter();
        mViewPager.setAdapter(galleryAlbumPagerAdapter);

        mPagerIndicator = (LeoPagerIndicatorView) view.findViewById(R.id.pagerIndicator);
        // With zero images the indicator keeps its default length, and the pager shows no pages
        // because getCount returns 0.
        if (mLeoMonth.getImages().size() > 0) {
            mPagerIndicator.setIndicatorLength(mLeoMonth.getImages().size());
        }
        // Only page selection matters here: swiping to the third image calls setCurrentItem(2) on
        // the indicator.
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                mPagerIndicator.setCurrentItem(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        return view;
    }

    /**
     * Each page's key object is its own view, which is what isViewFromObject and destroyItem
     * depend on.
     */
    private class GalleryAlbumPagerAdapter extends PagerAdapter {

        private LayoutInflater mInflater;

        GalleryAlbumPagerAdapter() {
            // getActivity() is only valid while attached, so the adapter is built inside
            // onCreateView.
            mInflater = LayoutInflater.from(getActivity());
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The cast assumes the container handed in is the ViewPager this adapter was set on.
            ViewPager viewPager = (ViewPager) container;

            View view = mInflater.inflate(R.layout.gallery_cell, container, false);

            MonthImage mi = mLeoMonth.getImages().get(position);

            ImageView galleryImg = (ImageView) view.findViewById(R.id.galleryImg);

            // A failed load is swallowed, so the page still appears, just without its picture.
            try {
                Picasso.with(getActivity()).load(mi.getPic().get_3x()).into(galleryImg);
            } catch (Exception exception) {
                // intentionally left blank
            }

            // A PagerAdapter must add the page view to the container itself; the same view is
            // returned as the page key.
            viewPager.addView(view);

            return view;
        }

        @Override
        public int getCount() {
            return mLeoMonth.getImages().size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Identity comparison works because instantiateItem returns the view it added.
            return (view == object);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view that instantiateItem added for this position.
            container.removeView((View) object);
        }
    }
}
