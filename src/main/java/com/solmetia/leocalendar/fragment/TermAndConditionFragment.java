/*
 * Shows the terms layout with its header's right-menu image turned into a back button that pops
 * the back stack, so it expects to have been stacked over another screen.
 */
package com.solmetia.leocalendar.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.solmetia.leocalendar.R;
import com.solmetia.leocalendar.utils.SharedPref;

/**
 * The terms and conditions text, with a back button.
 */
public class TermAndConditionFragment extends Fragment {

    public static TermAndConditionFragment newInstance() {
        return new TermAndConditionFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.terms_fragment, container, false);
        ImageView right_menu = (ImageView) view.findViewById(R.id.header).findViewById(R.id.right_menu);
        right_menu.setVisibility(View.VISIBLE);
        // Other stored languages keep the layout's own image for the button.
        if (SharedPref.get(getActivity(), "lang", "lang").equalsIgnoreCase("en")) {
            right_menu.setImageResource(R.drawable.leoevent_button_back_en);
        }
        right_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });
        return view;
    }
}
