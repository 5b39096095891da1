/*
 * Inflates the retry screen of verification and sets the app's regular font on its text views. Its
 * one button pops the activity's fragment back stack, so this screen must have been added to that
 * stack for the button to lead anywhere.
 */
package com.norrifen.fallah.fragments.verfication;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norrifen.fallah.R;
import com.norrifen.fallah.fragments.BaseFragment;
import com.norrifen.fallah.utils.FontChanger;

/**
 * Shown after a wrong code; its button goes back to the code step.
 */
public class VerificationRetryFragment extends BaseFragment {

    public static VerificationRetryFragment newInstance() {
        return new VerificationRetryFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_verification_retry, container, false);
        initViews(view, savedInstanceState);
        return view;
    }

    @Override
    public void initViews(View view, Bundle savedInstanceState) {
        FontChanger.setViewGroupFont((ViewGroup) view);
        view.findViewById(R.id.btnRetry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This uses the activity's manager, not a child manager. If that back stack is
                // empty, the pop does nothing and the screen stays.
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });
    }
}
