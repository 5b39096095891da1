/*
 * Settings screen for a user who has not joined. Its one button opens JoinFallahActivity with a
 * plain startActivity, so no result comes back to this fragment. The fragment's own activity stays
 * underneath on the activity stack. Layout setup follows the same pattern as SettingsFragment:
 * inflate the layout, apply the font, then call initViews.
 */
package com.norrifen.fallah.fragments.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norrifen.fallah.R;
import com.norrifen.fallah.activities.join.JoinFallahActivity;
import com.norrifen.fallah.fragments.BaseFragment;
import com.norrifen.fallah.utils.FontChanger;

public class SettingsJoinFragment extends BaseFragment {

    public static SettingsJoinFragment newInstance() {
        return new SettingsJoinFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings_join, container, false);
        FontChanger.setViewGroupFont((ViewGroup) view);
        initViews(view, savedInstanceState);
        return view;
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        super.initViews(view, savedInstanceState);

        // The button view is looked up and wired in one step, so the fragment keeps no field for
        // it.
        view.findViewById(R.id.btnTellMeHow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tellMeHow();
            }
        });


    }

    private void tellMeHow() {
        startActivity(new Intent(getActivity(), JoinFallahActivity.class));
    }
}
