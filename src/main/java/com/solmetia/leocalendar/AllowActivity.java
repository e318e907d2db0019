/*
 * Shows a full-screen prompt whose two image buttons both lead to the same step: saving the
 * "isAllow" preference flag and opening MainActivity with the mid and hash values taken from the
 * launching intent.
 */
package com.solmetia.leocalendar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.solmetia.leocalendar.utils.SharedPref;

public class AllowActivity extends Activity {

	ImageView connect;
	ImageView skip;
	String mid = "";
	String hash = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.allow_activity);

		try {
			// If the intent carries no extras, getExtras() returns null, the exception is caught,
			// and mid and hash stay empty strings.
			mid = getIntent().getExtras().getString("mid");
			hash = getIntent().getExtras().getString("hash");
		} catch (Exception e) {
			e.printStackTrace();
		}

		connect = (ImageView) findViewById(R.id.connect);
		skip = (ImageView) findViewById(R.id.skip);
		connect.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				nextActivity();
			}
		});
		
		skip.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				nextActivity();
			}
		});
	}
	
	/**
	 * Both buttons call this. CheckAgeActivity reads the flag saved here to skip this screen on
	 * later checks, and finish() stops Back from returning to it.
	 */
	public void nextActivity(){
		SharedPref.saveBoolean(this, "isAllow", "isAllow", true);
		Intent intent = new Intent(this, MainActivity.class);
		intent.putExtra("mid", mid);
		intent.putExtra("hash", hash);
		startActivity(intent);
		finish();
	}
}
