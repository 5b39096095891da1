package com.norrifen.fallah.activities.join;

import android.os.Bundle;

import com.norrifen.fallah.R;
import com.norrifen.fallah.activities.BaseActivity;
import com.norrifen.fallah.fragments.join.JoinFallahFragment;

/**
 * Hosts the join Fallah page, and the join Norrifen form that it opens in the same container.
 */
public class JoinFallahActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_join_fallah);
		// Only on a fresh start: after a restore the fragment manager brings back the shown
		// fragment itself, and replacing it would lose that fragment's state.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.joinContainer, JoinFallahFragment.newInstance()).commit();
		}
	}
}
