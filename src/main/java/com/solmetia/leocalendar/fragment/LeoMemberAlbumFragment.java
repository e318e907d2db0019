/*
 * Shows a member's video screen: a background image, a video thumbnail and a play button that
 * hands the first video's path to the host activity. newInstance stores the member id and
 * credentials in the arguments, and onCreateView reads them and wires the views. On phones
 * onCreateView also moves the thumbnail, then runs loadVideoList, which posts a signed multipart
 * request through Ion. The callback parses result.data into mVideo, and updateVideoList loads the
 * thumbnail and background with Picasso. onClick does nothing until mVideo holds at least one
 * video.
 */
package com.solmetia.leocalendar.fragment;

import android.app.Activity;
import android.app.Fragment;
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

import com.solmetia.leocalendar.R;
import com.solmetia.leocalendar.entry.LeoVideo;
import com.solmetia.leocalendar.entry.LeoVideoWrapper;
import com.solmetia.leocalendar.utils.SHA1;
import com.solmetia.leocalendar.utils.SharedPref;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.squareup.picasso.Picasso;

import org.json.JSONObject;

public class LeoMemberAlbumFragment extends Fragment implements View.OnClickListener {

    /**
     * Set in onAttach; receives the play request.
     */
    private LeoMemberAlbumFragmentListener mListener;

    private String mid;
    private String userid;
    private String session;
    private String accesstoken;

    private ImageButton mPlayVideoBtn;
    private ImageView mVideoThumbImg;
    private ImageView mBgImg;

    /**
     * Null until the first successful response; both onClick and updateVideoList read it.
     */
    private LeoVideoWrapper mVideo;

    public static LeoMemberAlbumFragment newInstance(String mid,String userid,String session,String accesstoken) {
        LeoMemberAlbumFragment memberAlbumFragment = new LeoMemberAlbumFragment();
        Bundle arguments = new Bundle();
        arguments.putString("mid",mid);
        arguments.putString("userid",userid);
        arguments.putString("session",session);
        arguments.putString("accesstoken",accesstoken);
        memberAlbumFragment.setArguments(arguments);
        return memberAlbumFragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // Casting here makes a host without the listener interface fail at attach time.
            mListener = (LeoMemberAlbumFragmentListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.getClass().getSimpleName()
                    + " must implement LeoMemberAlbumFragmentListener.");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.leo_member_album_fragment,container,false);

        mid = getArguments().getString("mid");
        userid = getArguments().getString("userid");
        session = getArguments().getString("session");
        accesstoken = getArguments().getString("accesstoken");

        mBgImg = (ImageView) view.findViewById(R.id.bgImg);

        mVideoThumbImg = (ImageView) view.findViewById(R.id.videoThumbImg);
        mPlayVideoBtn = (ImageButton) view.findViewById(R.id.playVideoBtn);
        mPlayVideoBtn.setOnClickListener(this);

        // Only on screens below the large size class, the thumbnail is pinned to the bottom centre
        // of its RelativeLayout parent; these new params replace whatever the layout file set.
        if ( ! isTablet(getActivity())) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT
            );
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,RelativeLayout.TRUE);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL,RelativeLayout.TRUE);
            mVideoThumbImg.setLayoutParams(params);
        }

        // onCreateView runs on the UI thread, so runOnUiThread runs loadVideoList at once, before
        // the view is returned; the network call itself is asynchronous.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadVideoList();
            }
        });



        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.playVideoBtn:
                // Nothing to play before a response with a video arrives.
                if (mVideo == null || mVideo.getVdoList().isEmpty()) {
                    break;
                }
                // The button is hidden once playback is requested, and nothing in this class shows
                // it again.
                v.setVisibility(View.INVISIBLE);
                // Takes the first video only.
                LeoVideo video = mVideo.getVdoList().get(0);
                // The first video's path is handed to the host as the trailer argument.
                mListener.onPlayVideoBtnClicked(video.getPath());
                break;
            default:
                break;
        }
    }

    private void loadVideoList() {
        String urlString;

        try {
            urlString = getActivity().getString(R.string.api_video);
            // Same concatenation order as the event request in LeoListEventFragment: api key, mid,
            // user id, session, access token.
            String hashString = SHA1.getSHA1(
                    getActivity().getResources().getString(R.string.api_key) + mid + userid + session + accesstoken
            );

            Ion.with(getActivity())
                    .load(urlString)
                    .setMultipartParameter("mid", mid)
                    .setMultipartParameter("userid", userid)
                    .setMultipartParameter("session", session)
                    .setMultipartParameter("accesstoken", accesstoken)
                    .setMultipartParameter("hash", hashString)
                    .setMultipartParameter("language", SharedPref.get(getActivity(), "lang", "lang"))
                    .asString()
                    .setCallback(new FutureCallback<String>() {
                        @Override
                        public void onCompleted(Exception e, String result) {
                            // On a network error nothing changes, and the play button keeps doing
                            // nothing.
                            if (e == null) {
                                try {
                                    // optJSONObject returns null for a missing key, so a response
                                    // without "result" throws on the next line and is caught
                                    // below, leaving mVideo as it was.
                                    JSONObject resultJsonObject = new JSONObject(result).optJSONObject("result");
                                    JSONObject data = resultJsonObject.optJSONObject("data");

                                    // mVideo must be assigned before updateVideoList, which reads
                                    // it.
                                    mVideo = LeoVideoWrapper.newFromJSONObject(data);
                                    updateVideoList();
                                } catch (Exception e2) {
                                    e2.printStackTrace();
                                }

                            }
                        }
                    });
        } catch (Exception e) {
            // If the resource lookup or hashing fails, the trace is printed and no request is
            // sent.
            e.printStackTrace();
        }
    }

    /**
     * The size bits of screenLayout are compared against LARGE, so large and extra-large screens
     * count as tablets and an undefined size counts as a phone.
     */
    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    private void updateVideoList() {
        // Uses the first video only; an empty list throws here, and the callback's catch handles
        // it.
        LeoVideo video = mVideo.getVdoList().get(0);
        String path = video.getPath();
        // The thumbnail URL treats the video path as the video id on the image host.
        String thumbUrl = "http://img.youtube.com/vi/" + path + "/0.jpg";
        String bg = video.getBg().get_3x();

        Log.e("bg",bg);
        // The two loads sit in separate try blocks, so a failed thumbnail load does not stop the
        // background load.
        try {
            Picasso.with(getActivity()).load(thumbUrl).into(mVideoThumbImg);
        } catch (Exception exception) {
            // intentionally left blank
        }
        try {
            Picasso.with(getActivity()).load(bg).into(mBgImg);
        } catch (Exception exception) {
            // intentionally left blank
        }
    }

    /**
     * The host activity must implement this; onAttach enforces it.
     */
    public interface LeoMemberAlbumFragmentListener {

        public void onPlayVideoBtnClicked(String trailer);

    }

}
