package com.bratator.pollRefresh_Fragment;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/** The comment list of CommentListActy (a plain list there: it sets no refresh listener). */
public class CustomListView extends ListView {
	public CustomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
