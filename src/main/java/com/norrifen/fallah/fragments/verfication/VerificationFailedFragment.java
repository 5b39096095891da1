/*
 * Screen shown in layout1 when the server says the entered number is not a member. Its one button
 * starts JoinFallahActivity and finishes the hosting VerificationActivity, so pressing Back from
 * the join screen does not return to verification. The host must be a VerificationActivity,
 * because onAttach casts to it.
 */
package com.norrifen.fallah.fragments.verfication;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norrifen.fallah.R;
import com.norrifen.fallah.activities.join.JoinFallahActivity;
import com.norrifen.fallah.activities.settings.VerificationActivity;
import com.norrifen.fallah.fragments.BaseFragment;
import com.norrifen.fallah.utils.FontChanger;

public class VerificationFailedFragment extends BaseFragment {


    private VerificationActivity mActivity;

    public static VerificationFailedFragment newInstance() {
        return new VerificationFailedFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_verification_failed, container, false);
        initViews(view, savedInstanceState);
        return view;
    }

    @Override
    public void initViews(View view, Bundle savedInstanceState) {
        FontChanger.setViewGroupFont((ViewGroup) view);
        // The button view is looked up and wired in one step, so the fragment keeps no field for
        // it.
        view.findViewById(R.id.btnTellMeHow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notANorrifenUser();
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws a ClassCastException if this fragment is attached to any other activity.
        mActivity = (VerificationActivity) activity;
    }

    private void notANorrifenUser() {
        startActivity(new Intent(getActivity(), JoinFallahActivity.class));
        mActivity.finish();
    }
}
