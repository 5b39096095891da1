/*
 * An overlay that shows one of three panels, a loading indicator, a retry message with a button,
 * or a no-data message, fading in over the content and fading out on hide(). Each show method
 * makes one panel visible, hides the other two and starts the shared fade-in. The overlay's own
 * visibility is switched in the animation listener: VISIBLE when the fade-in starts and GONE when
 * the fade-out ends. It is clickable only while shown, so it takes the taps meant for views
 * beneath it. The request-based retry re-sends the failed request with its original verb and
 * switches back to loading.
 */
package com.norrifen.fallah.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrifen.fallah.R;
import com.norrifen.fallah.network.AbstractRequest;
import com.norrifen.fallah.utils.FontChanger;

public class LoadingHelperView extends RelativeLayout {
    private View loadingView;
    private View retryView;
    private View noDataView;

    private View btnRetry;

    private TextView txtNoData;
    private TextView txtRetry;

    private Animation inAnimation;
    private Animation outAnimation;

    public LoadingHelperView(Context context) {
        super(context);
        init();
    }

    public LoadingHelperView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LoadingHelperView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        inAnimation = AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in);
        // Both fades use the platform's medium animation time rather than the duration stored in
        // the animation resource.
        inAnimation.setDuration(getContext().getResources().getInteger(
                android.R.integer.config_mediumAnimTime));
        // animationListener is a field initializer, and those run before the constructor body
        // calls init(), so the listener is already set here.
        inAnimation.setAnimationListener(animationListener);
        outAnimation = AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_out);
        outAnimation.setDuration(getContext().getResources().getInteger(
                android.R.integer.config_mediumAnimTime));
        outAnimation.setAnimationListener(animationListener);

        LayoutInflater.from(getContext()).inflate(R.layout.view_loading_helper, this, true);
        loadingView = findViewById(R.id.loading);
        retryView = findViewById(R.id.retry);
        noDataView = findViewById(R.id.no_data);

        txtNoData = (TextView) findViewById(R.id.txt_no_data);
        btnRetry = findViewById(R.id.btn_retry);
        txtRetry = (TextView) findViewById(R.id.txt_error);

        // isInEditMode() is true in the layout editor preview, where the font change is skipped.
        if (!isInEditMode()) {
            FontChanger.setViewGroupFont(this);
        }
        setClickable(false);
    }

    public void hide(){
        // The overlay stays visible while the fade runs and only goes GONE in onAnimationEnd.
        startAnimation(outAnimation);
        setClickable(false);
    }

    public void showLoading() {
        setClickable(true);
        startAnimation(inAnimation);
        loadingView.setVisibility(View.VISIBLE);
        retryView.setVisibility(View.GONE);
        noDataView.setVisibility(View.GONE);
    }

    public void showNoData() {
        // Resolves through the int overload to the String overload, which does the actual panel
        // switch.
        showNoData(R.string.no_data);
    }

    public void showNoData(String txt) {
        setClickable(true);
        startAnimation(inAnimation);
        loadingView.setVisibility(View.GONE);
        retryView.setVisibility(View.GONE);
        noDataView.setVisibility(View.VISIBLE);

        txtNoData.setText(txt);
    }

    public void showNoData(int txtRes) {
        showNoData(getResources().getString(txtRes));
    }

    public void showRetry(final AbstractRequest<?> request, final AbstractRequest.RequestType type, String txt) {
        setClickable(true);
        startAnimation(inAnimation);
        loadingView.setVisibility(View.GONE);
        retryView.setVisibility(View.VISIBLE);
        noDataView.setVisibility(View.GONE);

        txtRetry.setText(txt);
        // Each call replaces the button's listener, so only the request from the latest showRetry
        // is re-sent.
        btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A type other than the four listed falls back to a GET. After re-sending, the
                // overlay shows the loading panel until the caller shows another state or hides
                // it.
                switch(type) {
                    case GET:
                        request.get();
                        break;
                    case POST:
                        request.post();
                        break;
                    case PUT:
                        request.put();
                        break;
                    case DELETE:
                        request.delete();
                        break;
                    default:
                        request.get();
                        break;
                }
                showLoading();
            }
        });
    }

    public void showRetry(String txt, OnClickListener click){
        setClickable(true);
        startAnimation(inAnimation);
        loadingView.setVisibility(View.GONE);
        retryView.setVisibility(View.VISIBLE);
        noDataView.setVisibility(View.GONE);

        txtRetry.setText(txt);
        // The caller's listener runs as given. Unlike the request-based overloads, nothing
        // switches to the loading panel after a tap.
        btnRetry.setOnClickListener(click);
    }

    public void showRetry(final AbstractRequest<?> request, final AbstractRequest.RequestType type, int txtRes) {
        showRetry(request, type, getResources().getString(txtRes));
    }

    public void showRetry(final AbstractRequest<?> request, final AbstractRequest.RequestType type) {
        showRetry(request, type, getResources().getString(R.string.error_connection));
    }

    private Animation.AnimationListener animationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
            // Comparing by identity tells the two shared animations apart. A fade-in started while
            // the overlay is GONE makes it visible from the first frame.
            if (animation == inAnimation) {
                setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            if (animation == outAnimation) {
                setVisibility(View.GONE);
            }
        }
    };
}
