/*
 * Shows a VIP area with two lists, monthly galleries and videos, switched by two text buttons. The
 * same four session values as the VIP code screen arrive through the arguments. showVideoList
 * flips visibility and button backgrounds, then either fetches the chosen list once with a signed
 * Ion request or rebinds data already held. Each response's result.data becomes a LeoMonthWrapper
 * or LeoVideoWrapper bound through a lazily created adapter. The raw "vdo" array is also kept, so
 * a tapped video row can hand that entry's JSON to LeoPendingVideoFragment. Both adapters call
 * back into this fragment, which stacks the detail screen on MainActivity.
 */
package com.solmetia.leocalendar.fragment;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.solmetia.leocalendar.MainActivity;
import com.solmetia.leocalendar.R;
import com.solmetia.leocalendar.adapter.GalleryAlbumAdapter;
import com.solmetia.leocalendar.adapter.VideoAlbumAdapter;
import com.solmetia.leocalendar.entry.LeoMonth;
import com.solmetia.leocalendar.entry.LeoMonthWrapper;
import com.solmetia.leocalendar.entry.LeoVideoWrapper;
import com.solmetia.leocalendar.utils.SHA1;
import com.solmetia.leocalendar.utils.SharedPref;
import com.solmetia.leocalendar.views.LeoTextView;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import org.json.JSONArray;
import org.json.JSONObject;

public class LeoVIPFragment extends Fragment implements View.OnClickListener, GalleryAlbumAdapter.GalleryAlbumAdapterInterface, VideoAlbumAdapter.VideoAlbumAdapterInterface {

	/**
	 * Bundle keys for restoring state in onCreateView; KEY_IS_VIDEO is written in
	 * onSaveInstanceState.
	 */
	private static final String KEY_IS_VIDEO = "isVideo";
	private static final String KEY_GALLERY = "Gallery";
	private static final String KEY_VIDEO = "Video";

	private LeoTextView mVideoAlbumBtn;
	private LeoTextView mGalleryAlbumBtn;

	private ListView mGalleryListView;
	private GalleryAlbumAdapter mGalleryAdapter;
	private ListView mVideoListView;
	private VideoAlbumAdapter mVideoAdapter;

	/**
	 * True when the video list is the one shown; set to false, the gallery, on a fresh creation.
	 */
	private boolean isVideo;

	/**
	 * Held responses; null means not fetched yet, which makes showVideoList go to the network
	 * instead of rebinding.
	 */
	private LeoMonthWrapper mGallery;
	private LeoVideoWrapper mVideo;

	private String mid;
	private String userid;
	private String session;
	private String accesstoken;

	private ProgressDialog mpgHud;

	public static LeoVIPFragment newInstance(String mid, String userid, String session, String accesstoken) {
		LeoVIPFragment fragment = new LeoVIPFragment();
		Bundle args = new Bundle();
		args.putString("mid", mid);
		args.putString("userid", userid);
		args.putString("session", session);
		args.putString("accesstoken", accesstoken);
		fragment.setArguments(args);
		return fragment;
	}

	public LeoVIPFragment() {
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.leo_vip_fragment, container, false);

		mid = getArguments().getString("mid");
		userid = getArguments().getString("userid");
		session = getArguments().getString("session");
		accesstoken = getArguments().getString("accesstoken");

		mGalleryAlbumBtn = (LeoTextView) rootView.findViewById(R.id.showGalleryAlbumTextView);
		mVideoAlbumBtn = (LeoTextView) rootView.findViewById(R.id.showVideoAlbumTextView);

		mGalleryAlbumBtn.setOnClickListener(this);
		mVideoAlbumBtn.setOnClickListener(this);

		mGalleryListView = (ListView) rootView.findViewById(R.id.galleryListView);
		mVideoListView = (ListView) rootView.findViewById(R.id.videoListView);

		// A fresh start shows the gallery first; a recreated fragment reads the saved tab and any
		// stored wrappers, and a wrapper that comes back null is fetched again.
		if (savedInstanceState == null) {
			isVideo = false;
		} else {
			isVideo = savedInstanceState.getBoolean(KEY_IS_VIDEO);
			mGallery = savedInstanceState.getParcelable(KEY_GALLERY);
			mVideo = savedInstanceState.getParcelable(KEY_VIDEO);
		}

		showVideoList(isVideo);

		return rootView;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean(KEY_IS_VIDEO, isVideo);
	}

	/**
	 * Only one list is visible at a time; INVISIBLE keeps the hidden list's layout space, and the
	 * active tab gets the enabled background.
	 */
	public void showVideoList(boolean isVideo) {
		if (isVideo) {
			mGalleryListView.setVisibility(View.INVISIBLE);
			mVideoListView.setVisibility(View.VISIBLE);
			mGalleryAlbumBtn.setBackgroundResource(R.drawable.button_disable_round_rect);
			mVideoAlbumBtn.setBackgroundResource(R.drawable.button_enable_round_rect);

			// The first visit to a tab fetches; later visits reuse the held wrapper, so switching
			// back and forth costs one request per list.
			if (mVideo == null) {
				loadVideoList();
			} else {
				updateVideoList();
			}
		} else {
			mGalleryListView.setVisibility(View.VISIBLE);
			mVideoListView.setVisibility(View.INVISIBLE);
			mGalleryAlbumBtn.setBackgroundResource(R.drawable.button_enable_round_rect);
			mVideoAlbumBtn.setBackgroundResource(R.drawable.button_disable_round_rect);

			if (mGallery == null) {
				loadGalleryList();
			} else {
				updateGalleryList();
			}
		}
	}

	private void loadVideoList() {
		try {
			mpgHud = ProgressDialog.show(getActivity(), "", "Loading...", false, false);
			String url = getActivity().getString(R.string.api_video);
			// The signature is SHA-1 over the API key then the four session values, in the same
			// order as the posted fields; unlike the unlock request, no code is appended.
			String hash = SHA1.getSHA1(getActivity().getResources().getString(R.string.api_key) + mid + userid + session + accesstoken);

			Ion.with(getActivity()).load(url).setMultipartParameter("mid", mid).setMultipartParameter("userid", userid).setMultipartParameter("session", session).setMultipartParameter("accesstoken", accesstoken).setMultipartParameter("hash", hash).setMultipartParameter("language", SharedPref.get(getActivity(), "lang", "lang")).asString().setCallback(new FutureCallback<String>() {
				@Override
				public void onCompleted(Exception e, String response) {
					// As with unlocking, the response is handled only while the dialog is showing,
					// and an error e just closes the dialog.
					if (mpgHud != null && mpgHud.isShowing()) {
						mpgHud.dismiss();

						if (e == null) {
							try {
								JSONObject json = new JSONObject(response);
								// Walks response, then "result", then "data"; optJSONObject yields
								// null for a missing key, the next call then throws, and the catch
								// leaves the list unbound.
								json = json.optJSONObject("result");
								json = json.optJSONObject("data");
								Log.e("loadVideoList",json+"");
								try {
									// The raw array is kept beside mVideo because a video tap
									// forwards one entry's JSON; if it is missing, the error is
									// logged and vdo keeps its earlier value.
									vdo = json.getJSONArray("vdo");
								}catch (Exception e1){
									e1.printStackTrace();
								}
								mVideo = LeoVideoWrapper.newFromJSONObject(json);

								updateVideoList();
							} catch (Exception e2) {
								e2.printStackTrace();
							}

						}
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	JSONArray vdo;

	private void updateVideoList() {
		// One adapter is created per list and reused: later data goes in through setData plus
		// notifyDataSetChanged rather than a new adapter.
		if (mVideoAdapter == null) {
			mVideoAdapter = new VideoAlbumAdapter(getActivity(), mVideo, this);
			mVideoListView.setAdapter(mVideoAdapter);
		} else {
			mVideoAdapter.setData(mVideo);
			mVideoAdapter.notifyDataSetChanged();
		}
	}

	private void loadGalleryList() {
		try {
			mpgHud = ProgressDialog.show(getActivity(), "", "Loading...", false, false);
			// The gallery uses the api_profile endpoint, with the same signature and fields as the
			// video request.
			String url = getActivity().getString(R.string.api_profile);
			String hash = SHA1.getSHA1(getActivity().getResources().getString(R.string.api_key) + mid + userid + session + accesstoken);

			Ion.with(getActivity()).load(url).setMultipartParameter("mid", mid).setMultipartParameter("userid", userid).setMultipartParameter("session", session).setMultipartParameter("accesstoken", accesstoken).setMultipartParameter("hash", hash).setMultipartParameter("language", SharedPref.get(getActivity(), "lang", "lang")).asString().setCallback(new FutureCallback<String>() {
				@Override
				public void onCompleted(Exception e, String response) {
					if (mpgHud != null && mpgHud.isShowing()) {
						mpgHud.dismiss();

						if (e == null) {
							try {
								JSONObject json = new JSONObject(response);
								json = json.optJSONObject("result");
								json = json.optJSONObject("data");

								mGallery = LeoMonthWrapper.newFromJSONObject(json);
								Log.e("loadGalleryList",json+"");
								updateGalleryList();
							} catch (Exception e2) {
								e2.printStackTrace();
							}

						}
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void updateGalleryList() {
		if (mGalleryAdapter == null) {
			mGalleryAdapter = new GalleryAlbumAdapter(getActivity(), mGallery, this);
			mGalleryListView.setAdapter(mGalleryAdapter);
		} else {
			mGalleryAdapter.setData(mGallery);
			mGalleryAdapter.notifyDataSetChanged();
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.showGalleryAlbumTextView:
			showVideoList(false);
			break;
		case R.id.showVideoAlbumTextView:
			showVideoList(true);
			break;
		}
	}

	@Override
	public void onGalleryAlbumItemClicked(int pos) {
		// pos indexes getMonths() directly, so the tapped row opens the month at the same position
		// in the wrapper.
		LeoMonth month = mGallery.getMonths().get(pos);
		((MainActivity) getActivity()).stackFragment(LeoGalleryAlbumFragment.newInstance(month), "gallery_album");
	}

	@Override
	public void onVideoAlbumItemClicked(int pos) {
		try {
			// pos indexes vdo, and the entry's string form goes to LeoPendingVideoFragment, which
			// reads "path" and "bg" from it; any failure is swallowed and the tap does nothing.
			JSONObject json = vdo.getJSONObject(pos);
			((MainActivity) getActivity()).stackFragment(LeoPendingVideoFragment.newInstance(json+""), "LeoPendingVideoFragment");
		}catch (Exception e){

		}
	}

}
