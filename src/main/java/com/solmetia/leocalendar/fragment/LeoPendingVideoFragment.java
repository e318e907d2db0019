/*
 * Shows one video entry, received as a JSON string, as a background image plus a video thumbnail,
 * and plays the video through the hosting MainActivity when the play button is tapped. newInstance
 * stores the string in the arguments, and onCreateView reads it back into json. onCreateView then
 * wires the back button and play button, adjusts the thumbnail layout on phones and runs
 * updateVideoList. updateVideoList parses "path" and the "3x" entry of "bg" and loads both images
 * with Picasso. The play handler parses json again on every tap, so it depends on onCreateView
 * having filled that field.
 */
package com.solmetia.leocalendar.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.solmetia.leocalendar.MainActivity;
import com.solmetia.leocalendar.R;
import com.solmetia.leocalendar.utils.SharedPref;
import com.squareup.picasso.Picasso;

import org.json.JSONObject;

public class LeoPendingVideoFragment extends Fragment implements View.OnClickListener {

	private ImageView mBgImg;
	private ImageView mVideoThumbImg;
	private ImageButton mPlayVideoBtn;
	private String json;

	private ProgressDialog mpgHud;

	View header;
	ImageView right_menu;

	public interface LeoMemberAlbumFragmentListener {
		void onPlayVideoBtnClicked(String path);
	}

	private LeoMemberAlbumFragmentListener mListener;

	/**
	 * Putting the string in the argument bundle lets it survive the framework recreating the
	 * fragment; onCreateView reads it back under the same "json" key.
	 */
	public static LeoPendingVideoFragment newInstance(String json) {
		LeoPendingVideoFragment fragment = new LeoPendingVideoFragment();
		Bundle args = new Bundle();
		args.putString("json", json);
		fragment.setArguments(args);
		return fragment;
	}

	public LeoPendingVideoFragment() {
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.leo_pendingvideo_fragment, container, false);

		// Every later step, the play tap and updateVideoList, re-parses this field rather than a
		// parsed copy.
		json = getArguments().getString("json");
		Log.e("LeoPendingVideoFragment",json+"");
		header = rootView.findViewById(R.id.headerLayout);

		right_menu = (ImageView) header.findViewById(R.id.right_menu);
		right_menu.setVisibility(View.VISIBLE);

		// The back control pops the top back-stack entry, returning to whichever screen stacked
		// this fragment.
		right_menu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				FragmentManager fm = getFragmentManager();
				fm.popBackStack();
			}
		});

		// "lang" is both the key and the default, so only a stored "en" (any case) swaps in the
		// English back image; any other value keeps the layout's image.
		String lang = SharedPref.get(getActivity(),"lang", "lang");
		if(lang.equalsIgnoreCase("en")){
			right_menu.setImageResource(R.drawable.leoevent_button_back_en);
		}

		mBgImg = (ImageView) rootView.findViewById(R.id.bgImg);
		// An empty listener still makes the background clickable, so taps on it are consumed and
		// do nothing.
		mBgImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

			}
		});
		mVideoThumbImg = (ImageView) rootView.findViewById(R.id.videoThumbImg);
		mPlayVideoBtn = (ImageButton) rootView.findViewById(R.id.playVideoBtn);
		mPlayVideoBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				try {
					// "path" is used as the video id; bad JSON or a missing key throws and is only
					// logged, so the tap does nothing.
					String videoId =  new JSONObject(json).getString("path");
					((MainActivity)getActivity()).showYoutubeVideo(videoId);
				}catch (Exception e){
					e.printStackTrace();
				}
			}
		});
		// On screens below the large size class, the thumbnail gets new params anchoring it
		// bottom-centre, replacing whatever the layout file gave it.
		if (!isTablet(getActivity())) {
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
			params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
			mVideoThumbImg.setLayoutParams(params);
		}

		// runOnUiThread called from the UI thread runs the action at once, so both image loads
		// start before rootView is returned, after the image views are found.
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				updateVideoList();
			}
		});
		return rootView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		}
	}

	/**
	 * Masks out the screen size bits, so large and extra-large screens count as tablets.
	 */
	public static boolean isTablet(Context context) {
		// For example, a normal phone screen gives SCREENLAYOUT_SIZE_NORMAL (2), below SIZE_LARGE
		// (3), so false; an xlarge screen gives 4, so true.
		return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	private void updateVideoList() {

		// The defaults let the method continue when parsing fails partway: a missing "bg" still
		// leaves videoId set, but a failed "path" leaves both at their defaults.
		String videoId = "";
		String bg = "";
		try {
			JSONObject jsonObject = new JSONObject(json);
			videoId =  jsonObject.getString("path");
			JSONObject bgobj = jsonObject.getJSONObject("bg");
			bg = bgobj.getString("3x");
		}catch (Exception e){
			e.printStackTrace();
		}

		String thumbUrl = "http://img.youtube.com/vi/" + videoId + "/0.jpg";

		Log.e("bg",bg);
		Log.e("thumbUrl",thumbUrl);

		// Each load has its own try, so a URL that Picasso rejects for one image does not stop the
		// other from loading; such exceptions are swallowed.
		try {
			Picasso.with(getActivity()).load(thumbUrl).into(mVideoThumbImg);
		} catch (Exception e) {
		}
		try {
			Picasso.with(getActivity()).load(bg).into(mBgImg);
		} catch (Exception e) {
		}
	}

}
