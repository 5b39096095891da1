/*
 * Shows the home screen: a tab strip over a ViewPager whose pages come from NewsPagerAdapter, with
 * action bar entries that open the settings, contacts or join screens. onCreate sets the layout,
 * logs the screen view to both analytics services, then builds the views. initViews may first
 * start the verification screen when a stored flag asks for it. Opening contacts depends on the
 * stored sync permission: with it the contacts list opens directly, without it the join screen
 * opens with a "direction" extra of "contacts".
 */
package com.norrifen.fallah.activities.news;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.norrifen.fallah.R;
import com.norrifen.fallah.activities.BaseActivity;
import com.norrifen.fallah.activities.contacts.ContactsActivity;
import com.norrifen.fallah.activities.login.JoinActivity;
import com.norrifen.fallah.activities.settings.SettingsActivity;
import com.norrifen.fallah.activities.settings.VerificationActivity;
import com.norrifen.fallah.adapters.NewsPagerAdapter;
import com.norrifen.fallah.utils.Constants;
import com.norrifen.fallah.utils.FlurryAnalyticsUtil;
import com.norrifen.fallah.utils.FontChanger;
import com.norrifen.fallah.utils.GAnalyticsUtil;
import com.norrifen.fallah.utils.SharedPrefManager;
import com.norrifen.fallah.utils.UiUtils;
import com.viewpagerindicator.TabPageIndicator;

public class NewsActivity extends BaseActivity implements Constants {


    private ViewPager mViewPager;
    private NewsPagerAdapter mNewsPagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news);
        GAnalyticsUtil.getInstance(this).sendScreenView(GA_NEWS_SCREEN);
        FlurryAnalyticsUtil.getInstance(this).sendEvent(GA_NEWS_SCREEN);
        initViews();
    }

    private void initViews() {
        // Verification is checked before the pager is built, so the verification screen is
        // launched on top while this activity still finishes its setup underneath.
        showEnterCode();
        UiUtils.setCustomTitle(this, getSupportActionBar(), getString(R.string.home), Gravity.LEFT | Gravity.CENTER_VERTICAL);
        FontChanger.setActionBarTitleFont(this, getString(R.string.font_light));
        TabPageIndicator mTabPageIndicator = (TabPageIndicator) findViewById(R.id.tab_page_indicator);
        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        mNewsPagerAdapter = new NewsPagerAdapter(this, getSupportFragmentManager());
        mViewPager.setAdapter(mNewsPagerAdapter);
        // The indicator reads its tabs from the pager's adapter, so it is bound only after
        // setAdapter. The page listener goes on the indicator rather than the pager because the
        // indicator registers itself as the pager's listener and forwards page events on.
        mTabPageIndicator.setViewPager(mViewPager);
        mTabPageIndicator.setOnPageChangeListener(mOnPageChangeListener);
    }

    /**
     * Built as a field initializer, so it already exists by the time onCreate runs initViews and
     * hands it to the indicator.
     */
    private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }
    };


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.news, menu);
        MenuItem item = menu.findItem(R.id.action_fallah);
        // A menu item with its own action view does not send taps to onOptionsItemSelected, so the
        // click is wired here. The switch case there covers the item when it appears without that
        // view.
        item.getActionView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showFallahScreen();
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean success = true;
        switch (item.getItemId()) {
            case R.id.action_fallah:
                showFallahScreen();
                break;
            case R.id.action_contacts:
                showContactsScreen();
                break;
            case R.id.action_refresh:
                // Returning false reports the refresh item as not handled here, leaving the event
                // to other handlers.
                success = false;
                break;
            // Up/home and any unknown id both go to BaseActivity, whose answer is returned.
            case android.R.id.home:
            default:
                success = super.onOptionsItemSelected(item);
                break;
        }
        return success;
    }

    private void showFallahScreen() {
        // REQUEST_CODE_SETTINGS is shared with the details screen's settings launch.
        startActivityForResult(new Intent(this, SettingsActivity.class), REQUEST_CODE_SETTINGS);
    }

    private void showContactsScreen() {
        boolean isSyncAllowed = SharedPrefManager.getInstance(this).getBoolean(ALLOW_SYNC);
        if (isSyncAllowed) {
            startActivity(new Intent(this, ContactsActivity.class));
        } else {
            Intent intent = new Intent(this, JoinActivity.class);
            intent.putExtra("direction", "contacts");
            startActivity(intent);
        }
    }

    private void showEnterCode() {
        // if user has not done the verification step
        boolean showHisCode = SharedPrefManager.getInstance(this).getBoolean(SETTINGS_SHOW_VERFICATION);
        if (showHisCode) {
            Intent verificationIntent = new Intent(this, VerificationActivity.class);
            startActivity(verificationIntent);
        }
    }


}
