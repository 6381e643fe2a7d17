/*
 * A touch goes first to onInterceptTouchEvent, which takes the gesture from the child once it
 * moves past the touch slop at an edge. It then goes to onTouchEvent, which acts only on a release
 * past pullDistance. Both read downY, which is reset on every ACTION_DOWN.
 */
package com.bellenor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import com.bellenor.ddup.R;

/**
 * A vertical container around one scrolling child. A pull down while the child is at its top shows
 * the refresh header and calls OnHeaderRefreshListener; a pull up while it is at its bottom shows
 * the footer and calls OnFooterRefreshListener. The complete calls hide them again.
 */
public class PullDownView extends LinearLayout {

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullDownView view);
	}

	public interface OnFooterRefreshListener {
		void onFooterRefresh(PullDownView view);
	}

	private View header, footer, content;
	private OnHeaderRefreshListener headerListener;
	private OnFooterRefreshListener footerListener;
	private final int touchSlop;
	private final int pullDistance;
	private float downY;

	public PullDownView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// 50 dp in pixels. At density 2 this is 100, so, with a touch slop under 60, a 60-pixel
		// pull at the top is taken from the child yet starts no refresh.
		pullDistance = (int) (50 * getResources().getDisplayMetrics().density);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The XML's first child is read before the header goes in at index 0 and shifts it. The
		// layout must declare that scrolling child, since the pull checks call content.
		content = getChildAt(0);
		LayoutInflater inflater = LayoutInflater.from(getContext());
		header = inflater.inflate(R.layout.refresh_header, this, false);
		footer = inflater.inflate(R.layout.refresh_footer, this, false);
		header.setVisibility(GONE);
		footer.setVisibility(GONE);
		addView(header, 0);
		addView(footer);
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		headerListener = listener;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
		footerListener = listener;
	}

	private boolean pullsDown(float dy, float distance) {
		// A positive dy is a downward finger move; canScrollVertically(-1) returning false means
		// the child already shows its top.
		return dy > distance && !content.canScrollVertically(-1);
	}

	private boolean pullsUp(float dy, float distance) {
		return -dy > distance && !content.canScrollVertically(1);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downY = ev.getRawY();
			return false;
		}
		float dy = ev.getRawY() - downY;
		return ev.getAction() == MotionEvent.ACTION_MOVE && (pullsDown(dy, touchSlop) || pullsUp(dy, touchSlop));
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// On ACTION_DOWN this dy goes unused, because downY is reset below for a gesture that no
		// child took.
		float dy = ev.getRawY() - downY;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getRawY();
			break;
		case MotionEvent.ACTION_UP:
			// With no header listener set, a downward pull does nothing, since pullsUp needs a
			// negative dy.
			if (pullsDown(dy, pullDistance) && headerListener != null) {
				header.setVisibility(VISIBLE);
				headerListener.onHeaderRefresh(this);
			} else if (pullsUp(dy, pullDistance) && footerListener != null) {
				footer.setVisibility(VISIBLE);
				footerListener.onFooterRefresh(this);
			}
			break;
		}
		// Returning true keeps the rest of the gesture, its UP included, coming here.
		return true;
	}

	public void onHeaderRefreshComplete(boolean success) {
		header.setVisibility(GONE);
	}

	public void onFooterRefreshComplete() {
		footer.setVisibility(GONE);
	}
}
