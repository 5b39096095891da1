/*
 * Hosts the phone-verification flow in a single fragment container. A stored flag decides whether
 * the flow opens at the number-entry step or at the code-entry step. The close button clears that
 * flag and finishes; if the user is still not a member, it first sets RESULT_CODE_FINISH_ACTIVITY
 * so the calling settings screen closes too. getAnimatedFragmentTransaction builds slide-animated
 * transactions for swapping between the steps.
 */
package com.norrifen.fallah.activities.settings;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.View.OnClickListener;

import com.norrifen.fallah.R;
import com.norrifen.fallah.activities.BaseActivity;
import com.norrifen.fallah.fragments.verfication.VerificationEnterCodeFragment;
import com.norrifen.fallah.fragments.verfication.VerificationEnterNumberFragment;
import com.norrifen.fallah.utils.Constants;
import com.norrifen.fallah.utils.FlurryAnalyticsUtil;
import com.norrifen.fallah.utils.GAnalyticsUtil;
import com.norrifen.fallah.utils.SharedPrefManager;

public class VerificationActivity extends BaseActivity implements Constants {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The support action bar is hidden here only on devices older than Honeycomb.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			getSupportActionBar().hide();
		}
		setContentView(R.layout.activity_verfication);

		findViewById(R.id.ivClose).setOnClickListener(clickListener);

		GAnalyticsUtil.getInstance(VerificationActivity.this).sendScreenView(GA_VERIFICATION_SCREEN);
		FlurryAnalyticsUtil.getInstance(VerificationActivity.this).sendEvent(GA_VERIFICATION_SCREEN);

		initFragment();
	}

	private OnClickListener clickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.ivClose:
				closeAndClear();
				break;

			default:
				break;

			}

		}
	};

	private void initFragment() {
		// When the flag is set, the flow resumes at code entry. When it is unset or cleared by
		// closeAndClear, the flow starts at number entry.
		boolean showCode = SharedPrefManager.getInstance(this).getBoolean(SETTINGS_SHOW_VERFICATION);
		if (showCode) {
			getAnimatedFragmentTransaction().replace(R.id.layout1, VerificationEnterCodeFragment.newInstance()).commit();
		} else {
			getAnimatedFragmentTransaction().replace(R.id.layout1, VerificationEnterNumberFragment.newInstance()).commit();
		}
	}

	public FragmentTransaction getAnimatedFragmentTransaction() {
		// Forward transitions slide in from the right and out to the left. On pop, the last two
		// animations reverse that direction.
		return getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.anim_frag_in_from_right, R.anim.anim_frag_out_to_left,
				R.anim.anim_frag_in_from_left, R.anim.anim_frag_out_to_right);
	}

	/**
	 * The flag is cleared before finish() so a dismissed flow does not resume at the code step. A
	 * non-member's close returns RESULT_CODE_FINISH_ACTIVITY, so the settings screen underneath
	 * closes too.
	 */
	protected void closeAndClear() {
		SharedPrefManager.getInstance(this).clearByKey(SETTINGS_SHOW_VERFICATION);
		// For a member, no result is set, so the caller gets the default canceled result and stays
		// open.
		if (!SharedPrefManager.getInstance(this).getBoolean(PREF_IS_FALLAH_USER)) {
			setResult(RESULT_CODE_FINISH_ACTIVITY);
		}

		GAnalyticsUtil.getInstance(VerificationActivity.this).sendEvent(GA_VERIFICATION_CLOSE_EVENT);
		FlurryAnalyticsUtil.getInstance(VerificationActivity.this).sendEvent(GA_VERIFICATION_CLOSE_EVENT);
		finish();
	}

	private void showSettings() {
		Intent intent = new Intent(VerificationActivity.this, SettingsActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
	}

}
