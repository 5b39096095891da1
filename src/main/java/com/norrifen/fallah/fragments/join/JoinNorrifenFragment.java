/*
 * Contact form that collects a name, phone number, age and a mobile operator, then posts them
 * through JoinNorrifenRequest. Submit validates the fields in order and stops at the first empty
 * one, then posts while a progress dialog is shown. A 201 response shows a success toast and
 * finishes the hosting activity; any other status or an exception shows a failure toast and leaves
 * the form open.
 */
package com.norrifen.fallah.fragments.join;

import android.app.ProgressDialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import com.koushikdutta.ion.Response;
import com.norrifen.fallah.R;
import com.norrifen.fallah.adapters.SimpleSpinnerAdapter;
import com.norrifen.fallah.fragments.BaseFragment;
import com.norrifen.fallah.network.requests.JoinNorrifenRequest;
import com.norrifen.fallah.utils.FlurryAnalyticsUtil;
import com.norrifen.fallah.utils.FontChanger;
import com.norrifen.fallah.utils.GAnalyticsUtil;

public class JoinNorrifenFragment extends BaseFragment {
    private EditText etName;
    private EditText etNumber;
    private EditText etAge;
    private Spinner spinnerProviders;
    private Button btnSubmit;
    private ImageView ivBack;
    /**
     * One listener serves both clickable views and dispatches on view id; clicks from any other id
     * do nothing.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ivBack:
                    back();
                    break;
                case R.id.btnSubmit:
                    submit();
                    break;
            }
        }
    };

    public static JoinNorrifenFragment newInstance() {
        return new JoinNorrifenFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_join_norrifen, container, false);
        initViews(view, savedInstanceState);
        GAnalyticsUtil.getInstance(getActivity()).sendScreenView("Verify Contact page");
        FlurryAnalyticsUtil.getInstance(getActivity()).sendEvent("Verify Contact page");
        return view;
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        super.initViews(view, savedInstanceState);
        FontChanger.setViewGroupFont((ViewGroup) view);
        etName = (EditText) view.findViewById(R.id.etName);
        etNumber = (EditText) view.findViewById(R.id.etPhone);
        etAge = (EditText) view.findViewById(R.id.etAge);
        setHints();

        btnSubmit = (Button) view.findViewById(R.id.btnSubmit);
        btnSubmit.setOnClickListener(mOnClickListener);

        ivBack = (ImageView) view.findViewById(R.id.ivBack);
        ivBack.setOnClickListener(mOnClickListener);

        spinnerProviders = (Spinner) view.findViewById(R.id.spinnerProvider);
        initSpinner();
    }

    private void initSpinner() {
        // Operator names come from a string array; only the selected position is sent later, so
        // the request depends on the array's order.
        SimpleSpinnerAdapter adapter = new SimpleSpinnerAdapter(getActivity(), getResources().getStringArray(R.array.mobile_operator));
        spinnerProviders.setAdapter(adapter);
    }

    /**
     * getColor(int) is deprecated, hence the suppression.
     */
    @SuppressWarnings("deprecation")
    private void setHints() {
        Resources res = getResources();

        etName.setHint(R.string.hint_name);
        etName.setHintTextColor(res.getColor(R.color.white));

        etNumber.setHint(R.string.hint_number);
        etNumber.setHintTextColor(res.getColor(R.color.white));

        etAge.setHint(R.string.hint_age);
        etAge.setHintTextColor(res.getColor(R.color.white));
    }

    private void back() {
        getActivity().finish();
    }

    private void submit() {
        if (validate()) {
            postToServer();
        }
    }

    /**
     * Checks name, then number, then age, and stops at the first empty field. Only the field being
     * checked has its old error cleared, so with an empty name, any earlier error on number or age
     * stays shown. Only emptiness is tested: a string of spaces passes.
     */
    private boolean validate() {
        boolean valid = false;
        etName.setError(null);
        if (TextUtils.isEmpty(etName.getText().toString())) {
            etName.setError(getString(R.string.error_invalid_name));
        } else {
            etNumber.setError(null);
            if (TextUtils.isEmpty(etNumber.getText().toString())) {
                etNumber.setError(getString(R.string.error_invalid_number));
            } else {
                etAge.setError(null);
                if (TextUtils.isEmpty(etAge.getText().toString())) {
                    etAge.setError(getString(R.string.error_invalid_age));
                } else {
                    valid = true;
                }
            }
        }
        return valid;
    }

    private void postToServer() {
        // Created here, shown when the request begins and dismissed in the callback on every
        // outcome.
        final ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setTitle(R.string.loading);
        dialog.setMessage(getString(R.string.loading));
        JoinNorrifenRequest request = new JoinNorrifenRequest(getActivity(),
                etName.getText().toString(),
                spinnerProviders.getSelectedItemPosition(),
                etNumber.getText().toString(),
                etAge.getText().toString()) {
            @Override
            public void onPreExecute() {
                dialog.show();
            }

            @Override
            public void onCallBack(Exception e, String result, Response<String> data) {
                // Dismissed before either branch, so the dialog closes on failure as well as on
                // success.
                dialog.dismiss();
                if (e != null) {
                    Toast.makeText(getContext(), getString(R.string.sent_failed), Toast.LENGTH_LONG).show();
                } else {
                    // Only status 201 counts as success; a 200 or any other code takes the failure
                    // branch.
                    if (data.getHeaders().code() == 201) {
                        Toast.makeText(getContext(), getString(R.string.sent_successfully), Toast.LENGTH_LONG).show();
                        // Finishes the activity, so the form is not left open after a successful
                        // send.
                        back();
                    } else {
                        Toast.makeText(getContext(), getString(R.string.sent_failed), Toast.LENGTH_LONG).show();
                    }
                }
            }
        };
        request.postJson();
    }
}
