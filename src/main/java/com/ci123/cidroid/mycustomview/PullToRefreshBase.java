/*
 * Wraps a list built by the subclass in a vertical layout, with a hidden header above and a hidden
 * footer below. Touches pass to the list until a move goes past the touch slop at the list's top
 * or bottom. onInterceptTouchEvent then takes the gesture, and onTouchEvent shows the header or
 * footer, labelled by whether the finger is past a 60 dp threshold. Releasing past it sets
 * refreshing, which ignores all touches until onRefreshComplete hides both again.
 */
package com.ci123.cidroid.mycustomview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ci123.cidroid.R;

/**
 * A list between a pull header and a pull footer. Pulling down at the top of the list, or up at
 * its bottom, past a threshold and releasing calls the refresh listener; GetJudgeUpOrDown then
 * tells which (false: down, reload; true: up, load more) until onRefreshComplete.
 */
public abstract class PullToRefreshBase<T extends AbsListView> extends LinearLayout {

	public interface OnRefreshListener {
		void onRefresh();
	}

	private final T refreshableView;
	private final View header, footer;
	private final TextView headerText, footerText;
	private final ProgressBar headerProgress;
	private final int touchSlop, threshold;
	private OnRefreshListener onRefreshListener;
	/** True while pulls are to be ignored and touches handed on (CiMain's menu is open). */
	private boolean dispatch = false;
	private boolean judgeUpOrDown, pulling, refreshing;
	private float startY;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		header = LayoutInflater.from(context).inflate(R.layout.head, this, false);
		headerText = (TextView) header.findViewById(R.id.head_tipsTextView);
		headerProgress = (ProgressBar) header.findViewById(R.id.head_progressBar);
		footer = LayoutInflater.from(context).inflate(R.layout.footerview, this, false);
		footerText = (TextView) footer.findViewById(R.id.foot_tipsTextView);
		refreshableView = createRefreshableView(context, attrs);
		addView(header);
		// Zero height with weight 1 lets the list take whatever the header and footer leave.
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		addView(footer);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// A density of 2 makes the threshold 120 px.
		threshold = (int) (60 * getResources().getDisplayMetrics().density);
		// Called here so the view starts with the header, footer and spinner hidden and refreshing
		// false.
		onRefreshComplete();
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	public final T getRefreshableView() {
		return refreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		onRefreshListener = listener;
	}

	public boolean GetJudgeUpOrDown() {
		return judgeUpOrDown;
	}

	public void setDispatch(boolean dispatch) {
		this.dispatch = dispatch;
	}

	/** Back to rest after a refresh. */
	public void onRefreshComplete() {
		refreshing = false;
		header.setVisibility(GONE);
		footer.setVisibility(GONE);
		headerProgress.setVisibility(GONE);
	}

	private boolean isAtTop() {
		// An empty list counts as at the top; otherwise the first item must be the first row and
		// must not be scrolled up even partly.
		return refreshableView.getChildCount() == 0 || refreshableView.getFirstVisiblePosition() == 0
				&& refreshableView.getChildAt(0).getTop() >= 0;
	}

	private boolean isAtBottom() {
		int last = refreshableView.getChildCount() - 1;
		// An empty list likewise counts as at the bottom, so on an empty list a pull is accepted
		// in either direction.
		return last < 0 || refreshableView.getLastVisiblePosition() == refreshableView.getCount() - 1
				&& refreshableView.getChildAt(last).getBottom() <= refreshableView.getHeight();
	}

	/** Starts a pull when the finger has moved down at the top, or up at the bottom. */
	private boolean startsPull(MotionEvent ev) {
		// A positive dy is a downward move, and the slop keeps a tap from starting a pull. Once
		// set, pulling stays set until the next down or release, so this keeps returning true.
		float dy = ev.getY() - startY;
		if (dy > touchSlop && isAtTop()) {
			judgeUpOrDown = false;
			pulling = true;
		} else if (dy < -touchSlop && isAtBottom()) {
			judgeUpOrDown = true;
			pulling = true;
		}
		return pulling;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// While refreshing, or while dispatch is set, every touch goes to the list.
		if (dispatch || refreshing) {
			return false;
		}
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			startY = ev.getY();
			pulling = false;
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			// Returning true makes the framework send the rest of the gesture to onTouchEvent
			// instead of to the list.
			return startsPull(ev);
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (dispatch || refreshing) {
			return false;
		}
		// Measured from the down point, so the slop covered before the pull started counts toward
		// the threshold.
		boolean past = Math.abs(ev.getY() - startY) > threshold;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startY = ev.getY();
			pulling = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (pulling || startsPull(ev)) {
				(judgeUpOrDown ? footer : header).setVisibility(VISIBLE);
				(judgeUpOrDown ? footerText : headerText).setText(
						past ? R.string.pull_to_refresh_release_label : R.string.pull_to_refresh_pull_label);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// A cancel never refreshes, and neither does a release short of the threshold or one
			// with no listener set; those go straight back to rest.
			boolean release = ev.getAction() == MotionEvent.ACTION_UP && pulling && past && onRefreshListener != null;
			pulling = false;
			if (release) {
				refreshing = true;
				(judgeUpOrDown ? footerText : headerText).setText(R.string.pull_to_refresh_refreshing_label);
				// Only a downward pull shows the spinner, which lives in the header.
				headerProgress.setVisibility(judgeUpOrDown ? GONE : VISIBLE);
				// The listener is called during the touch event, and refreshing stays true until
				// onRefreshComplete is called.
				onRefreshListener.onRefresh();
			} else {
				onRefreshComplete();
			}
			break;
		}
		return true;
	}
}
