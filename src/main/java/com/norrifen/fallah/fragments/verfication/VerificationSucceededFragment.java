/*
 * Final screen of verification, placed in layout2 once the code matches. Its one button sets
 * RESULT_CODE_RESTART as the activity result and finishes the host. When the activity was started
 * for a result, as SettingsFragment does with request code 112, the caller receives that code. The
 * host is not cast, so any activity can host this fragment.
 */
package com.norrifen.fallah.fragments.verfication;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norrifen.fallah.R;
import com.norrifen.fallah.fragments.BaseFragment;
import com.norrifen.fallah.utils.FontChanger;

public class VerificationSucceededFragment extends BaseFragment {

    public static VerificationSucceededFragment newInstance() {
        return new VerificationSucceededFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_verification_succeeded, container, false);
        initViews(view, savedInstanceState);
        return view;
    }

    @Override
    public void initViews(View view, Bundle savedInstanceState) {
        FontChanger.setViewGroupFont((ViewGroup) view);
        view.findViewById(R.id.okaaay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
    }

    /**
     * The result must be set before finish so that it reaches the caller. getActivity is only
     * called from the click, while the fragment is attached.
     */
    private void close() {
        getActivity().setResult(RESULT_CODE_RESTART);
        getActivity().finish();
    }
}
