/*
 * Checks the code the user types against the code that VerificationEnterNumberFragment saved in
 * shared preferences after the SMS was sent. On a match it marks the user as joined, clears the
 * saved code and records today's date as the subscription date. It then clears the back stack and
 * shows VerificationSucceededFragment in layout2. On a mismatch it empties the field and puts
 * VerificationRetryFragment in layout1 on the back stack. The host must be a VerificationActivity,
 * because onAttach casts to it and the screen changes use its layouts and its animated
 * transactions.
 */
package com.norrifen.fallah.fragments.verfication;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.norrifen.fallah.R;
import com.norrifen.fallah.activities.join.JoinFallahActivity;
import com.norrifen.fallah.activities.settings.VerificationActivity;
import com.norrifen.fallah.fragments.BaseFragment;
import com.norrifen.fallah.utils.Constants;
import com.norrifen.fallah.utils.FlurryAnalyticsUtil;
import com.norrifen.fallah.utils.FontChanger;
import com.norrifen.fallah.utils.GAnalyticsUtil;
import com.norrifen.fallah.utils.SharedPrefManager;
import com.norrifen.fallah.utils.StringUtils;
import com.norrifen.fallah.utils.Utils;

public class VerificationEnterCodeFragment extends BaseFragment implements Constants {

    private EditText etCode;
    private Button btnSubmit;

    private VerificationActivity mActivity;
    private TextView tvNotANorrifenUser;

    public static VerificationEnterCodeFragment newInstance() {
        return new VerificationEnterCodeFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws a ClassCastException if this fragment is attached to any other activity.
        mActivity = (VerificationActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_verification_enter_code, container, false);
        initViews(view, savedInstanceState);
        return view;
    }

    /**
     * Unlike the settings fragments, this method does not call super.initViews.
     */
    @Override
    public void initViews(View view, Bundle savedInstanceState) {
        FontChanger.setViewGroupFont((ViewGroup) view);
        etCode = (EditText) view.findViewById(R.id.etCode);
        btnSubmit = (Button) view.findViewById(R.id.btnSubmit);
        btnSubmit.setOnClickListener(mOnClickListener);
        tvNotANorrifenUser = (TextView) view.findViewById(R.id.tvNotANorrifenUser);
        tvNotANorrifenUser.setOnClickListener(mOnClickListener);
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btnSubmit:
                    submit();
                    break;
                case R.id.tvNotANorrifenUser:
                    notANorrifenUser();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * An empty field stops here, because validate puts an error on the field. If the saved code is
     * null, for example after it was cleared, equals returns false and the retry path runs.
     */
    private void submit() {
        if (validate()) {
            Utils.hideKeyboard(mActivity, etCode);
            String generatedCode = SharedPrefManager.getInstance(getActivity()).getString(SETTINGS_VERFICATION_CODE);
            String code = etCode.getText().toString();
            if (code.equals(generatedCode)) {
                GAnalyticsUtil.getInstance(getActivity()).sendEvent(GA_VERIFICATION_CODE_EVENT);
                FlurryAnalyticsUtil.getInstance(getActivity()).sendEvent(GA_VERIFICATION_CODE_EVENT);
                // set user as joined fallah
                SharedPrefManager.getInstance(getActivity()).putBoolean(SETTINGS_SHOW_VERFICATION, false);
                // Setting the code to null means the same code can never match again.
                SharedPrefManager.getInstance(getActivity()).putString(SETTINGS_VERFICATION_CODE, null);
                SharedPrefManager.getInstance(mActivity).putBoolean(PREF_IS_FALLAH_USER, true);
                // The date is formatted from the current time. SettingsFragment later shows it
                // under tvSince.
                String subscriptionDate = StringUtils.getFormattedDate(getActivity(), System.currentTimeMillis());
                SharedPrefManager.getInstance(mActivity).putString(SETTINGS_USER_SUBSCRIPTION_DATE, subscriptionDate);
                showSucceedDialog();
            } else {
                // The field is emptied before the retry screen appears, so the user starts again
                // with an empty field.
                etCode.setText("");
                showRetryDialog();
            }

        }
    }


    private void showSucceedDialog() {
        // layout1 holds the number, code and retry screens, so hiding it removes them from view
        // before the success screen appears in layout2.
        mActivity.findViewById(R.id.layout1).setVisibility(View.GONE);
        // pop the whole back stack (inclusive)
        mActivity.getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        // The success fragment is not added to the back stack.
        mActivity.getAnimatedFragmentTransaction()
                .replace(R.id.layout2, VerificationSucceededFragment.newInstance())
                .commit();
    }

    private void showRetryDialog() {
        // The entry is named after this class, so pressing Back removes the retry screen and shows
        // the code entry again.
        mActivity.getAnimatedFragmentTransaction()
                .replace(R.id.layout1, VerificationRetryFragment.newInstance())
                .addToBackStack(getClass().getSimpleName())
                .commit();
    }

    /**
     * Only checks that the field is not empty. The length and the characters are not checked here.
     */
    private boolean validate() {
        boolean valid = true;
        if (TextUtils.isEmpty(etCode.getText().toString())) {
            etCode.setError(getText(R.string.error_invalid_code));
            valid = false;
        }
        return valid;
    }

    /**
     * Finishes VerificationActivity after starting the join screen, so pressing Back from the join
     * screen does not return here.
     */
    private void notANorrifenUser() {
        startActivity(new Intent(getActivity(), JoinFallahActivity.class));
        mActivity.finish();
    }

}
