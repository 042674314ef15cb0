package com.netease.house.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.netease.house.R;

/**
 * A ListView with pull-to-refresh and load-more.
 * <p>
 * Pull-to-refresh (on once an OnRefreshListener is set): pulling down at the top brings in the
 * header R.layout.head, whose PullAnimation closes its circle as the pull grows; releasing with
 * the circle closed calls onRefresh, and the indicator spins until onRefreshComplete.
 * <p>
 * Load-more (callers set the OnLoadMoreListener first): while setCanLoadMore(true) the footer
 * R.layout.listfooter_more is added at the end; stopping a scroll at it, or clicking it, calls
 * onLoadMore, and its progress shows until onLoadMoreComplete.
 */
public class CustomListView extends ListView implements AbsListView.OnScrollListener {

    /** Header states. */
    private static final int DONE = 0;
    private static final int PULL_TO_REFRESH = 1;
    private static final int RELEASE_TO_REFRESH = 2;
    private static final int REFRESHING = 3;

    /** The header follows the finger at 1/RATIO of its travel. */
    private static final int RATIO = 2;
    /** Pull at which PullAnimation's circle closes: its 30 px dead zone plus 200 px for the sweep. */
    private static final int FULL_PULL = 230;
    /** PullAnimation.setEndY statuses: snap the sweep to full or empty, or cap it at a full circle. */
    static final int SWEEP_SNAP = 1;
    static final int SWEEP_CAP = 2;
    /** Redraw interval of the indicator while refreshing; it turns 2 degrees per draw. */
    private static final int SPIN_FRAME_MS = 16;
    /** How long the closed circle shows after a refresh before the header hides. */
    private static final int COMPLETE_SHOW_MS = 300;

    private View mHeadView;
    private PullAnimation mPullAnimation;
    private int mHeadHeight;
    private View mFootView;
    private View mFootProgress;

    private int mState = DONE;
    /** Whether the current touch is being followed as a pull. */
    private boolean mRecording = false;
    private float mStartY;
    private boolean mCanRefresh = false;
    private boolean mIsLoading = false;

    private OnRefreshListener mRefreshListener;
    private OnLoadMoreListener mLoadMoreListener;

    /** Redraws the spinning indicator for as long as the refresh lasts. */
    private final Runnable mSpin = new Runnable() {
        @Override
        public void run() {
            if (mState == REFRESHING) {
                mPullAnimation.invalidate();
                postDelayed(this, SPIN_FRAME_MS);
            }
        }
    };

    private final Runnable mHideHeader = new Runnable() {
        @Override
        public void run() {
            if (mState == DONE) {
                setHeaderTop(-mHeadHeight);
                mPullAnimation.setFlag(false);
            }
        }
    };

    public interface OnRefreshListener {
        void onRefresh();
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    public CustomListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = LayoutInflater.from(context);

        mHeadView = inflater.inflate(R.layout.head, this, false);
        mPullAnimation = (PullAnimation) mHeadView.findViewById(R.id.head_arrowImageView);
        // Measured before it is shown, so its height is known.
        mHeadView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        mHeadHeight = mHeadView.getMeasuredHeight();
        // A top padding of minus the header's height puts the whole header above the list's top
        // edge, so it starts hidden.
        setHeaderTop(-mHeadHeight);
        // The header is not selectable, and it is added here in the constructor, before any
        // adapter is set.
        addHeaderView(mHeadView, null, false);

        mFootView = inflater.inflate(R.layout.listfooter_more, this, false);
        mFootProgress = mFootView.findViewById(R.id.pull_to_refresh_progress);
        mFootProgress.setVisibility(View.GONE);
        mFootView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });

        setOnScrollListener(this);
    }

    /**
     * Shows the header from the given top padding: -height hides it, 0 shows all of it.
     */
    private void setHeaderTop(int top) {
        mHeadView.setPadding(mHeadView.getPaddingLeft(), top, mHeadView.getPaddingRight(),
                mHeadView.getPaddingBottom());
    }

    public void setOnRefreshListener(OnRefreshListener refreshListener) {
        mRefreshListener = refreshListener;
        mCanRefresh = true;
    }

    public void setOnLoadListener(OnLoadMoreListener loadMoreListener) {
        mLoadMoreListener = loadMoreListener;
    }

    public void setCanRefresh(boolean canRefresh) {
        mCanRefresh = canRefresh;
    }

    public void setCanLoadMore(boolean canLoadMore) {
        if (!canLoadMore) {
            removeFooterView(mFootView);
        } else if (getFooterViewsCount() == 0) {
            addFooterView(mFootView, null, false);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mCanRefresh) {
            switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startRecording(ev.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                // A drag that began lower down starts the pull here once the list reaches its top,
                // taking that point as the pull's start.
                startRecording(ev.getY());
                if (mRecording) {
                    pullTo(ev.getY());
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mRecording) {
                    release(ev.getY());
                }
                break;
            }
        }
        // The event is always passed on, so the list still scrolls and takes clicks during a pull.
        return super.onTouchEvent(ev);
    }

    /**
     * Starts following the finger as a pull once the list is at its top.
     */
    private void startRecording(float y) {
        // No pull can start while a refresh runs or more is loading.
        if (!mRecording && mState != REFRESHING && !mIsLoading && getFirstVisiblePosition() == 0) {
            mRecording = true;
            mStartY = y;
            // Drops a header hide still pending from the last refresh, so it cannot collapse the
            // header under this new pull.
            removeCallbacks(mHideHeader);
            mPullAnimation.setFlag(false);
            mPullAnimation.setRefreshFlag(false);
            mPullAnimation.setStartY(y);
        }
    }

    private void pullTo(float y) {
        float distance = y - mStartY;
        if (distance <= 0) {
            // Back above the start point: the list scrolls as usual.
            if (mState != DONE) {
                mState = DONE;
                setHeaderTop(-mHeadHeight);
            }
            return;
        }
        // The header shows half the pull. For example, with a 100 px header, a 120 px pull gives a
        // top of 60 - 100 = -40, so 60 px are shown. At 230 px or more a release refreshes.
        mState = distance >= FULL_PULL ? RELEASE_TO_REFRESH : PULL_TO_REFRESH;
        setHeaderTop((int) (distance / RATIO) - mHeadHeight);
        mPullAnimation.setEndY(y, SWEEP_CAP);
        // Keeps the list pinned at its top, so the finger's travel moves the header and not the
        // rows.
        setSelection(0);
    }

    private void release(float y) {
        mRecording = false;
        // A release in DONE, after pulling back above the start, only ends the recording.
        if (mState == RELEASE_TO_REFRESH) {
            startRefresh();
        } else if (mState == PULL_TO_REFRESH) {
            mState = DONE;
            mPullAnimation.setEndY(y, SWEEP_SNAP);
            setHeaderTop(-mHeadHeight);
        }
    }

    private void startRefresh() {
        mState = REFRESHING;
        setHeaderTop(0);
        mPullAnimation.setFlag(true);
        // Removed first, so only one spin loop is ever posted.
        removeCallbacks(mSpin);
        post(mSpin);
        // The listener is called last. If it calls onRefreshComplete at once, the state is already
        // REFRESHING and the call takes effect.
        mRefreshListener.onRefresh();
    }

    /**
     * Ends a refresh: the indicator shows its closed circle for a moment, then the header hides.
     */
    public void onRefreshComplete() {
        // Ignored unless a refresh is running, so extra calls do nothing.
        if (mState == REFRESHING) {
            mState = DONE;
            mPullAnimation.setRefreshFlag(true);
            mPullAnimation.invalidate();
            // mHideHeader checks for DONE, so a refresh started within these 300 ms keeps its
            // header.
            postDelayed(mHideHeader, COMPLETE_SHOW_MS);
        }
    }

    private void startLoadMore() {
        // Refresh and load-more exclude each other, and repeated scroll stops or clicks do not
        // stack calls.
        if (mIsLoading || mState == REFRESHING) {
            return;
        }
        mIsLoading = true;
        mFootProgress.setVisibility(View.VISIBLE);
        mLoadMoreListener.onLoadMore();
    }

    public void onLoadMoreComplete() {
        mIsLoading = false;
        mFootProgress.setVisibility(View.GONE);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // A scroll that stops with the footer in view loads the next page.
        if (scrollState == SCROLL_STATE_IDLE && getFooterViewsCount() > 0 && getLastVisiblePosition() == getCount() - 1) {
            startLoadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
