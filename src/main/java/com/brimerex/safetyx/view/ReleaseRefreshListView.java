package com.brimerex.safetyx.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A ListView with a pull-to-refresh header (always row 0, so callers use position-1) and a
 * load-more footer. Pulling down from the top far enough and releasing calls
 * OnRefreshListener.onRefresh; the screen's own scroll listener calls showFooter when it loads the
 * next page. refreshComplete and hideFooter put the header and footer away and show the rows the
 * screen has added to its adapter's list meanwhile.
 * headerEnabled and footerEnabled are the screens' own flags ("no more pages", "at the bottom").
 */
public class ReleaseRefreshListView extends ListView {

	public interface OnRefreshListener {
		void onRefresh();
	}

	private static final int STATE_IDLE = 0;
	private static final int STATE_PULL = 1;
	private static final int STATE_RELEASE = 2;
	private static final int STATE_REFRESHING = 3;
	/** A load whose screen never reports back (an empty or failed answer) is put away after this. */
	private static final long LOADING_TIMEOUT_MS = 10000;

	public boolean headerEnabled;
	public boolean footerEnabled;

	private TextView headerText;
	private TextView footerText;
	private int refreshHeight;
	private int state = STATE_IDLE;
	private boolean loadingMore;
	private float downY = -1;
	private OnRefreshListener refreshListener;

	/**
	 * Fires LOADING_TIMEOUT_MS after the latest showFooter or refresh start, and ends both loads.
	 */
	private final Runnable loadingTimeout = new Runnable() {
		@Override
		public void run() {
			refreshComplete();
			hideFooter();
		}
	};

	public ReleaseRefreshListView(Context context) {
		super(context);
		init(context);
	}

	public ReleaseRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ReleaseRefreshListView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	private void init(Context context) {
		// 60dp is the pull needed to arm a refresh and the height of the footer and of the
		// refreshing header; at density 3.0 it is 180 px.
		refreshHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
		// Each text sits in a container row so that hiding the text (GONE) collapses the row.
		headerText = newRowText(context);
		LinearLayout header = new LinearLayout(context);
		header.addView(headerText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		addHeaderView(header, null, false);

		footerText = newRowText(context);
		footerText.setText("正在加载...");
		footerText.setHeight(refreshHeight);
		LinearLayout footer = new LinearLayout(context);
		footer.addView(footerText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		addFooterView(footer, null, false);

		setHeaderDividersEnabled(false);
		setFooterDividersEnabled(false);
	}

	private TextView newRowText(Context context) {
		TextView text = new TextView(context);
		text.setGravity(Gravity.CENTER);
		text.setVisibility(View.GONE);
		return text;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		refreshListener = listener;
	}

	/** True while a refresh or a next-page load is under way. */
	public boolean getIsLoading() {
		return state == STATE_REFRESHING || loadingMore;
	}

	public void showFooter() {
		loadingMore = true;
		footerText.setVisibility(View.VISIBLE);
		// Each call restarts the timer, so the count runs from the latest page request.
		restartTimeout();
	}

	public void hideFooter() {
		loadingMore = false;
		footerText.setVisibility(View.GONE);
		// While a refresh is still under way, the timer keeps running for it.
		stopTimeoutIfIdle();
		notifyWrappedAdapter();
	}

	public void refreshComplete() {
		state = STATE_IDLE;
		headerText.setVisibility(View.GONE);
		stopTimeoutIfIdle();
		notifyWrappedAdapter();
	}

	private void restartTimeout() {
		removeCallbacks(loadingTimeout);
		postDelayed(loadingTimeout, LOADING_TIMEOUT_MS);
	}

	private void stopTimeoutIfIdle() {
		if (!getIsLoading()) {
			removeCallbacks(loadingTimeout);
		}
	}

	/**
	 * With a header or footer added, getAdapter returns the HeaderViewListAdapter, which is no
	 * BaseAdapter. The inner adapter is the one to notify.
	 */
	private void notifyWrappedAdapter() {
		ListAdapter adapter = getAdapter();
		if (adapter instanceof HeaderViewListAdapter) {
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		if (adapter instanceof BaseAdapter) {
			((BaseAdapter) adapter).notifyDataSetChanged();
		}
	}

	@Override
	protected void layoutChildren() {
		// The screens change their adapter's list without notifying (an empty page clears it and
		// calls nothing); catch the row count up here instead of failing the layout.
		ListAdapter adapter = getAdapter();
		// getCount is the count the list last recorded. A mismatch means the screen's list changed
		// without a notify.
		if (adapter != null && adapter.getCount() != getCount()) {
			notifyWrappedAdapter();
		}
		super.layoutChildren();
	}

	private boolean atTop() {
		// At the top means row 0, the header, is first and its top is not scrolled above the
		// padding. An empty list counts as at the top.
		return getFirstVisiblePosition() == 0
				&& (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
	}

	private void showHeader(int height, String text) {
		headerText.setHeight(height);
		headerText.setText(text);
		headerText.setVisibility(View.VISIBLE);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Without a listener, or while refreshing, touches go to ListView unchanged, so no second
		// refresh can start.
		if (refreshListener != null && state != STATE_REFRESHING) {
			switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				// downY of -1 means no pull has started.
				downY = atTop() ? ev.getY() : -1;
				break;
			case MotionEvent.ACTION_MOVE:
				// A drag that began mid-list turns into a pull once it reaches the top, measured
				// from that point.
				if (downY < 0 && atTop()) {
					downY = ev.getY();
				}
				// Half the finger's travel: at density 2.0 (refreshHeight 120), moving 180 px
				// gives 90 px, which is pulled but not armed.
				float pulled = downY < 0 ? 0 : (ev.getY() - downY) / 2;
				if (pulled > 0) {
					state = pulled >= refreshHeight ? STATE_RELEASE : STATE_PULL;
					showHeader((int) pulled, state == STATE_RELEASE ? "松开刷新" : "下拉刷新");
				} else if (state != STATE_IDLE) {
					state = STATE_IDLE;
					headerText.setVisibility(View.GONE);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// A CANCEL, as when a parent takes the gesture, never starts a refresh, even when
				// armed.
				if (state == STATE_RELEASE && ev.getActionMasked() == MotionEvent.ACTION_UP) {
					state = STATE_REFRESHING;
					showHeader(refreshHeight, "正在刷新...");
					// The timer starts before onRefresh, so a listener that calls refreshComplete
					// synchronously still removes it.
					restartTimeout();
					refreshListener.onRefresh();
				} else if (state != STATE_IDLE) {
					state = STATE_IDLE;
					headerText.setVisibility(View.GONE);
				}
				downY = -1;
				break;
			}
		}
		// The event always reaches ListView too, so the list scrolls while pulling.
		return super.onTouchEvent(ev);
	}
}
