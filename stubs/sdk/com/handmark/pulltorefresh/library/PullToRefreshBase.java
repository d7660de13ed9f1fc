// Stand-in for the pull-to-refresh library's PullToRefreshBase (served only as an apklib without isHeaderShown): tests pull with pullDown()/pullUp().
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {
	public enum Mode {
		PULL_FROM_START, PULL_FROM_END, BOTH
	}

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	private final T refreshableView;
	private Mode mode = Mode.PULL_FROM_START;
	private OnRefreshListener<T> listener;
	private boolean refreshing, headerShown;

	/**
	 * Pull attributes such as ptrMode are not read from attrs in this stub, so mode stays
	 * PULL_FROM_START until setMode; the library reads them from the layout XML.
	 */
	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		refreshableView = createRefreshableView(context);
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	protected abstract T createRefreshableView(Context context);

	public final T getRefreshableView() {
		return refreshableView;
	}

	public final void setMode(Mode mode) {
		this.mode = mode;
	}

	public final void setOnRefreshListener(OnRefreshListener<T> listener) {
		this.listener = listener;
	}

	public final boolean isHeaderShown() {
		return headerShown;
	}

	public final boolean isRefreshing() {
		return refreshing;
	}

	public final void onRefreshComplete() {
		refreshing = false;
		headerShown = false;
	}

	/** The user pulls down from the top (header). */
	public void pullDown() {
		if (mode != Mode.PULL_FROM_END)
			refresh(true);
	}

	/** The user pulls up from the bottom (footer). */
	public void pullUp() {
		if (mode != Mode.PULL_FROM_START)
			refresh(false);
	}

	private void refresh(boolean header) {
		if (refreshing)
			return;
		refreshing = true;
		headerShown = header;
		if (listener != null)
			listener.onRefresh(this);
	}
}
