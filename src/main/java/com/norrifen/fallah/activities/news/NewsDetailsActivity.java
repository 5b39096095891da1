/*
 * Shows one news item passed in the launching intent: its page loads in a WebView, with a like
 * icon, a like counter and a share action alongside. onCreate reads the NewsResponse and titles
 * the screen from its category. initViews then hides the content and loads only if the network is
 * up; otherwise it offers a retry that repeats the check. Liking toggles against the local like
 * store, posts the change to the server, and on a 202 updates the icon, the counter and that
 * store. Leaving through back or Up returns the list position and whether a like happened.
 */
package com.norrifen.fallah.activities.news;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.norrifen.fallah.R;
import com.norrifen.fallah.activities.BaseActivity;
import com.norrifen.fallah.activities.contacts.ContactsActivity;
import com.norrifen.fallah.activities.login.JoinActivity;
import com.norrifen.fallah.activities.settings.SettingsActivity;
import com.norrifen.fallah.content.FallahContract;
import com.norrifen.fallah.listeners.OnLikeListener;
import com.norrifen.fallah.models.NewsResponse;
import com.norrifen.fallah.network.AbstractRequest;
import com.norrifen.fallah.network.requests.LikeFeedRequest;
import com.norrifen.fallah.utils.Utils;
import com.norrifen.fallah.utils.Constants;
import com.norrifen.fallah.utils.DialogsManager;
import com.norrifen.fallah.utils.FontChanger;
import com.norrifen.fallah.utils.SharedPrefManager;
import com.norrifen.fallah.utils.UiUtils;
import com.norrifen.fallah.utils.news.NewsUtils;
import com.norrifen.fallah.utils.share.ShareUtil;
import com.norrifen.fallah.widgets.LoadingHelperView;

public class NewsDetailsActivity extends BaseActivity implements Constants {

    private NewsResponse mNewsResponse;
    private WebView mWebView;
    private ImageView ivLike;
    private TextView tvLikeCounter, tvShare;
    private LoadingHelperView mLoadingHelperView;

    private AQuery aq;
    /**
     * Sent back unchanged in the result, and -1 when the launching intent gave no position.
     */
    private int mPosition = -1;
    /**
     * Set true by a successful like and false by a successful unlike. Its final value picks the
     * result code.
     */
    private boolean mIsLiked = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_news_details);
        Bundle extras = getIntent().getExtras();
        // The intent must carry a NewsResponse under KEY_NEWS_RESPONSE. Without any extras this
        // line throws, and every later step reads mNewsResponse.
        mNewsResponse = (NewsResponse) extras.getSerializable(KEY_NEWS_RESPONSE);
        aq = new AQuery(this);
        // init actionbar
        initActionbar();
        // views
        initViews();
    }

    private void initActionbar() {
        FontChanger.setActionBarTitleFont(this, getString(R.string.font_light));
        // The category id maps to a string resource that becomes the screen title.
        int categoryNameRes = NewsUtils.getCategoryName(mNewsResponse.categoryId);
        UiUtils.setCustomTitle(this, getSupportActionBar(),
                getString(categoryNameRes), Gravity.LEFT | Gravity.CENTER_VERTICAL);
        FontChanger.setActionBarTitleFont(this, getString(R.string.font_light));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void initViews() {

        mPosition = getIntent().getIntExtra(KEY_NEWS_POSITION, -1);
        FontChanger.setActivityFont(this);
        mWebView = (WebView) findViewById(R.id.webView);
        mLoadingHelperView = (LoadingHelperView) findViewById(R.id.loadingHelperView);
        ivLike = (ImageView) findViewById(R.id.ivLike);
        tvLikeCounter = (TextView) findViewById(R.id.tvLikeCounter);
        tvShare = (TextView) findViewById(R.id.tvShare);
        // Content stays hidden until the web page finishes, and the loading helper covers the area
        // meanwhile.
        toggleVisibility(false);
        loadContent();
    }

    private void loadContent() {
        // When offline, the retry button calls loadContent again, so the check repeats on each tap
        // until the network is available.
        if (Utils.isNetworkAvailable(this)) {
            setViewsData();
        } else {
            mLoadingHelperView.showRetry(getString(R.string.error_connection), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadContent();
                }
            });
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.news_details, menu);
        MenuItem item = menu.findItem(R.id.action_fallah);
        // Taps on an item with a custom action view skip onOptionsItemSelected, so the settings
        // launch is wired here as well.
        item.getActionView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivityForResult(new Intent(NewsDetailsActivity.this, SettingsActivity.class), REQUEST_CODE_SETTINGS);
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean success = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up goes through onBackPressed, so it returns the same result as the back key.
                onBackPressed();
                break;
            case R.id.action_fallah:
                startActivityForResult(new Intent(this, SettingsActivity.class), REQUEST_CODE_SETTINGS);
                break;
            case R.id.action_contacts:
                showContactsScreen();
                break;
            default:
                success = super.onOptionsItemSelected(item);
                break;
        }
        return success;
    }

    private void setViewsData() {
        // Loading shows first. The page client hides it and reveals the content once the page
        // finishes.
        mLoadingHelperView.showLoading();
        initWebView();
        // get like status
        boolean alreadyLiked = FallahContract.News.isAlreadyLikedPost(this, mNewsResponse.id);
        int likeResId = alreadyLiked ?
                R.drawable.fallah_ic_news_like_pressed : R.drawable.fallah_ic_news_like;
        aq.id(ivLike).image(likeResId);
        // The count picks the plural form and also fills the placeholder. For example, likes = 1
        // and likes = 7 use different quantity strings of the same resource.
        String likes = getResources().getQuantityString(R.plurals.people_liked_this_q, mNewsResponse.likes, mNewsResponse.likes);
        aq.id(tvLikeCounter).text(likes);

        // add listeners
        tvLikeCounter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnLikeListener != null) {
                    like(mNewsResponse.id);
                }
            }
        });
        ivLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnLikeListener != null) {
                    like(mNewsResponse.id);
                }
            }
        });
        tvShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shares the item's prepared sharing message, not its weblink.
                ShareUtil.shareLink(NewsDetailsActivity.this, mNewsResponse.sharingMsg);
            }
        });
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        mWebView.loadUrl(mNewsResponse.weblink);
        mWebView.setWebViewClient(new WebViewClient() {
            // A failed load finishes too; its retry stays up until a load starts again.
            boolean failed;

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Each new load clears the flag, so a retry that succeeds can finish normally.
                failed = false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (failed) {
                    return;
                }
                mLoadingHelperView.hide();
                toggleVisibility(true);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                failed = true;
                // Hides the content and the loading view before showing the retry, so only the
                // retry remains on screen.
                toggleVisibility(false);
                mLoadingHelperView.hide();
                // The retry reloads the page and shows loading from onPreExecute; the web view does
                // the loading, so get() sends no request of its own, having no url.
                mLoadingHelperView.showRetry(new AbstractRequest<String>(NewsDetailsActivity.this, String.class) {

                    @Override
                    public void onPreExecute() {
                        super.onPreExecute();
                        mWebView.loadUrl(mNewsResponse.weblink);
                        mLoadingHelperView.showLoading();
                    }

                    @Override
                    public void get() {
                        internalOnPreExecute();
                    }
                }, AbstractRequest.RequestType.GET);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link the page navigates to opens outside the app through ACTION_VIEW.
                // Returning true stops the WebView from loading that link itself, so it keeps
                // showing the item page.
                view.getContext().startActivity(
                        new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                return true;
            }
        });
        // JavaScript is on for the page, and plugin content loads only when the user taps it
        // (ON_DEMAND).
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setPluginState(WebSettings.PluginState.ON_DEMAND);
        mWebView.setWebChromeClient(new WebChromeClient());
        mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
    }

    private OnLikeListener mOnLikeListener = new OnLikeListener() {
        @Override
        public void onClick(int position, String postId) {
            // Routes the click to like with the supplied post id.
            like(postId);
        }
    };

    private void like(String postId) {
        // Chooses the request from the local store: a post already recorded as liked is sent as
        // UNLIKE, and any other post as LIKE.
        boolean alreadyLiked = FallahContract.News.isAlreadyLikedPost(NewsDetailsActivity.this, mNewsResponse.id);
        if (alreadyLiked) {
            postLikeToServer(LikeFeedRequest.LikeStatus.UNLIKE, postId);
        } else {
            postLikeToServer(LikeFeedRequest.LikeStatus.LIKE, postId);
        }
    }

    private void postLikeToServer(final LikeFeedRequest.LikeStatus likeStatus, final String postId) {
        // The dialog is shown before the request is built. onPreExecute shows it again only if it
        // is no longer showing, and the callback dismisses it first whatever the outcome.
        final ProgressDialog dialog = ProgressDialog.show(this, null, getString(R.string.loading));
        new LikeFeedRequest(this, likeStatus, postId) {
            @Override
            public void onPreExecute() {
                if (!dialog.isShowing())
                    dialog.show();
            }

            @Override
            public void onCallBack(String url, String result, AjaxStatus status) {
                dialog.dismiss();
                // A network error is reported as no connection, and 202 is the only success code.
                // Any other code leaves the icon, counter and local store unchanged.
                if (status.getCode() == AjaxStatus.NETWORK_ERROR) {
                    DialogsManager.showNoInternetConnection(NewsDetailsActivity.this);
                } else if (status.getCode() == 202) {
                    // Trace: a post with 4 likes that gets a 202 for LIKE shows the pressed icon,
                    // is added to the store, shows 5 and marks the visit as liked. An UNLIKE goes
                    // through removeLike instead.
                    if (likeStatus == LikeFeedRequest.LikeStatus.LIKE) {
                        ivLike.setImageResource(R.drawable.fallah_ic_news_like_pressed);
                        FallahContract.News.addLike(NewsDetailsActivity.this, postId);
                        updateLikeCounter(true);
                        mIsLiked = true;
                    } else {
                        removeLike(postId);
                    }
                }
            }
        }.post();
    }


    private void updateLikeCounter(boolean increase) {

        // Changes the count held in mNewsResponse itself, then redraws the counter from it. For
        // example, 5 becomes 4 on an unlike.
        if (increase)
            mNewsResponse.likes++;
        else
            mNewsResponse.likes--;

        String countStr = getResources().getQuantityString(R.plurals.people_liked_this_q,
                mNewsResponse.likes, mNewsResponse.likes);
        aq.id(tvLikeCounter).text(countStr);
    }

    private void toggleVisibility(boolean loadingCompleted) {
        if (loadingCompleted) {
            // The web view and the l1 view are shown or hidden together. GONE also frees their
            // layout space.
            aq.id(R.id.webView).visibility(View.VISIBLE);
            aq.id(R.id.l1).visibility(View.VISIBLE);
        } else {
            aq.id(R.id.webView).visibility(View.GONE);
            aq.id(R.id.l1).visibility(View.GONE);
        }
    }

    private void removeLike(String likeId) {
        // The icon, counter and flag change only when the store reports a removal, so an unlike
        // for a post that is not stored leaves the screen as it was.
        boolean isLikeRemoved = FallahContract.News.removeLike(this, likeId);
        if (isLikeRemoved) {
            updateLikeCounter(false);
            ivLike.setImageResource(R.drawable.fallah_ic_news_like);
            mIsLiked = false;
        }
    }


    @Override
    public void onBackPressed() {
        // Back always ends through finishActivity, so a result is set before the screen closes.
        finishActivity();
    }

    private void finishActivity() {
        Intent returnedIntent = new Intent();
        returnedIntent.putExtra(KEY_NEWS_POSITION, mPosition);
        // LIKED means the item was liked during this visit, and UNLIKED covers both no change and
        // an unlike.
        setResult(mIsLiked ? NEWS_STATUS_CODE_LIKED : NEWS_STATUS_CODE_UNLIKED, returnedIntent);
        finish();
    }


    private void showContactsScreen() {
        // Same routing as NewsActivity: when sync is allowed contacts opens; otherwise join opens
        // with a direction of "contacts".
        boolean isSyncAllowed = SharedPrefManager.getInstance(this).getBoolean(ALLOW_SYNC);
        if (isSyncAllowed) {
            startActivity(new Intent(this, ContactsActivity.class));
        } else {
            Intent intent = new Intent(this, JoinActivity.class);
            intent.putExtra("direction", "contacts");
            startActivity(intent);
        }
    }

}
