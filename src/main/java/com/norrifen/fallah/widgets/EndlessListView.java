/*
 * Extends ListView so that scrolling to the end of the data asks a listener for more rows, with a
 * progress bar in a footer row shown while a load runs. The scroll listener and loadMore() call
 * onLoadMore() only while no load is pending. A true result sets isLoading and shows the bar, and
 * the caller must then call onLoadMoreComplete() before another load can start. Separately, each
 * touch move is compared with the previous Y to tell an optional ScrollObserver which way the
 * finger went.
 */
package com.norrifen.fallah.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.androidquery.AQuery;
import com.norrifen.fallah.R;

public class EndlessListView extends ListView {

    private OnLoadMoreListener onLoadMoreListener;

    private boolean isLoading;

    private ProgressBar progressBar;

    private ViewGroup footer;

    private ScrollObserver mScrollObserver;

    private float mTouchY;

    public interface OnLoadMoreListener {

        /**
         * Returns true when a load was actually started; only then is the list marked loading and
         * the bar shown. Returning false lets the next scroll callback ask again.
         */
        public boolean onLoadMore();
    }

    public EndlessListView(Context context) {
        super(context);
        initEndlessList();
    }

    public EndlessListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initEndlessList();
    }

    public EndlessListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initEndlessList();
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    /**
     * Must follow every load that onLoadMore accepted; until then isLoading stays true, and both
     * loadMore() and the scroll path return without asking the listener.
     */
    public void onLoadMoreComplete() {
        isLoading = false;
        progressBar.setVisibility(View.GONE);
    }

    private void initEndlessList() {
        isLoading = false;

        footer = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.load_more_footer, null);
        progressBar = (ProgressBar) footer.findViewById(R.id.progressBar_infinity_list);
        progressBar.setVisibility(View.GONE);

        // Passing false makes the footer row unselectable. Because a footer exists, ListView wraps
        // the adapter set later in a HeaderViewListAdapter, which onScroll relies on to leave the
        // footer out of its count.
        addFooterView(footer, null, false);

        AQuery aq = new AQuery(getContext());
        aq.id(this).scrolled(new ELScrollChangedListener());

        super.setOnScrollListener(new ELScrollChangedListener());
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mScrollObserver == null) {
            return super.dispatchTouchEvent(ev);
        } else {
            // Direction tracking runs only for events the list consumed; when super returns false
            // the event is reported as unhandled and mTouchY is left unchanged.
            if (super.dispatchTouchEvent(ev)) {

                switch (ev.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mTouchY = ev.getY();
                        break;

                    case MotionEvent.ACTION_MOVE:
                        // Finger moved down
                        if (ev.getY() > mTouchY) {
                            if (mScrollObserver != null) {
                                mScrollObserver.onScrollDown();
                            }
                        }

                        // Finger moved up
                        if (ev.getY() < mTouchY) {
                            if (mScrollObserver != null) {
                                mScrollObserver.onScrollUp();
                            }
                        }
                        // Saving each move's Y makes the next comparison relative to the previous
                        // move, not to the first touch, so the observer hears about every move
                        // whose Y differs from the one before.
                        mTouchY = ev.getY();
                        break;
                }
                return true;
            } else {
                return false;
            }
        }
    }

    public void setScrollObserver(ScrollObserver scrollObserver) {
        mScrollObserver = scrollObserver;
    }

    public static interface ScrollObserver {
        void onScrollUp();

        void onScrollDown();
    }

    /**
     * Manual trigger with the same guard as the scroll path, so a call made while a load is
     * pending does nothing.
     */
    public void loadMore() {
        if(isLoading) {
            return;
        }
        if (null != onLoadMoreListener) {
            boolean shouldLoad = onLoadMoreListener.onLoadMore();
            if (shouldLoad) {
                isLoading = true;
                progressBar.setVisibility(View.VISIBLE);
            }
        }
    }

    private class ELScrollChangedListener implements OnScrollListener {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (view.getAdapter() != null && view.getAdapter() instanceof HeaderViewListAdapter) {
                HeaderViewListAdapter adapter = (HeaderViewListAdapter) view.getAdapter();
                int headers = adapter.getHeadersCount();
                int footers = adapter.getFootersCount();

                // Counts only data rows. Example: 21 rows with no headers and the one footer gives
                // 20; with firstVisibleItem 14 and visibleItemCount 6, 14 + 6 = 20 >= 20, so a
                // load is requested.
                totalItemCount = totalItemCount - headers - footers;
            }
            // An empty adapter or zero data rows never triggers a load, so an empty list does not
            // ask for more on its first layout.
            boolean loadMore = view.getAdapter() != null && view.getAdapter().getCount() > 0 && totalItemCount != 0 && firstVisibleItem + visibleItemCount >= totalItemCount;
            if (!isLoading && loadMore && null != onLoadMoreListener) {
                boolean shouldLoad = onLoadMoreListener.onLoadMore();
                if (shouldLoad) {
                    isLoading = true;
                    progressBar.setVisibility(View.VISIBLE);
                }
            }
        }
    }
}
