package com.bratator.utils;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

/** Sets a pull-to-refresh list to pull both ways: down (header) reloads, up (footer) loads the next page. */
public class PullRefreshListview {
	private final PullToRefreshListView list;

	public PullRefreshListview(PullToRefreshListView list) {
		this.list = list;
	}

	public PullToRefreshListView init() {
		list.setMode(PullToRefreshBase.Mode.BOTH);
		return list;
	}
}
