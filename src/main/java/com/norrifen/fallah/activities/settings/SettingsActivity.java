/*
 * Settings screen that shows the member settings fragment or the join fragment, depending on the
 * stored PREF_IS_FALLAH_USER flag, and lets the user switch between Arabic and English. A language
 * change saves the new preference, sets the static hasLanguageChanged flag and restarts this
 * activity; the next back press then returns RESULT_CODE_RESTART to the caller. For non-members,
 * onCreate also opens VerificationActivity for a result. If that screen returns
 * RESULT_CODE_FINISH_ACTIVITY, this screen finishes too; if it returns RESULT_CODE_RESTART, this
 * screen restarts.
 */
package com.norrifen.fallah.activities.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.norrifen.fallah.FallahApp;
import com.norrifen.fallah.R;
import com.norrifen.fallah.activities.BaseActivity;
import com.norrifen.fallah.fragments.BaseFragment;
import com.norrifen.fallah.fragments.settings.SettingsFragment;
import com.norrifen.fallah.fragments.settings.SettingsJoinFragment;
import com.norrifen.fallah.utils.Constants;
import com.norrifen.fallah.utils.FlurryAnalyticsUtil;
import com.norrifen.fallah.utils.FontChanger;
import com.norrifen.fallah.utils.GAnalyticsUtil;
import com.norrifen.fallah.utils.SharedPrefManager;
import com.norrifen.fallah.utils.UiUtils;

import java.util.Locale;

public class SettingsActivity extends BaseActivity implements Constants {

	/**
	 * Holds whichever fragment initFragment chose. It is replaced on every onCreate, including
	 * after restart().
	 */
	BaseFragment fragment = null;
	private TextView arabicTextView;
	private TextView englishTextView;
	/**
	 * Static, so the flag survives restart() recreating this activity. It is cleared only in
	 * onBackPressed, which then reports RESULT_CODE_RESTART to the caller.
	 */
	private static boolean hasLanguageChanged = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_settings);

		FontChanger.setActivityFont(this);

		GAnalyticsUtil.getInstance(SettingsActivity.this).sendScreenView(GA_SETTINGS_SCREEN);
		FlurryAnalyticsUtil.getInstance(SettingsActivity.this).sendEvent(GA_SETTINGS_SCREEN);

		initActionbar();
		initFragment();

		arabicTextView = (TextView) findViewById(R.id.tvArabic);
		arabicTextView.setOnClickListener(mOnClickListener);
		englishTextView = (TextView) findViewById(R.id.tvEnglish);
		englishTextView.setOnClickListener(mOnClickListener);

		// Only the label of the active language gets the medium font, which marks the current
		// choice. The other label keeps the font applied by setActivityFont.
		if (getCurrentLanguage(this).equalsIgnoreCase(LANG_ARABIC)) {
			FontChanger.setViewFont(arabicTextView, getString(R.string.font_medium));
		} else {
			FontChanger.setViewFont(englishTextView, getString(R.string.font_medium));
		}

		// Runs after the fragment is in place, so a non-member sees the join fragment underneath
		// the verification screen.
		showEnterCode();
	}

	private void initFragment() {
		boolean fallahUser = SharedPrefManager.getInstance(this).getBoolean(PREF_IS_FALLAH_USER);

		if (fallahUser) {
			fragment = SettingsFragment.newInstance();
		} else {
			fragment = SettingsJoinFragment.newInstance();
		}

		// replace rather than add keeps one fragment in the container, even when the fragment
		// manager has restored an earlier one after recreation.
		getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Inflate the menu; this adds items to the action bar if it is present.
		getSupportMenuInflater().inflate(R.menu.settings, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
		boolean result = false;
		switch (item.getItemId()) {
		// The up arrow enabled in initActionbar goes through onBackPressed, so it reports a
		// language change the same way the back key does.
		case android.R.id.home:
			onBackPressed();
			result = true;
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	private void initActionbar() {
		FontChanger.setActionBarTitleFont(this, getString(R.string.font_light));
		this.getSupportActionBar().setTitle(R.string.app_name);
		this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		UiUtils.setCustomTitle(this, getSupportActionBar(), getString(R.string.app_name), Gravity.LEFT | Gravity.CENTER_VERTICAL);

		FontChanger.setActionBarTitleFont(this, getString(R.string.font_light));
	}

	private OnClickListener mOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {

			case R.id.tvArabic:
				changeLanguage(FallahApp.UserLanguage.AR);
				break;

			case R.id.tvEnglish:
				changeLanguage(FallahApp.UserLanguage.EN);
				break;

			default:
				break;
			}

		}
	};

	private void changeLanguage(FallahApp.UserLanguage lang) {
		// When the stored language already matches lang's name, ignoring case, nothing happens: no
		// event is sent, no preference is written and the activity does not restart. So tapping
		// the current language is a no-op.
		String currentLang = BaseActivity.getCurrentLanguage(this).toLowerCase(Locale.US);
		if (!currentLang.equalsIgnoreCase(lang.toString())) {
			GAnalyticsUtil.getInstance(this).sendEvent(GA_CHANGE_LANGUAGE_EVENT);
			FlurryAnalyticsUtil.getInstance(SettingsActivity.this).sendEvent(GA_CHANGE_LANGUAGE_EVENT);

			switch (lang) {
			case EN:
				SharedPrefManager.getInstance(getApplicationContext()).putString(PREF_LANGUAGE, LANG_ENGLISH);
				break;

			case AR:
				SharedPrefManager.getInstance(getApplicationContext()).putString(PREF_LANGUAGE, LANG_ARABIC);
				break;

			default:
				break;
			}

			// The flag is set before restart() because the restarted instance must still see it
			// when back is pressed.
			hasLanguageChanged = true;
			this.restart();
		}
	}

	/**
	 * Back, and the home button through onOptionsItemSelected, return RESULT_CODE_RESTART once per
	 * language change, so the caller can restart and pick up the new locale.
	 */
	@Override
	public void onBackPressed () {
		if (hasLanguageChanged)	{
			setResult(RESULT_CODE_RESTART);
		}
		
		hasLanguageChanged = false;
		super.onBackPressed();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// language changed
		if (resultCode == RESULT_CODE_RESTART) {
			this.restart();
		}
		
		// enter code screen closed
		if (resultCode == RESULT_CODE_FINISH_ACTIVITY) {
			this.finish();
		}
	}
	
	private void showEnterCode() {
		boolean fallahUser = SharedPrefManager.getInstance(this).getBoolean(PREF_IS_FALLAH_USER);
		if (!fallahUser) {
			Intent intent = new Intent(this, VerificationActivity.class);
			// Request code 0 is never checked; onActivityResult acts only on resultCode.
			startActivityForResult(intent, 0);
		}
	}
}
