/*
 * Shows the phone number and subscription date of a user who has already joined, with placeholders
 * when either is missing. onCreateView inflates the layout, applies the app font to every child,
 * and then calls initViews, which finds the views, wires the change-number button and fills in the
 * text. Both values are read from SharedPrefManager, where the verification fragments store them.
 * The text is only set when the view is created, so the screen shows new values only after the
 * fragment builds its view again. Pressing the button starts VerificationActivity for a result and
 * logs one event to both analytics services.
 */
package com.norrifen.fallah.fragments.settings;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.norrifen.fallah.R;
import com.norrifen.fallah.activities.settings.VerificationActivity;
import com.norrifen.fallah.fragments.BaseFragment;
import com.norrifen.fallah.utils.Constants;
import com.norrifen.fallah.utils.FlurryAnalyticsUtil;
import com.norrifen.fallah.utils.FontChanger;
import com.norrifen.fallah.utils.GAnalyticsUtil;
import com.norrifen.fallah.utils.SharedPrefManager;

public class SettingsFragment extends BaseFragment implements Constants {

    private Button btnChangePhone;
    private TextView tvPhone;
    private TextView tvSince;

    public static SettingsFragment newInstance() {
        return new SettingsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_already_joined_fallah, container, false);
        FontChanger.setViewGroupFont((ViewGroup) view);
        initViews(view, savedInstanceState);
        return view;
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        super.initViews(view, savedInstanceState);
        tvPhone = (TextView) view.findViewById(R.id.tvPhone);
        tvSince = (TextView) view.findViewById(R.id.tvSince);

        btnChangePhone = (Button) view.findViewById(R.id.btnChangeNumber);
        btnChangePhone.setOnClickListener(mOnClickListener);

        setText();
    }

    /**
     * One listener is shared by every clickable view and picks the action by view id. Only
     * btnChangeNumber has an action; any other id does nothing.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btnChangeNumber:
                    changePhoneNumber();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * An empty or missing phone shows "05XXXX", and a missing date shows "---".
     * VerificationEnterNumberFragment saves the phone once the SMS request succeeds.
     * VerificationEnterCodeFragment saves the date once the code matches.
     */
    private void setText() {
        String phone;
        String savedPhone = SharedPrefManager.getInstance(getActivity()).getString(SETTINGS_USER_PHONE);
        if (TextUtils.isEmpty(savedPhone)) {
            phone = "05XXXX";
        } else {
            // Reads the same key a second time, so the text shown is the stored value that was
            // just found to be non-empty.
            phone = SharedPrefManager.getInstance(getActivity()).getString(SETTINGS_USER_PHONE);
        }
        tvPhone.setText(phone);

        String subscriptionDate = SharedPrefManager.getInstance(getActivity()).getString(SETTINGS_USER_SUBSCRIPTION_DATE);
        tvSince.setText(TextUtils.isEmpty(subscriptionDate) ? "---" : subscriptionDate);
    }

    /**
     * Request code 112 identifies the result of this launch. Both analytics events fire as soon as
     * the activity starts, whether or not the user finishes verifying.
     */
    private void changePhoneNumber() {
        startActivityForResult(new Intent(getActivity(), VerificationActivity.class), 112);
        GAnalyticsUtil.getInstance(getActivity()).sendEvent(GA_CHANGE_NUMBER_EVENT);
        FlurryAnalyticsUtil.getInstance(getActivity()).sendEvent(GA_CHANGE_NUMBER_EVENT);
    }

}
