package com.bratator.utils;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

/**
 * Sets up a pull-to-refresh list the way its screens use it: pulled down from the top (header
 * shown) to reload, pulled up from the bottom to load more.
 */
public class PullRefreshListview {
	private PullToRefreshListView list;

	public PullRefreshListview(PullToRefreshListView list) {
		this.list = list;
	}

	/** Returns the same list, now refreshing from both ends. */
	public PullToRefreshListView init() {
		list.setMode(PullToRefreshBase.Mode.BOTH);
		return list;
	}
}
