/*
 * Sets the interface language from the stored choice, takes the device's mid and hash from the
 * launching intent and keeps one fragment at a time in the content area. Fragments call back
 * through the listener interfaces it implements and use its public getters and its two show
 * methods. Credentials stored by onVIPChecked are passed to each later member screen.
 * switchFragment starts a tab afresh by dropping the back stack, while stackFragment adds a screen
 * that back undoes.
 */
package com.solmetia.leocalendar;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.TextView;

import com.solmetia.leocalendar.entry.LeoEvent;
import com.solmetia.leocalendar.fragment.LeoCheckVIPFragment;
import com.solmetia.leocalendar.fragment.LeoEventFragment;
import com.solmetia.leocalendar.fragment.LeoListEventFragment;
import com.solmetia.leocalendar.fragment.LeoMemberAlbumFragment;
import com.solmetia.leocalendar.fragment.LeoMemberFragment;
import com.solmetia.leocalendar.fragment.LeoVIPCodeFragment;
import com.solmetia.leocalendar.fragment.LeoVIPFragment;
import com.solmetia.leocalendar.fragment.SettingsFragment;
import com.solmetia.leocalendar.fragment.WeekFragment;
import com.solmetia.leocalendar.interfaces.LeoListEventFragmentInterface;
import com.solmetia.leocalendar.utils.SharedPref;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Hosts every screen in one content area under four tabs. The events and album tabs first run the
 * member check, whose answer brings the member's userid, session and access token.
 */
public class MainActivity extends Activity implements OnClickListener, LeoCheckVIPFragment.LeoCheckVIPListener,
		LeoListEventFragmentInterface, LeoMemberAlbumFragment.LeoMemberAlbumFragmentListener,
		LeoMemberFragment.LeoMemberFragmentListener, LeoVIPCodeFragment.LeoVIPCodeFragmentListener {

	/**
	 * Read once from the launching intent in onCreate and handed to each member check; both stay
	 * empty when the intent carries no extras.
	 */
	String mid = "";
	String hash = "";
	/**
	 * Empty until onVIPChecked stores them, so the getters return empty strings before the first
	 * check.
	 */
	String userid = "";
	String session = "";
	String accesstoken = "";
	// The tab that asked for the member check; onVIPChecked opens it.
	int checkingTab;
	/**
	 * Starts empty and is replaced, not copied, by setLeoEventList; the events tab hands whatever
	 * list was last set to the new list screen.
	 */
	List<HashMap<String, String>> leoEventList = new ArrayList<HashMap<String, String>>();
	TextView tab_week, tab_events, tab_album, tab_settings;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Any stored language other than en, in any case, selects French; the configuration is
		// updated before setContentView so the inflated layout already uses the chosen strings.
		Locale locale = null;
		if (SharedPref.get(this, "lang", "lang").equalsIgnoreCase("en")) {
			locale = new Locale("en");
		} else {
			locale = new Locale("fr");
		}
		Configuration config = new Configuration();
		config.locale = locale;
		getResources().updateConfiguration(config, null);

		// The window feature has to be requested before setContentView, which Android enforces
		// with an exception.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main_activity);

		// With no extras getExtras returns null, and the caught exception leaves mid and hash
		// empty.
		try {
			mid = getIntent().getExtras().getString("mid");
			hash = getIntent().getExtras().getString("hash");
		} catch (Exception e) {
			e.printStackTrace();
		}

		tab_week = (TextView) findViewById(R.id.tab_week);
		tab_events = (TextView) findViewById(R.id.tab_events);
		tab_album = (TextView) findViewById(R.id.tab_album);
		tab_settings = (TextView) findViewById(R.id.tab_settings);
		tab_week.setOnClickListener(this);
		tab_events.setOnClickListener(this);
		tab_album.setOnClickListener(this);
		tab_settings.setOnClickListener(this);
		reInit();

		switchFragment(WeekFragment.newInstance(null), "week");
	}

	/**
	 * Re-reads the tab labels, after a language change.
	 */
	public void reInit() {
		tab_week.setText(R.string.tab_week);
		tab_events.setText(R.string.tab_events);
		tab_album.setText(R.string.tab_album);
		tab_settings.setText(R.string.tab_settings);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tab_week:
			switchFragment(WeekFragment.newInstance(null), "week");
			break;
		case R.id.tab_events:
		case R.id.tab_album:
			// Both tabs share one member check; the id recorded here decides in onVIPChecked which
			// screen follows it.
			checkingTab = v.getId();
			switchFragment(LeoCheckVIPFragment.newInstance(mid, hash), "checkvip");
			break;
		case R.id.tab_settings:
			switchFragment(SettingsFragment.newInstance(), "settings");
			break;
		default:
			break;
		}
	}

	/**
	 * Shows the fragment on top of the current one; back returns to it.
	 */
	public void stackFragment(Fragment fragment, String tag) {
		getFragmentManager().beginTransaction().replace(R.id.content, fragment, tag).addToBackStack(tag).commit();
	}

	/**
	 * Shows the fragment in place of everything shown so far.
	 */
	public void switchFragment(Fragment fragment, String tag) {
		FragmentManager fragmentManager = getFragmentManager();
		// Popping inclusively with a null name drops every stacked screen, so back from the new
		// screen does not return to screens of another tab.
		fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		fragmentManager.beginTransaction().replace(R.id.content, fragment, tag).commit();
	}

	public String getLat() {
		Location location = getLastLocation();
		// Gives "0.0" when no enabled provider has a last fix or location permission is refused.
		return String.valueOf(location == null ? 0.0 : location.getLatitude());
	}

	public String getLong() {
		Location location = getLastLocation();
		return String.valueOf(location == null ? 0.0 : location.getLongitude());
	}

	private Location getLastLocation() {
		LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
		try {
			// Walks the enabled providers in the order the manager returns them and takes the
			// first with a last known fix; a missing permission raises SecurityException and
			// yields null.
			for (String provider : locationManager.getProviders(true)) {
				Location location = locationManager.getLastKnownLocation(provider);
				if (location != null) {
					return location;
				}
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		}
		return null;
	}

	public String getUserid() {
		return userid;
	}

	public String getSession() {
		return session;
	}

	public String getAccesstoken() {
		return accesstoken;
	}

	public void setLeoEventList(List<HashMap<String, String>> list) {
		leoEventList = list;
	}

	public List<HashMap<String, String>> getLeoEventList() {
		return leoEventList;
	}

	public void showYoutubeVideo(String videoId) {
		try {
			// The YouTube app's scheme is tried first; when no activity handles it, the same video
			// id opens as a web page.
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + videoId)));
		} catch (ActivityNotFoundException e) {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v=" + videoId)));
		}
	}

	@Override
	public void onVIPChecked(String mid, String userid, String session, String accesstoken, boolean isVIP) {
		// Stored before the next fragment is chosen, so later screens such as the event detail and
		// VIP code screens receive them.
		this.userid = userid;
		this.session = session;
		this.accesstoken = accesstoken;
		// The events tab opens the event list whatever isVIP says; for the album tab, VIP members
		// get the VIP area and others the member page.
		if (checkingTab == R.id.tab_events) {
			switchFragment(LeoListEventFragment.newInstance(mid, getLeoEventList()), "events");
		} else if (isVIP) {
			switchFragment(LeoVIPFragment.newInstance(mid, userid, session, accesstoken), "vip");
		} else {
			switchFragment(LeoMemberFragment.newInstance(mid, userid, session, accesstoken), "member");
		}
	}

	@Override
	public void onListItemClicked(LeoEvent event) {
		// The event detail receives the event id in one map and the member's credentials in
		// another, and is stacked so back returns to the list.
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("eventid", event.getEventid());
		HashMap<String, String> user_data = new HashMap<String, String>();
		user_data.put("mid", mid);
		user_data.put("userid", userid);
		user_data.put("session", session);
		user_data.put("accesstoken", accesstoken);
		stackFragment(new LeoEventFragment(data, user_data), "leoevent");
	}

	@Override
	public void onWebBtnClicked() {
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.website_url))));
	}

	@Override
	public void onBtnVIPCodeClicked() {
		stackFragment(LeoVIPCodeFragment.newInstance(mid, userid, session, accesstoken), "vipcode");
	}

	@Override
	public void onMemberAlbumBtnClicked(String mid, String userid, String session, String accesstoken) {
		stackFragment(LeoMemberAlbumFragment.newInstance(mid, userid, session, accesstoken), "memberalbum");
	}

	@Override
	public void onPlayVideoBtnClicked(String trailer) {
		showYoutubeVideo(trailer);
	}

	/**
	 * Shows the server's verdict on a VIP code; after a success the member check runs again, so
	 * that the album tab opens the VIP area.
	 */
	@Override
	public void onVIPFinished(boolean isSuccess, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message);
		// The button only dismisses; the dialog is shown for refusals as well as successes.
		builder.setPositiveButton("OK", null);
		builder.show();
		if (isSuccess) {
			checkingTab = R.id.tab_album;
			switchFragment(LeoCheckVIPFragment.newInstance(mid, hash), "checkvip");
		}
	}
}
