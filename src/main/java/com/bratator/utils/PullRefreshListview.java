package com.bratator.utils;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

/** Lets a list refresh from both ends: pulling down reloads the first page, pulling up loads the next. */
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
