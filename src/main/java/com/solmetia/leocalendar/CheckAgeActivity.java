/*
 * Collects a birth date through a date picker and sends it, with device-derived mid and hash
 * values, to the age-check API through AQuery. On acceptance it stores the date and opens
 * AllowActivity or MainActivity. The year, month and day fields are shared state: onCreate seeds
 * them, the picker listener overwrites them, and jsonCallback saves them. When a date has been
 * saved, onCreate fills the buttons and resubmits straight away, so a user who was accepted before
 * passes through without input.
 */
package com.solmetia.leocalendar;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.solmetia.leocalendar.utils.SHA1;
import com.solmetia.leocalendar.utils.SharedPref;
import com.solmetia.leocalendar.utils.Utils;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckAgeActivity extends Activity implements OnClickListener{

	// For set Date Of Birth
	private int year;
	private int month;
	private int day;
	/**
	 * Key passed to showDialog and matched in onCreateDialog; any other id returns a null dialog.
	 */
	static final int DATE_DIALOG_ID = 999;
	/**
	 * When true, a failed check shows the raw JSON reply and a null reply shows a connection
	 * error; when false, a null reply gives no alert at all.
	 */
	boolean isDebuggable = false;
	AQuery aq;
	ProgressDialog progress;
	Button eday;
	Button emonth;
	Button eyear;
	Button bt_ok;
	String mid = "";
	String hash = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Locale locale = null;
		// Resources switch to English when the stored "lang" is "en" and to French otherwise,
		// before the layout is inflated, so its strings resolve in that language.
		if (SharedPref.get(this, "lang", "lang").equalsIgnoreCase("en")) {
			locale = new Locale("en");
		} else {
			locale = new Locale("fr");
		}
		Configuration config = new Configuration();
		config.locale = locale;
		getResources().updateConfiguration(config, null);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.setContentView(R.layout.checkage);
		aq = new AQuery(this);

		if (SharedPref.get(getApplicationContext(), "lang", "lang").equalsIgnoreCase("en")) {
			Locale.setDefault(new Locale("en", "EN"));
		} else {
			Locale.setDefault(new Locale("th", "TH"));
		}
		Calendar c = Calendar.getInstance(Locale.getDefault());

		// The seed date is 1 January twenty years before the current year. It is only the picker's
		// starting point, because the buttons keep their layout text until a date is chosen.
		year = c.get(Calendar.YEAR) - 20;
		month = 1;
		day = 1;

		eday = (Button) findViewById(R.id.day);
		emonth = (Button) findViewById(R.id.month);
		eyear = (Button) findViewById(R.id.year);
		bt_ok = (Button) findViewById(R.id.bt_ok);

		eday.setOnClickListener(this);
		emonth.setOnClickListener(this);
		eyear.setOnClickListener(this);
		bt_ok.setOnClickListener(this);

		if (SharedPref.get(this, "lang", "lang").equalsIgnoreCase("en")) {
			bt_ok.setBackgroundResource(R.drawable.button_ok_en);
		}

		// A saved day exists only after an earlier accepted check. The other keys are expected
		// with it, since parseInt throws on a missing or non-numeric month or year.
		if (!SharedPref.get(this, "CheckAgeActivity", "day").equals("")) {
			day = Integer.parseInt(SharedPref.get(this, "CheckAgeActivity", "day"));
			month = Integer.parseInt(SharedPref.get(this, "CheckAgeActivity", "month"));
			year = Integer.parseInt(SharedPref.get(this, "CheckAgeActivity", "year"));
			mid = SharedPref.get(this, "CheckAgeActivity", "mid");
			hash = SharedPref.get(this, "CheckAgeActivity", "hash");
			eday.setText(String.valueOf(day));
			emonth.setText(String.valueOf(month));
			eyear.setText(String.valueOf(year));
			checkAge();// check age
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		DatePickerDialog d = null;
		switch (id) {
		case DATE_DIALOG_ID:
			// open the date picker on the stored date
			d = new DatePickerDialog(this, datePickerListener, year, month - 1, day);
			DatePicker dp = d.getDatePicker();

			if (SharedPref.get(getApplicationContext(), "lang", "lang").equalsIgnoreCase("en")) {
				Locale.setDefault(new Locale("en", "EN"));
			} else {
				Locale.setDefault(new Locale("th", "TH"));
			}
			Calendar c1 = Calendar.getInstance(Locale.getDefault()); // minimum
																		// date
			Calendar c2 = Calendar.getInstance(Locale.getDefault()); // maximum
																		// date

			c1.set(year - 80, 0, 1);
			// The range runs from 1 January eighty years before the stored year to 1 January of
			// that year. With the default seed Y, dates after 1 January of Y cannot be picked.
			// Managed dialogs are built once per id, so the range keeps the year from the first
			// opening.
			c2.set(year, 0, 1);
			dp.setMinDate(c1.getTimeInMillis()); // set the minimum date
			dp.setMaxDate(c2.getTimeInMillis()); // set the maximum date

			break;
		}
		return d;
	}


	// called when the user sets a date in the picker
	private DatePickerDialog.OnDateSetListener datePickerListener  = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
			year = selectedYear;
			// A selected December arrives as 11 and is stored as 12.
			month = selectedMonth + 1; // JAN = 0, DEC = 11
			day = selectedDay;
			Log.e("dd mm yy", "" + day + " " + month + " " + year);
			eday.setText(String.valueOf(day));
			emonth.setText(String.valueOf(month));
			eyear.setText(String.valueOf(year));
		}
	};
	

	public void checkAge() {

		// A day button still holding one of these texts means no date has been picked, so an alert
		// is shown instead of sending the request.
		if (eday.getText().toString().equalsIgnoreCase("dd") || eday.getText().toString().equalsIgnoreCase("วว") || eday.getText().toString().equalsIgnoreCase("") ) {
			String message = "กรุณาเลือกวันเกิดของคุณก่อน";
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("ข้อควรระวัง");
			builder.setMessage(message);
			builder.setPositiveButton("ตกลง", null);
			builder.show();
		} else {
			progress = ProgressDialog.show(this, "", "Loading...", true);
			Map<String, Object> params = new HashMap<String, Object>();
			String id = Utils.getDeviceID(getApplicationContext());
			// mid and hash are derived only when they were not restored: mid is the SHA-1 of the
			// device ID followed by the api_key string, and hash is the SHA-1 of api_key followed
			// by mid. If hashing throws, the request is still sent.
			if(mid.equals("")){
				try {
					mid = SHA1.getSHA1(id + getString(R.string.api_key));
					hash = SHA1.getSHA1(getString(R.string.api_key) + mid);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			params.put("mid", mid);
			// The values come from the button texts, which onDateSet and the restore path keep
			// equal to the day, month and year fields; the year goes under the key "years".
			params.put("day", eday.getText().toString());
			params.put("month", emonth.getText().toString());
			params.put("years", eyear.getText().toString());
			params.put("hash", hash);
			params.put("language", SharedPref.get(this, "lang", "lang"));

			// AQuery sends the request asynchronously, then calls the method named jsonCallback on
			// this activity by name, so renaming that method cuts off the reply.
			aq.ajax(getString(R.string.api_checkage), params, JSONObject.class, this, "jsonCallback");
		}
	}

	public void jsonCallback(String url, JSONObject json, AjaxStatus status) {
		// progress is created in checkAge just before the request that leads here.
		progress.dismiss();
		if (json != null) {
			Log.e("json", String.valueOf(json));
			try {
				// A "true" status and result code "3" take the same path. Both save the date, mid
				// and hash so later launches resubmit on their own, then go to AllowActivity until
				// its flag is set.
				if (json.getString("status").equalsIgnoreCase("true")) {
					
					SharedPref.save(this, "CheckAgeActivity", "day", String.valueOf(day));
					SharedPref.save(this, "CheckAgeActivity", "month", String.valueOf(month));
					SharedPref.save(this, "CheckAgeActivity", "year", String.valueOf(year));
					SharedPref.save(this, "CheckAgeActivity", "mid", String.valueOf(mid));
					SharedPref.save(this, "CheckAgeActivity", "hash", String.valueOf(hash));
					
					if(!SharedPref.getBoolean(this, "isAllow", "isAllow")){
						Intent intent = new Intent(this, AllowActivity.class);
						intent.putExtra("mid", mid);
						intent.putExtra("hash", hash);
						startActivity(intent);
	
					}else{
						Intent intent = new Intent(this, MainActivity.class);
						intent.putExtra("mid", mid);
						intent.putExtra("hash", hash);
						startActivity(intent);
					}
					finish();
				} else {
					JSONObject result = json.getJSONObject("result");
					String message = result.getString("message");
					String code = result.getString("code");
					if(code.equals("3")){
						
						SharedPref.save(this, "CheckAgeActivity", "day", String.valueOf(day));
						SharedPref.save(this, "CheckAgeActivity", "month", String.valueOf(month));
						SharedPref.save(this, "CheckAgeActivity", "year", String.valueOf(year));
						SharedPref.save(this, "CheckAgeActivity", "mid", String.valueOf(mid));
						SharedPref.save(this, "CheckAgeActivity", "hash", String.valueOf(hash));
					
						if(!SharedPref.getBoolean(this, "isAllow", "isAllow")){
							Intent intent = new Intent(this, AllowActivity.class);
							intent.putExtra("mid", mid);
							intent.putExtra("hash", hash);
							startActivity(intent);
							
						}else{
							Intent intent = new Intent(this, MainActivity.class);
							intent.putExtra("mid", mid);
							intent.putExtra("hash", hash);
							startActivity(intent);
						}
						finish();
						
						
					}else{
						// Any other code shows the server message, or the whole JSON when
						// debugging, and leaves the user here to pick again.
						AlertDialog.Builder builder = new AlertDialog.Builder(this);
						builder.setTitle("");
						if (isDebuggable) {
							builder.setMessage(String.valueOf(json));
						} else {
							builder.setMessage(message);
						}
						builder.setPositiveButton("OK", null);
						builder.show();
					}
				}
			} catch (JSONException e) {
				// A reply missing status, result, message or code ends here. It is only printed,
				// and the user stays on this screen with no alert.
				e.printStackTrace();
			}
		} else {
			if (isDebuggable) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("");
				builder.setMessage("connection error");
				builder.setPositiveButton("OK", null);
				builder.show();
			}
		}
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.bt_ok){
			checkAge();
		}else{
			// Each of the three date buttons opens the picker. Resources switch to English or Thai
			// while showDialog builds it, then back to English or French to match onCreate.
			Locale locale = null;
			if (SharedPref.get(this, "lang", "lang").equalsIgnoreCase("en")) {
				locale = new Locale("en");
			} else {
				locale = new Locale("th");
			}
			Configuration config = new Configuration();
			config.locale = locale;
			getResources().updateConfiguration(config, null);
			showDialog(DATE_DIALOG_ID);//call dialog box for select birth day(DOB)
			if (SharedPref.get(this, "lang", "lang").equalsIgnoreCase("en")) {
				locale = new Locale("en");
			} else {
				locale = new Locale("fr");
			}
			config.locale = locale;
			getResources().updateConfiguration(config, null);
		}
	}
}
