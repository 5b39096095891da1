/*
 * Takes the user's phone number and checks it in two steps. submit first checks for a network
 * connection and for a valid number format. validateFallahNumber then asks the server, with a GET
 * request, whether the number is a member. A result of "1" leads to sendSMSRequest, which POSTs a
 * new 4-digit code. On HTTP 200 it saves the code, the phone number and the show-verification
 * flag, then moves to VerificationEnterCodeFragment. Any other outcome shows
 * VerificationFailedFragment, a no-internet dialog or a retry dialog. Both requests share one
 * progressDialog through showLoadingDialog and hideLoadingDialog. The host must be a
 * VerificationActivity.
 */
package com.norrifen.fallah.fragments.verfication;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.androidquery.callback.AjaxStatus;
import com.koushikdutta.ion.Response;
import com.norrifen.fallah.R;
import com.norrifen.fallah.activities.join.JoinFallahActivity;
import com.norrifen.fallah.activities.settings.VerificationActivity;
import com.norrifen.fallah.fragments.BaseFragment;
import com.norrifen.fallah.network.AbstractRequest;
import com.norrifen.fallah.network.requests.FallahNumberValidationRequest;
import com.norrifen.fallah.network.requests.VerificationNumberRequest;
import com.norrifen.fallah.utils.Constants;
import com.norrifen.fallah.utils.DialogsManager;
import com.norrifen.fallah.utils.FlurryAnalyticsUtil;
import com.norrifen.fallah.utils.FontChanger;
import com.norrifen.fallah.utils.GAnalyticsUtil;
import com.norrifen.fallah.utils.SharedPrefManager;
import com.norrifen.fallah.utils.Utils;

public class VerificationEnterNumberFragment extends BaseFragment implements Constants {

    private String TAG = VerificationEnterNumberFragment.class.getSimpleName();
    private VerificationActivity mActivity;
    private EditText etNumber;
    private Button btnSubmit;
    private ProgressDialog progressDialog;
    private TextView tvNotANorrifenUser;

    public static VerificationEnterNumberFragment newInstance() {
        return new VerificationEnterNumberFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = (VerificationActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_verification_enter_number, container, false);
        initViews(view, savedInstanceState);
        return view;
    }

    @Override
    public void initViews(View view, Bundle savedInstanceState) {
        FontChanger.setViewGroupFont((ViewGroup) view);
        etNumber = (EditText) view.findViewById(R.id.etNumber);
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

    private void submit() {
        // Connectivity is checked before the number format, so an offline user sees the
        // no-internet dialog even if the number is invalid.
        if (!Utils.isNetworkAvailable(mActivity)) {
            DialogsManager.showNoInternetConnection(mActivity);
            return;
        }

        if (isValidNumber()) {
            validateFallahNumber();
        }
    }

    private void sendSMSRequest() {
        // The code and phone are captured as final locals, so the callback saves exactly the
        // values that went into this request.
        final String code = VerificationNumberRequest.generate4DigitsCode();
        final String phoneNumber = getPhoneNumber();
        new VerificationNumberRequest(mActivity, phoneNumber, code) {
            @Override
            public void onPreExecute() {
                showLoadingDialog();
                Utils.hideKeyboard(mActivity, etNumber);
            }

            @Override
            public void onCallBack(String url, String result, AjaxStatus status) {
                hideLoadingDialog();
                // Only status 200 counts as success. Every other status, network failures
                // included, goes to the retry dialog.
                if (status.getCode() == 200) {
                    // save in SharedPrefs to verify later

                    SharedPrefManager.getInstance(getContext()).putBoolean(SETTINGS_SHOW_VERFICATION, true);
                    // VerificationEnterCodeFragment.submit compares the typed code against this
                    // value. The phone number is saved before the code is confirmed, so
                    // SettingsFragment can show it even if the user never completes verification.
                    SharedPrefManager.getInstance(getContext()).putString(SETTINGS_VERFICATION_CODE, code);
                    SharedPrefManager.getInstance(getContext()).putString(SETTINGS_USER_PHONE, phoneNumber);
                    showVerificationDialog();
                } else {
                    // Passes this request object, marked as POST, so the dialog can send it again.
                    DialogsManager.showRetryRequestDialog(mActivity, this, AbstractRequest.RequestType.POST);
                }
            }
        }.post();

    }

    private String getPhoneNumber() {
        // Both requests send the number after formatting by Utils.formatNorrifenNumber, while
        // isValidNumber checks the raw text typed in the field.
        return Utils.formatNorrifenNumber(etNumber.getText().toString());
    }

    private boolean isValidNumber() {
        boolean valid = true;
        String number = etNumber.getText().toString();
        // An empty or badly formatted number shows an alert dialog instead of putting an error on
        // the field.
        if (TextUtils.isEmpty(number) || !Utils.isNorrifenNumber(number)) {
            DialogsManager.showAlert(mActivity, R.string.error, R.string.not_norrifen_number, android.R.drawable.ic_dialog_alert);
            valid = false;
        }
        return valid;
    }

    private void notANorrifenUser() {
        startActivity(new Intent(getActivity(), JoinFallahActivity.class));
        mActivity.finish();
    }

    private void showVerificationDialog() {
        GAnalyticsUtil.getInstance(getActivity()).sendEvent(GA_VERIFICATION_EVENT);
        FlurryAnalyticsUtil.getInstance(getActivity()).sendEvent(GA_VERIFICATION_EVENT);
        // The code screen replaces this one in layout1 on the back stack, so pressing Back returns
        // to number entry.
        mActivity.getAnimatedFragmentTransaction()
                .replace(R.id.layout1, VerificationEnterCodeFragment.newInstance())
                .addToBackStack(getClass().getSimpleName())
                .commit();
    }


    private void showFailedDialog() {
        mActivity.getAnimatedFragmentTransaction()
                .replace(R.id.layout1, VerificationFailedFragment.newInstance())
                .addToBackStack(getClass().getSimpleName())
                .commit();
    }

    /**
     * The callback has four outcomes. If there is no exception and the result is "1", it sends the
     * SMS and logs the submit event. If there is no exception and the result is any other
     * non-empty value, it shows the failed screen. If there is an exception, it shows the
     * no-internet dialog. If there is no exception but the result is empty, it shows the failed
     * screen. Every branch hides the loading dialog.
     */
    private void validateFallahNumber() {
        new FallahNumberValidationRequest(mActivity, getPhoneNumber()) {
            @Override
            public void onPreExecute() {
                showLoadingDialog();
                Utils.hideKeyboard(mActivity, etNumber);
            }

            @Override
            public void onCallBack(Exception e, String result, Response<String> response) {
                Log.d(TAG, "result:" + result);
                if (e != null)
                    e.printStackTrace();
                if (e == null && !TextUtils.isEmpty(result)) {
                    Log.d(TAG, "result: " + result);
                    // The dialog is hidden before sendSMSRequest, whose onPreExecute shows it
                    // again. Because hideLoadingDialog sets the field to null, that call creates a
                    // new dialog.
                    hideLoadingDialog();
                    if (result.equals("1")) {
                        sendSMSRequest();
                        // The submit event is logged as soon as the SMS request is started,
                        // whatever the outcome of that request.
                        GAnalyticsUtil.getInstance(getActivity()).sendEvent(GA_VERIFICATION_SUBMIT_EVENT);
                        FlurryAnalyticsUtil.getInstance(getActivity()).sendEvent(GA_VERIFICATION_SUBMIT_EVENT);
                    } else {
                        showFailedDialog();
                    }

                } else if (e != null) {
                    hideLoadingDialog();
                    DialogsManager.showNoInternetConnection(mActivity);
                } else {
                    hideLoadingDialog();
                    showFailedDialog();
                }
            }
        }.get();
    }

    private void showLoadingDialog() {
        // A new dialog is created only when none is showing, so two overlapping requests never
        // stack two dialogs. Being cancelable, it can be dismissed with Back while the request
        // continues.
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = ProgressDialog.show(mActivity, getString(R.string.loading), getString(R.string.loading));
            progressDialog.setCancelable(true);
        }
    }

    private void hideLoadingDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            // Setting the field to null lets the next showLoadingDialog create a new dialog.
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
}
