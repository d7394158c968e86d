package com.cylefen.android.components;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.versico.android.R;

import java.util.Date;

/**
 * ListView that is refreshed by pulling it down from its top. Its first header row says to pull,
 * then to release, then that it is loading, until onRefreshComplete. The item click listeners get
 * positions counted from the first data row, past every header view.
 */
public class PullToRefreshListView extends ListView {

	public interface OnRefreshListener {
		public void onRefresh();
	}

	private OnRefreshListener onRefreshListener;
	private TextView refreshText;
	private boolean refreshing = false;
	private boolean showLastUpdatedText = false;
	private Date lastUpdated;
	/**
	 * Where the pull started, or -1 when the list was not at its top.
	 */
	private float pullStart = -1;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);

		LinearLayout header = new LinearLayout(context);
		// a row of no height would count as scrolled off, and the list would never seem at its top
		header.setMinimumHeight(1);
		refreshText = new TextView(context);
		refreshText.setGravity(Gravity.CENTER);
		refreshText.setPadding(0, 16, 0, 16);
		refreshText.setVisibility(View.GONE);
		header.addView(refreshText, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		addHeaderView(header, null, false);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		onRefreshListener = listener;
	}

	public void setShowLastUpdatedText(boolean show) {
		showLastUpdatedText = show;
	}

	public void onRefreshComplete() {
		refreshing = false;
		lastUpdated = new Date();
		refreshText.setVisibility(View.GONE);
	}

	private int pullDistance() {
		return (int) (60 * getResources().getDisplayMetrics().density);
	}

	private void showState(int message) {
		String text = getContext().getString(message);
		if (showLastUpdatedText && lastUpdated != null) {
			text += "\n" + getContext().getString(R.string.ptr_last_updated, DateFormat.getTimeFormat(getContext()).format(lastUpdated));
		}
		refreshText.setText(text);
		refreshText.setVisibility(View.VISIBLE);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (!refreshing) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				pullStart = canScrollVertically(-1) ? -1 : ev.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				if (pullStart != -1) {
					showState(ev.getY() - pullStart >= pullDistance() ? R.string.ptr_release_to_refresh : R.string.ptr_pull_to_refresh);
				}
				break;
			case MotionEvent.ACTION_UP:
				if (pullStart != -1 && ev.getY() - pullStart >= pullDistance()) {
					refreshing = true;
					showState(R.string.ptr_loading);
					if (onRefreshListener != null) {
						onRefreshListener.onRefresh();
					}
				} else {
					refreshText.setVisibility(View.GONE);
				}
				pullStart = -1;
				break;
			case MotionEvent.ACTION_CANCEL:
				refreshText.setVisibility(View.GONE);
				pullStart = -1;
				break;
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void setOnItemClickListener(final OnItemClickListener listener) {
		super.setOnItemClickListener(listener == null ? null : new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				listener.onItemClick(parent, view, position - getHeaderViewsCount(), id);
			}
		});
	}

	@Override
	public void setOnItemLongClickListener(final OnItemLongClickListener listener) {
		super.setOnItemLongClickListener(listener == null ? null : new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				return listener.onItemLongClick(parent, view, position - getHeaderViewsCount(), id);
			}
		});
	}
}
