/*
 * Runs a two-step server check and passes the result to the host activity. checkMember posts mid
 * and hash, and afterCheckMember takes userid and session from result.data and calls checkVIP.
 * checkVIP signs the API key with mid, userid and session, then posts them; afterCheckVIP reads
 * accesstoken and type and reports them through LeoCheckVIPListener.onVIPChecked. onAttach
 * requires the activity to implement that listener. Both steps share the progress dialog mpgHud,
 * and each callback acts only while that dialog is still showing.
 */
package com.solmetia.leocalendar.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solmetia.leocalendar.R;
import com.solmetia.leocalendar.utils.SHA1;
import com.solmetia.leocalendar.utils.SharedPref;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;

import org.json.JSONObject;

public class LeoCheckVIPFragment extends Fragment {
    private String mid;
    private String hash;
    private String userid;
    private String session;
    private String accesstoken;
    private boolean isVIP;
    private LeoCheckVIPListener mListener;
    /**
     * Shared by both steps; each step replaces it with its own dialog, and each callback dismisses
     * it.
     */
    private ProgressDialog mpgHud;


    /**
     * mid and hash travel as fragment arguments, so they survive recreation by the framework.
     */
    public static LeoCheckVIPFragment newInstance(String mid, String hash) {
        LeoCheckVIPFragment fragment = new LeoCheckVIPFragment();
        Bundle args = new Bundle();
        args.putString("mid", mid);
        args.putString("hash", hash);
        fragment.setArguments(args);
        return fragment;
    }

    public LeoCheckVIPFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Fails at attach time with a clearer message if the host cannot receive the result.
            mListener = (LeoCheckVIPListener)activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.getClass().getSimpleName() + " must implement LeoCheckVIPListener.");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.leo_checkvip_fragment, container, false);

        // Get arguments
        mid = getArguments().getString("mid");
        hash = getArguments().getString("hash");

        // Start server request on the UI thread
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                checkMember();
            }
        });

        return view;
    }

    /*********************
     * Process
     ********************/

    private void checkMember() {
        // The final false makes the dialog non-cancelable, so it stays up until afterCheckMember
        // dismisses it.
        mpgHud = ProgressDialog.show(getActivity(), "", "Check member...", false, false);
        Ion.with(getActivity())
                .load(getActivity().getString(R.string.api_checkmember))
                .setMultipartParameter("mid", mid)
                .setMultipartParameter("hash", hash)
                .setMultipartParameter("language", SharedPref.get(getActivity(), "lang", "lang"))
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String response) {
                        // The exception argument is ignored; on failure response is null and JSON
                        // parsing throws, which afterCheckMember catches and reports, so the chain
                        // stops there.
                        afterCheckMember(response);
                    }
                });
    }

    private void afterCheckMember(String response) {
        // The response is processed only while the dialog is still showing; otherwise it is
        // dropped without any error.
        if (mpgHud != null && mpgHud.isShowing()) {
            mpgHud.dismiss();

            try {
                // optJSONObject returns null when a key is missing, so the next call throws; the
                // catch below then reports the failure through showError.
                JSONObject data = new JSONObject(response).optJSONObject("result").optJSONObject("data");
                userid = data.optString("userid");
                session = data.optString("session");

                checkVIP();
            } catch (Exception e) {
                e.printStackTrace();
                showError();
            }
        }
    }

    private void checkVIP() {
        mpgHud = ProgressDialog.show(getActivity(), "", "Check VIP...", false, false);

        try {
            // The API key, mid, userid and session are joined in this order before hashing; any
            // change in order changes the hash that is sent.
            String vipHash = SHA1.getSHA1(getActivity().getString(R.string.api_key) + mid + userid + session);
            Ion.with(getActivity())
                    .load(getActivity().getString(R.string.api_checkvip))
                    .setMultipartParameter("mid", mid)
                    .setMultipartParameter("userid", userid)
                    .setMultipartParameter("session", session)
                    .setMultipartParameter("hash", vipHash)
                    .setMultipartParameter("language", SharedPref.get(getActivity(), "lang", "lang"))
                    .asString()
                    .setCallback(new FutureCallback<String>() {
                        @Override
                        public void onCompleted(Exception e, String response) {
                            afterCheckVIP(response);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void afterCheckVIP(String response) {
        if (mpgHud != null && mpgHud.isShowing()) {
            mpgHud.dismiss();

            try {
                JSONObject data = new JSONObject(response).optJSONObject("result").optJSONObject("data");
                accesstoken = data.optString("accesstoken");
                String type = data.optString("type", "member");
                // type defaults to "member" when absent. For example, "vip" gives true, while
                // "Member" or a missing type gives false.
                isVIP = !("member".equalsIgnoreCase(type));

                mListener.onVIPChecked(mid, userid, session, accesstoken, isVIP);
            } catch (Exception e) {
                e.printStackTrace();
                showError();
            }
        }
    }

    /** Tells the user that the check failed; the tab can be tapped again to retry. */
    private void showError() {
        new AlertDialog.Builder(getActivity()).setMessage(R.string.errorcheckvip).setPositiveButton("OK", null).show();
    }

    /*********************
     * Listener
     ********************/

    public interface LeoCheckVIPListener {
        /**
         * Called once both requests succeed, with isVIP true for any type other than "member".
         */
        void onVIPChecked(String mid, String userid, String session, String accesstoken, boolean isVIP);
    }
}
