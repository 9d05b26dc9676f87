/*
 * Fills the pull-to-refresh frame with a plain ListView, which callers reach through
 * getRefreshableView; the layout attributes are not handed on to the list.
 */
package com.ci123.cidroid.mycustomview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The pull-to-refresh view around a ListView.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		return new ListView(context);
	}
}
