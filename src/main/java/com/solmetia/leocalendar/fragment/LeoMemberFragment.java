/*
 * Shows the VIP promotion screen with a button that asks the host activity to open VIP code entry.
 * newInstance packs the member id, user id, session and access token into the arguments, and
 * onCreateView copies them into fields. onCreateView also swaps in English artwork when the stored
 * language is "en" and wires the button. Button taps go to the LeoMemberFragmentListener that
 * onAttach takes from the host.
 */
package com.solmetia.leocalendar.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.solmetia.leocalendar.R;
import com.solmetia.leocalendar.utils.SharedPref;

public class LeoMemberFragment extends Fragment implements View.OnClickListener {

    private LeoMemberFragmentListener mListener;

    private String mid;
    private String userid;
    private String session;
    private String accesstoken;
    ImageView vip_background;
    RelativeLayout vip_background0;
    private ImageButton enterVIPCodeImgBtn;

    /**
     * Values go through the arguments bundle so they survive re-creation by the framework.
     */
    public static LeoMemberFragment newInstance(String mid,String userid,String session,String accesstoken) {
        LeoMemberFragment memberFragment = new LeoMemberFragment();
        Bundle arguments = new Bundle();
        arguments.putString("mid",mid);
        arguments.putString("userid",userid);
        arguments.putString("session",session);
        arguments.putString("accesstoken",accesstoken);
        memberFragment.setArguments(arguments);
        return memberFragment;
    }

    @Override
    public void onClick(View v) {
        // Only the VIP code button is handled; clicks with any other id are ignored.
        switch (v.getId()) {
            case R.id.btnVIPCode:
                mListener.onBtnVIPCodeClicked();
                break;
            default:
                break;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // A host that does not implement the listener fails here, at attach time, with a clear
            // message.
            mListener = (LeoMemberFragmentListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.getClass().getSimpleName()
                    + " must implement LeoMemberFragmentListener.");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.leo_member_fragment,container,false);

        mid = getArguments().getString("mid");
        userid = getArguments().getString("userid");
        session = getArguments().getString("session");
        accesstoken = getArguments().getString("accesstoken");
        vip_background = (ImageView) view.findViewById(R.id.vip_background);
        vip_background0 = (RelativeLayout) view.findViewById(R.id.vip_background0);
        enterVIPCodeImgBtn = (ImageButton) view.findViewById(R.id.btnVIPCode);
        // The language match ignores case; the background and the button image are both replaced,
        // otherwise the layout's images stay.
        if(SharedPref.get(getActivity(), "lang", "lang").equalsIgnoreCase("en")) {
            vip_background.setImageDrawable(new BitmapDrawable(getResources(),BitmapFactory.decodeResource(getResources(), R.drawable.album_slide_promotion_en)));
            enterVIPCodeImgBtn.setImageDrawable(new BitmapDrawable(getResources(),BitmapFactory.decodeResource(getResources(), R.drawable.album_button_vip_en)));
        }
        // Taps reach mListener, which onAttach has already set before the view is created.
        enterVIPCodeImgBtn.setOnClickListener(this);

        return view;
    }

    /**
     * Callback the hosting activity implements to open VIP code entry.
     */
    public interface LeoMemberFragmentListener {

        public void onBtnVIPCodeClicked();

    }

}
