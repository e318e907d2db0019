/*
 * Lets the user enter a VIP code and checks it against a VIP endpoint, together with the member
 * and session values passed in, reporting the outcome to the hosting activity. newInstance puts
 * mid, userid, session and accesstoken in the arguments; onCreateView copies them to fields and
 * routes three buttons to onClick. Unlock calls unlockVIPCode, which shows a blocking progress
 * dialog, signs the request with SHA-1 and posts it with Ion. The callback dismisses the dialog
 * and hands the body to onVIPResulted, which calls the listener's onVIPFinished. The host activity
 * must implement LeoVIPCodeFragmentListener, and onAttach enforces this.
 */
package com.solmetia.leocalendar.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.solmetia.leocalendar.R;
import com.solmetia.leocalendar.utils.SHA1;
import com.solmetia.leocalendar.utils.SharedPref;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import org.json.JSONObject;

public class LeoVIPCodeFragment extends Fragment implements View.OnClickListener {

	private EditText mInputVIPCode;
	private View mAlbumBtn;
	private ImageButton mUnlockBtn;
	private ImageButton mCloseBtn;

	private String mid;
	private String userid;
	private String session;
	private String accesstoken;

	private ProgressDialog mpgHud;

	/**
	 * Implemented by the host activity: one callback opens the member album with the same four
	 * values, the other receives the server's status and message.
	 */
	public interface LeoVIPCodeFragmentListener {
		void onMemberAlbumBtnClicked(String mid, String userid, String session, String accesstoken);
		void onVIPFinished(boolean isSuccess, String message);
	}

	private LeoVIPCodeFragmentListener mListener;

	public static LeoVIPCodeFragment newInstance(String mid, String userid, String session, String accesstoken) {
		LeoVIPCodeFragment fragment = new LeoVIPCodeFragment();
		Bundle args = new Bundle();
		args.putString("mid", mid);
		args.putString("userid", userid);
		args.putString("session", session);
		args.putString("accesstoken", accesstoken);
		fragment.setArguments(args);
		return fragment;
	}

	public LeoVIPCodeFragment() {
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Casting at attach time makes a host that lacks the interface fail immediately, with its
		// class name in the message, rather than on the first button tap.
		try {
			mListener = (LeoVIPCodeFragmentListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.getClass().getSimpleName() + " must implement LeoVIPCodeFragmentListener.");
		}
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.leo_vipcode_fragment, container, false);

		// These four fields feed both the album callback and every unlock request.
		mid = getArguments().getString("mid");
		userid = getArguments().getString("userid");
		session = getArguments().getString("session");
		accesstoken = getArguments().getString("accesstoken");

		vipDialogLayout = (RelativeLayout) rootView.findViewById(R.id.vipDialogLayout);

		mInputVIPCode = (EditText) rootView.findViewById(R.id.inputVipCode);
		mAlbumBtn = rootView.findViewById(R.id.btnAlbumView);
		mAlbumBtn.setOnClickListener(this);

		mUnlockBtn = (ImageButton) rootView.findViewById(R.id.btnUnlock);
		mUnlockBtn.setOnClickListener(this);

		mCloseBtn = (ImageButton) rootView.findViewById(R.id.btnClose);
		mCloseBtn.setOnClickListener(this);

		String lang = SharedPref.get(getActivity(),"lang", "lang");
		// For "en" only, the text images and the unlock button are replaced by English variants,
		// each decoded from resources into a new BitmapDrawable.
		if(lang.equalsIgnoreCase("en")){
			ImageView sexy1 = (ImageView)rootView.findViewById(R.id.sexy1);
			ImageView sexy2 = (ImageView)rootView.findViewById(R.id.sexy2);

			sexy2.setImageDrawable  (new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.vipcode_text_sexy_en)));

			ImageView vipcodeTitleTxt = (ImageView)rootView.findViewById(R.id.vipcodeTitleTxt);
			ImageView vipcodeDetailTxt = (ImageView)rootView.findViewById(R.id.vipcodeDetailTxt);
			ImageView textVipCode = (ImageView)rootView.findViewById(R.id.textVipCode);
			vipcodeTitleTxt.setImageDrawable(new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.vipcode_text_vip_title_en)));
			vipcodeDetailTxt.setImageDrawable(new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.vipcode_text_vip_detail_en)));
			textVipCode.setImageDrawable(new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.vipcode_text_vipcode_en)));

			mUnlockBtn.setImageDrawable(new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.vipcode_button_unlock_en)));
		}

		return rootView;
	}
	RelativeLayout vipDialogLayout;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnAlbumView:
			mListener.onMemberAlbumBtnClicked(mid, userid, session, accesstoken);
			break;

		case R.id.btnUnlock:
			String code = mInputVIPCode.getText().toString();
			// An empty field sends no request and shows nothing.
			if (null != code && code.length() > 0) {
				unlockVIPCode(code);
			}
			break;

		case R.id.btnClose:
			// Close defers to the activity's own back handling instead of popping this fragment
			// directly.
			getActivity().onBackPressed();
			break;
		}
	}

	private void unlockVIPCode(String code) {
		try {
			// cancelable is false, so the user cannot dismiss the dialog; it stays up until the
			// request callback or the catch block below closes it.
			mpgHud = ProgressDialog.show(getActivity(), "", "Validating...", false, false);
			// Request signature: SHA-1 of the API key followed by the request parameters
			String hash = SHA1.getSHA1(getActivity().getResources().getString(R.string.api_key) + mid + userid + session + accesstoken + code);

			String url = getActivity().getString(R.string.api_vip);
			// The same values used in the hash are posted as multipart fields, along with the hash
			// and the stored language; the body is read as a String and handed to the callback.
			Ion.with(getActivity()).load(url).setMultipartParameter("mid", mid).setMultipartParameter("userid", userid).setMultipartParameter("session", session).setMultipartParameter("accesstoken", accesstoken).setMultipartParameter("code", code).setMultipartParameter("hash", hash).setMultipartParameter("language", SharedPref.get(getActivity(), "lang", "lang")).asString().setCallback(new FutureCallback<String>() {
				@Override
				public void onCompleted(Exception e, String response) {
					// The result is processed only while the dialog is still showing; with a
					// network error the dialog just closes and the listener is not told.
					if (mpgHud != null && mpgHud.isShowing()) {
						mpgHud.dismiss();

						if (e == null) {
							onVIPResulted(response);
						}
					}
				}
			});
		} catch (Exception e) {
			// If building or sending the request throws, the error is logged and the dialog closed
			// so the screen is not left blocked.
			e.printStackTrace();
			mpgHud.dismiss();
		}

	}

	private void onVIPResulted(String response) {
		try {
			JSONObject json = new JSONObject(response);

			// "status" is read as text, so a JSON true or the string "TRUE" both become true,
			// since parseBoolean ignores case; an absent key falls back to "false".
			boolean status = Boolean.parseBoolean(json.optString("status", "false"));
			// When "result" is absent, result is null and the next line throws, which the catch
			// below logs, so onVIPFinished is not called.
			JSONObject result = json.optJSONObject("result");
			String message = result.optString("message", "");

			mListener.onVIPFinished(status, message);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
